// Host stand-in: the camera, microphone and video codec a device has and this host lacks (what they capture is made here).
package host

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

/** The host's cameras: each lens sees a plain scene whose colour turns with the clock. */
object HostCamera {
    /** What [front] (or the back lens) sees now, as a JPEG of [width]×[height]. */
    fun frame(front: Boolean, width: Int, height: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor((System.currentTimeMillis() % 10_000) / 10_000f, if (front) 0.4f else 0.8f, 0.9f)
        g.fillRect(0, 0, width, height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }
}

/** The host's microphone: it hears a steady 440 Hz tone, taken as 16-bit mono PCM at 44.1 kHz. */
object HostMicrophone {
    const val RATE = 44_100

    fun record(durationMs: Long): ByteArray {
        val samples = (RATE * durationMs / 1000).toInt().coerceAtLeast(0)
        val out = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) out.putShort((sin(2 * PI * 440 * i / RATE) * 8_000).toInt().toShort())
        return out.array()
    }
}

/**
 * The host's video codec: an MP4 whose moov holds the length (mvhd) and frame size (tkhd) and
 * whose mdat holds the frames (JPEG) and then the sound (PCM). [read] gives back what [write] put.
 */
object HostVideo {
    class Info(val durationMs: Long, val width: Int, val height: Int, val firstFrame: ByteArray?)

    fun write(file: File, frames: List<ByteArray>, sound: ByteArray, durationMs: Long, width: Int, height: Int) {
        val mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs.toInt()).putInt(0x10000).putShort(0x100)
            .position(36).put(matrix()).position(96).putInt(2).array()
        val tkhd = ByteBuffer.allocate(84).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(durationMs.toInt())
            .position(40).put(matrix()).putInt(width shl 16).putInt(height shl 16).array()
        file.writeBytes(box("ftyp", "isom".toByteArray(), ByteArray(4), "isommp41".toByteArray()) +
            box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd))) + box("mdat", *frames.toTypedArray(), sound))
    }

    fun read(file: File): Info? {
        val bytes = runCatching { file.readBytes() }.getOrNull() ?: return null
        val moov = find(bytes, 0, bytes.size, "moov") ?: return null
        val mvhd = find(bytes, moov.first, moov.last + 1, "mvhd") ?: return null
        val tkhd = find(bytes, moov.first, moov.last + 1, "trak")?.let { find(bytes, it.first, it.last + 1, "tkhd") } ?: return null
        val b = ByteBuffer.wrap(bytes)
        val scale = b.getInt(mvhd.first + 12).coerceAtLeast(1)
        val frame = find(bytes, 0, bytes.size, "mdat")?.let { m ->
            (m.first until m.last).firstOrNull { bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD9.toByte() }?.let { end ->
                bytes.copyOfRange(m.first, end + 2).takeIf { it.size > 2 && it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() }
            }
        }
        return Info(b.getInt(mvhd.first + 16) * 1000L / scale, b.getInt(tkhd.first + 76) ushr 16, b.getInt(tkhd.first + 80) ushr 16, frame)
    }

    private fun matrix() = ByteBuffer.allocate(36).putInt(0x10000).position(16).putInt(0x10000).position(32).putInt(0x40000000).array()

    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val size = 8 + parts.sumOf { it.size }
        return parts.fold(ByteBuffer.allocate(size).putInt(size).put(type.toByteArray())) { b, p -> b.put(p) }.array()
    }

    // The body (from..until) of the first box of [type] between [from] and [until].
    private fun find(bytes: ByteArray, from: Int, until: Int, type: String): IntRange? {
        var at = from
        while (at + 8 <= until) {
            val size = ByteBuffer.wrap(bytes).getInt(at)
            if (size < 8 || at + size > until) return null
            if (String(bytes, at + 4, 4) == type) return at + 8 until at + size
            at += size
        }
        return null
    }
}
