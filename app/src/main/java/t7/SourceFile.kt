/*
 * Describes a declaration's file; NO_SOURCE_FILE is one shared instance with a null name, so
 * isFromJava is false for it.
 */
package t7

/**
 * The file a declaration comes from; [name] is null when it is not known.
 */
interface SourceFile {
    val name: String?

    companion object {
        @JvmField
        val NO_SOURCE_FILE: SourceFile = object : SourceFile {
            override val name: String? get() = null
        }
    }
}
