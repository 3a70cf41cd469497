/*
 * Lists subscription services with an optional trailing note. buildItems turns subscriptions into
 * rows, and getItemViewType picks a service holder or a note holder. Each service row shows a
 * title, a price and a button whose label follows the service status. A click passes the service
 * and its SKU details to the listener. The showNote flag is read during binding, and setting it
 * asks for rows to be rebound.
 */
package app.epg.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import subscription.SubscriptionItem
import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.isStatusOn
import com.galbero.natbase.data.entity.isStatusSuspend
import ru.nat.ektb4.R

/**
 *
 * Адаптер списка услуг экрана Услуг модального экрана Личная информация (Профиль)
 *
 */
class ServiceListAdapter(private val connectClickListener: (ServiceItem, SkuDetails) -> Unit) : BaseListAdapter<ServiceListItem>() {

    companion object {
        fun buildItems(items: List<SubscriptionItem>, note: String?): MutableList<ServiceListItem> {
            // Entries keep the input order, and a non-blank note is always appended last.
            val list = mutableListOf<ServiceListItem>()
            items.mapTo(list) { ServiceEntryItem(it) }
            if (!note.isNullOrBlank()) {
                list += NoteItem(note)
            }
            return list
        }
    }

    var showNote = false
        set(value) {
            field = value
            if (itemCount > 0) {
                // This notifies positions 0 to itemCount - 2 with a payload, so with 4 rows the
                // first 3 are notified.
                notifyItemRangeChanged(0, itemCount - 1, EmptyPlaceholder())
            }
        }

    /**
     * Any row that is neither an entry nor a note, including a null item, throws.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ServiceEntryItem -> 0
        is NoteItem -> 1
        else -> throw IllegalArgumentException("Invalid item type")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> ServiceViewHolder(ViewInflater.inflate(parent, R.layout.adapter_profile_service), connectClickListener)
        1 -> NoteViewHolder(ViewInflater.inflate(parent, R.layout.adapter_profile_service_note))
        else -> throw IllegalArgumentException("Invalid view type")
    }

    inner class ServiceViewHolder(
        view: View,
        private val connectClickListener: (ServiceItem, SkuDetails) -> Unit
    ) : BaseViewHolder<ServiceListItem>(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val priceView: TextView = view.findViewById(R.id.price)
        private val connectButton: TextView = view.findViewById(R.id.connect_button)

        override fun bind(item: ServiceListItem) {
            if (item is ServiceEntryItem) {
                val data = item.item.serviceItem
                val sku = item.item.detailsItem

                titleView.text = data.title
                priceView.text = sku.price

                val label = with(connectButton.context) {
                    // A service that is on gets the disconnect label before the suspend check, and
                    // any other status gets connect.
                    when {
                        data.isStatusOn() -> getString(R.string.profile_service_disconnect)
                        data.isStatusSuspend() -> getString(R.string.profile_service_refresh)
                        else -> getString(R.string.profile_service_connect)
                    }
                }
                connectButton.text = label
                // With showNote false the button is always enabled. With it true, only services
                // that are on or suspended stay enabled.
                connectButton.isEnabled = !showNote || data.isStatusOn() || data.isStatusSuspend()

                connectButton.setOnClickListener { connectClickListener(data, sku) }
            }
        }
    }

}
