package app.resources

import java.io.InputStream

/**
 * Resolves classpath resources; returns null when neither loader finds the path.
 */
class ResourceLoader {
    // Falls back to the system class loader when the own loader is missing or lacks the resource.
    fun openResource(path: String): InputStream?
            = javaClass.classLoader?.getResourceAsStream(path)
            ?: ClassLoader.getSystemResourceAsStream(path)
}
