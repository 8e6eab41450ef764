/*
 * Second half of a flip: hides the view just rotated away, then shows, raises and focuses the
 * other. It then rotates that view in from edge-on back to flat.
 */
package cz.obrirel.sbazar.component.flip3d;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public final class SwapViews implements Runnable {

    private boolean mIsFirstView;
    private int mDuration;
    View mView1;
    View mView2;
    private Animation.AnimationListener mAnimationListener;

    public SwapViews(boolean isFirstView, View view1, View view2, int duration,
            Animation.AnimationListener animationListener) {
        mIsFirstView = isFirstView;
        mView1 = view1;
        mView2 = view2;
        mDuration = duration;
        mAnimationListener = animationListener;
    }

    @Override
    public void run() {
        // The pivot is the centre of view1; for a 200 by 100 view that is 100, 50.
        final float centerX = mView1.getWidth() / 2.0f;
        final float centerY = mView1.getHeight() / 2.0f;
        Flip3dAnimation rotation;

        // A forward flip turns view2 in from -90 degrees and carries the caller's listener. A
        // backward flip turns view1 in from 90 degrees with no listener.
        if (mIsFirstView) {

            mView1.setVisibility(View.GONE);
            mView2.setVisibility(View.VISIBLE);
            mView2.bringToFront();
            mView2.requestFocus();

            rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
            rotation.setAnimationListener(mAnimationListener);

        } else {

            mView2.setVisibility(View.GONE);
            mView1.setVisibility(View.VISIBLE);
            mView1.bringToFront();
            mView1.requestFocus();

            rotation = new Flip3dAnimation(90, 0, centerX, centerY);
        }

        rotation.setDuration(mDuration);
        // setFillAfter keeps the flat end state applied after the animation finishes.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        if (mIsFirstView) {
            mView2.startAnimation(rotation);
        } else {
            mView1.startAnimation(rotation);
        }
    }
}
