/*
 * Shows the screen that follows a solved puzzle. It lists a win header, the achievements earned
 * and the levels newly opened, or, when the puzzle was already solved, a static notice with
 * optional explanation text. The list factory flattens achievements and levels into IDs and
 * category/number pairs in the argument Bundle. onCreateView rebuilds them through Game.game() and
 * hands them to an inner adapter. getCount, getItem and onItemClick all rely on the same row
 * layout: win header first, then an achievements header with its rows, then a levels header with
 * its rows, each section only when non-empty.
 */
package com.syvonor.davinci2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Achievement;
import com.syvonor.davinci2.Game.ContentLoader;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.utils.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class FrPuzzleComplete extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private final static String TAG = FrPuzzleComplete.class.getName();

    /**
     * Marks header rows returned by getItem, so getView can choose the layout and title string for
     * them.
     */
    private enum TypeTitleList
    {
        TITLE_WIN,
        TITLE_ACH,
        TITLE_LEVEL
    }

    public static final String ACHIEVEMENTS = "Achieves";
    public static final String LEVEL_CATEGORIES = "LevelCategories";
    public static final String LEVEL_NUMBERS = "LevelNumbers";

    private List<Achievement> mAchievements;
    private List<GameLevel> mLevels;
    /**
     * Cached sizes of the two lists, set in onCreateView before the adapter exists; every
     * row-position calculation reads these instead of the lists.
     */
    private int mSizeLevels;
    private int mSizeAch;
    /**
     * True only when the single-argument factory was used; it makes onCreateView skip
     * loadArguments, since that path sets no arguments.
     */
    private boolean isCompleted;
    /**
     * Kept as a plain field, not in the Bundle, so only the retained instance carries it across
     * activity re-creation.
     */
    private String mExplain;

    public static FrPuzzleComplete newInstance(List<Achievement> achieves, List<GameLevel> levels, String explain)
    {
        FrPuzzleComplete fr = new FrPuzzleComplete();
        fr.setRetainInstance(true);
        fr.mExplain = explain;
        // Only IDs, categories and numbers are stored; loadArguments looks the objects up again in
        // Game when the view is built.
        fr.setupArguments(achieves, levels);

        return fr;
    }

    public static FrPuzzleComplete newInstance(String explain)
    {
        FrPuzzleComplete fr = new FrPuzzleComplete();
        fr.setRetainInstance(true);
        fr.isCompleted = true;
        fr.mExplain = explain;

        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");
        ((BaseActivity)getActivity()).showNavigationBar(false);

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fr_puzzle_complete, container, false);
        viewGroup.findViewById(R.id.pzCloseBt).setOnClickListener(this);

        View viewCompleted = viewGroup.findViewById(R.id.viewCompleted);

        Animation anim = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.top_to_bottom);
        viewCompleted.startAnimation(anim);

        ListView listView = (ListView) viewGroup.findViewById(R.id.achievementList);
        if (!isCompleted)
        {
            // Must run before the sizes are read and the adapter is created, because getCount and
            // getItem depend on both lists and sizes.
            loadArguments();
            mSizeLevels = mLevels.size();
            mSizeAch = mAchievements.size();

            CompletionAdapter adp = new CompletionAdapter(inflater);
            listView.setAdapter(adp);
            listView.setOnItemClickListener(this);
        } else {
            // esto es cuando le vuelven a dar play para hacer nada
            View viewAlready = viewGroup.findViewById(R.id.alreadyWin);
            viewAlready.setVisibility(View.VISIBLE);

            if (mExplain != null)
            {
                viewGroup.findViewById(R.id.explainLay).setVisibility(View.VISIBLE);
                ((TextView) viewGroup.findViewById(R.id.explainText)).setText(mExplain);
            }

            // INVISIBLE still keeps the list's space in the layout, unlike GONE.
            listView.setVisibility(View.INVISIBLE);
        }

        return viewGroup;
    }

    /**
     * Rebuilds both lists from the parallel arrays written by setupArguments, so levelCats and
     * levelNums have the same length. Stored level numbers are 1-based, while getGameLevel
     * receives number minus one; level 3 is fetched at index 2.
     */
    private void loadArguments()
    {
        Game game = Game.game();

        String[] achieves = this.getArguments().getStringArray(ACHIEVEMENTS);

        mAchievements = new ArrayList<>(achieves.length);
        for (String achName : achieves)
        {
            Achievement achievement = game.getAchievement(achName);
            mAchievements.add(achievement);
        }

        String[] levelCats = this.getArguments().getStringArray(LEVEL_CATEGORIES);
        int[] levelNums = this.getArguments().getIntArray(LEVEL_NUMBERS);

        mLevels = new ArrayList<>(levelNums.length);
        for (int i = 0, size = levelNums.length; i < size; i++)
        {
            GameLevel levelOpen = game.getGameLevel(levelCats[i], (levelNums[i]-1));
            mLevels.add(levelOpen);
        }
    }

    /**
     * Flattens each achievement to its ID and each level to a category plus number, at matching
     * indices, under the three public keys.
     */
    public void setupArguments(List<Achievement> achieves, List<GameLevel> levels)
    {
        String[] strAch = new String[achieves.size()];
        for (int i=0, size = achieves.size(); i<size; i++)
        {
            Achievement ach = achieves.get(i);
            strAch[i] = ach.getId();
        }

        String[] levelCats = new String[levels.size()];
        int[] levelNums = new int[levels.size()];

        for (int i=0, size = levels.size(); i<size; i++)
        {
            GameLevel level = levels.get(i);
            levelCats[i] = level.getCategory();
            levelNums[i] = level.getNumber();
        }

        Bundle args = new Bundle();
        args.putStringArray(ACHIEVEMENTS, strAch);
        args.putStringArray(LEVEL_CATEGORIES, levelCats);
        args.putIntArray(LEVEL_NUMBERS, levelNums);

        this.setArguments(args);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.pzCloseBt:

                // Closing ends the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Levels start after the win header and, when achievements exist, after the achievements
        // header plus its rows. With 2 achievements: 0 win, 1 header, 2–3 achievements, 4 levels
        // header, so posFirstLevelOpen = 2 + 2 + 1 = 5. With none, the levels header is at 1 and
        // levels start at 2.
        int posFirstLevelOpen = 2;
        if (mSizeAch > 0)
            posFirstLevelOpen+= mSizeAch + 1;

        if (mSizeLevels > 0 && !isCompleted && position > posFirstLevelOpen-1) // primer nivel abierto
        {
            int pos = position - posFirstLevelOpen;
            // Taps on headers, achievements or out-of-range rows fall through without launching
            // anything.
            if (pos >= 0 && pos < mLevels.size())
            {
                GameLevel level = mLevels.get(position - posFirstLevelOpen);
                launchPuzzle(level);
            }
        }
    }

    /**
     * Passes the 0-based index (number minus one), the same convention loadArguments uses. It then
     * finishes this activity, so the chosen puzzle takes its place.
     */
    private void launchPuzzle(GameLevel level)
    {
        if (level != null)
        {
            Intent intent = new Intent(getActivity(), PuzzleActivity.class);
            intent.putExtra(PuzzleActivity.LEVEL_NUMBER, level.getNumber()-1);
            intent.putExtra(PuzzleActivity.CATEGORY_NAME, level.getCategory());
            getActivity().startActivityForResult(intent, SelectingCategoriesActivity.REQUEST_REFRESH_ADAPTERS);
            getActivity().finish();
        }
    }

    private class CompletionAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public CompletionAdapter(LayoutInflater inflater)
        {
            mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            // Example: 2 achievements and 3 levels give 3 headers plus 5 rows, 8 in total.
            int countTitles = 1; // titulo "has ganado"

            if (mSizeAch > 0)
                countTitles++; // titulo "achievements"
            if (mSizeLevels > 0)
                countTitles++; // titulo "open levels"

            // With both lists empty, only the win header remains, giving a count of 1.
            return mSizeAch + mSizeLevels + countTitles;
        }

        @Override
        public Object getItem(int position)
        {
            // Uses the same offsets as onItemClick; every branch must stay in step with getCount
            // and that method.
            if (position == 0) // Titulo has ganado
            {
                return TypeTitleList.TITLE_WIN;
            }
            else if (mSizeAch > 0)
            {
                if (position == 1) // Titulo de achievements
                {
                    return TypeTitleList.TITLE_ACH;
                }
                else if (position > 1 && position < mSizeAch+2)
                {
                    return mAchievements.get(position-2);
                }
                else if (mSizeLevels > 0 && position == (mSizeAch+2)) // titulo de niveles
                {
                    return TypeTitleList.TITLE_LEVEL;
                }
                else if (mSizeLevels > 0 && position > (mSizeAch+2))
                {
                    // Subtracts the win header, the achievements header, the achievements and the
                    // levels header. With mSizeAch = 2, position 5 maps to level index 0.
                    return mLevels.get(position-mSizeAch-3);
                }
            }
            else if (mSizeAch == 0 && mSizeLevels > 0) // solo niveles
            {
                if (position == 1)
                {
                    return TypeTitleList.TITLE_LEVEL;
                }
                else if (position > 1)
                {
                    return mLevels.get(position-2);
                }
            }

            // Reached only for positions outside the layout; the Integer it returns matches none
            // of getView's type checks.
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each row type inflates its own layout here, so the passed convertView is overwritten
            // rather than reused.
            final Object o =  getItem(position);

            if (o instanceof TypeTitleList)
            {
                int idTitle = 0;

                switch ((TypeTitleList) o)
                {
                    case TITLE_WIN:

                        idTitle = R.string.PZ_YOU_WIN;
                        convertView = mInflater.inflate(R.layout.complete_list_win_title, parent, false);

                        // The explanation, when given, appears inside the win header row instead
                        // of the standalone explain view used for already-won puzzles.
                        if (mExplain != null)
                        {
                            convertView.findViewById(R.id.explainLay).setVisibility(View.VISIBLE);
                            ((TextView) convertView.findViewById(R.id.explainText)).setText(mExplain);
                        }

                        break;

                    case TITLE_ACH:

                        idTitle = R.string.PZ_GET_ACH;
                        convertView = mInflater.inflate(R.layout.complete_list_title, parent, false);
                        break;

                    case TITLE_LEVEL:

                        idTitle = R.string.PZ_OPEN_LEVELS;
                        convertView = mInflater.inflate(R.layout.complete_list_title, parent, false);
                        break;
                }

                // Every enum case sets both idTitle and convertView, and both the win and title
                // layouts must contain pzCompleteTitle.
                TextView text = (TextView) convertView.findViewById(R.id.pzCompleteTitle);
                text.setText(idTitle);
            }

            if (o instanceof  Achievement)
            {
                convertView = mInflater.inflate(R.layout.complete_list_item, parent, false);

                TextView text = (TextView)convertView.findViewById(R.id.pzCompleteText);
                Achievement ach = (Achievement) o;
                text.setText(ach.getTitle());

                CustomTextView icon = (CustomTextView)convertView.findViewById(R.id.pzCompleteIconItem);

                // The icon bitmap is loaded by the achievement's icon name through ContentLoader.
                Drawable drawable = new BitmapDrawable(ContentLoader.imageNamed(ach.getIcon()));
                icon.setBackgroundDrawable(drawable);
            }

            if ( o instanceof GameLevel)
            {
                convertView = mInflater.inflate(R.layout.complete_list_item, parent, false);

                TextView text = (TextView)convertView.findViewById(R.id.pzCompleteText);
                GameLevel level = (GameLevel) o;

                // Applies the saved locale before getString, so the category name resolves in the
                // chosen language.
                Settings.instance().changeLanguageTo(Settings.instance().getLocale(), FrPuzzleComplete.this.getActivity());
                // The category must be a key in mapCatTitles; the result is unboxed into an int,
                // so a missing key throws NullPointerException.
                int catNameId = SelectingCategoriesActivity.mapCatTitles.get(level.getCategory());
                final String catFullName = FrPuzzleComplete.this.getString(catNameId);

                text.setText(catFullName);

                CustomTextView icon = (CustomTextView)convertView.findViewById(R.id.pzCompleteIconItem);
                icon.setBackgroundResource(R.drawable.riddle_btn);

                // Shows the 1-based level number, not the 0-based index passed to PuzzleActivity.
                icon.setText(String.valueOf(level.getNumber()));
            }

            return convertView;
        }
    }
}
