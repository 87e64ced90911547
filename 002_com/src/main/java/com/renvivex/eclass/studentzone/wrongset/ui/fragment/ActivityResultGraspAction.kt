/*
 * Calls onGraspChanged(true, ...) on the fragment with graspedIndex integer-divided by 10, so 23
 * becomes 2.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

class ActivityResultGraspAction(
    private val graspedIndex: Int,
    private val fragment: WrongQuestionsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onGraspChanged(true, graspedIndex / 10)
    }

}
