package com.galbero.natbase.ui.activity.player

import app.core.getCookieStore
import app.data.ContentRepository
import app.data.SessionStorage

class ChannelPresenter(
  presenter: PlayerPresenter,
  item: PlayerItem,
  mediaRepository: ContentRepository
) : LiveChannelDelegate(presenter, item, mediaRepository) {

  private val store: SessionStorage = getCookieStore()

  /**
   * Enters picture-in-picture only while the session storage holds no tokens.
   */
  override fun shouldEnterPip() = !store.hasTokens()

  override fun release() {
    store.clearSession()
  }
}
