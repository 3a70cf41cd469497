/*
 * Holds a type parameter's name, variance, reified flag and upper bounds as a plain
 * KTypeParameter, and its companion turns any KTypeParameter into text.
 */
package kotlin.jvm.internal

import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

class f0_2(
    override val name: String,
    override val variance: KVariance,
    override val isReified: Boolean,
    override val upperBounds: List<KType>
) : KTypeParameter {
    companion object {
        /**
         * Invariant parameters get no prefix; an OUT parameter named T gives "out T".
         */
        fun toString(typeParameter: KTypeParameter): String = buildString {
            when (typeParameter.variance) {
                KVariance.IN -> append("in ")
                KVariance.OUT -> append("out ")
                else -> {}
            }
            // Only the name follows the prefix, so the bounds and the reified flag never show in
            // the text.
            append(typeParameter.name)
        }
    }

}
