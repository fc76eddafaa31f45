/*
 * Hosts one puzzle level, named by category and level number in the launching intent; the level
 * number defaults to 1. The level is looked up from Game, and the activity finishes if the lookup
 * fails. On first creation it adds either an FrFifteen fragment for FIFTEENS levels or an
 * FrPuzzleQuestion tagged with its TAG. When the screen rotates and no paint or calculator
 * fragment is showing, onConfigurationChanged rebuilds the question fragment and drops any open
 * answers dialog.
 */
package com.syvonor.davinci2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;

public class PuzzleActivity extends BaseActivity {
	private static final String TAG = PuzzleActivity.class.getName();
	
	/**
	 * Intent extra keys the caller uses to pass the category name and the level number.
	 */
	public static final String CATEGORY_NAME = "Category";
	public static final String LEVEL_NUMBER = "Number";

	String catName;

	int levelNumber;

	private GameLevel mGameLevel;

	/**
	 * Orientation last seen; onConfigurationChanged compares it with the new one to detect a real
	 * rotation.
	 */
	int mCurOrientation;

	private FrPuzzleQuestion frQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the soft keyboard hidden when the puzzle opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        mCurOrientation = this.getResources().getConfiguration().orientation;
        setContentView(R.layout.act_puzzle);

        Intent intent = getIntent();

        levelNumber = intent.getIntExtra(LEVEL_NUMBER, 1);
        catName = intent.getStringExtra(CATEGORY_NAME);

        TextView leftTitleBt = getBackButton();
        leftTitleBt.setBackgroundResource(R.drawable.bk_close_bt);
        leftTitleBt.setText(R.string.close);

        int padding = getResources().getDimensionPixelSize(R.dimen.actBarCloseBtPaddingLeftRight);
        leftTitleBt.setPadding(padding, 0, padding, 0);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A failed lookup is caught as a RuntimeException and only logged, which leaves mGameLevel
        // null.
        try {
            mGameLevel = Game.game().getGameLevel(catName, levelNumber);
        } catch (RuntimeException exception) {
            Log.v(TAG, "There is no such level in category" + exception);
        }

        // mGameLevel stays null if the lookup failed above; the activity then closes.
        if (mGameLevel == null) {
            finish();
            return;
        }
        Log.v(TAG, "level.getType() = " + mGameLevel.getType().name() + " " + mGameLevel.getNumber());
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        // Only the question fragment is given a tag, so it is the only one onConfigurationChanged
        // can find and rebuild; a fifteens level is never replaced on rotation.
        if (mGameLevel.getType() == GameLevel.LevelType.FIFTEENS) {
            ft.add(R.id.fragment_content, FrFifteen.newInstance(mGameLevel));
            ft.commit();
        } else {
            frQuestion = FrPuzzleQuestion.newInstance(levelNumber, catName);
            ft.add(R.id.fragment_content, frQuestion, FrPuzzleQuestion.TAG);
            ft.commit();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fr = fm.findFragmentByTag(FrPuzzleQuestion.TAG);
            Fragment paint = fm.findFragmentByTag("paint");
            Fragment calc = fm.findFragmentByTag("calculator");

            // ORIENTATION_UNDEFINED is skipped, and open "paint" or "calculator" fragments block
            // the rebuild.
            if ((newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) && (mCurOrientation != newConfig.orientation) && fr != null && paint == null && calc == null) { // рабоатет только при повороте и если не отображены другие фрагменты
                FragmentTransaction ft = fm.beginTransaction();

                Fragment answers = fm.findFragmentByTag("dialogAnswers");
                // The answers dialog is removed in its own committed transaction, and a new
                // transaction is started for the replace. commitAllowingStateLoss avoids an
                // exception if the state has already been saved.
                if (answers != null) {
                    ft.remove(answers);
                    ft.commitAllowingStateLoss();
                    ft = fm.beginTransaction();
                }

                if (mGameLevel != null && mGameLevel.getType() != GameLevel.LevelType.FIFTEENS) {
                    frQuestion = FrPuzzleQuestion.newInstance(levelNumber, catName);
                    // A fresh question fragment is built from the same level number and category
                    // and replaces the old one under the same tag.
                    ft.replace(R.id.fragment_content, frQuestion, FrPuzzleQuestion.TAG);
                    ft.commitAllowingStateLoss();
                }
            }

            // Updated on every configuration change, including ones that rebuild nothing, so the
            // next comparison uses the current orientation.
            mCurOrientation = newConfig.orientation;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
