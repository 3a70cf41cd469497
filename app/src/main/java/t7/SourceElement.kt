/*
 * Reports where a declaration came from; isFromJava is false when the file name is null, and its
 * suffix match is case-sensitive.
 */
package t7

/**
 * Where a declaration was read from.
 */
interface SourceElement {
    fun getContainingFile(): SourceFile

    /**
     * True when the declaration comes from a Java source file.
     */
    val isFromJava: Boolean
        get() = getContainingFile().name?.endsWith(".java") == true
}
