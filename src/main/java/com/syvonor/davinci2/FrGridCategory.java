/*
 * Shows the levels of one category in a grid. The category is chosen by its position in Game's
 * category list, passed in the arguments Bundle. A tap looks up the level's status: unavailable
 * levels offer a purchase, closed ones list their requirements, and opened or completed ones start
 * PuzzleActivity for a result. The owning activity can call notifyDataSetChanged to redraw the
 * grid. onDestroyView drops the list and adapter, so the next view rebuilds them from Game.
 */
package com.syvonor.davinci2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.Game.Requirements.Requirement;
import com.syvonor.davinci2.dialogs.InfoDialog;
import com.prisavia.PurchaseActivity;

import java.util.List;

public class FrGridCategory extends Fragment
{
    private static final String TAG = FrGridCategory.class.getName();
    /**
     * Bundle key for the category position. Arguments keep the position when the fragment is
     * recreated.
     */
    private static final String CAT_POSITION = "catPos";
    
    /**
     * Read from the arguments in every onCreateView; it indexes Game.getAllCategories().
     */
    int mCurCategoryPosition; 
    private GridView mGridView;
    private List<GameLevel> mListLevels;
    private GridAdapter mGridAdapter;

    private Game mGame;
    
    /**
     * Positions index mListLevels, which comes from the same category list the adapter shows, so
     * grid position and level match. Statuses other than the four handled cases are only logged.
     */
    private OnItemClickListener mPuzzleClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            GameLevel level = mListLevels.get(position);
            Game.LevelType statusLevel = mGame.statusForLevel(level);
            
            switch (statusLevel)
            {
            case NOT_AVAILABLE:
                showBuyDialog();
                break;
            case CLOSED:
                showRequirementsDialog(level);
                break;
            case OPENED:
            case COMPLETED:
                launchPuzzle(level);
                break;
            default:
                Log.v(TAG, "Default in click listener...");
                break;
            }
        }
    };    

    public static FrGridCategory newInstance(int catPosition)
    {
        FrGridCategory fr = new FrGridCategory();
        
        Bundle args = new Bundle();
        args.putInt(CAT_POSITION, catPosition);
        
        fr.setArguments(args);
        return fr;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fr_grid_category, container, false);
        
        mCurCategoryPosition = getArguments().getInt(CAT_POSITION);
        Log.v(TAG, "GRID onCreateView pos+"+mCurCategoryPosition);
        
        // Both this field and the adapter are null after onDestroyView, so each new view reloads
        // the category and sets the title again.
        if ( mListLevels == null )
        {
            mGame = Game.game();
            Game.Category cat = mGame.getAllCategories().get(mCurCategoryPosition);
            mListLevels = cat.levels;
            
            TextView title = (TextView)rootView.findViewById(R.id.titleCategory);
            title.setText(SelectingCategoriesActivity.mapCatTitles.get(cat.name));
        }
        
        if ( mGridAdapter == null )
        {
            // The adapter gets the same category's levels, read again from Game.
            List<GameLevel> list = Game.game().getAllCategories().get(mCurCategoryPosition).levels;
            mGridAdapter = new GridAdapter(list, getActivity());
        }
        
        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(mPuzzleClickListener);
        
        return rootView;
    }

    private void showBuyDialog()
    {
        final InfoDialog dlg = InfoDialog.newInstance(R.string.level_is_closed, getString(R.string.buyPro), R.string.buy,
                R.string.cancel);

        dlg.setClickButtonNO(new Runnable()
        {
            @Override
            public void run()
            {
                dlg.dismiss();
            }
        });

        dlg.setClickButtonOK(new Runnable()
        {
            @Override
            public void run()
            {
                ((BaseActivity)getActivity()).launchGameActivity(new Intent(getActivity(), PurchaseActivity.class));
                dlg.dismiss();
            }
        });

        if (getFragmentManager().findFragmentByTag("dialogBuy") == null)
            dlg.show(getFragmentManager(), "dialogBuy");
    }

    /**
     * The message is the intro text followed by one " - description;" line per requirement; with
     * no requirements only the intro appears. The OK text id is 0 and only the NO action is set,
     * so closing is the handled choice.
     */
    private void showRequirementsDialog(GameLevel level)
    {
        StringBuilder message = new StringBuilder();
        message.append(getResources().getString(R.string.toOpenLevel));
        for (Requirement requirement : level.getRequirements())
        {
            message.append("\n - ");
            message.append(requirement.description());
            message.append(";");
        }

        final InfoDialog dlg = InfoDialog.newInstance(R.string.level_is_closed, message.toString(), 0,
                R.string.PZ_CLOSE);

        dlg.setClickButtonNO(new Runnable()
        {
            @Override
            public void run()
            {
                dlg.dismiss();
            }
        });

        if (getFragmentManager().findFragmentByTag("dialogRequirements") == null)
            dlg.show(getFragmentManager(), "dialogRequirements");
    }

    private void launchPuzzle(GameLevel level)
    {
        Intent intent = new Intent(getActivity(), PuzzleActivity.class);
        // PuzzleActivity receives a zero-based index, so level 1 is sent as 0.
        intent.putExtra(PuzzleActivity.LEVEL_NUMBER, level.getNumber() - 1);
        intent.putExtra(PuzzleActivity.CATEGORY_NAME, level.getCategory());

        // The request code identifies this launch in the activity's result handling.
        getActivity().startActivityForResult(intent, SelectingCategoriesActivity.REQUEST_REFRESH_ADAPTERS);
    }

    /**
     * Does nothing while no adapter exists, that is, before the first view or after onDestroyView.
     */
    public void notifyDataSetChanged()
    {
        if ( mGridAdapter != null )
            mGridAdapter.notifyDataSetChanged();
    }
    
    /**
     * Clears the view-bound references so the old adapter and grid are not held after the view is
     * gone; onCreateView creates them again.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        mGridAdapter = null;
        mListLevels = null;
        mGame = null;
        mGridView = null;
    }
}
