/*
 * Holds one shared default Gson for turning objects into JSON text or a tree, plus a String
 * adapter that writes null as an empty string and reads primitives as text; the shared Gson is
 * built without that adapter.
 */
package com.dalvovex.networkapi.api.apiutils

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class GsonUtils {

    companion object {
        val gson: Gson = Gson()

        fun covertToString(obj: Any): String {
            return gson.toJson(obj)
        }

        /**
         * Returns a JsonElement tree, not text; typeOfSrc keeps generic type details.
         */
        fun covertToString(obj: Any, typeOfSrc: Type): JsonElement {
            return gson.toJsonTree(obj, typeOfSrc)
        }
    }


    class StringConverter : JsonSerializer<String>, JsonDeserializer<String> {
        override fun serialize(
            src: String?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            // Both null and the text "null" come out as "".
            return if (src != null && src != "null") {
                JsonPrimitive((src as Any?).toString())
            } else {
                JsonPrimitive("")
            }
        }

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): String {
            // Objects or arrays throw IllegalStateException; a number 12 reads as "12".
            val jsonPrimitive = json.asJsonPrimitive
            return jsonPrimitive.asString
        }
    }
}
