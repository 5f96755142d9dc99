package com.teltavo.mesh.lishuai.model.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.entity.mesh.MeshNetKey
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.DMXSetBean
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.FanBean
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.IStatusParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import java.lang.reflect.Type

/**
 * The networkJson kept in the cloud: a MeshInfo written field by field (devices under "nodes"),
 * so keys, nodes with their device keys, groups, scenes, ivIndex and sequenceNumber come back
 * whole on another phone. Transient fields are left out.
 */
class MeshStorageService private constructor() {

    /**
     * The mesh as JSON, with netKeys as its net key list.
     */
    fun meshToJsonString(mesh: MeshInfo, netKeys: List<MeshNetKey>): String {
        val gson = gson(null)
        val json = gson.toJsonTree(mesh).asJsonObject
        json.add("meshNetKeyList", gson.toJsonTree(netKeys))
        return json.toString()
    }

    /**
     * Fills mesh from json and returns it; what json lacks keeps mesh's value. Empty json gives
     * null.
     */
    fun importExternal(json: String, mesh: MeshInfo): MeshInfo? {
        return gson(mesh).fromJson(json, MeshInfo::class.java)
    }

    private fun gson(target: MeshInfo?): Gson {
        val builder = GsonBuilder().registerTypeAdapter(IStatusParams::class.java, StatusAdapter())
        if (target != null) builder.registerTypeAdapter(MeshInfo::class.java, InstanceCreator { target })
        return builder.create()
    }

    /**
     * A scene note's status is declared as the interface, so its class name is written beside it.
     */
    private class StatusAdapter : JsonSerializer<IStatusParams>, JsonDeserializer<IStatusParams> {
        private val classes = listOf(
            CCTParams::class.java, HSIParams::class.java, RGBWTParams::class.java, EffectParams::class.java,
            ColorPaperParams::class.java, PixelParams::class.java, DMXSetBean::class.java, FanBean::class.java,
        ).associateBy { it.simpleName }

        override fun serialize(src: IStatusParams, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val json = context.serialize(src, src.javaClass).asJsonObject
            json.addProperty(CLASS_KEY, src.javaClass.simpleName)
            return json
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): IStatusParams {
            val name = json.asJsonObject.get(CLASS_KEY)?.asString
            val cls = classes[name] ?: throw JsonParseException("unknown status class $name")
            return context.deserialize(json, cls)
        }
    }

    companion object {
        private const val CLASS_KEY = "statusClass"
        private val sInstance = MeshStorageService()

        fun getInstance(): MeshStorageService = sInstance
    }
}
