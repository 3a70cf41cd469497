package app.vod.episodes

import mvp.BaseContract

/**
 * Has no members of its own. The fragment exposes its presenter only through this type.
 */
interface EpisodeListContract : BaseContract
