/*
 * Provides a free-drawing screen. A DrawingView starts with a round-capped red stroke, five
 * swatches change that paint's color, and a button clears the canvas. The picture is copied into a
 * static Bitmap in onStop and put back in onStart. The drawing therefore survives this fragment
 * being stopped or recreated while the process lives, and it is shared by every instance of the
 * class.
 */
package com.syvonor.davinci2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonor.davinci2.utils.DrawingView;

public class FrPaint extends Fragment implements View.OnClickListener
{
    private static final String TAG = FrPaint.class.getName();

    /**
     * Static, so the drawing outlives the fragment instance. It stays null until the first onStop;
     * until then onStart leaves the view as created.
     */
    private static Bitmap mSavedPaintImage = null;
    private DrawingView mDrawingView;
    
    public static FrPaint newInstance()
    {
        FrPaint fr = new FrPaint();
        fr.setRetainInstance(true);
        return fr;
    }
    
    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");

        ((BaseActivity)getActivity()).showAdvertise();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fr_paint, container, false);

        ((BaseActivity)getActivity()).showRightButton(false);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);

        ((BaseActivity)getActivity()).setTitle(R.string.BT_PAINT_FULL);

        mDrawingView = (DrawingView)rootView.findViewById(R.id.paintView);
        mDrawingView.setPaintStyle(paint);

        rootView.findViewById(R.id.blackColor).setOnClickListener(this);
        rootView.findViewById(R.id.blueColor).setOnClickListener(this);
        rootView.findViewById(R.id.redColor).setOnClickListener(this);
        rootView.findViewById(R.id.yellowColor).setOnClickListener(this);
        rootView.findViewById(R.id.whiteColor).setOnClickListener(this);

        rootView.findViewById(R.id.btClearPaint).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.blackColor:
                changeColor(Color.BLACK);
                break;
            case R.id.blueColor:
                changeColor(Color.BLUE);
                break;
            case R.id.redColor:
                changeColor(Color.RED);
                break;
            case R.id.yellowColor:
                changeColor(Color.YELLOW);
                break;
            case R.id.whiteColor:
                changeColor(Color.WHITE);
                break;
            case R.id.btClearPaint:
                mDrawingView.clear();
                break;
        }
    }

    /**
     * Changes only the color on the Paint the view returns; the Paint's other settings stay as
     * they were.
     */
    private void changeColor(int color)
    {
        mDrawingView.getCurrentPaint().setColor(color);
    }

    /**
     * onStop runs while the view still exists, so mDrawingView is set when the image is taken.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        mSavedPaintImage = mDrawingView.getImage();
    }

    /**
     * onStart follows onCreateView, so the view exists when the saved image is restored.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if ( mSavedPaintImage != null )
            mDrawingView.setImage(mSavedPaintImage);
    }
}
