/*
 * Animation listener for the first half of a flip. When that half ends, it posts a SwapViews run
 * to view1's queue, passing along the same views, direction, duration and final listener.
 */
package cz.obrirel.sbazar.component.flip3d;

import android.view.View;
import android.view.animation.Animation;

public final class DisplayNextView implements Animation.AnimationListener {

    private boolean mIsFirstView;
    private int mDuration;
    View mView1;
    View mView2;
    private Animation.AnimationListener mAnimationListener;

    public DisplayNextView(boolean isFirstView, View view1, View view2,
            int duration, Animation.AnimationListener animationListener) {
        mIsFirstView = isFirstView;
        mView1 = view1;
        mView2 = view2;
        mDuration = duration;
        mAnimationListener = animationListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Posting defers the swap to a later pass of the UI thread's queue rather than running it
        // inside the animation callback.
        mView1.post(new SwapViews(mIsFirstView, mView1, mView2, mDuration, mAnimationListener));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
