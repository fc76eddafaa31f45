/*
 * Supplies one grid cell per level in a list, numbered from 1 by position and styled by the
 * level's status from the shared Game. Cells are recycled through a ViewHolder kept in each view's
 * tag. Every call therefore resets the background, the status badge and the text rather than
 * relying on the inflated defaults.
 */
package com.syvonor.davinci2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;

import java.util.List;

@SuppressWarnings({"StatementWithEmptyBody", "CanBeFinal"})
public class GridAdapter extends BaseAdapter {

	private List<GameLevel> mListLevels;
	private Context mContext;
	private LayoutInflater mInflater;
	public static final String TAG = GridAdapter.class.getName();
	
	public GridAdapter(List<GameLevel> list, Context ctx) {
		mListLevels = list;
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mListLevels.size();
	}

	@Override
	public Object getItem(int position) {
		return mListLevels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.tvNumRiddle = (TextView)convertView.findViewById(R.id.text);
			holder.mainView = convertView.findViewById(R.id.mainViewPuzzle);
			holder.statusView = convertView.findViewById(R.id.imagePuzzleStatus);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		GameLevel level = mListLevels.get(position);
		Game.LevelType statusLevel = Game.game().statusForLevel(level);
		
		int idMainBack = R.drawable.riddle_btn;
		// 0 clears the status badge, as for NOT_AVAILABLE and any unmatched status.
		int idStatusBack = 0;
		
		String strPuzzle = String.valueOf(position + 1);
		
		switch(statusLevel)
		{
			case COMPLETED:
				idStatusBack = R.drawable.completed;
				break;
				
			case CLOSED:
				idStatusBack = R.drawable.closed;
				break;
				
			case OPENED:
				idStatusBack = R.drawable.vopr;
				break;
				
			// Unavailable levels get the locked background and no number; null text clears a
			// number left on a recycled cell.
			case NOT_AVAILABLE:
				idMainBack = R.drawable.riddle_btn_closed_var1;
                strPuzzle = null;
				break;
				
			default:				
				Log.v(TAG, "Default in click listener...");
				break;
		}

		// All three are set on every call because a recycled cell still carries the previous
		// level's look.
		holder.mainView.setBackgroundResource(idMainBack);
		holder.statusView.setBackgroundResource(idStatusBack);
		holder.tvNumRiddle.setText(strPuzzle);
		
		return convertView;
	}

	static class ViewHolder
	{
		View mainView;
		View statusView;
		TextView tvNumRiddle;
	}

}
