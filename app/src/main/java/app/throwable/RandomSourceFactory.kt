/*
 * Every create call makes a new SuppressionHelper and returns its defaultRandom result.
 */
package app.throwable

import app.random.RandomSource

/**
 * Makes the default RandomSource, the one the platform helper gives.
 */
object RandomSourceFactory {
    fun create(): RandomSource = SuppressionHelper().defaultRandom()
}
