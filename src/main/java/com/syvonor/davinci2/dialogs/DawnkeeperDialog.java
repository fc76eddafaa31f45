/*
 * Shows a titled message dialog with a No button and an optional OK button. Static helpers track a
 * promotion for another package in the preferences file named by
 * SelectingCategoriesActivity.PREF_NAME. needShow and setShown limit how often the prompt appears,
 * and setClickedFromShop records a click from the shop. Once that package is installed and the
 * prompt was shown or clicked, checkFreeAnswersAdded grants an answers pack a single time and
 * saves the player.
 */
package com.syvonor.davinci2.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.SelectingCategoriesActivity;
import com.syvonor.davinci2.Settings;
import com.syvonor.davinci2.utils.CustomTextView;

public class DawnkeeperDialog extends DialogFragment implements View.OnClickListener {

	private static final String ID_TITLE = "idTitle";
	private static final String ID_TEXT_NO_BUTTON = "textNoButton";
	private static final String ID_TEXT_OK_BUTTON = "textOkButton";
	private static final String MESSAGE = "message";
	private static final String FREE_ANSWERS_CLICKED_FROM_SHOP = "fAdFromShop";
	private static final String FREE_ANSWERS_SHOW_PERIOD = "fAdPeriod";
	/**
	 * One day in milliseconds, 86,400,000, which still fits in an int.
	 */
	private static final int SHOW_PERIOD = 24 * 60 * 60 * 1000;
	/**
	 * Maximum number of showings that needShow allows.
	 */
	private static final int SHOW_COUNT = 3;
	public static final String FREE_ANSWERS_DAWN = "fAd";
	public static final String FREE_ANSWERS_DAWN_SHOW_COUNT = "fAdC";
	public static final String DAWNKEEPER_PACKAGE = "com.syvonor.dawnkeeper";

	/**
	 * Optional actions that the OK and No buttons run in place of the default dismiss.
	 */
	private Runnable mButtonOK;
	private Runnable mButtonNO;

	/**
	 * Resource ids travel in the arguments bundle. An OK text id of 0 hides the OK button, and a
	 * No text id of 0 falls back to the platform No label.
	 */
	public static DawnkeeperDialog newInstance(int idTitle, String message, int idTextOkButton, int idTextNoButton) {
		DawnkeeperDialog dialog = new DawnkeeperDialog();
		Bundle args = new Bundle();
		args.putInt(ID_TITLE, idTitle);
		args.putInt(ID_TEXT_NO_BUTTON, idTextNoButton);
		args.putInt(ID_TEXT_OK_BUTTON, idTextOkButton);
		args.putString(MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Window window = getDialog().getWindow();
		// requestFeature must run before the dialog's content is set, which DialogFragment does
		// only after onCreateView returns.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getAttributes().windowAnimations = R.style.scalingDialogAnimation;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View root = inflater.inflate(R.layout.dialog_dawnkeeper, container, false);

		Bundle args = getArguments();
		int titleId = args.getInt(ID_TITLE);
		TextView tv = (TextView)root.findViewById(R.id.dialogTitle);
		tv.setText(titleId);

		String message = args.getString(MESSAGE);
		tv = (TextView)root.findViewById(R.id.dlgText);
		tv.setText(message);

		int idTextNoButton = args.getInt(ID_TEXT_NO_BUTTON);
        CustomTextView bt = (CustomTextView)root.findViewById(R.id.dlgCloseBt);
        if ( idTextNoButton == 0) idTextNoButton = android.R.string.no;
        bt.setText(idTextNoButton);
		bt.setOnClickListener(this);

		int idTextOkButton = args.getInt(ID_TEXT_OK_BUTTON);
		bt = (CustomTextView)root.findViewById(R.id.dlgOkBt);
		// Visibility is decided from the raw id before the 0 fallback, so the fallback label only
		// fills a hidden button; the separator copies that visibility.
		bt.setVisibility(idTextOkButton == 0 ? View.GONE : View.VISIBLE);
		if ( idTextOkButton == 0) idTextOkButton = android.R.string.ok;
		bt.setText(idTextOkButton);
		bt.setOnClickListener(this);
		View v = root.findViewById(R.id.viewSeparator);
		v.setVisibility(bt.getVisibility());

		return root;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.dlgCloseBt:
				clickNoButton();
				break;
			case R.id.dlgOkBt:
				clickOkButton();
				break;
		}
	}

