/*
 * Pages through a list of hint strings one at a time, with previous and next buttons and a title
 * ending in the 1-based position. mCounter holds the current index. nextHint and prevHint keep the
 * buttons in step: previous is hidden at the first hint and next is hidden at the last.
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

import java.util.ArrayList;

public class HintDialog extends DialogFragment implements View.OnClickListener {

	private static final String HINTS = "hints";
	private ArrayList<String> mListHints;
	private int mCounter;
	private TextView mTextHint;
	private View mButtonPrev;
	private View mButtonNext;
	private TextView mDialogTitle;

	/**
	 * The list must hold at least one hint, since onCreateView reads index 0.
	 */
	public static HintDialog newInstance(ArrayList<String> listHints) {
		HintDialog dialog = new HintDialog();
		Bundle args = new Bundle();
		args.putStringArrayList(HINTS, listHints);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getAttributes().windowAnimations = R.style.scalingDialogAnimation;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View root = inflater.inflate(R.layout.dialog_hint, container, false);

		Bundle args = getArguments();
		mDialogTitle = (TextView)root.findViewById(R.id.dialogTitle);
		// The number is appended straight after the titleHintDialog text, so any spacing must come
		// from the resource.
		mDialogTitle.setText(getString(R.string.titleHintDialog) + "1");
		mListHints = args.getStringArrayList(HINTS);
		mTextHint = (TextView)root.findViewById(R.id.dlgText);
		mTextHint.setText(mListHints.get(0));

		mButtonNext = root.findViewById(R.id.dlgHintNext);
		mButtonNext.setOnClickListener(this);
		// With a single hint there is nothing to page to, so next starts hidden; INVISIBLE keeps
		// its layout space.
		mButtonNext.setVisibility(mListHints.size() == 1 ? View.INVISIBLE : View.VISIBLE);
		mButtonPrev = root.findViewById(R.id.dlgHintPrev);
		mButtonPrev.setOnClickListener(this);
		mButtonPrev.setVisibility(View.INVISIBLE);
		root.findViewById(R.id.btCloseHint).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dlgHintPrev: {
				prevHint();
				break;
			}
			case R.id.dlgHintNext: {
				nextHint();
				break;
			}
			case R.id.btCloseHint: {
				dismiss();
				break;
			}
		}
	}

	private void nextHint() {
		// Moves forward only below the last index. For example, with 3 hints at index 1, it moves
		// to 2, shows title number 3 and hides next.
		if (mCounter < mListHints.size()-1) {
			mCounter += 1;
			mTextHint.setText(mListHints.get(mCounter));
			mButtonPrev.setVisibility(View.VISIBLE);
			mButtonNext.setVisibility(mCounter == mListHints.size()-1 ? View.INVISIBLE : View.VISIBLE);
			mDialogTitle.setText(getString(R.string.titleHintDialog) + (mCounter + 1));
		}
	}

	private void prevHint() {
		// Moves back only from index 1 or more, and reaching 0 hides previous again.
		if (mCounter >= 1) {
			mCounter -= 1;
			mTextHint.setText(mListHints.get(mCounter));
			mButtonPrev.setVisibility(mCounter == 0 ? View.INVISIBLE : View.VISIBLE);
			mButtonNext.setVisibility(View.VISIBLE);
			mDialogTitle.setText(getString(R.string.titleHintDialog) + (mCounter + 1));
		}
	}
}
