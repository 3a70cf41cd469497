package mvp

/**
 * The states a presenter asks of its screen. Each has an empty default, so a screen implements
 * only the states its layout has.
 */
interface BaseView {
    fun showLoading() {}

    fun hideLoading() {}

    fun showError() {}

    fun hideError() {}

    fun showErrorView() {}

    fun showContent() {}

    fun showList() {}

    fun showProgress() {}

    fun hideProgress() {}

    fun hideEmpty() {}

    /**
     * The request failed; the input stays for another try.
     */
    fun showFailure() {}

    fun showInput() {}

    fun showContentHideError() {}

    fun showContentHideLoading() {}
}
