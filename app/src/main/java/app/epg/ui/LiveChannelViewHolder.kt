/*
 * Binds one live channel page. The poster is sized to livePosterSize once, at creation. Glide
 * loads the channel screenshot into the poster with center-crop and the block's play image into
 * the icon with fit-center. Clicks pass the channel to selectListener. A page with no item or
 * channel leaves the views and listener as the recycled view last had them.
 */
package app.epg.ui

import android.view.View
import android.widget.ImageView
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R

class LiveChannelViewHolder(
    view: View,
    livePosterSize: Pair<Int, Int>,
    private val block: Block,
    private val selectListener: (Channel) -> Unit
) : BaseViewHolder<LivePagerPage>(view) {

    private val posterView: ImageView = view.findViewById(R.id.channel_poster)
    private val playIconView: ImageView = view.findViewById(R.id.play_icon)

    /**
     * The size is set once in init because every bind of this holder uses the same livePosterSize,
     * and the layoutParams come from inflation with a parent.
     */
    init {
        posterView.layoutParams.width = livePosterSize.first
        posterView.layoutParams.height = livePosterSize.second
    }

    private fun onChannelClick(channel: Channel, view: View) {
        selectListener(channel)
    }

    private fun bindChannel(channel: Channel?) {
        channel ?: return

        // Both a null and a blank play image skip the load, which leaves the icon unchanged.
        block.playImage?.let { playImage ->
            if (!playImage.isNullOrBlank()) {
                val context = playIconView.context
                // Clearing the drawable first stops the previous image from showing while Glide
                // loads the new one.
                playIconView.setImageDrawable(null)
                Glide.with(context)
                    .load(playImage)
                    .apply(RequestOptions().transform(FitCenter()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(playIconView)
            }
        }

        // With no screenshot URL the poster keeps whatever it showed before.
        channel.screenshotUrl?.let { screenshotUrl ->
            loadScreenshot(screenshotUrl)
        }
    }

    private fun loadScreenshot(screenshotUrl: String) {
        Glide.with(posterView.context)
            .load(screenshotUrl)
            .apply(RequestOptions().transform(CenterCrop()))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(posterView)
    }

    /**
     * The listener is set only when a channel exists, so an empty page keeps any listener left
     * from earlier.
     */
    override fun bind(page: LivePagerPage) {
        val channel = page.item?.channel
        bindChannel(channel)

        channel?.let {
            itemView.setOnClickListener {
                onChannelClick(channel, it)
            }
        }
    }
}
