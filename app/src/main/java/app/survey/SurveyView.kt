/*
 * Adds page loading to BaseView; SurveyPresenter drives it, SurveyDialogFragment implements it.
 */
package app.survey

import mvp.BaseView

interface SurveyView : BaseView {
    fun loadUrl(url: String)
}
