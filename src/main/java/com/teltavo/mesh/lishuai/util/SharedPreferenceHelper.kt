package com.teltavo.mesh.lishuai.util

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.Utils

/**
 * Values this phone keeps in its own preferences.
 */
object SharedPreferenceHelper {
    private const val NAME = "mesh_local"
    private const val KEY_LOCAL_UUID = "local_uuid"

    /**
     * This phone's provisioner UUID: 32 hex characters made once and kept afterwards. Without an
     * activity the application context is used.
     */
    fun getLocalUUID(activity: Activity?): String {
        val context: Context = activity ?: Utils.getApp()
        val sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val saved = sp.getString(KEY_LOCAL_UUID, null)
        if (!saved.isNullOrEmpty()) return saved
        val uuid = ConvertUtils.bytes2HexString(MeshUtils.generateRandom(16))
        sp.edit().putString(KEY_LOCAL_UUID, uuid).apply()
        return uuid
    }
}
