package cz.obrirel.sbazar.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import cz.obrirel.sbazar.R;

/**
 * Slides views in and out vertically. The running animator is kept in the view's
 * R.id.view_animator tag so that the next call can cancel it.
 */
public class AnimationUtils {
    /**
     * Show a view using {@link #animateViewFromBottom(View, int)} function.
     * @param view View which animation should be applied
     * @param duration Animation duration
     */
    public static void showView(View view, int duration) {
        animateViewFromBottom(view, duration);
    }

    /**
     * Hide a view using {@link #animateViewToBottom(View, int)} function.
     * @param view View which animation should be applied
     * @param duration Animation duration
     */
    public static void hideView(View view, int duration) {
        animateViewToBottom(view, duration);
    }

    /**
     * Animate a view from it's bottom to current y position.
     * Shows the view by chaning it's visibility to VISIBLE.
     * First call canceles pending animation on a view and removes the animation tag.
     * If the view has GONE visibility the returned animation starts from view's total
     * height position. Otherwise the returned animation starts from view's current Y position.
     * If the start position is 0, the view is shown without animation and null is returned.
     * @param view View to be translated to.
     * @param duration Duration of the animation in milliseconds.
     * @return Animation that has been started.
     */
    private static Animator animateViewFromBottom(View view, int duration) {
        // Cancel before reading visibility or translation. Cancelling also calls onAnimationEnd,
        // so an interrupted hide first sets GONE and translation 0. The view then slides in from
        // its full height.
        Animator currentAnimation = (Animator)view.getTag(R.id.view_animator);

        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        // A GONE view starts one full height below its place, and a visible one starts from its
        // current offset. At 0 (also a GONE view never laid out) there is nothing to move: the view
        // is shown at once and null is returned.
        float expandHeight = view.getVisibility() == View.GONE ? view.getHeight() : view.getTranslationY() ;
        if(expandHeight == 0.0f){
            view.setVisibility(View.VISIBLE);
            return null;
        }
        final AnimatorSet set = new AnimatorSet();

        // The animator is built and started just before the next draw, after the VISIBLE change
        // below has applied. The listener removes itself, so it runs once.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{expandHeight, 0.0f});

                // The tag is set only here. A call made before this frame is drawn finds no
                // animator to cancel.
                view.setTag(R.id.view_animator, set);
                set.playTogether(animator);
                set.setDuration(duration);
                set.addListener(new TranslationAnimatorListener(view, false));
                set.start();

                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        view.setVisibility(View.VISIBLE);

        // The returned set has not started yet. It starts in the pre-draw listener.
        return set;
    }

    /**
     * Animate a view from it's current Y position to it's bottom.
     *
     * First call canceles pending animation on a view and removes the animation tag.
     * Animator listener is used to collapse the view (by changing it's visibility to GONE).
     * @param view View to be translated out.
     * @param duration Duration of the animation in milliseconds.
     * @return Animation that has been started.
     */
    private static Animator animateViewToBottom(View view, int duration) {
        Animator currentAnimation = (Animator)view.getTag(R.id.view_animator);

        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        // Runs from the current offset down by the view's height. For example, a 200 px view at
        // offset 50 moves from 50 to 200.
        Animator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getTranslationY(), view.getHeight()});

        // The tag is set before start so that a following show or hide can cancel this animator.
        view.setTag(R.id.view_animator, animator);

        animator.setDuration(duration);
        animator.addListener(new TranslationAnimatorListener(view, true));
        animator.start();

        return animator;
    }

    /**
     * Animator listener that resets the view's translation and, if requested, sets View.GONE visibility
     * when the animation ends.
     *
     * When the animation is finished the listener removes itself from pending animator listeners.
     */
    private static class TranslationAnimatorListener implements Animator.AnimatorListener {

        private boolean mHide;
        private View mView;

        /**
         * Construct the listener.
         * @param view View animated.
         * @param hide Whether to hide the view when the animation ends.
         */
        public TranslationAnimatorListener(View view, boolean hide) {
            mView = view;
            mHide = hide;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * Android also calls this after cancel, so cleanup happens whether the animation finishes
         * or is interrupted.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mHide) {
                mView.setVisibility(View.GONE);
            }

            // The offset is always reset, so a hidden view ends GONE at translation 0. showView
            // relies on that when it starts from the height.
            mView.setTranslationY(0.0f);
            mView.setTag(R.id.view_animator, null);
            animation.removeListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }
}
