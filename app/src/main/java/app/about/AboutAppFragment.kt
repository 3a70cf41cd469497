/*
 * Shows an about screen with a description from the presenter, rendered from HTML, the app version
 * from build constants, and a button that starts rating the app. onViewCreated calls initViews,
 * which runs attachHolder before it binds the views. aboutView is lateinit, so a showAboutText
 * call before initViews would throw. A rating request goes to a parent fragment that implements
 * AboutListener, otherwise to the activity.
 */
package app.about

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.base.BaseFragment
import app.rating.RateAppFragment
import com.galbero.natbase.ui.activity.main.MainActivity
import ru.nat.ektb4.BuildConfig
import ru.nat.ektb4.R

class AboutAppFragment : BaseFragment<AboutPresenter>(), AboutView {

	private lateinit var aboutView: TextView

	companion object Factory {

		fun newInstance(): AboutAppFragment = AboutAppFragment()
	}

	override fun getToolbarTitle(): String = ""

	override fun createPresenter(): AboutPresenter = AboutPresenterImpl(this)

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_about_app, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initViews(view)
	}

	override fun showAboutText(text: String?) {
		// A null text leaves whatever the view already shows.
		text?.let { aboutView.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
	}

	// Delegates to the parent fragment when it handles rating, otherwise opens the rate screen
	private fun openRateScreen() {
		if (findListener() == null) {
			(activity as? MainActivity)?.openFragment(RateAppFragment.newInstance(), "FRAGMENT_TAG_RATE")
		} else {
			findListener()!!.onRateRequested()
		}
	}

	private fun findListener(): AboutListener? {
		// A top-level fragment has a null parentFragment, which fails the is-check, so this
		// returns null.
		return if (parentFragment is AboutListener) parentFragment as AboutListener else null
	}

	/**
	 * The string resource receives the version name as its first argument and the version code as
	 * its second.
	 */
	private fun getVersionText(): String = getString(R.string.version_placeolder, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

	private fun initViews(view: View) {
		attachHolder()
		setToolbarTitle(getString(R.string.profile_about_app))
		// LinkMovementMethod makes links in the parsed HTML respond to taps.
		aboutView = view.findViewById<TextView>(R.id.about).apply { movementMethod = LinkMovementMethod.getInstance() }
		view.findViewById<TextView>(R.id.version)?.text = getVersionText()
		// The safe calls let layouts without a version or mark_button view still inflate and bind.
		view.findViewById<View?>(R.id.mark_button)?.setOnClickListener { openRateScreen() }
	}

	interface AboutListener {
		fun onRateRequested()
	}
}
