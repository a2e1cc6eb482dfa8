/*
 * A text view that scrolls its lines vertically, with a pause in the middle of each pass.
 * startScroll builds one looping ValueAnimator that drives the top padding, so the text moves up
 * through the view. The animator's start and repeat callbacks show the next entry from the list
 * given to setTextRemind, in turn. stopScroll pauses the animator, and a later startScroll calls
 * start() on it again.
 */
package cn.galrafen.cmaker.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.animation.Interpolator

import androidx.appcompat.widget.AppCompatTextView

class VerticalScrollTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * Null until the first startScroll, and then reused, so the listeners are added only once.
     */
    private var animator: ValueAnimator? = null

    /**
     * 开始滚动
     */
    fun startScroll() {
        Log.e("amos scroll","start")
        if (animator == null) {
            // Fixes the view at its current height, so changing the text does not resize it during
            // the scroll.
            maxHeight = height
            minHeight = height
            // paddingTop is read once, here. With height 100 and paddingTop 0, the padding goes
            // from 100 (text below the view) to -100 (text above it).
            animator = ValueAnimator.ofInt(height + paddingTop, -height - paddingTop)
            animator?.let {
                it.duration = 3000
                it.interpolator = HesitateInterpolator()
                it.repeatCount = ValueAnimator.INFINITE

                it.addUpdateListener { animation ->
                    setPadding(paddingLeft, animation.animatedValue as Int, paddingRight, paddingBottom)
                }

                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // The size check stops a modulo by zero when no texts are set.
                        if (textList.size > 0) {
                            index++
                            text = textList[index % textList.size]
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        if (textList.size > 0) {
                            // index starts at -1, so the first start shows entry 0. With three
                            // texts, the repeats then show 1, 2, 0 and so on.
                            index++
                            text = textList[index % textList.size]
                        }
                    }
                })
            }

        }

        // Returns early only when the animator runs and is not paused.
        if (animator?.isRunning!! && !animator?.isPaused!!) {
            return
        }

        animator?.start()
    }

    /**
     * 停止滚动
     */
    fun stopScroll() {
        Log.e("amos scroll","stop")
        if (animator?.isRunning == true) {
            animator?.pause()
        }
    }

    /**
     * Only ever incremented and read modulo textList.size, so it grows without bound.
     */
    private var index = -1
    private val textList = mutableListOf<String>()

    /**
     * Copies the entries. It resets neither index nor the text on show; the new list is used from
     * the next repeat on.
     */
    fun setTextRemind(textList: List<String>) {
        this.textList.clear()
        this.textList.addAll(textList)
    }

    /**
     * 表面停滞效果插值器
     */
    class HesitateInterpolator : Interpolator {
        /**
         * Cubic centred on input 0.5. At 0.5, x is 0 and the result is 0.5, so the padding is 0
         * and the text rests in place. Its slope there is zero, so the motion slows around the
         * middle and speeds up at both ends.
         */
        override fun getInterpolation(input: Float): Float {
            //三次方
            val x = 2 * input - 1
            return 0.5f * (x * x * x + 1)
        }
    }

}
