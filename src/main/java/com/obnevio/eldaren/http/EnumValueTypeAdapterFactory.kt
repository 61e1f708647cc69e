/*
 * Gson factory that gives each enum type a two-way mapping between its constants and JSON strings.
 * create builds the map each time Gson asks for that enum's adapter. The adapter writes the mapped
 * string. When reading, it accepts either the mapped string or the constant's toString.
 */
package com.obnevio.eldaren.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class EnumValueTypeAdapterFactory : TypeAdapterFactory {

    class EnumValueTypeAdapter(private val map: Map<Any, String>) : TypeAdapter<Any?>() {
        override fun read(input: JsonReader): Any? {
            if (input.peek() == JsonToken.NULL) {
                input.nextNull()
                return null
            }
            val value = input.nextString()
            // the last matching entry wins
            var result: Any? = null
            // Example: with constants A(value=1) and B(value=2), both "2" and "B" read as B. Any
            // string that matches nothing reads as null, not as an error.
            for ((key, v) in map) {
                if (v == value || key.toString() == value) {
                    result = key
                }
            }
            return result
        }

        override fun write(output: JsonWriter, value: Any?) {
            if (value == null) {
                output.nullValue()
                return
            }
            // With the example above, B is written as "2".
            output.value(map[value] ?: value.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson try its other factories for non-enum types.
        if (!type.rawType.isEnum) {
            return null
        }
        val myMap = mutableMapOf<Any, String>()
        type.rawType.enumConstants.filterNotNull().forEach {
            // The field is looked up by the constant's toString, so this only works while toString
            // returns the constant's name. Otherwise getField throws NoSuchFieldException.
            val field = it.javaClass.getField(it.toString())
            val annotation = field.getAnnotation(SerializedName::class.java)
            if (annotation != null) {
                myMap[it] = annotation.value
            } else {
                // declaredFields includes private fields. The value field's toString is stored, a
                // null value becomes the literal string "null", and any reflection error falls
                // back to the name.
                val fileds = it.javaClass.declaredFields
                val valueFiled = fileds.find { v ->
                    v.name == "value"
                }
                if (valueFiled != null) {
                    try {
                        valueFiled.isAccessible = true
                        myMap[it] = valueFiled.get(it)?.toString() ?: "null"
                    } catch (e: Exception) {
                        myMap[it] = it.toString()
                    }

                } else {
                    myMap[it] = it.toString()
                }

            }
        }
        return EnumValueTypeAdapter(myMap) as TypeAdapter<T>
    }
}
