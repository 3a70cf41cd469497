/*
 * Declares the one action the buy screen asks its presenter for: connect.
 */
package app.buy

import base.Presenter as BaseFragment

interface BuyPresenter : BaseFragment {
    fun connect()
}
