package app.dialog

import base.Presenter as BaseFragment
import app.base.BaseFragment as FragmentHolder

/**
 * Adds no members; subclasses supply createPresenter, which may return null.
 */
abstract class BasePresenterFragment<T : BaseFragment> : FragmentHolder<T>()
