/*
 * Gives Annotated a default lookup that scans the annotations in iteration order.
 */
package app.metadata.descriptors

import names.FqName

interface AnnotationOwner : Annotated {
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        for (annotation in annotations) {
            // A null classId never matches, and when several annotations match, the first one
            // wins.
            if (annotation.classId?.asSingleFqName() == fqName) {
                return annotation
            }
        }
        return null
    }
}
