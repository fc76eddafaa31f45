/*
 * Finds where the thumbnail lies within the container and places the expanded view over that spot,
 * scaled down to the thumbnail's size. It then animates the expanded view to the full container
 * size. A tap runs the same animation backwards and restores the thumbnail. The start offsets and
 * scales are computed once per call and kept by the tap listener.
 */
package com.syvonor.davinci2.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a picture large over a container, growing from its thumbnail; a tap on the large picture
 * shrinks it back onto the thumbnail. The expanded view is expected to cover the container.
 */
public class ZoommImageView {

    private static final long DURATION = 300;

    public void zoomImageFromThumb(final View thumb, Bitmap bitmap, final ImageView expanded, View container) {
        expanded.setImageBitmap(bitmap);

        final Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point offset = new Point();
        // Both rectangles are in screen coordinates; subtracting the container's global offset
        // makes them relative to the container, so finalBounds starts at (0,0) when the container
        // is fully visible.
        thumb.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, offset);
        startBounds.offset(-offset.x, -offset.y);
        finalBounds.offset(-offset.x, -offset.y);

        // Example: a 200x150 thumbnail at (100,200) in a 1000x1500 container gives a start
        // translation of (100,200) and scales of 0.2 and 0.1.
        final float startX = startBounds.left - finalBounds.left;
        final float startY = startBounds.top - finalBounds.top;
        // Width and height are scaled separately, so the picture is stretched during the animation
        // when the two aspect ratios differ.
        final float startScaleX = (float) startBounds.width() / finalBounds.width();
        final float startScaleY = (float) startBounds.height() / finalBounds.height();

        thumb.setVisibility(View.INVISIBLE);
        expanded.setVisibility(View.VISIBLE);
        // A top-left pivot keeps the scaled view's corner on the translated point, which lines the
        // start frame up with the thumbnail.
        expanded.setPivotX(0f);
        expanded.setPivotY(0f);
        expanded.setTranslationX(startX);
        expanded.setTranslationY(startY);
        expanded.setScaleX(startScaleX);
        expanded.setScaleY(startScaleY);
        expanded.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                .setDuration(DURATION);

        // Each call sets a new listener that replaces the previous one and carries this call's
        // start values.
        expanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded.animate().translationX(startX).translationY(startY)
                        .scaleX(startScaleX).scaleY(startScaleY).setDuration(DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The thumbnail comes back only after the shrink ends, so the
                                // expanded view does not hide it mid-animation.
                                expanded.setVisibility(View.GONE);
                                thumb.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }
}
