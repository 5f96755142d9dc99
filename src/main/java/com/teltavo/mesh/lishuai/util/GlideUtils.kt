/*
 * Static helpers that load images into an ImageView through Glide, tied to the given context.
 * loadServer turns a relative path into a full address under the server base from
 * BaseRxApiManager. loadServerCorners and loadCorners load the address as given, downscaled to 300
 * by 300 with rounded corners.
 */
package com.teltavo.mesh.lishuai.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.teltavo.mesh.lishuai.model.network.BaseRxApiManager

class GlideUtils {

    companion object {
        fun loadServer(context: Context, imgView: ImageView, url: String?) {
            // A null path skips the Glide call, leaving the view's current image in place.
            if (url == null) return
            // For example, the path img/a.png is loaded from the server base followed by
            // prod-api/img/a.png.
            Glide.with(context)
                .load("${BaseRxApiManager.server}prod-api/$url")
                .into(imgView)
        }

        fun loadServerCorners(context: Context, imgView: ImageView, url: String?) {
            // Unlike loadServer, the url gets no server prefix and a null url goes straight to
            // Glide; corners use a 30-pixel radius.
            val options = RequestOptions
                .bitmapTransform(RoundedCorners(30))
                .override(300, 300)
            Glide.with(context)
                .load(url)
                .apply(options)
                .into(imgView)
        }

        fun loadCorners(context: Context, imgView: ImageView, url: String) {
            // Same as loadServerCorners but with an 18-pixel corner radius and a non-null url.
            val options = RequestOptions
                .bitmapTransform(RoundedCorners(18))
                .override(300, 300)
            Glide.with(context)
                .load(url)
                .apply(options)
                .into(imgView)
        }

        fun loadCornersRes(context: Context, imgView: ImageView, resId: Int) {
            val options = RequestOptions
                .bitmapTransform(RoundedCorners(18))
                .override(300, 300)
        }

        fun loadImgRes(context: Context, imgView: ImageView, resId: Int) {
            val options = RoundedCorners(18)
        }
    }
}
