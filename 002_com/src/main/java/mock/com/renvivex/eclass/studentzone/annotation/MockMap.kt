/*
 * Declares a marker annotation for fields, kept at runtime so reflection can see it.
 */
package mock.com.seewo.eclass.studentzone.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

@Target(AnnotationTarget.FIELD)
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class MockMap
