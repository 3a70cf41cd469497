/*
 * Defines what a video player offers callers: starting, pausing, stopping and seeking playback,
 * reading position, duration and Int-coded state, and adding or removing IVideoPlayerListener
 * instances.
 */
package com.galbero.natbase.player

interface IVideoPlayer {

    companion object{
        const val UNKNOWN = 0
    }

    /**
     * start takes its position as a Long, while seekTo and the position getters use Int.
     */
    fun start(position: Long)
    fun pause(): Boolean
    fun stop()
    fun destroy()

    fun seekTo(position: Int)

    fun getCurrentPosition(): Int
    fun getDuration(): Int

    fun isPlaying(): Boolean
    fun isPause(): Boolean
    fun isSeekable(): Boolean

    /**
     * States are plain Int codes, and UNKNOWN is the code 0.
     */
    fun getState(): Int

    fun addVideoListener(listener: IVideoPlayerListener)
    fun removeVideoListener(listener: IVideoPlayerListener)

    fun canSendStatistic(): Boolean
}
