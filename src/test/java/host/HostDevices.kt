// Puts the host's microphone, video codec and lenses (stubs/host/HostMedia.kt) behind Android's MediaRecorder,
// MediaMetadataRetriever and camera2 under Robolectric, as a device has them; robolectric.properties names these shadows.
package host

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.CamcorderProfile
import android.media.EncoderProfiles
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.ImageReader
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowTotalCaptureResult
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/** A recorder whose output file gets what the host's microphone heard between start and stop. */
@Implements(MediaRecorder::class)
class HostMediaRecorder : ShadowMediaRecorder() {
    /**
     * Wall-clock milliseconds at the last start; stop subtracts it to ask the microphone for
     * exactly the recorded span.
     */
    private var startedAt = 0L

    @Implementation
    override fun start() {
        // The stamp is taken only after the superclass accepts the start, so a start that throws
        // leaves the earlier stamp.
        super.start()
        startedAt = System.currentTimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        // With no output path nothing is written; otherwise the file's content is replaced by the
        // microphone's sound for the span, e.g. a start at 1,000 ms and a stop at 3,500 ms asks
        // for 2,500 ms.
        outputPath?.let { File(it).writeBytes(HostMicrophone.record(System.currentTimeMillis() - startedAt)) }
    }
}

/** A retriever that reads a video's length and first frame with the host's codec. */
@Implements(MediaMetadataRetriever::class)
class HostMediaMetadataRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        // When the host cannot read the file, no duration or frame is added and only the
        // superclass's handling runs. The duration goes in as a decimal string of milliseconds,
        // and the first frame is added at time 0 only if its bytes decode to a bitmap.
        HostVideo.read(File(path))?.let { v ->
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, v.durationMs.toString())
            v.firstFrame?.let { f -> BitmapFactory.decodeByteArray(f, 0, f.size)?.let { addFrame(path, 0, it) } }
        }
        super.setDataSource(path)
    }
}

/** The host's two lenses (id "0" the back, "1" the front) as the camera service lists them, with the sizes they give. */
object HostCameras {
    /**
     * Registers both lenses and then the encoders, so a test needing cameras and codecs calls only
     * this.
     */
    fun install(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        // The list index becomes the id: (0, false) gives back lens "0", and (1, true) gives front
        // lens "1"; HostCaptureSession and HostCamcorderProfile rely on these ids.
        listOf(false, true).forEachIndexed { id, front -> shadowOf(manager).addCamera("$id", characteristics(front)) }
        HostEncoders.install()
    }

    private fun characteristics(front: Boolean) = ShadowCameraCharacteristics.newCameraCharacteristics().also { c ->
        val s = shadowOf(c)
        s.set(CameraCharacteristics.LENS_FACING, if (front) CameraMetadata.LENS_FACING_FRONT else CameraMetadata.LENS_FACING_BACK)
        // Orientation 0 reports frames as already upright for either lens.
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN) // System.nanoTime, as the capture session stamps
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        // The active array matches the largest stream size below, 1600×1200.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1600, 1200))
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
        // Sizes by the HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview, encoder), YCbCr_420_888.
        val sizes = listOf(1600 to 1200, 1280 to 720, 720 to 720, 640 to 480, 320 to 240).flatMap { (w, h) -> listOf(0x21, 0x22, 0x23).map { Triple(it, w, h) } }
        // The map is built through its 18-argument constructor: the fifteen configurations, a
        // minimum frame duration of 33,333,333 ns for each (1,000,000,000 / 33,333,333 ≈ 30 frames
        // a second), an empty stall-duration array, fourteen nulls and false.
        val map = StreamConfigurationMap::class.java.constructors.first { it.parameterCount == 18 }.newInstance(
            sizes.map { (f, w, h) -> StreamConfiguration(f, w, h, false) }.toTypedArray(),
            sizes.map { (f, w, h) -> StreamConfigurationDuration(f, w, h, 33_333_333L) }.toTypedArray(),
            arrayOf<StreamConfigurationDuration>(), *arrayOfNulls<Any>(14), false)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map as StreamConfigurationMap)
    }
}

