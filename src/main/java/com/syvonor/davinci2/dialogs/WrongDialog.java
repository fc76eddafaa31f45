/*
 * Shows a dialog after a wrong answer, with content picked by a message type. newInstance packs a
 * title string resource id, a message and the type into the fragment arguments. onCreateView
 * unpacks them, sets the texts and reveals the buttons that type needs. The action and share
 * buttons pass work to the question fragment found under FrPuzzleQuestion.TAG, and each dismisses
 * the dialog before doing so.
 */
package com.syvonor.davinci2.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syvonor.davinci2.FrPuzzleQuestion;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.utils.CustomTextView;

public class WrongDialog extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView, so the two must use the
     * same constants.
     */
    private static final String ID_TITLE = "idTitle";
    private static final String MESSAGE = "message";
    private static final String MESSAGE_TYPE = "messageType";

    /**
     * Selects the dialog content: HINT shows the passed message, SOCIAL reveals the social block,
     * and USE_ANSWER and BUY_ANSWER add an action button.
     */
    public static enum WrongDlgMsg {
        HINT,
        SOCIAL,
        USE_ANSWER,
        BUY_ANSWER,
    }

    /**
     * Read from the arguments that newInstance fills, so a fragment recreated by the system keeps
     * it.
     */
    private  WrongDlgMsg mDlgMsgType = WrongDlgMsg.HINT;

    /**
     * onCreateView reads every value from the arguments set here, so the dialog should be built
     * through this factory rather than the bare constructor.
     */
    public static WrongDialog newInstance(int idTitle, String message, WrongDlgMsg dlgMsgType) {
        WrongDialog frag = new WrongDialog();
        Bundle args = new Bundle();
        args.putInt(ID_TITLE, idTitle);
        args.putString(MESSAGE, message);
        // Stored as a Serializable, which every Java enum is; a null type would make the switch in
        // onCreateView throw a NullPointerException.
        args.putSerializable(MESSAGE_TYPE, dlgMsgType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is still true
        // while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.scalingDialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View v = inflater.inflate(R.layout.dialog_wrong, container, false);
        Bundle args = getArguments();
        mDlgMsgType = (WrongDlgMsg) args.getSerializable(MESSAGE_TYPE);
        int titleId = args.getInt(ID_TITLE);
        TextView dlgTitle = (TextView)v.findViewById(R.id.dialogTitle);
        // The int overload of setText treats titleId as a string resource id.
        dlgTitle.setText(titleId);
        String message = args.getString(MESSAGE);
        TextView dlgText = (TextView)v.findViewById(R.id.dlgText);
        CustomTextView dlgOkBt = (CustomTextView)v.findViewById(R.id.dlgOkBt);

        // Only HINT uses the passed message; the other types show fixed strings and ignore it.
        switch (mDlgMsgType) {
            case HINT:
            {
                dlgText.setText(message);
                break;
            }
            case SOCIAL:
            {
                v.findViewById(R.id.layWithSocial).setVisibility(View.VISIBLE);
                dlgText.setText(R.string.askFriends);
                break;
            }
            case USE_ANSWER:
            {
                dlgText.setText(R.string.useAnswerWrong);
                dlgOkBt.setVisibility(View.VISIBLE);
                dlgOkBt.setText(R.string.PZ_Solve);
                break;
            }
            case BUY_ANSWER:
            {
                dlgText.setText(R.string.buyAnswerWrong);
                dlgOkBt.setVisibility(View.VISIBLE);
                dlgOkBt.setText(R.string.buy);
                break;
            }
        }
        // The close button is wired for every type and only dismisses.
        CustomTextView cancelBt = (CustomTextView)v.findViewById(R.id.dlgCloseBt);
        cancelBt.setText(R.string.close);
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // When no question fragment is found, the action and share buttons get no listeners and
        // tapping them does nothing.
        final FrPuzzleQuestion frQuestion = (FrPuzzleQuestion) getFragmentManager().findFragmentByTag(FrPuzzleQuestion.TAG);
        if (frQuestion != null) {
            dlgOkBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The action button is visible only for USE_ANSWER and BUY_ANSWER, so the else
                    // branch serves BUY_ANSWER.
                    if (mDlgMsgType == WrongDlgMsg.USE_ANSWER) {
                        frQuestion.setAnswerIntoEditField();
                    }
                    else {
                        frQuestion.buyAnswers();
                    }
                }
            });
            View shareBt = v.findViewById(R.id.shareWrongDialog);
            shareBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The question fragment is looked up again when the button is tapped, through
                    // the activity's support fragment manager, and is null-checked before use.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FrPuzzleQuestion questionFr = (FrPuzzleQuestion) fm
                            .findFragmentByTag(FrPuzzleQuestion.TAG);
                    if (questionFr != null) {
                        questionFr.shareQuestion();
                    }
                }
            });
        }


        return v;
    }
}
