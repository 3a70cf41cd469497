package app.dialog

import app.base.BaseFragment
import app.holder.FragmentHolder

/**
 * Adds no members; subclasses supply createPresenter, which may return null.
 */
abstract class BasePresenterFragment<T : BaseFragment> : FragmentHolder<T>()
