/*
 * Turns four optional lambdas into Maybe observer callbacks. Each override forwards to the lambda
 * of the same name, and only onError also runs the base class's handling first. Omitted callbacks
 * fall back to shared no-op objects in the companion, so an observer built with no arguments adds
 * nothing to what the base class does.
 */
package app.rx.observers

/**
 * A Maybe observer that invokes lambda's for onSuccess, onError, onComplete and onStart, and
 * logs errors (via ErrorLoggingSingleObserver)
 * <p>
 * Sample Usage:
 * maybe.subscribe(CallbackMaybeObserver(
 *      onSuccess = { ... },
 *      onComplete = { ... },
 *      onError = { ... },
 *      onStart = { ... }))
 * <p>
 */
class CallbackMaybeObserver<T>(onSuccess: ((T) -> Unit) = CallbackSingleDefaultOnSuccess,
                                onComplete: (() -> Unit) = CallbackSingleDefaultOnComplete,
                                onError: ((Throwable) -> Unit) = CallbackSingleDefaultOnError,
                                onStart: (() -> Unit) = CallbackSingleDefaultOnStart)
    : ErrorLoggingSingleObserver<T>() {
    /**
     * Stored as properties named like the overrides. Inside onComplete(), onComplete.invoke()
     * resolves to this property, not to the method, so the call does not recurse.
     */
    private val onSuccess = onSuccess
    private val onComplete = onComplete
    private val onError = onError
    private val onStart = onStart

    companion object {
        /**
         * Typed as taking Any?, so this one object can serve as the default for any T.
         */
        private object CallbackSingleDefaultOnSuccess : ((Any?) -> Unit) {
            override fun invoke(value: Any?) {
                // no-op
            }
        }

        private object CallbackSingleDefaultOnComplete : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }

        /**
         * Even with this no-op default the error is still logged, because onError calls super
         * before the callback.
         */
        private object CallbackSingleDefaultOnError : ((Throwable) -> Unit) {
            override fun invoke(it: Throwable) {
                // no-op
            }
        }

        private object CallbackSingleDefaultOnStart : (() -> Unit) {
            override fun invoke() {
                // no-op
            }
        }
    }

    /**
     * For a Maybe, only one of onSuccess, onComplete or onError fires; an empty source ends here.
     */
    override fun onComplete() {
        onComplete.invoke()
    }

    override fun onSuccess(value: T) {
        // Unlike onError, this does not call super.
        onSuccess.invoke(value)
    }

    override fun onError(e: Throwable) {
        // Calling super first means the error is logged even if the callback throws.
        super.onError(e)
        onError.invoke(e)
    }

    /**
     * This replaces the throwing base onStart, so the default start action is a plain no-op.
     */
    override fun onStart() {
        onStart.invoke()
    }

}
