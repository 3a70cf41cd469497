package app.rx.observers

import android.util.Log
import androidx.annotation.CallSuper
import io.reactivex.observers.DisposableMaybeObserver

/**
 * A Maybe observer mixin that logs errors.
 */
abstract class ErrorLoggingSingleObserver<T> : DisposableMaybeObserver<T>() {

    /**
     * Overrides must call super, or the error is no longer logged.
     */
    @CallSuper
    override fun onError(e: Throwable) {
        Log.e("11111", "Error", e)
    }

    /**
     * The base class calls this from onSubscribe, so subclasses must override it or subscribing
     * throws.
     */
    override fun onStart() {
        // Subclasses are expected to override this.
        throw AbstractMethodError()
    }
}
