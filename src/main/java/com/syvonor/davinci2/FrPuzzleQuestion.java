/*
 * Shows one riddle level: the level is found by the category name and level index passed in the
 * fragment's arguments, then its question, optional framed picture and answer field are put on
 * screen. Submitting an answer logs it to the statistics. A right answer replaces this fragment
 * with the completion screen and updates game progress. A wrong answer shows a dialog that may
 * unlock a hint tied to that answer. Side buttons open the paint or calculator tool on the back
 * stack, a hint list, a reveal-answer dialog that spends a stored answer or leads to purchase, and
 * sharing. A zoom button slides the help and answer bars away to enlarge the question area.
 */
package com.syvonor.davinci2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Achievement;
import com.syvonor.davinci2.Game.ContentLoader;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.Game.TextRiddle;
import com.syvonor.davinci2.Statistic.Statistic;
import com.syvonor.davinci2.dialogs.DawnkeeperDialog;
import com.syvonor.davinci2.dialogs.HintDialog;
import com.syvonor.davinci2.dialogs.InfoDialog;
import com.syvonor.davinci2.dialogs.WrongDialog;
import com.syvonor.davinci2.utils.ZoommImageView;
import com.prisavia.PurchaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "ResultOfMethodCallIgnored", "StatementWithEmptyBody", "CanBeFinal" })
public class FrPuzzleQuestion extends Fragment implements View.OnClickListener
{
    // Argument keys: newInstance writes the level index under LEVEL_NUMBER and the category name
    // under CATEGORY_NAME, and onCreateView reads them back.
    public static final String LEVEL_NUMBER = "Number";
    public static final String CATEGORY_NAME = "Category";
    public static final String TAG = FrPuzzleQuestion.class.getName();
    private TextRiddle mPuzzle;
    private GameLevel mLevel;
    // Copied from the puzzle when the view is built; onClick reads it to decide whether the tool
    // button opens the calculator or the paint screen.
    private boolean mNeedCalc;

    private View mLayWithAnswer;
    private EditText mAnswerField;
    private TextView mAnswerCount;
    private TextView mHintCount;
    // Wrong-answer keys whose hints the player has unlocked for this level, filled by
    // setHintCount; a key already here is not unlocked again, and the set's size drives the hint
    // counter.
    private HashSet<String> mCurSetKeys = new HashSet<String>();
    // Counts wrong answers, including ones that have a hint; after the fourth answer without a
    // hint it goes back to zero.
    private int mCountWrongAnswer;

    // Length in milliseconds of each slide in zoom.
    private static final int DURATION_FULL_SCREEN_ANIM = 250;
    // True while the question area is enlarged; flipped only when the top bar's slide animation
    // ends.
    private boolean zoom = false;
	
	// Packs the zero-based level index and the category name into the arguments that onCreateView
	// requires.
	public static FrPuzzleQuestion newInstance(int levelNumber, String catName)
	{
		FrPuzzleQuestion fr = new FrPuzzleQuestion();
		fr.setRetainInstance(false);
		Bundle args = new Bundle();
		args.putInt(LEVEL_NUMBER, levelNumber);
        args.putString(CATEGORY_NAME, catName);
		fr.setArguments(args);
		return fr;
	}
	
