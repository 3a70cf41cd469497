/*
 * Wraps a Java annotation as a SourceElement whose containing file is always
 * SourceFile.NO_SOURCE_FILE.
 */
package app.annotation

import java.lang.annotation.Annotation
import t7.SourceElement
import t7.SourceFile

class AnnotationSource(val annotation: Annotation) : SourceElement {
    override fun getContainingFile(): SourceFile = SourceFile.NO_SOURCE_FILE
}