/** A capture session on a host lens: each request gets its frame on its targets (an ImageReader's JPEG) and its result, as a sensor gives them. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class HostCaptureSession : ShadowCameraCaptureSessionImpl() {
    /**
     * The real session, passed to every callback and used to read its device's id.
     */
    @RealObject private lateinit var session: CameraCaptureSession
    /**
     * At most one repeating loop per session; stopRepeating ends it and forgets it.
     */
    private var repeating: Thread? = null

    /**
     * Every single, burst and repeating entry point ends in shoot or repeat; the Handler and
     * Executor variants differ only in where callbacks run.
     */
    @Implementation override fun capture(r: CaptureRequest, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = shoot(listOf(r), h, cb)
    @Implementation override fun captureSingleRequest(r: CaptureRequest, e: Executor, cb: CameraCaptureSession.CaptureCallback?) = shoot(listOf(r), e, cb)
    @Implementation fun captureBurst(rs: List<CaptureRequest>, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = shoot(rs, h, cb)
    @Implementation fun captureBurstRequests(rs: List<CaptureRequest>, e: Executor, cb: CameraCaptureSession.CaptureCallback?) = shoot(rs, e, cb)
    @Implementation override fun setRepeatingRequest(r: CaptureRequest, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = repeat(r, h, cb)
    @Implementation override fun setSingleRepeatingRequest(r: CaptureRequest, e: Executor, cb: CameraCaptureSession.CaptureCallback?) = repeat(r, e, cb)
    /**
     * The interrupt makes the loop's sleep throw, and runCatching swallows that, ending the
     * thread; an interrupt that lands during a shot ends the loop at its next sleep.
     */
    @Implementation fun stopRepeating() { repeating?.interrupt(); repeating = null }
    @Implementation fun abortCaptures() {}
    /**
     * Repeating stops before the superclass closes, so no further frames are shot for this
     * session.
     */
    @Implementation override fun close() { stopRepeating(); super.close() }

    /**
     * Replaces any earlier repeating request. One sequence id is reserved up front and reused by
     * every pass, so each pass ends with onCaptureSequenceCompleted for the same id that is
     * returned.
     */
    private fun repeat(r: CaptureRequest, on: Any?, cb: CameraCaptureSession.CaptureCallback?): Int {
        stopRepeating()
        val seq = sequences.incrementAndGet()
        // A daemon thread that shoots once and then sleeps 100 ms per pass, giving somewhat under
        // ten frames a second.
        repeating = thread(isDaemon = true) { runCatching { while (true) { shoot(listOf(r), on, cb, seq); Thread.sleep(100) } } }
        return seq
    }

    /**
     * Callbacks go to the Executor if one is given, else to the Handler, else to a main-looper
     * Handler. Frames are exposed on the calling thread; only the callbacks are deferred.
     */
    private fun shoot(rs: List<CaptureRequest>, on: Any?, cb: CameraCaptureSession.CaptureCallback?, seq: Int = sequences.incrementAndGet()): Int {
        val run: (Runnable) -> Unit = { if (on is Executor) on.execute(it) else (on as? Handler ?: Handler(Looper.getMainLooper())).post(it) }
        // Lens "1" is the front one, as HostCameras installs it.
        val front = session.device.id == "1"
        var frame = 0L
        rs.forEach { r ->
            val ts = System.nanoTime()
            // Frame numbers come from a counter shared by all sessions, so they rise across
            // sessions as well.
            frame = frames.incrementAndGet()
            r.targets.forEach { HostLens.expose(it, ts, front) }
            val result = ShadowTotalCaptureResult.newTotalCaptureResult()
            Shadow.extract<ShadowCaptureResult>(result).set(CaptureResult.SENSOR_TIMESTAMP, ts)
            // Set by reflection so the result's request and frame-number getters answer for this
            // capture.
            ReflectionHelpers.setField(result, "mRequest", r)
            ReflectionHelpers.setField(result, "mFrameNumber", frame)
            // The callback runs later while frame keeps changing in the loop, so it needs this
            // copy of the current number.
            val n = frame
            run { cb?.onCaptureStarted(session, r, ts, n); cb?.onCaptureCompleted(session, r, result) }
        }
        // Same reason as n; with an empty request list no frame is shot and the sequence reports
        // last frame 0.
        val last = frame
        // Posted after every request's callbacks, so a Handler or an in-order executor delivers
        // completion last.
        run { cb?.onCaptureSequenceCompleted(session, seq, last) }
        return seq
    }

    companion object {
        /**
         * Shared counters whose first values are 1; incrementAndGet keeps them unique across
         * threads.
         */
        private val sequences = AtomicInteger()
        private val frames = AtomicLong()
    }
}

/** What the lens puts on a target: an ImageReader for JPEG gets a photo of its size (the preview's display shows nothing). */
object HostLens {
    /**
     * Photos waiting for the next image of each JPEG reader, oldest first, with their capture
     * timestamps; weak keys let dropped readers go.
     */
    private val pending = WeakHashMap<ImageReader, ArrayDeque<Pair<Long, ByteArray>>>()
    /**
     * Photo bytes per image, read by HostSurfaceImage for its one plane.
     */
    internal val images = WeakHashMap<Image, ByteArray>()

    fun expose(target: Surface, ts: Long, front: Boolean) {
        // A surface feeding a HostMediaCodec takes the frame as encoder input, and nothing else
        // happens.
        HostMediaCodec.fed(target)?.let { return it.frame(ts, front) }
        // Only an ImageReader's surface has this outer-instance field; on any other surface, such
        // as a preview's, the lookup fails and nothing is drawn.
        val shadow = runCatching { ReflectionHelpers.getField<ShadowImageReader>(target, "this\$0") }.getOrNull() ?: return
        val reader = ReflectionHelpers.getField<ImageReader>(shadow, "imageReader")
        // Readers of any other format get nothing queued and no image.
        if (reader.imageFormat != ImageFormat.JPEG) return
        // The photo is made at the reader's own size and queued before the post below, so the
        // image that the post produces finds it in take.
        synchronized(this) { pending.getOrPut(reader) { ArrayDeque() }.add(ts to HostCamera.frame(front, reader.width, reader.height)) }
        // Posting an empty canvas hands the reader a new image to set up, which is when take
        // attaches the photo.
        target.unlockCanvasAndPost(target.lockCanvas(null))
    }

    /**
     * Called as each image is set up: attaches the oldest queued photo and its capture timestamp.
     * With nothing queued the image keeps its own timestamp and gets an empty plane.
     */
    internal fun take(reader: ImageReader, image: Image) = synchronized(this) {
        pending[reader]?.removeFirstOrNull()?.let { (ts, bytes) -> ReflectionHelpers.setField(image, "mTimestamp", ts); images[image] = bytes }
    }
}

/** An ImageReader whose images carry what the lens put on its surface. */
@Implements(ImageReader::class)
class HostImageReader : ShadowImageReader() {
    @RealObject private lateinit var reader: ImageReader

    /**
     * Only a setup that returned 0 gets a photo attached.
     */
    @Implementation
    override fun nativeImageSetup(image: Image): Int = super.nativeImageSetup(image).also { if (it == 0) HostLens.take(reader, image) }
}

/** An image's one plane: the photo's bytes. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class HostSurfaceImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject private lateinit var image: Image

    @Implementation
    fun getPlanes(): Array<Image.Plane> {
        // The plane class's four-argument constructor is reached by reflection and called with the
        // image, two zeros and a buffer over the photo.
        val plane = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane").declaredConstructors.first { it.parameterCount == 4 }.apply { isAccessible = true }
        // Exactly one plane; an image with no photo recorded gets a zero-length buffer.
        return arrayOf(plane.newInstance(image, 0, 0, ByteBuffer.wrap(HostLens.images[image] ?: ByteArray(0))) as Image.Plane)
    }
}

/** A SurfaceView whose surface the display makes at the size asked for, telling its callbacks as a device's compositor does. */
@Implements(SurfaceView::class)
class HostSurfaceView : ShadowSurfaceView() {
    /**
     * A single holder per view, so every caller shares its callbacks, surface and frame.
     */
    private val holder = object : SurfaceHolder {
        private val callbacks = mutableListOf<SurfaceHolder.Callback>()
        // One surface for the holder's lifetime, the same object every getSurface returns.
        private val made = Surface()
        // Empty until setFixedSize gives it a size.
        private var frame = Rect()
        override fun addCallback(callback: SurfaceHolder.Callback) { callbacks += callback }
        override fun removeCallback(callback: SurfaceHolder.Callback) { callbacks -= callback }
        override fun isCreating() = false
        @Deprecated("") override fun setType(type: Int) {}
        // Each call sets the frame at once. Then, on the main looper, it tells every callback
        // first created and then changed at that size with RGBA_8888. Callbacks added before that
        // post runs hear both.
        override fun setFixedSize(width: Int, height: Int) {
            frame = Rect(0, 0, width, height)
            Handler(Looper.getMainLooper()).post {
                // Iterating a copy lets a callback add or remove callbacks without breaking the
                // loop.
                callbacks.toList().forEach { it.surfaceCreated(this) }
                callbacks.toList().forEach { it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height) }
            }
        }
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        // No canvas is ever given, so nothing can be drawn on this surface.
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        override fun getSurfaceFrame() = frame
        override fun getSurface() = made
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}

/** The host's encoders as the codec list names them: H.264 video fed by a surface, AAC sound. */
object HostEncoders {
    fun install() {
        // Registers one encoder whose capabilities carry only the given media format and color
        // formats.
        fun codec(name: String, format: MediaFormat, vararg colors: Int) = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).setColorFormats(colors).build()).build())
        // Surface input is the only color format, so this video encoder accepts frames through a
        // surface alone.
        codec("host.avc.encoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        codec("host.aac.encoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, HostMicrophone.RATE, 1))
        // The config is added under both the name and the type, so a codec made either way gets
        // it. Input and output buffers are 1 shl 20 = 1,048,576 bytes, and the transform copies
        // input to output unchanged.
        listOf("host.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC).forEach { ShadowMediaCodec.addEncoder(it, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { i, o -> o.put(i) }) }
        // Counts are in 4096-byte blocks, e.g. 40,960,000 bytes free gives 10,000 free blocks.
        File("/").let { ShadowStatFs.registerStats(it, (it.totalSpace / 4096).toInt(), (it.freeSpace / 4096).toInt(), (it.usableSpace / 4096).toInt()) } // the host's disk
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, blocking: Boolean): Int {
                // Sound is taken as 16-bit mono, two bytes per sample. If RATE were 48,000, a
                // 9,600-byte read would span 9,600 × 1000 / 2 / 48,000 = 100 ms. Each read takes
                // at least 1 ms.
                val ms = (size * 1000L / 2 / HostMicrophone.RATE).coerceAtLeast(1)
                // Sleeping for that span makes reads arrive at the pace of live sound.
                Thread.sleep(ms)
                // A cleared duplicate, so the caller's own position and limit stay as they were
                // while writing starts at 0.
                val out = buffer.duplicate().clear() as ByteBuffer
                // Capped at the buffer's capacity, then the lowest bit is cleared to keep whole
                // samples, e.g. 9,601 becomes 9,600.
                val n = minOf(size, out.capacity()) and 1.inv()
                // record must return at least n bytes for this copy.
                out.put(HostMicrophone.record(ms), 0, n)
                return n
            }
        } }
    }
}

