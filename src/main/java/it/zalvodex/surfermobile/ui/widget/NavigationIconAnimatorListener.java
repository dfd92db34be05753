package it.zalvodex.surfermobile.ui.widget;

import android.animation.ValueAnimator;

/**
 * Drives a NavigationIcon from a ValueAnimator, passing each frame's animated fraction in as the
 * icon's progress.
 */
class NavigationIconAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    NavigationIcon icon;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        icon.setProgress(animator.getAnimatedFraction());
    }
}
