/*
 * Inflates shop_item_view into this LinearLayout and keeps its five child views from the
 * constructor on; the setters then write straight into them. Only the attribute constructor
 * exists, so the view can be created by layout inflation but not with a context alone.
 */
package com.syvonor.davinci2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonor.davinci2.R;

/**
 * One shop row: icon, title, text, price and buy button, from R.layout.shop_item_view.
 */
public class ShopItemView extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mText;
    private TextView mPrice;
    private View mButton;

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this row, so the lookups below
        // find them; a missing id leaves its field null, and the matching setter then throws.
        LayoutInflater.from(context).inflate(R.layout.shop_item_view, this, true);
        mIcon = (ImageView) findViewById(R.id.shopItemIcon);
        mTitle = (TextView) findViewById(R.id.shopItemTitle);
        mText = (TextView) findViewById(R.id.shopItemText);
        mPrice = (TextView) findViewById(R.id.shopItemPrice);
        mButton = findViewById(R.id.shopItemButton);
    }

    /**
     * The row handles no clicks itself; callers attach their own listener to the buy button.
     */
    public View getButton() {
        return mButton;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * A null price hides the price view.
     */
    public void setPrice(String price) {
        if (price == null) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setText(price);
            // Made visible again, so a row that had a null price shows a later price.
            mPrice.setVisibility(View.VISIBLE);
        }
    }
}
