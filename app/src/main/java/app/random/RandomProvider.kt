/*
 * nextInt asks random() again on every draw and returns that generator's nextInt.
 */
package app.random

import java.util.Random

/**
 * A RandomSource that draws its numbers from the java.util.Random that [random] gives.
 */
abstract class RandomProvider : RandomSource() {
    abstract fun random(): Random

    override fun nextInt(): Int = random().nextInt()
}
