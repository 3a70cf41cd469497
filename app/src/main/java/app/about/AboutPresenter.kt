package app.about

import app.base.BaseContract

/**
 * Adds no methods beyond BaseContract.
 */
interface AboutPresenter : BaseContract
