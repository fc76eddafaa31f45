/*
 * Shows the player's profile as an expandable list of achievements. onCreate adds a header with
 * the completed level count against the total, then wraps AdapterAchievementList in a
 * SlideExpandableListAdapter, passing the ids of the row's toggle view and its expandable area.
 * Each row shows an achievement's icon, title and description. Locked achievements are dimmed and
 * open a dialog listing their requirements, and every row has a share button. lastSelectedAchieve
 * is kept across recreation as an achievement id under the ACHIEVE_NUM bundle key.
 */
package com.syvonor.davinci2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Achievement;
import com.syvonor.davinci2.Game.ContentLoader;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Requirements.Requirement;
import com.syvonor.davinci2.dialogs.InfoDialog;
import com.syvonor.davinci2.utils.CustomTextView;
import com.slideexpandable.library.ActionSlideExpandableListView;
import com.slideexpandable.library.SlideExpandableListAdapter;

import java.util.List;

public class ProfileActivity extends BaseActivity {
    /**
     * Bundle key under which the selected achievement's id is saved and restored.
     */
    private static final String ACHIEVE_NUM = "Achieve";

    private final String TAG = ProfileActivity.class.getName();

    private Achievement lastSelectedAchieve = null; // last selected achieve, saved and restored with the instance state

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_expandable_list);

        setTitle(R.string.profile);

        ActionSlideExpandableListView list = (ActionSlideExpandableListView) findViewById(R.id.list);
        //add header view
        View headerView = LayoutInflater.from(this).inflate(R.layout.achieves_header_veiew_completed,
                null, false);
        CustomTextView customTV = (CustomTextView) headerView.findViewById(R.id.completed);
        // The string resource receives two numbers, completed levels and total levels, for example
        // 12 and 80.
        customTV.setText(Settings.instance().getContext().
                        getString(R.string.completedLevels,
                                Game.game().player().totalLevelsCompleted(),
                                Game.game().totalLevelsCount())
        );
        // Passing false for isSelectable keeps the header from being clicked. It is added before
        // setAdapter, which older ListView versions require.
        list.addHeaderView(headerView, null, false);


        AdapterAchievementList adapter = new AdapterAchievementList(fillAchievementsList());
        list.setAdapter(new SlideExpandableListAdapter(this, adapter, R.id.expandable_item, R.id.expandable), this);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is written when no achievement is selected, so a restored bundle may have no
        // value under this key.
        if (lastSelectedAchieve != null) {
            savedInstanceState.putString(ACHIEVE_NUM, lastSelectedAchieve.getId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String achieve = savedInstanceState.getString(ACHIEVE_NUM);
        // Only the id survives recreation, so the Achievement object is looked up again from the
        // game.
        lastSelectedAchieve = Game.game().getAchievement(achieve);
    }

    private List<Achievement> fillAchievementsList() {

        return Game.game().loadAchievements();
    }

    /**
     * Builds the dialog text as the "necessary" heading followed by one line per requirement. For
     * two requirements A and B the result is "<necessary>\n - A\n - B".
     */
    private String getRequirementsMessage(Achievement achieve) {
        StringBuilder message = new StringBuilder();
        message.append(Settings.instance().getContext().getResources().getString(R.string.necessary));
        for (Requirement requirement : achieve.getRequirements()) {
            message.append("\n - ").append(requirement.description());
        }
        return message.toString();
    }

    /**
     * Adapter over the achievement list; each item's id is simply its position.
     */
    public class AdapterAchievementList extends BaseAdapter {

        private List<Achievement> mList;


        public AdapterAchievementList(List<Achievement> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Achievement getItem(int index) {
            return mList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh views and listeners and nothing carries over from a recycled row.
            final ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.expandable_list_item, null);
            final Achievement achievement = mList.get(position);
            ImageView imageView = (ImageView) item.findViewById(R.id.image);
            Log.v(TAG, "ACHIEVE name " + achievement.getTitle() + "  ach icon " + achievement.getIcon());
            // The icon is loaded by name through ContentLoader and set as the image view's
            // background, not its image.
            Drawable drawable = new BitmapDrawable(ContentLoader.imageNamed(achievement.getIcon()));
            imageView.setBackgroundDrawable(drawable);

            CustomTextView tvTitle = (CustomTextView) item.findViewById(R.id.text);
            tvTitle.setText(achievement.getTitle());
            TextView tvDescription = (TextView) item.findViewById(R.id.description);
            tvDescription.setText(achievement.getDescription());

            View mainItem = item.findViewById(R.id.item);
            if (!Game.game().player().isAchievementObtained(achievement.getId())) {
                // Locked achievements get alpha 130 out of 255, roughly half opacity, on both the
                // icon and the title color.
                imageView.setAlpha(130);
                tvTitle.setTextColor(tvTitle.getTextColors().withAlpha(130));
                mainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InfoDialog dlg = InfoDialog.newInstance(
                                R.string.achieveClosed,
                                getRequirementsMessage(achievement),
                                0,
                                R.string.close);
                        // Checking for an existing fragment with this tag stops repeated taps from
                        // stacking a second dialog.
                        if (getSupportFragmentManager().findFragmentByTag("dialogClosed") == null)
                            dlg.show(getSupportFragmentManager(), "dialogClosed");
                    }
                });
            } else {
                // Obtained achievements are drawn fully opaque, and their main area does nothing
                // on tap.
                mainItem.setClickable(false);
                imageView.setAlpha(255);
                tvTitle.setTextColor(tvTitle.getTextColors().withAlpha(255));
            }

            // The share button is wired for every achievement, locked or not. It shares the app
            // name, the description and the icon name.
            item.findViewById(R.id.shareProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(getString(R.string.app_name), achievement.getDescription(), achievement.getIcon());
                }
            });

            return item;
        }
    }

}
