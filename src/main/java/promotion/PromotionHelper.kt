package promotion

import android.app.Activity
import android.app.Application
import android.content.Context
import com.fenvaro.iab.repository.BillingRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.PromotionListener
import java.lang.ref.WeakReference

/**
 * The gallery's cross-promotion: the screen that shows the promoted apps' gift entry (told again when the list
 * arrives), the media list it was last given, and whether the user is premium (a purchase BillingRepository keeps).
 */
object PromotionHelper {
    private var listener: WeakReference<PromotionListener>? = null
    private var apps: List<MediaItem> = emptyList()
    private var requested = false

    @JvmStatic
    fun register(activity: Activity, listener: PromotionListener) {
        this.listener = WeakReference(listener)
        RecommendState.registerListener(activity) { items ->
            RecommendState.updateAppItems(items)
            this.listener?.get()?.onMediaListUpdated(ArrayList(apps))
            true
        }
    }

    @JvmStatic
    fun setApps(list: List<MediaItem>?) {
        apps = list ?: emptyList()
    }

    /**
     * Loads the promoted apps once, unless they are loaded already; throws when no screen is registered.
     */
    @JvmStatic
    fun prepare(activity: Activity) {
        check(listener?.get() != null) { "no screen registered" }
        if (!requested && RecommendState.getBadgeCount() == 0) {
            requested = true
            RecommendState.loadAppList(activity, "/PhotoAppList.xml")
        }
    }

    @JvmStatic
    fun isPremium(context: Context): Boolean =
        BillingRepository.getInstance(context.applicationContext as Application).purchases.isNotEmpty()
}
