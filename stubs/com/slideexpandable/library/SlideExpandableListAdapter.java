// Stand-in for the slide-expandable list adapter library: wraps rows so a tap on the toggle view
// shows that row's expandable view (no animation), one row open at a time.
package com.slideexpandable.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {
    private final ListAdapter mWrapped;
    private final int mToggleButtonId;
    private final int mExpandableViewId;
    private int mOpenPosition = -1;

    public SlideExpandableListAdapter(Context context, ListAdapter wrapped, int toggleButtonId,
            int expandableViewId) {
        mWrapped = wrapped;
        mToggleButtonId = toggleButtonId;
        mExpandableViewId = expandableViewId;
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = mWrapped.getView(position, convertView, parent);
        final View expandable = row.findViewById(mExpandableViewId);
        expandable.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
        row.findViewById(mToggleButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenPosition = (mOpenPosition == position) ? -1 : position;
                expandable.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
                // Redraw the other rows so a previously open one closes.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
