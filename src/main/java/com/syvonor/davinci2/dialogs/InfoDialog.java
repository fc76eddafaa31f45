/*
 * Shows a titled message dialog with a No button and an optional OK button. Each button runs a
 * caller-set action or, by default, dismisses the dialog. newInstance puts the title and button
 * text resource ids and the message into the arguments bundle, and onCreateView reads them back to
 * fill the layout.
 */
package com.syvonor.davinci2.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syvonor.davinci2.R;
import com.syvonor.davinci2.utils.CustomTextView;

public class InfoDialog extends DialogFragment implements View.OnClickListener {

	private static final String ID_TITLE = "idTitle";
	private static final String ID_TEXT_NO_BUTTON = "textNoButton";
	private static final String ID_TEXT_OK_BUTTON = "textOkButton";
	private static final String MESSAGE = "message";

	private Runnable mButtonOK;
	private Runnable mButtonNO;

	/**
	 * An OK text id of 0 hides the OK button together with its separator. A No text id of 0 shows
	 * the platform No label instead.
	 */
	public static InfoDialog newInstance(int idTitle, String message, int idTextOkButton, int idTextNoButton) {
		InfoDialog dialog = new InfoDialog();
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
		// requestFeature comes before the dialog's content view is set, since the window rejects
		// feature requests after that.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getAttributes().windowAnimations = R.style.scalingDialogAnimation;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View root = inflater.inflate(R.layout.dialog_info, container, false);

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
		// Visibility is fixed from the raw id before 0 is replaced by the platform OK label, so
		// that label only goes on a hidden button.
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

	/**
	 * A set action replaces dismissal, so it must dismiss the dialog itself if the dialog should
	 * close.
	 */
	private void clickNoButton() {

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

	/**
	 * Actions live only in fields, not in the arguments, so they are lost if the fragment is
	 * re-created and must be set again.
	 */
	public void setClickButtonOK(Runnable buttonOK) {

		this.mButtonOK = buttonOK;
	}

	public void setClickButtonNO(Runnable buttonNO) {

		this.mButtonNO = buttonNO;
	}
}