	private void clickNoButton() {

		// Without a No action the dialog simply dismisses. A set action must dismiss the dialog
		// itself if the dialog should close.
		if (mButtonNO != null)
			mButtonNO.run();
		else
			dismiss();
	}

	private void clickOkButton() {

		if (mButtonOK != null)
			mButtonOK.run();
		else
			dismiss();
	}

	public void setClickButtonOK(Runnable buttonOK) {

		this.mButtonOK = buttonOK;
	}

	public void setClickButtonNO(Runnable buttonNO) {

		this.mButtonNO = buttonNO;
	}

	/**
	 * True only when the package is not installed, fewer than three showings are stored, and at
	 * least a day has passed since the last showing. With no stored time, period is 0, so the day
	 * check passes. Any exception yields false.
	 */
	public static boolean needShow(Context ctx) {
		boolean ret = false;
		try {
			if (!Settings.isPackageInstalled(DawnkeeperDialog.DAWNKEEPER_PACKAGE, ctx)) {
				SharedPreferences pref = ctx.getSharedPreferences(SelectingCategoriesActivity.PREF_NAME, Context.MODE_PRIVATE);
				if (pref.getInt(FREE_ANSWERS_DAWN_SHOW_COUNT, 0) < SHOW_COUNT) {
					long period = pref.getLong(FREE_ANSWERS_SHOW_PERIOD, 0);
					if ((System.currentTimeMillis() - period) >= SHOW_PERIOD)
						ret = true;
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return ret;
	}

	/**
	 * Call this each time the prompt is shown. It bumps the showing count and stamps the current
	 * time that needShow measures from.
	 */
	public static void setShown(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(SelectingCategoriesActivity.PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		int count = pref.getInt(FREE_ANSWERS_DAWN_SHOW_COUNT, 0) + 1;
		edit.putInt(FREE_ANSWERS_DAWN_SHOW_COUNT, count);
		edit.putLong(FREE_ANSWERS_SHOW_PERIOD, System.currentTimeMillis());
		edit.commit();
	}

	public static void setClickedFromShop(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(SelectingCategoriesActivity.PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(FREE_ANSWERS_CLICKED_FROM_SHOP, true);
		edit.commit();
	}

	/**
	 * Grants the pack at most once, because the FREE_ANSWERS_DAWN flag is set after saving and
	 * later calls then do nothing. For example, installed with count 1 and the flag false gives
	 * the grant, while count 0 with no shop click gives nothing.
	 */
	public static void checkFreeAnswersAdded(Context ctx) {
		try {
			if (Settings.isPackageInstalled(DawnkeeperDialog.DAWNKEEPER_PACKAGE, ctx)) {
				SharedPreferences pref = ctx.getSharedPreferences(SelectingCategoriesActivity.PREF_NAME, Context.MODE_PRIVATE);
				boolean usedAnswers = pref.getBoolean(DawnkeeperDialog.FREE_ANSWERS_DAWN, false);
				if (!usedAnswers) {
					int count = pref.getInt(DawnkeeperDialog.FREE_ANSWERS_DAWN_SHOW_COUNT, 0);
					boolean clickedFromShop = pref.getBoolean(FREE_ANSWERS_CLICKED_FROM_SHOP, false);
					if (!usedAnswers && ((count > 0) || clickedFromShop)) {
						Settings.instance().addHintAnswers(Settings.DAWNKEEPER_ANSWERS_PACK);
						ProfilesManager.sharedInstance().savePlayer(Game.game().player());
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean(DawnkeeperDialog.FREE_ANSWERS_DAWN, true);
						edit.commit();
						Toast.makeText(ctx, "+5 FREE ANSWERS!!!", Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
