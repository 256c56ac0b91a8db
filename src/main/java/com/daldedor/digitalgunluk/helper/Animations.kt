/*
 * Stateless view animations, called through the companion. They provide a press pulse that shrinks
 * a view to 80% on both axes and back, an endless version of that pulse, and vertical slides in
 * and out by the view's own height.
 */
package com.daldedor.digitalgunluk.helper

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.TranslateAnimation

class Animations {

    companion object {

        fun clickAnim(view: View) {
            val floatAnimY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f)
            floatAnimY.duration = 200
            // One repeat in REVERSE mode plays 1 to 0.8 over 200 ms, then back to 1, so each axis
            // takes 400 ms and ends at full size.
            floatAnimY.repeatCount = 1
            floatAnimY.repeatMode = ValueAnimator.REVERSE
            floatAnimY.start()

            val floatAnimX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f)
            floatAnimX.duration = 200
            floatAnimX.repeatCount = 1
            floatAnimX.repeatMode = ValueAnimator.REVERSE
            floatAnimX.start()
        }

        fun clickAnimRepeat(view: View) {
            val floatAnimY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f)
            floatAnimY.duration = 200
            // The pulse never ends by itself. No animator is returned, so the caller holds no
            // handle to it.
            floatAnimY.repeatCount = ValueAnimator.INFINITE
            floatAnimY.repeatMode = ValueAnimator.REVERSE
            floatAnimY.start()

            val floatAnimX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f)
            floatAnimX.duration = 200
            floatAnimX.repeatCount = ValueAnimator.INFINITE
            floatAnimX.repeatMode = ValueAnimator.REVERSE
            floatAnimX.start()
        }

        fun slideUp(view: View): TranslateAnimation? {
            // The view is made visible first so that the slide-in can be seen.
            view.visibility = View.VISIBLE
            val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                view.height.toFloat(),  // fromYDelta
                0f // toYDelta
            )
            animate.duration = 300
            // fillAfter keeps the final offset drawn after the animation ends. It does not move
            // the view's layout bounds, and visibility stays as it was.
            animate.fillAfter = true
            view.startAnimation(animate)
            return animate
        }

        fun slideDown(view: View): TranslateAnimation? {
            val animate = TranslateAnimation(
                0f, 0f, 0f, view.height.toFloat()
            )
            animate.duration = 300
            animate.fillAfter = true
            view.startAnimation(animate)
            return animate
        }
    }
}
