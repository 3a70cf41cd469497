/*
 * Combines a package name and a relative class name into one qualified name.
 */
package names

/**
 * A class named by its package and its name relative to that package (e.g. "Map.Entry").
 */
class ClassId(private val packageFqName: FqName, private val relativeClassName: FqName) {
    /**
     * "java.util" with "Map.Entry" gives "java.util.Map.Entry"; an empty package returns the
     * relative name itself.
     */
    fun asSingleFqName(): FqName =
        if (packageFqName.asString().isEmpty()) relativeClassName
        else FqName(packageFqName.asString() + "." + relativeClassName.asString())
}
