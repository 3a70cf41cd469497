package com.galbero.nat.obretro.data.entity

/**
 * The stream address of a video.
 */
data class Sources(val url: String?)
