/*
 * Loads the description list and passes the entry named AboutDescription to the view, or null if
 * no entry has that name. onResume requests the list only while nothing is cached. onBindView
 * replays the cached text through runWhenReady, so a rebound view gets it without a new request.
 */
package app.about

import app.base.BasePresenter
import app.core.getContentRepository
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.data.entity.Description

class AboutPresenterImpl(private val view: AboutView) : BasePresenter(), AboutPresenter {

	private var descriptions: List<Description>? = null

	private val repository = getContentRepository()

	private fun hasDescriptions(): Boolean = descriptions != null

	private fun loadDescriptions() {
		subscribe(repository.getDescriptions(), ConsumerSingleObserver<List<Description>>(::onDescriptionsLoaded))
	}

	private fun onDescriptionsLoaded(descriptions: List<Description>?) {
		// A null result leaves the cache empty, so the next onResume loads again.
		this.descriptions = descriptions
		view.showAboutText(descriptions?.firstOrNull { it.name == "AboutDescription" }?.value)
	}

	override fun onBindView() {
		super.onBindView()
		if (hasDescriptions()) {
			runWhenReady { view.showAboutText(descriptions?.firstOrNull { it.name == "AboutDescription" }?.value) }
		}
	}

	override fun onResume() {
		super.onResume()
		if (!hasDescriptions()) {
			loadDescriptions()
		}
	}
}
