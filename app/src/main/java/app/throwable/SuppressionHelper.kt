package app.throwable

import app.random.RandomSource
import app.random.ThreadLocalRandomProvider
import java.lang.reflect.Method

open class SuppressionHelper {
  /**
   * This is a no-op when the method wasn't found.
   */
  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    ThrowableReflection.addSuppressedMethod?.invoke(cause, exception)
  }

  open fun defaultRandom(): RandomSource = ThreadLocalRandomProvider()

  // Looks up Throwable.addSuppressed via reflection, as it may be absent at runtime.
  private object ThrowableReflection {
    @JvmField
    val addSuppressedMethod: Method?

    init {
      val throwableMethods = Throwable::class.java.methods
      // Requires exactly one Throwable parameter, so overloads with other signatures never match.
      addSuppressedMethod = throwableMethods.find {
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
      }
      // The result of this lookup is not used.
      throwableMethods.find { it.name == "getSuppressed" }
    }
  }
}
