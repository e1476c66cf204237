/*
 * Declares a marker annotation holding a boolean flag, for properties and their backing fields.
 */
package logger

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Runtime retention lets reflection read the flag.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class RedactOption(
    val value: Boolean,
)
