package com.polites.android;

/**
 * Stand-in for the GestureImageView library's listener (com.polites.android), written from the
 * project's callers: told of each touch, zoom change and pan of a GestureImageView.
 */
public interface GestureImageViewListener {

    /**
     * A finger went down at (x, y) in view coordinates.
     */
    void onTouch(float x, float y);

    /**
     * The zoom changed; 1 is the image fitted into the view, as GestureImageView.getScale().
     */
    void onScale(float scale);

    /**
     * The image was panned; (x, y) is its top left corner in view coordinates.
     */
    void onPosition(float x, float y);
}