/** The host's recording profiles: each lens records 720×720 H.264 (square, as a round note is drawn) with AAC sound in MPEG-4. */
@Implements(CamcorderProfile::class)
class HostCamcorderProfile {
    companion object {
        /**
         * Only these three qualities have a profile.
         */
        private val qualities = setOf(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_720P)

        @JvmStatic @Implementation
        fun hasProfile(cameraId: Int, quality: Int) = cameraId in 0..1 && quality in qualities

        @JvmStatic @Implementation
        fun native_get_camcorder_profiles(cameraId: Int, quality: Int, advanced: Boolean): EncoderProfiles? {
            // null here means the platform reports no profile for the pair; advanced does not
            // change the result.
            if (!hasProfile(cameraId, quality)) return null
            // Picks the declared constructor whose parameter count equals the number of ints given
            // and calls it with them boxed.
            fun make(c: Class<*>, vararg a: Int) = c.declaredConstructors.first { it.parameterCount == a.size }.apply { isAccessible = true }.newInstance(*a.toTypedArray())
            val video = make(EncoderProfiles.VideoProfile::class.java, MediaRecorder.VideoEncoder.H264, 720, 720, 30, 4_000_000, 0) as EncoderProfiles.VideoProfile
            val audio = make(EncoderProfiles.AudioProfile::class.java, MediaRecorder.AudioEncoder.AAC, 1, HostMicrophone.RATE, 96_000, 0) as EncoderProfiles.AudioProfile
            // A four-argument EncoderProfiles built from 30, MPEG-4 output, and the single video
            // and audio profile.
            return EncoderProfiles::class.java.declaredConstructors.first { it.parameterCount == 4 }.apply { isAccessible = true }
                .newInstance(30, MediaRecorder.OutputFormat.MPEG_4, arrayOf(video), arrayOf(audio)) as EncoderProfiles
        }
    }
}

