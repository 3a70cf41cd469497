package mvp

/**
 * The presenter base for presenters that name their view type.
 */
abstract class BasePresenter<V> : app.base.BasePresenter()
