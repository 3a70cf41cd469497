/*
 * Profile screen that shows the user name, a subscription title, a list of purchasable services
 * and a push switch. Clicks, switch changes and service taps go to the presenter from
 * createPresenter. The presenter calls back through the SubscriptionView methods to fill the
 * views, show messages and start billing. On large screens the about, rate and feedback pages open
 * in an embedded child container; otherwise about and feedback open through MainActivity.
 */
package app.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.ui.activity.main.MainActivity
import app.about.AboutAppFragment
import app.feedback.FeedbackFragment
import app.rating.RateAppFragment
import app.snackbar.showSnackbar
import app.epg.ui.ServiceListAdapter
import decoration.SpacingItemDecoration
import app.base.BaseFragment
import subscription.SubscriptionItem
import ru.nat.ektb4.R

class ProfileFragment : BaseFragment<ProfilePresenter>(), SubscriptionView, AboutAppFragment.AboutListener,
    RateAppFragment.Listener {

    private lateinit var userNameView: TextView
    private lateinit var messageView: TextView
    private lateinit var subscriptionsView: RecyclerView
    private lateinit var pushSettingSwitch: SwitchCompat

    /**
     * Built when the fragment is constructed, before any view exists; a tap on a service row
     * passes the item and its SkuDetails to onServiceConnectClick.
     */
    private val subscriptionsAdapter = ServiceListAdapter(::onServiceConnectClick)

    override fun getAnalyticsScreenName() = ""

    override fun createPresenter(): ProfilePresenter = SubscriptionPresenter(this)

    /**
     * The rate page opens only on large screens, inside the child container; on other screens the
     * request does nothing.
     */
    override fun onRateRequested() {
        if (isLargeScreen()) {
            showSubFragment(RateAppFragment.newInstance(), "FRAGMENT_TAG_RATE_APP")
        }
    }

    override fun setupPushSetting(enabled: Boolean) {
        // Detached first, so showing the stored value is not sent back as a change.
        pushSettingSwitch.setOnCheckedChangeListener(null)
        pushSettingSwitch.isChecked = enabled
        // Reattached so later taps on the switch or its row reach the presenter again.
        pushSettingSwitch.setOnCheckedChangeListener { _, isChecked -> updatePushSetting(isChecked) }
    }

    /**
     * Returns true only when the child back stack was empty and nothing was popped, meaning this
     * fragment did not consume the back press.
     */
    override fun popBackStack(): Boolean = childFragmentManager.popBackStackImmediate().not()

    override fun resetAccount() {
        activity?.onBackPressed()
    }

    override fun showMessage(text: String) {
        val dialogActivity = dialogActivity()
        val view = view
        // If the fragment has no view or dialogActivity() gives null, the text is dropped
        // silently.
        if (dialogActivity != null && view != null) {
            showSnackbar(dialogActivity, view, text)
        }
    }

    override fun showAlreadySubscribed(skuDetails: SkuDetails) {
        activity?.let {
            // Builds the store's subscription page with the SKU and this app's package as query
            // parameters and opens it with ACTION_VIEW; nothing happens while detached.
            val uri = Uri.parse("https://play.google.com/store/account/subscriptions")
                .buildUpon().appendQueryParameter("sku", skuDetails.sku)
                .appendQueryParameter("package", it.packageName)
                .build()
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun launchBillingFlow(billingClient: BillingClient, builder: BillingFlowParams) {
        // The billing flow needs a host activity, so a detached fragment skips it.
        activity?.let {
            billingClient.launchBillingFlow(it, builder)
        }
    }

    /**
     * Called from ChangeUserDialogFragment's OK button; confirming a user change runs the same
     * restore as the restore button.
     */
    fun onChangeUserConfirmed() = presenter?.restorePurchases()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    override fun showServices(services: List<SubscriptionItem>, showNote: Boolean, note: String?) {
        subscriptionsAdapter.showNote = showNote
        subscriptionsAdapter.setItems(ServiceListAdapter.buildItems(services, note))
    }

    override fun showUserInfo(user: UserInfo) {
        userNameView.text = user.userName
    }

    override fun showSubscriptionTitle(title: String?) {
        messageView.text = title
        // Null, empty or whitespace-only titles hide the view instead of leaving an empty gap.
        messageView.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    override fun onFeedbackRequested() {
        if (isLargeScreen()) {
            // An open rate page is popped first, so feedback replaces it rather than leaving it
            // beneath on the back stack.
            if (childFragmentManager.findFragmentByTag("FRAGMENT_TAG_RATE_APP") != null) {
                childFragmentManager.popBackStackImmediate()
            }
            showSubFragment(FeedbackFragment.newInstance(), "FRAGMENT_TAG_FEEDBACK")
        }
    }

    private fun bindViews(view: View) {
        setupToolbar()
        setTitle(getString(R.string.authorization_page_title))
        userNameView = view.findViewById(R.id.user_name)
        view.findViewById<View>(R.id.change_user).setOnClickListener {
            showChangeUserDialog()
        }
        messageView = view.findViewById(R.id.message)
        pushSettingSwitch = view.findViewById(R.id.push_switch)
        // Tapping the whole row flips the switch, which fires the checked listener below, so the
        // row and the switch both end in updatePushSetting.
        view.findViewById<View>(R.id.push).setOnClickListener {
            pushSettingSwitch.isChecked = pushSettingSwitch.isChecked.not()
        }
        view.findViewById<View>(R.id.restore).setOnClickListener {
            restoreClicked()
        }
        pushSettingSwitch.setOnCheckedChangeListener { _, isChecked ->
            updatePushSetting(isChecked)
        }

        view.findViewById<View>(R.id.about_button).setOnClickListener {
            showAboutApp()
        }
        view.findViewById<View>(R.id.support_button).setOnClickListener {
            showFeedback()
        }
        subscriptionsView = view.findViewById(R.id.subscriptions_recycler)
        subscriptionsView.addItemDecoration(
            SpacingItemDecoration(view.context.resources.getDimensionPixelSize(
                R.dimen.padding_common_small)))
        subscriptionsView.layoutManager = LinearLayoutManager(subscriptionsView.context, RecyclerView.VERTICAL, false)
        subscriptionsView.adapter = subscriptionsAdapter
    }

    private fun showSubFragment(fragment: BaseFragment<*>, tag: String) {
        childFragmentManager.beginTransaction()
            .replace(R.id.sub_fragment_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
        // Runs the commit at once, so findFragmentById and findFragmentByTag checks made right
        // after see the new sub-fragment.
        childFragmentManager.executePendingTransactions()
    }

    private fun showAboutApp() {
        // on large screens the about fragment is shown in the child fragments container,
        // otherwise it is shown in the parent activity
        if (isLargeScreen()) {
            // Opens only when the container is empty, so repeated taps do not stack copies; while
            // feedback or rate is shown, about does not open.
            if (childFragmentManager.findFragmentById(R.id.sub_fragment_container) == null) {
                showSubFragment(AboutAppFragment.newInstance(), "TAG_ABOUT_APP")
            }
        } else {
            (activity as? MainActivity)?.showFragment(AboutAppFragment.newInstance(), "TAG_ABOUT_APP")
        }
    }

    private fun showChangeUserDialog() {
        // Shown through childFragmentManager so the dialog's parentFragment is this fragment and
        // its OK button can reach onChangeUserConfirmed.
        ChangeUserDialogFragment().show(childFragmentManager, "TAG_DIALOG_CHANGE_USER")
    }

    private fun updatePushSetting(enabled: Boolean) = presenter?.setPushEnabled(enabled)

    private fun onServiceConnectClick(item: ServiceItem, skuDetails: SkuDetails) {
        presenter?.purchaseSubscription(item, skuDetails)
    }

    private fun showFeedback() {
        // on large screens the feedback fragment is shown in the child fragments container,
        // otherwise it is shown in the parent activity
        if (isLargeScreen()) {
            // Uses the same empty-container check as showAboutApp; unlike onFeedbackRequested, it
            // does not pop an open page first.
            if (childFragmentManager.findFragmentById(R.id.sub_fragment_container) == null) {
                showSubFragment(FeedbackFragment.newInstance(), "FRAGMENT_TAG_FEEDBACK")
            }
        } else {
            (activity as? MainActivity)?.showFragment(FeedbackFragment.newInstance(), "FRAGMENT_TAG_FEEDBACK")
        }
    }

    private fun restoreClicked() {
        presenter?.restorePurchases()
    }

    companion object factory {

        fun create() = ProfileFragment()
    }
}
