/*
 * Presenter contract for the about screen, with nothing added to the base one.
 */
package app.about

import base.Presenter as BaseContract

interface AboutPresenter : BaseContract
