/*
 * random() returns the calling thread's Random, which is created unseeded on that thread's first
 * call.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {

    // One Random per thread
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }

    override fun random(): Random = implStorage.get()
}
