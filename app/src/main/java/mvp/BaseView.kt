/*
 * Gives every screen state an empty or forwarding default. showProgress reaches showLoading,
 * hideProgress reaches hideLoading and then showList, and showError reaches showErrorView. A
 * screen that implements only showList still reacts to hideProgress.
 */
package mvp

/**
 * The states a presenter asks of its screen. Each has an empty default, so a screen implements
 * only the states its layout has; a state that stands under two names defaults to the name the
 * screens implement.
 */
interface BaseView {
    fun showLoading() {}

    fun hideLoading() = showList()

    fun showError() = showErrorView()

    fun hideError() {}

    fun showErrorView() {}

    fun showContent() {}

    fun showList() {}

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    fun hideEmpty() {}

    /**
     * The request failed; the input stays for another try.
     */
    fun showFailure() {}

    fun showInput() {}

    fun showContentHideError() {}

    fun showContentHideLoading() {}
}
