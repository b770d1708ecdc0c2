// Stand-in for the YoYo class of AndroidViewAnimations (com.daimajia.androidanimations:library 2.3, served; its
// Techniques and animators are used as they are), because no served version has showBefore()/hideAfter(): only the
// members this app calls.
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one of the library's {@link Techniques} on a view. showBefore() makes the view visible
 * when the animation starts; hideAfter() makes it invisible when the animation ends.
 */
public class YoYo {

    private YoYo() {
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique.getAnimator());
    }

    public static final class AnimationComposer {
        private final BaseViewAnimator animator;
        private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
        private long duration = BaseViewAnimator.DURATION;
        private boolean showBefore;
        private boolean hideAfter;

        private AnimationComposer(BaseViewAnimator animator) {
            this.animator = animator;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer showBefore() {
            showBefore = true;
            return this;
        }

        public AnimationComposer hideAfter() {
            hideAfter = true;
            return this;
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            listeners.add(listener);
            return this;
        }

        public void playOn(final View target) {
            animator.setTarget(target);
            target.setPivotX(target.getMeasuredWidth() / 2f);
            target.setPivotY(target.getMeasuredHeight() / 2f);
            animator.setDuration(duration);
            if (showBefore || hideAfter) {
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (showBefore) {
                            target.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (hideAfter) {
                            target.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            for (Animator.AnimatorListener listener : listeners) {
                animator.addAnimatorListener(listener);
            }
            animator.animate();
        }
    }
}
