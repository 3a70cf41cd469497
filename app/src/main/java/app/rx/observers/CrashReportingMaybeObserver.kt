package app.rx.observers

import android.util.Log
import androidx.annotation.CallSuper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.observers.DisposableObserver

/**
 * An Observable observer mixin that logs errors and reports them to Firebase Crashlytics.
 */

abstract class CrashReportingMaybeObserver<T> : DisposableObserver<T>() {

    /**
     * Overrides must call super, or the error is neither reported to Crashlytics nor logged.
     */
    @CallSuper
    override fun onError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.e("11111", this::class.simpleName, e)
    }

    /**
     * Completion is ignored by default, so subclasses only need to override it when they care.
     */
    override fun onComplete() {
        // no-op
    }
}