/** A video encoder fed by a surface: each frame the lens puts there comes out as a key frame (the host's codec keeps frames as JPEG). */
@Implements(MediaCodec::class)
class HostMediaCodec : ShadowMediaCodec() {
    @RealObject private lateinit var codec: MediaCodec
    /**
     * Output buffer indices handed out and not yet released, drawn from 0 to 9.
     */
    private val held = mutableSetOf<Int>()
    /**
     * Resolved once at construction; stays null when no listed codec matches the type.
     */
    private var name: String? = null
    /**
     * Non-null marks a surface-fed codec, which changes how releaseOutputBuffer behaves.
     */
    private var surface: Surface? = null

    @Implementation override fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {
        super.__constructor__(name, nameIsType, encoder)
        // A codec made by type is the list's first of that type, as on a device.
        this.name = if (!nameIsType) name else MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstOrNull { it.isEncoder == encoder && name in it.supportedTypes }?.name
    }
    /**
     * Answers with the resolved name, not the type the codec was made by.
     */
    @Implementation fun getName() = name
    /**
     * Looked up in the list on each call; null when the name is null or not listed.
     */
    @Implementation fun getCodecInfo(): MediaCodecInfo? = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstOrNull { it.name == name }

    /**
     * Recorded in fedBy so HostLens.expose routes lens frames on this surface to this codec.
     */
    @Implementation fun native_setInputSurface(surface: Surface) { this.surface = surface; synchronized(fedBy) { fedBy[surface] = this } }
    /**
     * A fresh surface on each call, registered as this codec's input.
     */
    @Implementation fun createInputSurface(): Surface = Surface().also { native_setInputSurface(it) }
    /**
     * An empty buffer with the end-of-stream flag, stamped with the current time.
     */
    @Implementation fun signalEndOfInputStream() = emit(ByteArray(0), System.nanoTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    @Implementation override fun releaseOutputBuffer(index: Int, render: Boolean) { if (surface == null) super.releaseOutputBuffer(index, render) else synchronized(held) { held -= index } } // a surface-fed codec has no input buffer to give back

    /**
     * Makes a photo at the width and height of the codec's input format, so the codec must be
     * configured with both keys before frames arrive.
     */
    fun frame(ts: Long, front: Boolean) {
        val format = codec.inputFormat
        emit(HostCamera.frame(front, format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)), ts, MediaCodec.BUFFER_FLAG_KEY_FRAME)
    }

