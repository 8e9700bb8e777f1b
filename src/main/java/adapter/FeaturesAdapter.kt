/*
 * Lists a plan's features from a list of Parcelables, each cast to Feature only when its row is
 * bound, so any other Parcelable in the list throws ClassCastException at that point. Both row
 * layouts must contain feature_icon_image_view and feature_title_text_view, because the holder
 * looks both up whichever layout was inflated.
 */
package adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import beauty.camera.sticker.photoeditor.R

import com.fenvaro.iab.params.Feature

/** The features a plan brings, icon and title; variant 0 is the paywall's row, 1 the VIP screen's. */
class FeaturesAdapter(private val features: List<Parcelable>, private val variant: Int) :
    RecyclerView.Adapter<FeaturesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.feature_icon_image_view)
        val title: TextView = view.findViewById(R.id.feature_title_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Any variant other than 0, not only 1, gets the VIP layout.
        val layout = if (variant == 0) R.layout.iab_item_feature else R.layout.iab_item_vip_feature
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val feature = features[position] as Feature
        holder.icon.setImageResource(feature.iconResId)
        holder.title.text = feature.title
    }

    override fun getItemCount() = features.size
}
