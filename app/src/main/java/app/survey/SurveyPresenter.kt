/*
 * Resolves the survey url and hands it to the view. A resume fetches only while no url is stored.
 * The fetch shows loading and subscribes to a Single that appends the advertising id. Success
 * stores and loads the url, and failure shows the error.
 */
package app.survey

import android.net.Uri
import com.galbero.natbase.App
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Single
import app.base.BasePresenter
import app.rx.observers.ConsumerSingleObserver

class SurveyPresenter(
    val view: SurveyView,
    private val baseUrl: String
) : BasePresenter() {

    private var currentUrl: String? = null

    override fun onResume() {
        super.onResume()
        if (!hasUrl()) fetchUrl()
    }

    private fun fetchUrl() {
        with(view) {
            hideError()
            showLoading()
        }

        subscribe(buildTokenUrl(baseUrl), ConsumerSingleObserver(::showUrl, {
            view.showError()
        }))
    }

    // Appends the device advertising id to the survey url as the "token" parameter
    private fun buildTokenUrl(baseUrl: String) : Single<String> {
        return Single.just(baseUrl).map {
            val id = AdvertisingIdClient.getAdvertisingIdInfo(App.instance)?.id

            Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("token", id)
                .build()
                .toString()
        }
    }

    /**
     * Stays false after a failed fetch, so the next resume retries.
     */
    fun hasUrl() : Boolean {
        return !currentUrl.isNullOrEmpty()
    }

    private fun showUrl(url: String) {
        currentUrl = url
        view.loadUrl(url)
    }
}
