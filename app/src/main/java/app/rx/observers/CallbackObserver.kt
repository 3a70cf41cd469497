/*
 * Turns an RxJava Observable observer into optional lambdas, one for each event, and each defaults
 * to a shared no-op. onError first runs the parent class's Crashlytics recording and logging, then
 * the caller's handler, so errors are still reported when no handler is passed.
 */
package app.rx.observers

/**
 * An Observable observer that invokes lambda's for onNext, onError, onComplete and onStart, crash
 * reports errors to Firebase Crashlytics (via CrashReportingMaybeObserver)
 */
class CallbackObserver<T>(onNext: ((T) -> Unit) = CallbackDefaultOnNext,
                          onError: ((Throwable) -> Unit) = CallbackDefaultOnError,
                          onComplete: (() -> Unit) = CallbackDefaultOnComplete,
                          onStart: (() -> Unit) = CallbackDefaultOnStart) :
        CrashReportingMaybeObserver<T>() {

    private val onNext = onNext
    private val onError = onError
    private val onComplete = onComplete
    private val onStart = onStart

    companion object {
        /**
         * Typed on Any? rather than T, so this one object can serve as the (T) -> Unit default for
         * every T, because function parameter types are contravariant.
         */
        private object CallbackDefaultOnNext : ((Any?) -> Unit) {
            override fun invoke(value: Any?) {
                // no-op
            }
        }

        private object CallbackDefaultOnError : ((Throwable) -> Unit) {
            override fun invoke(it: Throwable) {
                // no-op
            }
        }

        private object CallbackDefaultOnComplete : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }

        private object CallbackDefaultOnStart : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }
    }

    override fun onComplete() {
        onComplete.invoke()
    }

    override fun onError(e: Throwable) {
        // Calling super first means the error is recorded and logged before the handler runs, and
        // still gets reported if the handler throws.
        super.onError(e)
        onError.invoke(e)
    }

    /**
     * RxJava calls onStart once, at subscription, before any other event.
     */
    override fun onStart() {
        onStart.invoke()
    }

    override fun onNext(value: T) {
        onNext.invoke(value)
    }

}
