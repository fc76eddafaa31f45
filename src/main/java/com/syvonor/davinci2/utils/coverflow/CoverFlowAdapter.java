/*
 * Supplies category cells to a Gallery-based cover flow, each sized to the category button
 * dimensions and showing a bitmap and a title picked by adapter position. All bitmaps are decoded
 * once in the constructor, and getScale gives the size factor for a cell's distance from the
 * centre.
 */
package com.syvonor.davinci2.utils.coverflow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.davinci2.R;
import com.syvonor.davinci2.utils.BitmapLoader;

import java.util.ArrayList;

public class CoverFlowAdapter extends BaseAdapter {
    /**
     * Image and title resource IDs. The titles list needs at least as many entries as the images
     * list, because getCount uses the image count.
     */
    private ArrayList<Integer> mCategoriesImages;
    private ArrayList<Integer> mCategoriesTitles;
    private Context mContext;
    private Resources mRes;
    /**
     * Decoded once in the constructor, one per image, and reused on every getView call.
     */
    private Bitmap[] mBitmaps;

    private int mWidthCatButton;
    private int mHeightCatButton;

    public CoverFlowAdapter(Context context,
            ArrayList<Integer> categoriesImages,
            ArrayList<Integer> categoriesTitles) {
        mContext = context;
        mCategoriesImages = categoriesImages;
        mCategoriesTitles = categoriesTitles;

        mRes = mContext.getResources();
        mWidthCatButton = mRes.getDimensionPixelSize(R.dimen.btCatWidth);
        mHeightCatButton = mRes.getDimensionPixelSize(R.dimen.btCatHeight);

        mBitmaps = getBitmapButtons();

    }

    public int getCount() {
        return mCategoriesImages.size();
    }

    public Object getItem(int position) {
        // The position itself stands in for the item, so callers get no category data from it.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coverflow_item, null);
        }
        // Layout params are set on every call, new or recycled, because a view inflated with a
        // null parent has none.
        convertView.setLayoutParams(new Gallery.LayoutParams(mWidthCatButton, mHeightCatButton));

        // bitmaps are preloaded in the constructor.
        ImageView image = (ImageView) convertView.findViewById(R.id.imageFlow);
        image.setImageBitmap(mBitmaps[position]);
        image.getDrawable().setDither(true);

        TextView tv = (TextView) convertView.findViewById(R.id.textImageFlow);
        tv.setText(mCategoriesTitles.get(position));

        // the tag is used for position of the item in adapter.
        convertView.setTag(position);
        return convertView;
    }

    /**
     * Shrinks the cell by half for each step from the centre: offset 0 gives 1, ±1 gives 0.5 and
     * ±2 gives 0.25. The focused flag is ignored, and the result never drops below 0.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

    /**
     * Load bitmaps.
     */
    private Bitmap[] getBitmapButtons() {
        // Each image is decoded through BitmapLoader with a 100 by 100 request, all at
        // construction, so the cost is paid up front rather than while scrolling.
        Bitmap[] bitmaps = new Bitmap[mCategoriesImages.size()];
        for (int i = 0; i < mCategoriesImages.size(); i++) {
            bitmaps[i] = BitmapLoader.decodeSampledBitmapFromResource(
                    mContext.getResources(), mCategoriesImages.get(i), 100, 100);
        }
        return bitmaps;
    }
}
