/*
 * The companion is itself a RandomSource that forwards nextInt to a single instance made by
 * RandomSourceFactory when the companion initialises.
 */
package app.random

import app.throwable.RandomSourceFactory
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    companion object : RandomSource(), Serializable {
        private val instance: RandomSource = RandomSourceFactory.create()

        override fun nextInt(): Int {
            return instance.nextInt()
        }
    }
}
