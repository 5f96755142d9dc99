/*
 * Gson deserializer that rebuilds a MeshInfo by passing the element's JSON text, and a fresh
 * MeshInfo, to MeshStorageService's external import.
 */
package com.teltavo.mesh.lishuai.entity.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.model.json.MeshStorageService
import java.lang.reflect.Type

/**
 * 通过MeshStorageService的外部导入将Json反序列化为MeshInfo
 */
class MeshInfoConverter : JsonDeserializer<MeshInfo> {
	override fun deserialize(
			json: JsonElement?,
			typeOfT: Type?,
			context: JsonDeserializationContext?,
	): MeshInfo? {
		try {
			return MeshStorageService.getInstance().importExternal(json?.toString() ?: "", MeshInfo())
		} catch (e: Exception) {
			e.printStackTrace()
		}
		// Any exception from the import is printed and swallowed, so deserialization returns null
		// instead of failing.
		return null
	}
}