    private fun emit(bytes: ByteArray, ts: Long, flags: Int) {
        // Takes the lowest free index, e.g. with 0, 1 and 3 held it takes 2; with all ten held the
        // frame is dropped.
        val i = synchronized(held) { (0 until 10).firstOrNull { it !in held }?.also { held += it } } ?: return
        getBuffers(true)[i].clear().put(bytes)
        // Nanoseconds become microseconds for the presentation time, e.g. 2,000,000,000 ns gives
        // 2,000,000 µs.
        val info = MediaCodec.BufferInfo().apply { set(0, bytes.size, ts / 1000, flags) }
        // The superclass's private method queues index i with this info, so the next output
        // dequeue returns it.
        ReflectionHelpers.callInstanceMethod<Any>(ShadowMediaCodec::class.java, this, "makeOutputBufferAvailable",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, i), ReflectionHelpers.ClassParameter.from(MediaCodec.BufferInfo::class.java, info))
    }

    companion object {
        /**
         * Weak keys drop the link once a surface is unreachable; access is synchronized because
         * frames arrive on capture threads.
         */
        private val fedBy = WeakHashMap<Surface, HostMediaCodec>()
        fun fed(surface: Surface) = synchronized(fedBy) { fedBy[surface] }

        @JvmStatic @Implementation
        fun native_createPersistentInputSurface(): Any = Class.forName("android.media.MediaCodec\$PersistentSurface").declaredConstructors.first { it.parameterCount == 0 }
            .apply { isAccessible = true }.newInstance()
    }
}

/** The audio service's view of a recording: none else is active, so this one is never silenced. */
@Implements(className = "android.media.AudioRecordingMonitorImpl")
class HostRecordingMonitor {
    /**
     * No active configuration is reported for the recording.
     */
    @Implementation fun getActiveRecordingConfiguration(): android.media.AudioRecordingConfiguration? = null
}
