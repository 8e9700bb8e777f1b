package gift

import android.app.Activity
import android.view.View
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.PromotionHelper

/** The gift entry of the album screen: hidden for premium users, else shown, opening the promoted apps. */
object GiftUtils {
    @JvmStatic
    fun isGiftHidden(activity: Activity): Boolean = PromotionHelper.isPremium(activity)

    @JvmStatic
    fun showGiftView(activity: Activity, view: GiftSwitchView) {
        view.visibility = View.VISIBLE
        view.setOnClickListener { promotion.RecommendState.showAppList(activity) }
    }
}
