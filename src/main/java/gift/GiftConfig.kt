package gift

import promotion.RecommendState

/** Whether the gift (promoted apps) entry shows: when there are promoted apps not yet seen. */
object GiftConfig {
    @JvmStatic
    fun isGiftEnabled(): Boolean = !RecommendState.isBadgeDismissed() && RecommendState.getBadgeCount() > 0
}
