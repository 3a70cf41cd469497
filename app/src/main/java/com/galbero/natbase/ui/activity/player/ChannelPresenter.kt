/*
 * Adds one session flag to LiveChannelDelegate: releasing the presenter records the live hints as
 * shown, which turns off picture-in-picture entry from then on.
 */
package com.galbero.natbase.ui.activity.player

import app.core.getSessionStorage
import app.data.ContentRepository
import app.data.SessionStorage

class ChannelPresenter(
  presenter: PlayerPresenter,
  item: PlayerItem,
  mediaRepository: ContentRepository
) : LiveChannelDelegate(presenter, item, mediaRepository) {

  /**
   * Fetched once at construction through app.core's getSessionStorage.
   */
  private val store: SessionStorage = getSessionStorage()

  /**
   * Enters picture-in-picture only until the live hints are marked shown.
   */
  override fun shouldEnterPip() = !store.isLiveHintsShown()

  override fun release() {
    store.setLiveHintsShown()
  }
}
