/*
 * Shows a five-step rating screen whose texts and action button follow the chosen rating.
 * RatingBarHelper owns the rating and calls setupRating on each tap, which switches among empty,
 * low (1 to 3) and high (4 to 5) states. The action button sends low ratings to feedback, through
 * a parent Listener or else MainActivity, and high ratings to the app's store page. The views are
 * lateinit and are only assigned in bindViews, so every state method relies on onViewCreated
 * having run first.
 */
package app.rating

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFragment
import app.base.BasePresenter
import app.feedback.FeedbackFragment
import com.galbero.natbase.App
import com.galbero.natbase.ui.activity.main.MainActivity
import ru.nat.ektb4.R

class RateAppFragment : BaseFragment<BasePresenter>() {
  companion object {
    fun newInstance(): RateAppFragment = RateAppFragment()
  }

  private lateinit var titleView: TextView
  private lateinit var subTitleView: TextView
  private lateinit var actionButton: TextView
  private lateinit var rateBarHelper: RatingBarHelper

  override fun createPresenter(): BasePresenter? = null

  override fun screenTitle(): String {
    return ""
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_rate_app, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews(view)
  }

  private fun bindViews(view: View) {
    setupToolbar()
    titleView = view.findViewById(R.id.title)
    subTitleView = view.findViewById(R.id.sub_title)
    actionButton = view.findViewById<TextView>(R.id.action_button).apply {
      setOnClickListener { handleActionClick() }
    }

    rateBarHelper = RatingBarHelper(
      listOf(
        view.findViewById(R.id.rating_one),
        view.findViewById(R.id.rating_two),
        view.findViewById(R.id.rating_three),
        view.findViewById(R.id.rating_four),
        view.findViewById(R.id.rating_five),
      ),
      listener = { setupRating(it) },
    )

    // Applies the helper's starting rating of 0, so the screen opens in the empty state with the
    // button hidden.
    setupRating(rateBarHelper.rating)
  }

  /**
   * Any value outside 1 to 5, including the starting 0, falls to the empty state.
   */
  private fun setupRating(rating: Int) = when (rating) {
    in 1..3 -> showLowRatingState()
    in 4..5 -> showHighRatingState()
    else -> showEmptyState()
  }

  private fun showHighRatingState() {
    titleView.text = getString(R.string.rate_app_high_question)
    subTitleView.text = getString(R.string.rate_app_high_text)
    actionButton.visibility = View.VISIBLE
    actionButton.text = getString(R.string.rate_app_high_button_text)
  }

  private fun showLowRatingState() {
    titleView.text = getString(R.string.rate_app_low_question)
    subTitleView.text = getString(R.string.rate_app_low_text)
    actionButton.visibility = View.VISIBLE
    actionButton.text = getString(R.string.rate_app_low_button_text)
  }

  private fun showEmptyState() {
    titleView.text = getString(R.string.rate_app_empty_question)
    subTitleView.text = getString(R.string.rate_app_empty_text)
    actionButton.visibility = View.INVISIBLE
  }

  private fun handleActionClick() {
    when {
      // A rating of 3 asks for feedback and 4 opens the store. onFeedbackRequested returns Unit,
      // so the MainActivity fallback only runs when no parent Listener exists.
      rateBarHelper.rating < 4 -> {
        getRatingListener()?.onFeedbackRequested()
          ?: (activity as? MainActivity)?.showFragment(FeedbackFragment.newInstance(), "FRAGMENT_TAG_FEEDBACK")
      }

      else -> openPlayStore()
    }
  }

  private fun getRatingListener(): Listener? = parentFragment as? Listener

  private fun openPlayStore() {
    startActivity(createStoreIntent("https://play.google.com/store/apps/details"))
  }

  private fun createStoreIntent(url: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW)

    // Appends the package name as the id query parameter; the !! throws if App.instance is null.
    val appUrl: String = String.format("%s?id=%s", url, App.instance!!.packageName)

    intent.data = Uri.parse(appUrl)
    // NO_HISTORY drops the store activity once the user leaves it; NEW_DOCUMENT with MULTIPLE_TASK
    // opens it in a task of its own.
    intent.addFlags(
      Intent.FLAG_ACTIVITY_NO_HISTORY or
          Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
          Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
    )

    return intent
  }

  interface Listener {
    fun onFeedbackRequested()
  }
}
