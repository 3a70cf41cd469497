/*
 * Fixes the type parameter of BaseFragment to a Presenter subtype.
 */
package app.dialog

import base.Presenter
import app.base.BaseFragment

abstract class BasePresenterFragment<T : Presenter> : BaseFragment<T>()
