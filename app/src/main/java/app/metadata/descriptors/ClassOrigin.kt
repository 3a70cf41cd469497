/*
 * Tells whether a class descriptor came from source code or from a compiled binary.
 */
package app.metadata.descriptors

enum class ClassOrigin { SOURCE, BINARY }
