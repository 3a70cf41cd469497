/*
 * Extends KType with i(), which returns a java.lang.reflect.Type.
 */
package kotlin.jvm.internal

import java.lang.reflect.Type

interface n_2 : kotlin.reflect.KType {
    fun i(): Type
}
