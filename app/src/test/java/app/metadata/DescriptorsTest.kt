package app.metadata

import app.annotation.AnnotationSource
import app.classdesc.ClassDescriptorType
import app.metadata.descriptors.*
import java.lang.reflect.Proxy
import names.*
import org.junit.Assert.*
import org.junit.Test
import t7.*
import descriptors.ClassDescriptor as ReceiverClass

/** An instance of [T] whose getters answer from [values] (by JVM method name). */
inline fun <reified T> fake(vararg values: Pair<String, Any?>): T {
    // Keys are JVM getter names, so a Kotlin property such as name is looked up as getName.
    val map = values.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args!![0]
            "hashCode" -> System.identityHashCode(proxy)
            else -> map[method.name]
        }
    } as T
}

class DescriptorsTest {
    private val javaFile = object : SourceElement {
        override fun getContainingFile() = object : SourceFile { override val name = "Widget.java" }
    }
    /**
     * Wraps an annotation read reflectively from JUnit's Test class, so this source has no
     * containing file.
     */
    private val noFile = AnnotationSource(Test::class.java.annotations[0] as Any as java.lang.annotation.Annotation)

    private fun function(name: String, source: SourceElement, vararg parameters: String): FunctionDescriptor =
        fake("getName" to Name(name), "getSource" to source, "getValueParameters" to parameters.map {
            // Each parameter name becomes a ValueParameter whose type's classifier has that
            // FqName. That chain of getters is the only one the fakes answer for a parameter type.
            fake<ValueParameter>("getType" to fake<SimpleType>("getClassifier" to fake<ClassDescriptor>("getFqName" to FqName(it))))
        })

    @Test fun javaObjectMethodsAreRecognised() {
        // Only equals(java.lang.Object) and hashCode() declared in a .java file pass. A different
        // parameter type, a different name, or a source without a file each fail.
        assertTrue(function("equals", javaFile, "java.lang.Object").isObjectMethod())
        assertTrue(function("hashCode", javaFile).isObjectMethod())
        assertFalse(function("equals", javaFile, "java.lang.String").isObjectMethod())
        assertFalse(function("toString", javaFile, "java.lang.Object").isObjectMethod())
        assertFalse(noFile.isFromJava)
        assertFalse(function("hashCode", noFile).isObjectMethod())
    }

    @Test fun annotationsAreFoundByTheirClassName() {
        val deprecated = fake<AnnotationDescriptor>("getClassId" to ClassId(FqName("kotlin"), FqName("Deprecated")))
        val type = object : AnnotatedType {
            override val annotations = listOf(fake<AnnotationDescriptor>(), deprecated)
            override val isDeprecated = true
            override val containingClass: ClassDescriptor? = null
        }
        // The first annotation's fake returns null for getClassId and is passed over. The bare
        // name Deprecated, without its kotlin package, does not match.
        assertSame(deprecated, type.findAnnotation(FqName("kotlin.Deprecated")))
        assertNull(type.findAnnotation(FqName("Deprecated")))
    }

    @Test fun classReceiversCompareByTheirDescriptor() {
        val type = fake<SimpleType>("toString" to "Widget")
        val widget = object : ReceiverClass { override val defaultType = type }
        val receiver = ClassDescriptorType(widget, null)
        // An anonymous subclass built with a receiver argument still equals the plain receiver,
        // because both wrap the same widget.
        assertEquals(receiver, object : ClassDescriptorType(widget, receiver) {})
        assertEquals("Class{Widget}", receiver.toString())
    }
}
