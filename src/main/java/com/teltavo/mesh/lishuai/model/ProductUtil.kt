/*
 * Keeps one shared, in-memory list of ProductBean records that is loaded from FileUtil storage
 * under the key "product_list" when a ProductUtil is constructed. updateProductList replaces the
 * list and writes it back, and findProduct searches it. The list lives in the companion object, so
 * every caller sees the same data. Lookups return the first product that matches, either by one
 * combined hex code or by separate type and model strings.
 */
package com.teltavo.mesh.lishuai.model

import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.FileUtil
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

class ProductUtil {

    companion object {
        /**
         * Held in the companion rather than the instance so all lookups share it; the
         * copy-on-write list lets callers iterate while it is being replaced.
         */
        private var productList = CopyOnWriteArrayList<ProductBean>()
        private const val SP_KEY = "product_list"
        val instance: ProductUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProductUtil()
        }
    }

    init {
        val obj =
            FileUtil.getObject(BaseApplication.getInstance().baseContext, SP_KEY)
        // When nothing has been stored yet, obj is null and the list stays empty.
        obj?.let { productList.addAll(obj as MutableList<ProductBean>) }
    }

    fun updateProductList(list: MutableList<ProductBean>) {
        // Refills the existing list instead of assigning a new one, so references already handed
        // out by getProductList see the new contents.
        productList.clear()
        productList.addAll(list)
        FileUtil.saveFile(BaseApplication.getInstance().baseContext, productList, SP_KEY)
    }

    fun getProductList(): MutableList<ProductBean> {
        // Returns the live shared list, not a copy: edits made through it change later lookups but
        // are not saved until updateProductList runs.
        return productList
    }

    /**
     * 判断产品在产品列表中是否有数据
     */
    fun findProduct(cid: Int): ProductBean? {
        for (productBean in getProductList()) {
            val result = try {
                // The type code and model code are joined and read as hex, e.g. "01" + "02" gives
                // "0102" = 258, which is compared with cid; a string that fails to parse counts as
                // no match and the loop moves on.
                val productCid =
                    ConvertUtils.hexString2Int(productBean.classifyBean.typeCode + productBean.modelCode)
                Log.e(
                    "findProduct",
                    "pid=" + cid + " hex=" + AppUtil.toHexString(cid) + " productCid=" + productCid + " hex=" + AppUtil.toHexString(
                        productCid
                    )
                )
                productCid == cid
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (result) {
                return productBean
            }
        }
        return null
    }

    fun findProduct(typeCode: String, modelCode: String): ProductBean? {
        for (data in getProductList()) {
            // Both strings must match exactly; the first match wins and null means none was found.
            if (data.classifyBean.typeCode == typeCode && data.modelCode == modelCode) {
                return data
            }
        }
        return null
    }
}
