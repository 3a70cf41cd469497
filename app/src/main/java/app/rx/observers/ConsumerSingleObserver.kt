/*
 * Maps a Single's start, success and error events onto caller lambdas, and each defaults to a
 * no-op. onError runs the parent class's Crashlytics recording and logging before the caller's
 * handler. A second constructor takes only a success handler.
 */
package app.rx.observers

/**
 * A Single observer that invokes lambda's for onStart, onSuccess, onError, crash reports errors to
 * Firebase Crashlytics (via CrashReportingSingleObserver)
 * <p>
 * Sample Usage:
 * single.subscribe(ConsumerSingleObserver(
 *      onSuccess = { ... },
 *      onError = { ... },
 *      onStart = { ... }))
 * <p>
 */
class ConsumerSingleObserver<T>(onSuccess: ((T) -> Unit) = ConsumerDefaultOnSuccess,
                                  onError: ((Throwable) -> Unit) = ConsumerDefaultOnError,
                                  onStart: (() -> Unit) = ConsumerDefaultOnStart)
    : CrashReportingSingleObserver<T>() {
    private val onSuccess = onSuccess
    private val onError = onError
    private val onStart = onStart

    companion object {
        /**
         * Declared over Any? so that one object can stand in for (T) -> Unit, whatever T is.
         */
        private object ConsumerDefaultOnSuccess : (Any?) -> Unit {
            override fun invoke(value: Any?) {
                // no-op
            }
        }

        private object ConsumerDefaultOnError : (Throwable) -> Unit {
            override fun invoke(it: Throwable) {
                // no-op
            }
        }

        private object ConsumerDefaultOnStart : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }
    }

    constructor(onSuccess: ((T) -> Unit)) :
            this(onSuccess = onSuccess, onError = ConsumerDefaultOnError, onStart = ConsumerDefaultOnStart)

    override fun onStart() {
        onStart.invoke()
    }

    override fun onSuccess(value: T) {
        onSuccess.invoke(value)
    }

    override fun onError(e: Throwable) {
        // Super runs first, so the error is reported before the handler runs, even if the handler
        // throws.
        super.onError(e)
        onError.invoke(e)
    }
}
