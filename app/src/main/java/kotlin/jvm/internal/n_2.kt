package kotlin.jvm.internal

import java.lang.reflect.Type

/**
 * Exposes the Java reflection type through [javaType].
 */
interface n_2 : kotlin.reflect.KType {
    val javaType: Type
}
