/*
 * Replaces the typeface with the game font from Settings in each of the three constructors, so the
 * font holds whether the view is built in code or inflated from XML.
 */
package com.syvonor.davinci2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvonor.davinci2.Settings;

/**
 * TextView drawn in the game's own font.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // Set after super, so a typeface given in XML attributes or a style is overridden.
        setTypeface(Settings.instance(context).getCustomTypeFace());
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Settings.instance(context).getCustomTypeFace());
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Settings.instance(context).getCustomTypeFace());
    }
}
