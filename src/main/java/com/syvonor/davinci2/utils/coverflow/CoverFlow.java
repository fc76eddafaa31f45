/*
 * Turns on static child transformations, so the Gallery asks getChildStaticTransformation for each
 * child it draws. There each child gets a scale matrix about its own centre, with the factor taken
 * from the adapter by the child's offset from the centre id. The adapter must be a
 * CoverFlowAdapter, or the cast fails.
 */
package com.syvonor.davinci2.utils.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items shrink with their distance from the centre item, by
 * CoverFlowAdapter.getScale.
 */
public class CoverFlow extends Gallery {

    /**
     * Position that callers report as the centre; it stays 0 until setCurrentCenterId is called.
     */
    private int mCenterId = 0;

    public CoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    public void setCurrentCenterId(int id) {
        mCenterId = id;
        // Redraws so the children pick up scales computed against the new centre.
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Example: with centre 2, a child at position 4 gets offset 2 and one at position 0 gets
        // offset -2.
        int offset = getPositionForView(child) - mCenterId;
        float scale = ((CoverFlowAdapter) getAdapter()).getScale(child == getSelectedView(), offset);

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2.0f, child.getHeight() / 2.0f);
        // Returning true tells the Gallery to apply t when drawing the child.
        return true;
    }
}
