package im.hermes.client.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * Re-encodes an image as JPEG, downscaled to at most [maxDimension] on its longer side.
 * Returns null for GIFs, on any error, or when the result would not be smaller
 * than the input; the caller then keeps the original bytes.
 */
fun compressImage(bytes: ByteArray, maxDimension: Int = 1920, quality: Int = 80): ByteArray? {
    if (isGifBytes(bytes)) return null // GIF: not recompressed
    return runCatching {
        // A bounds-only decode reads the dimensions without allocating pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        val (w, h) = opts.outWidth to opts.outHeight
        // A zero or negative size means the header could not be read.
        if (w <= 0 || h <= 0) return null

        var inSampleSize = 1
        // Doubles the sample size while the halved long side still reaches maxDimension, e.g.
        // 8000px with 1920 gives 4 (2000px).
        while (max(w, h) / (inSampleSize * 2) >= maxDimension) inSampleSize *= 2

        val decodeOpts = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts) ?: return null

        // Exact downscale to maxDimension, e.g. 2000px gives 0.96 and 1920px; never scales up.
        val scale = maxDimension.toFloat() / max(bmp.width, bmp.height)
        val finalBmp = if (scale < 1f) {
            Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt().coerceAtLeast(1), (bmp.height * scale).toInt().coerceAtLeast(1), true)
                .also { if (it != bmp) bmp.recycle() }
        } else bmp

        val out = ByteArrayOutputStream()
        finalBmp.compress(Bitmap.CompressFormat.JPEG, quality.coerceIn(1, 100), out)
        finalBmp.recycle()
        val result = out.toByteArray()
        if (result.size >= bytes.size) return null // compression did not make it smaller
        result
    }.getOrElse { null }
}