	@SuppressWarnings("deprecation")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    Log.v(TAG, "onCreateView");
	    
	    ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fr_puzzle_question, container, false);
	    
	    ((BaseActivity)getActivity()).showNavigationBar(true);
        ((BaseActivity) getActivity()).showAdvertise();

        Bundle args = getArguments();
        int levelNumber = args.getInt(LEVEL_NUMBER);
        String nameCategory = args.getString(CATEGORY_NAME);

        Game game = Game.game();
        List<Game.Category> listCats = game.getAllCategories();
        Game.Category cat = null;
        // Exact-name search; if nothing matches, cat stays null, the riddle views are left
        // unfilled, and mLevel and mPuzzle stay null.
        for(Game.Category category : listCats)
        {
            if(category.name.equals(nameCategory))
            {
                cat = category;
                break;
            }
        }

        if(cat != null)
        {
            // levelNumber indexes the category's level list directly, so it must be within that
            // list's range.
            mLevel = cat.levels.get(levelNumber);
            mPuzzle = mLevel.getPuzzle();

            // Reapplies the stored locale to the activity before the strings below are looked up.
            Settings.instance().changeLanguageTo(Settings.instance().getLocale(), getActivity());

            int catNameId = SelectingCategoriesActivity.mapCatTitles.get(mLevel.getCategory());
            String catFullName = getString(catNameId);
            // Category display name plus the one-based level number: index 4 in a category shows
            // as "<name>: 5".
            String title = catFullName + ": " + (levelNumber + 1);
            ((BaseActivity) getActivity()).setTitle(title);

            String imagePath = mPuzzle.getImage();
            if (imagePath != null)
            {
                final ImageView imageView = (ImageView) rootView.findViewById(R.id.imagePuzzle);
                imageView.setVisibility(View.VISIBLE);
                Bitmap bitmap = ContentLoader.imageNamed(imagePath);
                // A null source or an out-of-memory failure gives null, which hides the picture in
                // the else branch below.
                final Bitmap framedBitmap = getFramedBitmap(bitmap, R.drawable.shadow_frame);
                if(bitmap != null)
                {
                    bitmap.recycle();
                }

                if (framedBitmap != null)
                {
                    imageView.setImageBitmap(framedBitmap);
                    final ImageView imageViewHighRes = (ImageView) rootView.findViewById(R.id.imageHighPuzzle);
                    final View mainView = rootView.findViewById(R.id.mainViewQuestion);
                    final ZoommImageView zoomView = new ZoommImageView();

                    // Tapping the thumbnail enlarges the same framed bitmap into the
                    // high-resolution view over mainView.
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            zoomView.zoomImageFromThumb(imageView, framedBitmap, imageViewHighRes, mainView);
                        }
                    });
                } else
                {
                    imageView.setVisibility(View.GONE);
                }
            }
            TextView tv = (TextView) rootView.findViewById(R.id.textPuzzle);
            tv.setText(mPuzzle.getQuestion());
            mAnswerField = (EditText) rootView.findViewById(R.id.answerRiddle);

            rootView.findViewById(R.id.answerRiddleBt).setOnClickListener(this);
            rootView.findViewById(R.id.btPuzzleAnswer).setOnClickListener(this);
            rootView.findViewById(R.id.btPuzzleHelp).setOnClickListener(this);

            ImageButton paintCalcView = (ImageButton) rootView.findViewById(R.id.btPuzzlePaint);
            paintCalcView.setOnClickListener(this);
            mNeedCalc = mPuzzle.getNeedCalc();
            // Calculator puzzles swap the tool button's icon and label; onClick uses the same flag
            // to pick the screen.
            if (mNeedCalc)
            {
                paintCalcView.setImageResource(R.drawable.calc_icon);
                TextView paintCalcTitle = (TextView) rootView.findViewById(R.id.paintCalcTitle);
                paintCalcTitle.setText(R.string.BT_CALC);
            }

            mAnswerCount = (TextView) rootView.findViewById(R.id.pzButtonAnswerCount);
            // Remaining stored answers from Settings; setAnswerIntoEditField refreshes this label
            // after spending one.
            int countAnswers = Settings.instance().hintAnswersCount();
            mAnswerCount.setText(String.valueOf(countAnswers));
            mLayWithAnswer = rootView.findViewById(R.id.layWithAnswer);

            mHintCount = (TextView) rootView.findViewById(R.id.pzButtonHintCount);
            setHintCount();
        }

        ((BaseActivity)getActivity()).showRightButton(true);
        // The activity's right-hand title button is reused for sharing and routed through onClick
        // below.
        View socBt = ((BaseActivity)getActivity()).getRightButton();
        socBt.setOnClickListener(this);

        ImageView zoomBt = (ImageView) rootView.findViewById(R.id.zoomButton);
        // Resource flag, so the zoom button appears only in configurations that set needZoomButton
        // to true.
        boolean needZoom = getResources().getBoolean(R.bool.needZoomButton);
        zoomBt.setVisibility(needZoom ? View.VISIBLE : View.GONE);
        zoomBt.setOnClickListener(this);

	    return rootView;
	}

	@Override
	public void onClick(View vw)
	{
		switch (vw.getId())
		{
            case R.id.rightButton:
                    shareQuestion();
                break;

            case R.id.btPuzzleHelp:
                showHintDialog();
                break;

            case R.id.btPuzzlePaint:
                if(mNeedCalc)
                {
                    showCalculatorFragment();
                }
                else
                {
                    showPaintFragment();
                }
                break;

            case R.id.btPuzzleAnswer:
                showRightAnswerDialog();
                break;

            case R.id.answerRiddleBt:
                // Empty or whitespace-only input is ignored, so nothing is logged or checked.
                String answer =  mAnswerField.getText().toString().trim();
                if(answer.length() > 0)
                {
                    checkAnswer(answer);
                }
                break;

            case R.id.zoomButton:
                zoom((ImageView) vw);
                break;
        }
	}

    // Every submitted answer is logged to Statistic before checking. On a wrong answer the
    // collected items are sent once more than 20 have built up. The player is saved in both
    // branches; on a right answer showCompleteFragment saves as well.
    private void checkAnswer(String answer)
    {
        Statistic.instance().addItem(mLevel.getCategory(), mLevel.getNumber(), answer);
        if (mPuzzle.checkAnswer(answer))
        {
            showCompleteFragment();
        } else
        {
            if (Statistic.instance().getItemsCount() > 20)
            {
                Statistic.instance().send();
            }
            showWrongAnswerDialog();
        }

        savePlayer();
    }

	// Treats the solve as a first completion unless the level's status is already COMPLETED. A
	// repeat solve passes only the explanation on; a first solve calls levelDidComplete, which
	// returns the new achievements and opened levels for the completion screen.
	private void showCompleteFragment() {
	    Game.LevelType statusLevel = Game.game().statusForLevel(mLevel);
	    boolean isCompleted;
		if(statusLevel == Game.LevelType.COMPLETED)
		{
		    isCompleted = true; 
		} else 
		{
		    isCompleted = false;
		}
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // The keyboard is hidden before the answer field leaves the screen with this fragment.
        hideKeyBoard(mAnswerField);

        Fragment fragment;

        if(isCompleted)
        {
        	fragment = FrPuzzleComplete.newInstance(mPuzzle.getExplanation());
        } else
        {
        	// Index 0 holds the newly obtained achievements and index 1 the newly opened levels,
        	// as read below.
        	List[] updated = Game.game().levelDidComplete(mLevel);
        	savePlayer();

            // The hosting activity's result is set to OK only on a first completion.
            getActivity().setResult(Activity.RESULT_OK);

        	List<Achievement> obtainedAchieves = updated[0];
        	List<GameLevel> recentOpened = updated[1];

            fragment = FrPuzzleComplete.newInstance(obtainedAchieves, recentOpened, mPuzzle.getExplanation());
        }

        // Not added to the back stack, so Back does not return to the solved question.
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
	}

	// Replaces this fragment and adds the transaction to the back stack under "paint", so Back
	// returns to the question.
	private void showPaintFragment()
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.fragment_content, FrPaint.newInstance(), "paint");
        ft.addToBackStack("paint");
        ft.commit();
	}

	// Same as showPaintFragment, with the calculator under the "calculator" tag.
	private void showCalculatorFragment()
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.fragment_content, FrCalculator.newInstance(), "calculator");
        ft.addToBackStack("calculator");
        ft.commit();
	}
	
	// With stored answers left, OK reveals the answer and spends one; with none, OK opens the
	// purchase screen. The count is read once, so the message and the OK action both use the value
	// from when the dialog was built.
	final private void showRightAnswerDialog()
	{
		final InfoDialog dlg;

        int idStrOkBt;
        int idStrTitle;
        String message;
        final int countAnswers = Settings.instance().hintAnswersCount();

		if(countAnswers != 0)
		{
            // With 3 answers left the message reads thereAre + "3" + useAnswer.
            message = getString(R.string.thereAre) + countAnswers + getString(R.string.useAnswer);
            idStrTitle = R.string.showAnswer;
            idStrOkBt = R.string.show;
		} else // countAnswers == 0
        {
            message = getString(R.string.buyAnswers);
            idStrTitle = R.string.noAnswers;
            idStrOkBt = R.string.buy;
		}

		dlg = InfoDialog.newInstance(idStrTitle, message, idStrOkBt, R.string.cancel);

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
				if(countAnswers != 0)
				{
                    setAnswerIntoEditField();
				} else
				{
                    buyAnswers();
				}

				dlg.dismiss();
			}
		});
		
		// The tag check stops a second tap from stacking a duplicate dialog.
		if(getFragmentManager().findFragmentByTag("dialogAnswers") == null)
		{
			dlg.show(getFragmentManager(), "dialogAnswers");
		}
	}
	
	private void showWrongAnswerDialog()
	{
        // A hint is unlocked only when this trimmed answer has a hint and is not already in
        // mCurSetKeys; the answer text itself is the key.
        String str = mAnswerField.getText().toString().trim();
        if(str.length() > 0 && mPuzzle.getHintByWrongAnswer(str) != null &&
                !mCurSetKeys.contains(str))
        {
            Game.game().player().unlockHint(str, mLevel);
            setHintCount();
        }

		String hint = mPuzzle.getHintByWrongAnswer(str);
        int countAnswers = Settings.instance().hintAnswersCount();
        WrongDialog.WrongDlgMsg msg;

        // Example: three wrong answers without a hint show SOCIAL. The fourth shows USE_ANSWER if
        // stored answers remain, otherwise BUY_ANSWER, and restarts the count.
        mCountWrongAnswer++;

		if(hint != null && hint.length() > 0)
		{
            msg = WrongDialog.WrongDlgMsg.HINT;
		} else
		{
            if(mCountWrongAnswer <= 3)
            {
                msg = WrongDialog.WrongDlgMsg.SOCIAL;
            } else
            {
                msg = (countAnswers > 0) ? WrongDialog.WrongDlgMsg.USE_ANSWER :  WrongDialog.WrongDlgMsg.BUY_ANSWER;
                mCountWrongAnswer = 0;
            }
		}
		
		WrongDialog dlg = WrongDialog.newInstance(R.string.wrongTitle, hint, msg);
		
		if(getFragmentManager().findFragmentByTag("dialogWrong") == null)
		{
			dlg.show(getFragmentManager(), "dialogWrong");
		}

        ((BaseActivity) getActivity()).showFullScreenAds("Game Over");
	}

    private void checkFreeAnswersDawnkeeper()
    {
        if(!DawnkeeperDialog.needShow(getActivity()))
        {
            return;
        }
    }

    // Builds the list with the level's general hint first, followed by the hint for each unlocked
    // wrong-answer key. Keys whose hint lookup returns null add nothing to the list. The dialog
    // opens only when a general hint or at least one unlocked key exists.
    private void showHintDialog() {
        boolean hintExist = false;
        String hint = mPuzzle.getHint();
        ArrayList<String> list = new ArrayList<String>();

        ArrayList<String> keyList = Game.game().player().unlockedHintsForLevel(mLevel);
        if(keyList != null)
        {
            for(String str : keyList)
            {
                if(str != null)
                {
                    String wrongAnswerHint = mPuzzle.getHintByWrongAnswer(str);
                    if (wrongAnswerHint != null)
                    {
                        list.add(wrongAnswerHint);
                    }
                }
            }
        }
        if(hint != null && hint.trim().length() > 0)
        {
            list.add(0, hint);
        }

        if((keyList != null && keyList.size() != 0) || (hint != null && hint.length() != 0))
        {
            hintExist = true;
        }

        HintDialog dlg = HintDialog.newInstance(list);
        if(hintExist && getFragmentManager().findFragmentByTag("dialogHint") == null)
        {
            dlg.show(getFragmentManager(), "dialogHint");
        }
    }
	
	// Puts the right answer into the field without submitting it, so the player still has to tap
	// the answer button. It also spends one stored answer, saves the player and refreshes the
	// counter.
	public void setAnswerIntoEditField()
	{		
		mAnswerField.setText(mPuzzle.getRightAnswer());
		
		// Plays anim_edit_answer on the answer bar to mark the filled-in field.
		Animation anim = AnimationUtils.loadAnimation(mAnswerField.getContext(), R.anim.anim_edit_answer);
		mLayWithAnswer.startAnimation(anim);
		
		Settings.instance().reduceHintAnswersCountByOne();
		savePlayer();
		int countAnswers = Settings.instance().hintAnswersCount();
        mAnswerCount.setText(String.valueOf(countAnswers));
	}
	
	// Opens PurchaseActivity through the base activity.
	public void buyAnswers()
	{
        ((BaseActivity)getActivity()).launchGameActivity(new Intent(getActivity(), PurchaseActivity.class));
	}

    private void savePlayer()
    {
        ProfilesManager.sharedInstance().savePlayer(Game.game().player());
    }

    // Adds the player's unlocked keys to mCurSetKeys and shows their count, plus one if there is a
    // non-null general hint. Two keys and a general hint show 3. Because it is a set, repeated
    // calls do not count a key twice.
    private void setHintCount()
    {
        ArrayList<String> keyList = Game.game().player().unlockedHintsForLevel(mLevel);
        if(keyList != null)
        {
            for (String str : keyList)
            {
                mCurSetKeys.add(str);
            }
        }

        int countHint = mCurSetKeys.size();
        if(mPuzzle.getHint() != null)
        {
            countHint++;
        }
        mHintCount.setText(String.valueOf(countHint));
    }

    // Draws the nine-patch frame at the source size and scales the source inside it, inset by the
    // padding on every side. A 400x300 source with 10 px padding is drawn into (10,10)-(390,290).
    // The source is recycled afterwards. A missing source gives null.
    private Bitmap getFramedBitmap(Bitmap src, int idNinePatch)
    {
        if(src == null)
        {
            return null;
        }
        Bitmap bitmap = null;
        try
        {
            // The nine-patch chunk lets the frame stretch to the source's size instead of scaling
            // uniformly.
            Bitmap bitmapFrame = BitmapFactory.decodeResource(getResources(), idNinePatch);
            byte[] chunk = bitmapFrame.getNinePatchChunk();
            NinePatchDrawable drawableNinePatch = new NinePatchDrawable(bitmapFrame, chunk, new Rect(), null);

            int width = src.getWidth();
            int height = src.getHeight();

            drawableNinePatch.setBounds(0, 0, width, height);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawableNinePatch.draw(canvas);

            float padding = getResources().getDimensionPixelSize(R.dimen.imageViewPaddingForFrame);
            RectF rectF = new RectF(padding, padding, width - padding, height - padding);
            canvas.drawBitmap(src, null, rectF, null);

            src.recycle();

        } catch (OutOfMemoryError ex)
        {
            // On out-of-memory, null is returned and onCreateView hides the picture.
            ex.printStackTrace();
            bitmap = null;
        }
        return bitmap;

    }

    // The scroll area's layout params from before the first zoom, kept so leaving zoom restores
    // them.
    RelativeLayout.LayoutParams lpScrollOld;
    boolean overThree;

    // Ignored while a slide is running. Entering zoom slides the help bar up by one parent height
    // and the answer bar down by one, then hides both and lets the scroll view fill the parent.
    // Leaving zoom restores the saved params and shows the bars at the start, so they slide back
    // in. The flag and button icon switch only when the animation ends.
    private void zoom(ImageView bt)
    {
        if(!isAction)
        {
            final View topLay = getView().findViewById(R.id.layWithHelp);
            final View answerLay = getView().findViewById(R.id.layWithAnswer);
            final View scrollView = getView().findViewById(R.id.scroll);

            if(lpScrollOld == null)
            {
                lpScrollOld = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            }

            RelativeLayout.LayoutParams lpScrollNew = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Fractions of the parent's height: 0 to -1 moves the top bar fully off the top when
            // zooming in, and -1 to 0 brings it back.
            float fromY = zoom ? -1f : 0f;
            float toY = zoom ? 0f : -1f;
            TranslateAnimation animTranslate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, fromY, TranslateAnimation.RELATIVE_TO_PARENT, toY
            );

            animTranslate.setDuration(DURATION_FULL_SCREEN_ANIM);

            float fromYanswer = zoom ? 1f : 0f;
            float toYanswer = zoom ? 0f : 1f;
            TranslateAnimation animTranslateAnswer = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, fromYanswer, TranslateAnimation.RELATIVE_TO_PARENT, toYanswer
            );

            animTranslateAnswer.setDuration(DURATION_FULL_SCREEN_ANIM);
            answerLay.startAnimation(animTranslateAnswer);


            animTranslate.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Set here and cleared in onAnimationEnd, so taps during the slide do nothing.
                    isAction = true;

                    if (zoom)
                    {
                        topLay.setVisibility(View.VISIBLE);
                        answerLay.setVisibility(View.VISIBLE);
                        scrollView.setLayoutParams(lpScrollOld);
                    }

                    answerLay.startAnimation(animTranslateAnswer);

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    isAction = false;

                    if (!zoom)
                    {
                        topLay.setVisibility(View.GONE);
                        answerLay.setVisibility(View.GONE);
                        scrollView.setLayoutParams(lpScrollNew);
                    }

                    // The icon is chosen from the old state before the flip, so leaving full
                    // screen shows to_full_screen again.
                    bt.setImageResource(zoom ? R.drawable.to_full_screen :R.drawable.to_normal_screen);
                    zoom = !zoom;

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            topLay.startAnimation(animTranslate);
        }
    }

    private void hideKeyBoard(View v)
    {
        // Hides the soft keyboard attached to the window of the given view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void shareQuestion()
    {
        // mPuzzle is null when the category was not found; then sharing does nothing.
        if(mPuzzle != null)
        {
            ((BaseActivity) getActivity()).share(getString(R.string.app_name), mPuzzle.getQuestion(), mPuzzle.getImage());
        }
    }

    // True from the start to the end of the top bar's slide; zoom checks it to block re-entry.
    private boolean isAction;
}
