/*
 * Gson adapter that writes byte arrays as hex-string JSON primitives and reads them back, using
 * ConvertUtils in both directions.
 */
package com.teltavo.mesh.lishuai.entity.converter

import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * 字节数组与十六进制字符串之间的Json转换
 */
class KeyBytesConverter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {
	override fun serialize(
			src: ByteArray?,
			typeOfSrc: Type?,
			context: JsonSerializationContext?,
	): JsonElement {
		// src is passed on even when null, so ConvertUtils decides how null is handled.
		return JsonPrimitive(ConvertUtils.bytes2HexString(src))
	}

	override fun deserialize(
			json: JsonElement?,
			typeOfT: Type?,
			context: JsonDeserializationContext?,
	): ByteArray {
		// A null element becomes an empty string before hex decoding.
		return ConvertUtils.hexString2Bytes(json?.asString ?: "")
	}
}
