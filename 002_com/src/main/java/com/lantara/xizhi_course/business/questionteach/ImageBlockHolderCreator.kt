/*
 * Supplies a new GViewHolder for each page of the image pager.
 */
package com.lantara.xizhi_course.business.questionteach

import cc.ibooker.zviewpagerlib.HolderCreator

object ImageBlockHolderCreator : HolderCreator<Any> {
    override fun createHolder(): GViewHolder = GViewHolder()
}
