/*
 * Waits the given time, then animates the pager one page forward and stores the new index in the
 * shared int state.
 */
package com.brimedor.musawocare.ui.screens.productdetail

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal suspend fun autoScrollToNextPage(
    autoScrollDuration: Long,
    pagerState: PagerState,
    pageCount: Int,
    currentPageKey: MutableIntState,
) {
    delay(autoScrollDuration)
    // Wraps around to the first page after the last one.
    val nextPage = (pagerState.currentPage + 1).mod(pageCount)
    pagerState.animateScrollToPage(nextPage)
    // Runs only after the animation finishes.
    currentPageKey.intValue = nextPage
}
