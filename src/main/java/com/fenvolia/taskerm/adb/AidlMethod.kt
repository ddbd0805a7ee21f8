/*
 * Turns a reflected interface method, together with a service name and a transaction code, into
 * one shell "service call" line. The reflected parameter types decide how each argument is
 * encoded.
 */
package com.fenvolia.taskerm.adb

import java.lang.reflect.Method

/**
 * One method of a system service interface with its transaction code, turned into a
 * "service call" shell command.
 */
class AidlMethod(private val method: Method, private val component: String, val name: String, private val code: Int) {
    val types: Array<Class<*>>
        get() = method.parameterTypes

    /**
     * Each value is written as the parcel type its parameter declares, e.g. an int 5 as "i32 5" and
     * a String as "s16 'text'"; null is written as "null".
     */
    fun getCommand(vararg params: Any?): String {
        // A value beyond the declared parameters gets a null type and so is sent as a string.
        val arguments = params.mapIndexed { index, value -> toArgument(types.getOrNull(index), value) }
        // Component "svc", code 3 and the arguments (true, "a b") give "service call svc 3 i32 1
        // s16 'a b'".
        return (listOf("service call", component, code.toString()) + arguments).joinToString(" ")
    }

    private fun toArgument(type: Class<*>?, value: Any?): String {
        if (value == null) return "null"
        val text = value.toString()
        // Single quotes are closed, escaped and reopened, so it's becomes 'it'\''s' and the shell
        // receives one argument.
        return when (type) {
            // toBoolean is true only for "true" in any case, so any other text encodes as 0.
            Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> "i32 " + if (text.toBoolean()) 1 else 0
            Int::class.javaPrimitiveType, java.lang.Integer::class.java,
            Short::class.javaPrimitiveType, Byte::class.javaPrimitiveType -> "i32 $text"
            Long::class.javaPrimitiveType, java.lang.Long::class.java -> "i64 $text"
            Float::class.javaPrimitiveType, java.lang.Float::class.java -> "f $text"
            Double::class.javaPrimitiveType, java.lang.Double::class.java -> "d $text"
            else -> "s16 '" + text.replace("'", "'\\''") + "'"
        }
    }
}
