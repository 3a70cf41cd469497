package subscription

import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem

/**
 * A service of the backend with the store's details of its product (price, sku).
 */
data class SubscriptionItem(val serviceItem: ServiceItem, val detailsItem: SkuDetails)
