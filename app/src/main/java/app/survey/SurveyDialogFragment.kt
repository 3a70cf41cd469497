/*
 * Shows a survey page in a JavaScript-enabled WebView on a toolbar screen, with separate loading
 * and error views. newInstance stores the url and an optional title as arguments. createPresenter
 * reads them and gives the url to SurveyPresenter, which later calls loadUrl and the loading and
 * error methods through SurveyView. The inner WebViewClient drives the same views. A page start
 * hides the error and shows loading, and a finished page hides loading. Load errors show the error
 * view, except for favicon requests, which get an empty image response.
 */
package app.survey

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import app.dialog.BaseToolbarFragment
import base.Presenter
import ru.nat.ektb4.R
import java.util.Locale

class SurveyDialogFragment : BaseToolbarFragment<Presenter>(), SurveyView {

    /**
     * One client instance is kept for the fragment's life and attached to each WebView bound in
     * bindViews.
     */
    private val webViewClient = SurveyWebViewClient()

    private lateinit var webView: WebView
    private lateinit var errorView: View
    private lateinit var loadingView: View

    private var title: String? = null

    private fun bindViews(view: View) {
        // Must run before the presenter calls any SurveyView method, because all three view fields
        // are lateinit and throw if read while unset.
        webView = view.findViewById(R.id.content)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient
        errorView = view.findViewById(R.id.view_base_error_root)
        loadingView = view.findViewById(R.id.pb_loading_indicator)
    }

    /**
     * A null or empty url argument throws IllegalArgumentException. The title is read only once
     * the url is valid, so otherwise getToolbarTitle keeps returning null.
     */
    override fun createPresenter(): Presenter {
        val url = arguments?.getString(KEY_URL)

        if (!url.isNullOrEmpty()) {
            title = arguments?.getString(KEY_TITLE)
            return SurveyPresenter(this, url)
        } else {
            throw IllegalArgumentException("argument is empty")
        }
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun getToolbarTitle() = title

    override fun hideError() {
        errorView.visibility = View.GONE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun showError() {
        errorView.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_survey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationContentDescription(R.string.toolbar_close)
    }

    @DrawableRes
    override fun getNavigationIconRes() = R.drawable.tinted_close

    /**
     * Inner so its callbacks can toggle this fragment's loading and error views directly.
     */
    inner class SurveyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideLoading()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            hideError()
            showLoading()
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (!failingUrl.lowercase(Locale.getDefault()).contains("/favicon.ico")) {
                showError()
            }
        }

        // Favicon requests get an empty response so that a missing icon is not shown as an error
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // Unlike the request-based overload, this matches the text anywhere in the url,
            // including main-frame loads and query strings.
            if (url.lowercase(Locale.getDefault()).contains("/favicon.ico")) {
                return try {
                    WebResourceResponse("image/png", null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    super.shouldInterceptRequest(view, url)
                }
            }

            return super.shouldInterceptRequest(view, url)
        }

        /**
         * Newer callback: a failure counts as a favicon load only when it is not for the main
         * frame and its path starts with /favicon.ico. So a main-frame failure at that path still
         * shows the error.
         */
        @SuppressLint("NewApi")
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            val isLoadFavicon = !request.isForMainFrame && request.url.path!!
                .startsWith("/favicon.ico")
            if (!isLoadFavicon) {
                showError()
            }
        }

        @SuppressLint("NewApi")
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {

            // Same favicon test as the newer error callback. A match gets an image/png response
            // with no encoding and no data stream, so the WebView receives an empty body instead
            // of fetching the icon.
            val isLoadFavicon = !request.isForMainFrame && request.url.path!!
                .startsWith("/favicon.ico")

            if (isLoadFavicon) {
                return try {
                    WebResourceResponse("image/png", null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    super.shouldInterceptRequest(view, request)
                }
            }

            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Returning false lets the WebView itself load every link the page navigates to, so the
         * survey stays inside this view.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        /**
         * createPresenter reads these arguments back. The title may be null, which leaves the
         * toolbar title null.
         */
        fun newInstance(url: String, title: String?) = SurveyDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_URL, url)
                putString(KEY_TITLE, title)
            }
        }
    }
}
