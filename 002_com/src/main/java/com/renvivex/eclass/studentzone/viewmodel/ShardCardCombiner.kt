/*
 * Merges five ShareCardsInfo values into one, taking card1 from the first input, card2 from the
 * second, and so on up to card5.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo

import io.reactivex.functions.Function5

internal object ShardCardCombiner: Function5<ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo> {
    override fun apply(t1: ShareCardsInfo, t2: ShareCardsInfo, t3: ShareCardsInfo, t4: ShareCardsInfo, t5: ShareCardsInfo): ShareCardsInfo {
        // Any other card an input carries is dropped.
        return ShareCardsInfo(t1.card1, t2.card2, t3.card3, t4.card4, t5.card5)
    }
}
