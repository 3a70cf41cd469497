package app.rx.observers

/**
 * A Completable observer that invokes lambda's for onError, onComplete and onStart, crash reports errors to Firebase Crashlytics (via ErrorLoggingObserver)
 *
 * Sample Usage:
 * completable.subscribe(CallbackCompletableObserver(
 *      onComplete = { ... },
 *      onError = { ... }
 *      onStart = { ... }))
 *
 */
class CallbackCompletableObserver(onComplete: (() -> Unit) = CompletableDefaultOnComplete,
                                  onError: ((Throwable) -> Unit) = CompletableDefaultOnError,
                                  onStart: (() -> Unit) = CompletableDefaultOnStart) : ErrorLoggingObserver() {
    private val onComplete = onComplete
    private val onError = onError
    private val onStart = onStart

    /**
     * Shared no-op defaults mean an omitted callback does nothing, with no null checks.
     */
    companion object {
        private object CompletableDefaultOnComplete : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }

        private object CompletableDefaultOnError : ((Throwable) -> Unit) {
            override fun invoke(it: Throwable) {
                // no-op
            }
        }

        private object CompletableDefaultOnStart : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }
    }

    override fun onComplete() {
        onComplete.invoke()
    }

    /**
     * Calling super first means the error is reported and logged even if the callback throws.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        onError.invoke(e)
    }

    /**
     * This replaces the throwing base onStart, so subscribing works even when no start action is
     * given.
     */
    override fun onStart() {
        onStart.invoke()
    }

}
