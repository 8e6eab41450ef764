package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Stand-in for the GestureImageView library's view (com.polites.android), written from the
 * project's callers: a NetworkImageView whose image can be zoomed by pinching or double tapping
 * and panned while zoomed, placed through the image matrix. Unzoomed, the image sits centred
 * inside the view and is never enlarged (as CENTER_INSIDE). A single tap is a click.
 */
public class GestureImageView extends NetworkImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private GestureImageViewListener mListener;
    /**
     * The zoom over the fitted image; exactly 1 while unzoomed.
     */
    private float mZoom = 1f;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // the pinch belongs to the image, not to a scrolling parent
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom == 1f || mScaleDetector.isInProgress()) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                RectF bounds = keepInView();
                setImageMatrix(mMatrix);
                if (mListener != null) {
                    mListener.onPosition(bounds.left, bounds.top);
                }
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        mListener = listener;
    }

    /**
     * @return the zoom over the fitted image, 1 while unzoomed
     */
    public float getScale() {
        return mZoom;
    }

    /**
     * The image is always placed through its matrix, fitted as CENTER_INSIDE while unzoomed.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mMatrix != null) { // null while ImageView's constructor sets an image from XML
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
            mListener.onTouch(event.getX(), event.getY());
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Zooms to zoom (kept between 1 and MAX_ZOOM) around (focusX, focusY) and tells the listener.
     */
    private void zoomTo(float zoom, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        if (target == 1f) {
            resetZoom();
        } else {
            mMatrix.postScale(target / mZoom, target / mZoom, focusX, focusY);
            mZoom = target;
            keepInView();
            setImageMatrix(mMatrix);
        }
        if (mListener != null) {
            mListener.onScale(mZoom);
        }
    }

    /**
     * Puts the image back unzoomed: centred, and scaled down only where it is larger than the view.
     */
    private void resetZoom() {
        mZoom = 1f;
        mMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            float fit = Math.min(1f, Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight()));
            mMatrix.postScale(fit, fit);
            mMatrix.postTranslate((width - drawable.getIntrinsicWidth() * fit) / 2f, (height - drawable.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Moves the image so that it covers the view along each side where it is larger than the view,
     * and is centred along each side where it is smaller.
     *
     * @return the image's bounds afterwards
     */
    private RectF keepInView() {
        RectF bounds = new RectF();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return bounds;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = bounds.width() <= width ? (width - bounds.width()) / 2f - bounds.left
                : bounds.left > 0 ? -bounds.left : bounds.right < width ? width - bounds.right : 0;
        float dy = bounds.height() <= height ? (height - bounds.height()) / 2f - bounds.top
                : bounds.top > 0 ? -bounds.top : bounds.bottom < height ? height - bounds.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        return bounds;
    }
}
