/*
 * Hosts one puzzle level. onCreateView sizes a square frame from the display, places a
 * PuzzlesRenderer built from the level's puzzle inside it, wires the activity's right button to
 * preview and wires the solve button to a hint dialog. The renderer reports completion through
 * mHandler, which calls showCompleteFragment. That method records the level as completed the first
 * time, saves the player and replaces this fragment with FrPuzzleComplete. Using a hint lowers the
 * answer count in Settings and saves the player; with no answers left, the dialog offers a
 * purchase instead.
 */
package com.syvonor.davinci2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.syvonor.davinci2.Game.Achievement;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.dialogs.InfoDialog;
import com.syvonor.davinci2.fifteen.PuzzlesRenderer;
import com.prisavia.PurchaseActivity;

import java.util.List;

public class FrFifteen extends Fragment
{
    private static final String TAG = FrFifteen.class.getName();

    /**
     * Fraction of the frame side used as inner padding on every side, e.g. 138 px for a 1026 px
     * frame.
     */
    private static final float PORTION_FOR_PADDING = 0.135f;
    /**
     * Fraction of the shorter screen side that the square frame takes before the landscape offset
     * is subtracted.
     */
    private static final float PORTION_FOR_SIZE = 0.95f;

    /**
     * Set only by newInstance and not stored in arguments; the retained instance keeps it across
     * rotation.
     */
    private GameLevel mLevel;
    private PuzzlesRenderer mFifteenView;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == PuzzlesRenderer.REQUEST_FINISH)
            {
                showCompleteFragment();
            }
        }
    };

    public static FrFifteen newInstance(GameLevel level)
    {
        FrFifteen fr = new FrFifteen();
        fr.mLevel = level;
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fr_fifteen, container, false);

        ((BaseActivity)getActivity()).showNavigationBar(true);
        ((BaseActivity)getActivity()).showRightButton(false);

        int catNameId = SelectingCategoriesActivity.mapCatTitles.get(mLevel.getCategory());
        String catFullName = getString(catNameId);
        String title = catFullName + ": " + mLevel.getNumber();

        ((BaseActivity)getActivity()).setTitle(title);

        RelativeLayout frame = setLayoutFrame(rootView);

        // A new renderer is built from mLevel.getFifteen() each time the view is created, and it
        // receives mHandler so that completion reaches this fragment.
        mFifteenView = new PuzzlesRenderer(getActivity(), mLevel.getFifteen());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mFifteenView.setHandler(mHandler);

        frame.addView(mFifteenView, lp);

        // The right button belongs to the activity, so it is set up here each time: made visible,
        // given the preview image and a listener that calls setOnPreview on the current renderer.
        ImageView previewButton = ((BaseActivity)getActivity()).getRightButton();
        previewButton.setVisibility(View.VISIBLE);
        previewButton.setImageResource(R.drawable.preview);
        previewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mFifteenView.setOnPreview();
            }
        });

        final View solveBt = rootView.findViewById(R.id.solveFifteen);

        solveBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRightAnswerDialog();
            }
        });

        return rootView;
    }

    /**
     * Recomputes the frame size for the new orientation on the existing view. setLayoutFrame does
     * nothing and returns null when there is no view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setLayoutFrame(getView());
        Log.v(TAG, "Surface 15 onConfigurationChanged ");
    }

    /**
     * Makes surfaceFrame square with side (int)(min(width, height) * 0.95), minus the action bar
     * height when not in portrait. On a 1080 x 1920 portrait display that gives 1026 px with 138
     * px padding. In landscape, the bar height is subtracted from that 1026. Before API 13, the
     * size comes from the deprecated getWidth and getHeight.
     */
    private RelativeLayout setLayoutFrame(View rootView)
    {
        RelativeLayout layout = null;

        if ( rootView != null )
        {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int width;
            int height;

            Point size = new Point();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                display.getSize(size);
                width = size.x;
                height = size.y;
            }
            else
            {
                width = display.getWidth();
                height = display.getHeight();
            }

            int offset = 0;

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT )
                offset = getResources().getDimensionPixelSize(R.dimen.actBarHeight);

            int sizeView = (int)(Math.min(width, height)*PORTION_FOR_SIZE) - offset;

            layout = (RelativeLayout) rootView.findViewById(R.id.surfaceFrame);

            LayoutParams lpFrame = new LayoutParams(sizeView, sizeView);
            lpFrame.addRule(RelativeLayout.CENTER_IN_PARENT);

            layout.setLayoutParams(lpFrame);

            int padding = (int)(sizeView*PORTION_FOR_PADDING);

            layout.setPadding(padding, padding, padding, padding);
        }

        return layout;
    }

    /**
     * Reads the hint count once. The OK action uses that snapshot to choose between solving and
     * buying, so the action matches the text the dialog shows.
     */
    private void showRightAnswerDialog()
    {
        final int countAnswers = Settings.instance().hintAnswersCount();
        String message;
        int idStrTitle;
        int idStrOkBt;

        if ( countAnswers != 0 )
        {
            message = getString(R.string.thereAre) + countAnswers + getString(R.string.solvePuzzleText);
            idStrTitle = R.string.solvePuzzleTitle;
            idStrOkBt = R.string.PZ_Solve;
        }
        else
        {
            message = getString(R.string.buyAnswers);
            idStrTitle = R.string.noAnswers;
            idStrOkBt = R.string.buy;
        }

        final InfoDialog dlg = InfoDialog.newInstance(idStrTitle, message, idStrOkBt, R.string.no);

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
                if ( countAnswers != 0 )
                    solvePuzzle();
                else
                    buyAnswers();
                dlg.dismiss();
            }
        });

        // Skips showing when a dialog with this tag is already attached, so repeated taps do not
        // stack copies.
        if ( getFragmentManager().findFragmentByTag("dialogAnswers") == null)
            dlg.show(getFragmentManager(), "dialogAnswers");
    }

    private void buyAnswers()
    {
        ((BaseActivity)getActivity()).launchGameActivity(new Intent(getActivity(), PurchaseActivity.class));
    }

    /**
     * The renderer solves first; then the count drops by one and the player is saved so the spent
     * hint persists.
     */
    private void solvePuzzle()
    {
        mFifteenView.solve();
        Settings.instance().reduceHintAnswersCountByOne();
        savePlayer();
    }

    /**
     * A level whose status is already COMPLETED gets the completion screen with nothing new.
     * Otherwise levelDidComplete returns an array whose first element holds the achievements
     * gained and whose second holds the levels just opened. The player is then saved and RESULT_OK
     * is set on the activity. The new fragment replaces fragment_content with slide animations.
     */
    private void showCompleteFragment()
    {
        boolean isCompleted;

        Game.LevelType statusLevel = Game.game().statusForLevel(mLevel);
        isCompleted = statusLevel == Game.LevelType.COMPLETED;

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        Fragment fragment;

        if (isCompleted)
            fragment = FrPuzzleComplete.newInstance(null);
        else
        {
            List<Achievement> obtainedAchieves;
            List<GameLevel> recentOpened;
            List [] updated = Game.game().levelDidComplete(mLevel);

            savePlayer();
            getActivity().setResult(Activity.RESULT_OK);

            obtainedAchieves = updated[0];
            recentOpened = updated[1];

            fragment = FrPuzzleComplete.newInstance(obtainedAchieves, recentOpened, null);
        }

        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    private void savePlayer()
    {
        ProfilesManager.sharedInstance().savePlayer(Game.game().player());
    }
}
