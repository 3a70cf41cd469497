/*
 * Presenter contract for the episode list, adding nothing to Presenter.
 */
package app.vod.episodes

import base.Presenter

interface EpisodeListContract : Presenter
