package app.rx.observers

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.observers.DisposableCompletableObserver

/**
 * A Completable observer mixin that logs errors and reports them to Firebase Crashlytics.
 */
abstract class ErrorLoggingObserver : DisposableCompletableObserver() {

    /**
     * The exception is recorded to Crashlytics first, then logged with this subclass's simple name
     * as the message.
     */
    override fun onError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.e("11111", this::class.simpleName, e)
    }

    /**
     * onSubscribe calls this once, so any subclass that doesn't override it makes every
     * subscription throw AbstractMethodError.
     */
    override fun onStart() {
        // Subclasses are expected to override this.
        throw AbstractMethodError()
    }
}
