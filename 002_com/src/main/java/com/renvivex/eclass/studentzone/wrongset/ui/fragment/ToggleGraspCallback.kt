/*
 * Reports toGraspQuestion to the fragment with position integer-divided by 10, so position 37
 * gives 3.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

class ToggleGraspCallback(
    private val action: ToggleGraspAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.onGraspChanged(action.toGraspQuestion, action.position / 10)
    }

}
