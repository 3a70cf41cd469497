package app.rx.observers

import android.util.Log
import androidx.annotation.CallSuper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.observers.DisposableSingleObserver

/**
 * A Single observer mixin that logs errors and reports them to Firebase Crashlytics.
 */
abstract class CrashReportingSingleObserver<T> : DisposableSingleObserver<T>() {
    /**
     * Overrides must call super to keep both the Crashlytics report and the log entry.
     */
    @CallSuper
    override fun onError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.e("11111", this::class.simpleName, e)
    }
}
