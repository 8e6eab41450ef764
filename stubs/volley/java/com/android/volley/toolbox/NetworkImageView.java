package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Stand-in for Volley 1.2.1's NetworkImageView (com.android.volley.toolbox), which lacks
 * setOnlyLoadFromLocal(boolean); written from the project's callers on the served ImageLoader's
 * public API. It shows the image of its URL, loaded at the view's size once that is known. After
 * setOnlyLoadFromLocal(true) it keeps the bitmap set on it and loads nothing from a URL.
 */
public class NetworkImageView extends ImageView {

    private String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    private boolean mOnlyLoadFromLocal;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * With true, a pending load is cancelled and no URL is loaded any more.
     */
    public void setOnlyLoadFromLocal(boolean onlyLoadFromLocal) {
        mOnlyLoadFromLocal = onlyLoadFromLocal;
        if (onlyLoadFromLocal) {
            cancelRequest();
        }
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        if (mOnlyLoadFromLocal) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a size the load waits for the layout pass, unless the view wraps its image.
        if (getWidth() == 0 && getHeight() == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            cancelRequest();
            setImageBitmap(null);
            return;
        }
        if (mImageContainer != null && mUrl.equals(mImageContainer.getRequestUrl())) {
            return;
        }
        cancelRequest();
        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A view must not be changed inside its own layout pass, so that answer is posted.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (!mOnlyLoadFromLocal) {
                    setImageBitmap(response.getBitmap());
                }
            }
        }, wrapWidth ? 0 : getWidth(), wrapHeight ? 0 : getHeight(), getScaleType());
    }

    private void cancelRequest() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRequest();
        super.onDetachedFromWindow();
    }
}
