/*
 * Shows a dialog offering one paid subscription service, and every decision is made by a
 * BuyPresenterImpl built from the command argument. Once onViewCreated binds the views, the
 * presenter calls back through BuyView. It uses these calls to toggle the loading and error views,
 * fill in the title, description and price, start the Google Play billing flow or open the Play
 * subscription page. The view fields are lateinit, so a callback that touches them before
 * onViewCreated throws UninitializedPropertyAccessException.
 */
package app.buy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat

import app.dialog.BasePresenterFragment
import app.snackbar.showSnackbar

import base.BaseItem

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem

import player.controls.BaseDialogActivity

import ru.nat.ektb4.R

import subscription.SubscriptionItem

class BuyFragment : BasePresenterFragment<BuyPresenter>(), BuyView {

    companion object factory {
        /**
         * The command may be null; it is stored under "EXTRA_COMMAND", the key createPresenter
         * reads it back from.
         */
        fun create(command: BaseItem?): BuyFragment {
            val fragment = BuyFragment()
            val args = Bundle()
            args.putParcelable("EXTRA_COMMAND", command)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var connectButton: TextView
    private lateinit var loadingView: View
    private lateinit var errorView: View

    private fun bindViews(view: View) {
        titleView = view.findViewById(R.id.title)
        // LinkMovementMethod makes links in the HTML text set by showServiceInfo clickable.
        descriptionView = view.findViewById<TextView>(R.id.description).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        connectButton = view.findViewById<TextView>(R.id.btn_confirm).apply {
            setOnClickListener { onConnectClicked() }
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { navigateBack() }
        loadingView = view.findViewById(R.id.loading_root)
        errorView = view.findViewById(R.id.error_root)
    }

    private fun navigateBack() {
        // Does nothing when the fragment is detached; otherwise it pops the top back stack entry
        // immediately.
        activity?.run {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    private fun onConnectClicked() {
        presenter?.connect()
    }

    override fun createPresenter(): BuyPresenter = BuyPresenterImpl(
            this,
            arguments?.getParcelable("EXTRA_COMMAND")
    )

    /**
     * Открываем страничку управления подпиской в Google Play
     */
    override fun openSubscriptionPage(skuDetails: SkuDetails) {
        activity?.run {
            // The link carries the SKU and the app's own package, e.g.
            // subscriptions?sku=<sku>&package=<packageName>, and ACTION_VIEW lets the system
            // choose an app to open it.
            val address = Uri.parse("https://play.google.com/store/account/subscriptions")
                    .buildUpon()
                    .appendQueryParameter("sku", skuDetails.sku)
                    .appendQueryParameter("package", packageName)
                    .build()
            startActivity(Intent(Intent.ACTION_VIEW, address))
        }
    }

    /**
     * Показываем пользователю сообщение об ошибке
     */
    override fun showErrorToast() {
        // Local copies allow smart casts; the snackbar appears only while the fragment is attached
        // and has a view, otherwise the error is dropped.
        val activity = dialogActivity
        val view = view
        if (activity != null && view != null) {
            val message = getString(R.string.error_common_hint)
            showSnackbar(activity, view, message)
        }
    }

    override fun launchBillingFlow(client: BillingClient, params: BillingFlowParams) {
        // The billing library needs an Activity to host the purchase screen, so the call is
        // skipped when the fragment is detached.
        activity?.run {
            client.launchBillingFlow(this, params)
        }
    }

    /**
     * Прячем загрузчик
     */
    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * Показываем загрузчик
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    /**
     * Показываем пользователю экран ошибки
     */
    override fun showErrorView() {
        errorView.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun showServiceInfo(info: SubscriptionItem, note: String?) {
        val service = info.serviceItem
        titleView.text = service.title

        // Joins description and note, adding a newline only when both have text, e.g. description
        // "A" and note "B" give "A\nB", while a null or empty note gives just "A".
        val fullDescription = StringBuilder().run {
            when {
                !service.description.isNullOrEmpty() -> append("${service.description}")
            }
            when {
                !note.isNullOrEmpty() -> run {
                    if (isNotEmpty()) {
                        append("\n")
                    }
                    append(note)
                }
            }
            toString()
        }

        descriptionView.text = HtmlCompat.fromHtml(
                fullDescription,
                HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // The text view is hidden when neither part had content, so no empty gap is left.
        descriptionView.visibility = if (fullDescription.isBlank())
            View.GONE
        else
            View.VISIBLE

        // Keeps only the text before the first comma of the Play price string, e.g. "149,00"
        // becomes "149"; a price without a comma is used whole.
        val price = info.detailsItem.price.split(",").run {
            if (isNotEmpty()) {
                get(0)
            } else {
                ""
            }
        }
        connectButton.text = getString(R.string.buy_for, price)
    }

    override fun openServiceDetail(service: ServiceItem, command: BaseItem?) {
        val activity = activity
        // Only a hosting BaseDialogActivity receives the selected service; in any other activity
        // the call does nothing.
        if (activity is BaseDialogActivity) {
            activity.onServiceSelected(service, command)
        }
    }
}
