package cn.dallator.app.utils

import android.animation.ObjectAnimator
import android.view.View

/**
 * Small view animations.
 */
object AnimUtils {

    private const val LINE_ANIM_DURATION = 200L

    /**
     * Slides the underline of a tab row (a RadioGroup) so that it sits centred under the checked
     * tab. Both views are measured in their parents' coordinates, so the line's parent must start
     * where the RadioGroup starts. Before layout the move waits for the checked view's layout.
     */
    fun radionGroupLineAnim(checkedView: View, lineView: View) {
        if (checkedView.width == 0 || lineView.width == 0) {
            checkedView.post { moveLine(checkedView, lineView) }
        } else {
            moveLine(checkedView, lineView)
        }
    }

    private fun moveLine(checkedView: View, lineView: View) {
        val targetCenter = checkedView.left + checkedView.width / 2f
        val lineCenter = lineView.left + lineView.width / 2f
        ObjectAnimator.ofFloat(lineView, "translationX", lineView.translationX, targetCenter - lineCenter)
            .setDuration(LINE_ANIM_DURATION)
            .start()
    }
}
