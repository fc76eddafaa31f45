/*
 * Runs a four-function calculator screen. Every touchable view in the layout sends its clicks to
 * onClick, which edits the inner Calculator and then redraws one TextView as "left op right =
 * result". Calculator keeps both operands as decimal strings and edits whichever one
 * currentOperand points at, switching from left to right when an operation is set, and it
 * evaluates with BigDecimal only when asked. The fragment's result field holds the last "=" answer
 * or "?". setOperation carries that answer, or a pending intermediate value, into a fresh
 * Calculator, so operations chain strictly left to right with no precedence.
 */
package com.syvonor.davinci2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FrCalculator extends Fragment implements View.OnClickListener
{
    private static final String TAG = FrCalculator.class.getName();

    /**
     * Holds the answer shown after "=", or "?" when none is pending. Any digit, dot or reset puts
     * it back to "?", and setOperation treats any other value as the next left operand.
     */
    private String result = "?";
    /**
     * Replaced with a new instance after "=", after reset and when operations chain, so each
     * Calculator holds at most one binary operation.
     */
    private Calculator calc = new Calculator();
    /**
     * Matches the run of zeros at the end of the text, which may be empty. simplifyNumber applies
     * it only to text containing a dot, so the zeros of an integer such as "100" stay.
     */
    private Pattern patternZeros = Pattern.compile("(0*)$");
    /**
     * Matches the dot left at the end once all fraction zeros are gone.
     */
    private Pattern patternDot = Pattern.compile("(\\.)$");

    private TextView resultView;

    /**
     * Retained across configuration changes, so calc and result survive rotation while the view is
     * inflated again.
     */
    public static FrCalculator newInstance()
    {
        FrCalculator fr = new FrCalculator();
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");

        BaseActivity activity = (BaseActivity) getActivity();
        activity.showAdvertise();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fr_calculator, container, false);
        resultView = (TextView) rootView.findViewById(R.id.resultView);

        activity.showRightButton(false);
        activity.setTitle(R.string.BT_CALC_FULL);

        // getTouchables collects the buttons from the whole inflated tree, so each one gets this
        // listener without being listed. Ids that onClick does not handle fall through to
        // update().
        List<View> subviews = rootView.getTouchables();

        for ( View subview : subviews )
            subview.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btSeven:
                appendDigit("7");
                break;
            case R.id.btEight:
                appendDigit("8");
                break;
            case R.id.btNine:
                appendDigit("9");
                break;
            case R.id.btFour:
                appendDigit("4");
                break;
            case R.id.btFive:
                appendDigit("5");
                break;
            case R.id.btSix:
                appendDigit("6");
                break;
            case R.id.btOne:
                appendDigit("1");
                break;
            case R.id.btTwo:
                appendDigit("2");
                break;
            case R.id.btThree:
                appendDigit("3");
                break;
            case R.id.btZero:
                appendDigit("0");
                break;
            // Appends two zeros at once. On an operand of "0", leading-zero stripping turns "000"
            // back into "0".
            case R.id.btZeroZero:
                appendDigit("00");
                break;
            case R.id.btDot:
                setDot();
                break;
            // Reset starts a Calculator with both operands "0" and no operation, so the display
            // reads "0 ? 0 = ?".
            case R.id.btReset:
                result = "?";
                calc = new Calculator();
                break;
            case R.id.btMult:
                setOperation(Calculator.Operation.MULT);
                break;
            case R.id.btDivide:
                setOperation(Calculator.Operation.DIVIDE);
                break;
            case R.id.btPlus:
                setOperation(Calculator.Operation.ADD);
                break;
            case R.id.btMinus:
                setOperation(Calculator.Operation.SUBTRACT);
                break;
            case R.id.btEqual:
                // Shows the answer ("?" when there is none, as after a division by zero), then
                // starts a fresh Calculator. The next operation button then uses result as its left
                // operand, so a computation can be chained after "=".
                BigDecimal answer = calc.getResult();
                // For 1 / 4 the quotient carries 20 decimals, 0.25000000000000000000, which
                // simplifyNumber shortens to "0.25".
                result = (answer != null) ? simplifyNumber(answer.toPlainString()) : "?";
                update();
                calc = new Calculator();
                return;
        }

        update();
    }

    /**
     * Typing a digit discards the shown answer, so a later operation continues from the Calculator
     * rather than from the previous "=" result.
     */
    private void appendDigit(String digit)
    {
        result = "?";
        calc.appendDigit(digit);
    }

    private void setDot()
    {
        result = "?";
        calc.setDot();
    }

    /**
     * Strips trailing fraction zeros and then a trailing dot: "2.50000" becomes "2.5", and "3.000"
     * becomes "3." and then "3". "100" stays whole because it has no dot; on dotless text the dot
     * pattern finds nothing.
     */
    private String simplifyNumber(String number)
    {
        String result = number;

        if ( number.contains(".") )
        {
            Matcher match = patternZeros.matcher(number);
            result = match.replaceAll("");
        }

        Matcher match = patternDot.matcher(result);
        result = match.replaceAll("");

        return result;
    }

    /**
     * Handles three cases. After "=", the shown answer becomes the new left operand. With no
     * operation yet, the operation simply applies to the current left operand. With one already
     * pending, the pending expression is evaluated and its value starts a new Calculator. Example:
     * 2 + 3 followed by * computes 5 and leaves 5 * 0, with the right operand ready for digits.
     */
    private void setOperation(Calculator.Operation operation)
    {
        if ( !this.result.equals("?") )
        {
            // The new left string is never the current operand, so it is not edited. The
            // setOperation that follows moves editing to the right operand.
            calc.setLeftOperand(this.result);
            calc.setOperation(operation);
            this.result = "?";
        }
        else
        {
            if ( calc.getOperation() == Calculator.Operation.NONE )
                calc.setOperation(operation);
            else
            {
                BigDecimal result = calc.getResult();
                calc = new Calculator();
                // Plain notation, so zero stripping never reaches the digits of an exponent. With
                // no value (a division by zero), the left operand stays "0".
                if ( result != null )
                    calc.setLeftOperand(simplifyNumber(result.toPlainString()));
                calc.setOperation(operation);
            }
        }
    }

    /**
     * Builds the two-line display. With no operation, the middle shows the "?" from
     * getStringOperation.
     */
    private void update()
    {
        String leftOperand  = calc.getLeftOperand();
        String strOperation = calc.getStringOperation();
        String rightOperand = calc.getRightOperand();
        String result       = this.result;

        resultView.setText(leftOperand + " " + strOperation + " " + rightOperand + "\n = " + result);
    }

    /**
     * Holds one pending binary expression as strings. Which operand receives keystrokes is decided
     * by reference identity with currentOperand, so while an operand is being edited it changes
     * only through updateCurrentOperand.
     */
    public static class Calculator
    {
        public enum Operation { ADD, SUBTRACT, MULT, DIVIDE, NONE }

        /**
         * Starts as the same "0" instance as currentOperand, since identical string literals share
         * one instance. A fresh Calculator therefore edits the left operand first.
         */
        private String leftOperand = "0";
        private String currentOperand = "0";
        /**
         * A "0" instance of its own, so the identity check never takes it for leftOperand.
         */
        private String rightOperand = new String("0");

        private Operation operation = Operation.NONE;

        public void    setLeftOperand(String operand)   { this.leftOperand = operand; }
        public void    setRightOperand(String operand)  { this.rightOperand = operand; }

        public String  getLeftOperand()   { return this.leftOperand;  }
        public String  getRightOperand()  { return this.rightOperand; }

        /**
         * Appends the digit, then strips leading zeros while more than one character remains: "0"
         * + "7" gives "07" and then "7". A zero before a dot is stripped too, so "0." + "5"
         * becomes ".5", which BigDecimal still parses.
         */
        public void appendDigit(String digit)
        {
            updateCurrentOperand(currentOperand + digit);

            while ( (currentOperand.length() > 1) && (currentOperand.charAt(0) == '0')  )
                updateCurrentOperand(currentOperand.substring(1));
        }

        /**
         * Adds at most one dot per operand. Pressed on "0" it gives "0.", which is kept because no
         * stripping happens here.
         */
        public void setDot()
        {
            if ( !currentOperand.contains(".") )
                updateCurrentOperand(currentOperand + ".");
        }

        /**
         * Moves editing to the right operand. Called again while the right operand is already
         * current, it only changes the operation and keeps the typed digits.
         */
        public void setOperation(Operation operation)
        {
            this.operation = operation;
            this.currentOperand = this.rightOperand;
        }

        public BigDecimal getResult()
        {
            // Stays null if a division throws, for example when dividing by zero.
            BigDecimal result = null;

            // Both operands are parsed on every call, and evaluation never writes back to the
            // string fields.
            BigDecimal left = new BigDecimal(leftOperand);
            BigDecimal right = new BigDecimal(rightOperand);

            switch (operation)
            {
                case ADD:
                    result = left.add(right);
                    break;
                case SUBTRACT:
                    result = left.subtract(right);
                    break;
                case MULT:
                    result = left.multiply(right);
                    break;
                case DIVIDE:
                    try
                    {
                       // Keeps 20 decimal places, truncated toward zero: 2 / 3 gives
                       // 0.66666666666666666666, and -2 / 3 gives -0.66666666666666666666.
                       result = left.divide(right, 20, RoundingMode.DOWN);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                // With no operation the left operand alone is the value, so "=" after only typing
                // a number echoes that number.
                case NONE:
                    result = left;
                    break;
            }

            return result;
        }

        public Operation getOperation() { return this.operation; }

        /**
         * Returns the symbol shown between the operands; NONE keeps the default "?".
         */
        public String getStringOperation()
        {
            String result = "?";

            switch (operation)
            {
                case ADD:
                    result = "+";
                    break;
                case SUBTRACT:
                    result = "-";
                    break;
                case MULT:
                    result = "*";
                    break;
                case DIVIDE:
                    result = "/";
                    break;
            }

            return result;
        }

        private void updateCurrentOperand(String operand)
        {
            // Identity check tells which operand is currently being edited
            if ( currentOperand == leftOperand )
                currentOperand = leftOperand = operand;
            else
                currentOperand = rightOperand = operand;
        }
    }
}
