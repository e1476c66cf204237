// Puts the host's microphone and video codec (stubs/host/HostMedia.kt) behind Android's MediaRecorder and
// MediaMetadataRetriever under Robolectric, as a device has them; robolectric.properties names these shadows.
package host

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/** A recorder whose output file gets what the host's microphone heard between start and stop. */
@Implements(MediaRecorder::class)
class HostMediaRecorder : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAt = System.currentTimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        outputPath?.let { File(it).writeBytes(HostMicrophone.record(System.currentTimeMillis() - startedAt)) }
    }
}

/** A retriever that reads a video's length and first frame with the host's codec. */
@Implements(MediaMetadataRetriever::class)
class HostMediaMetadataRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        HostVideo.read(File(path))?.let { v ->
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, v.durationMs.toString())
            v.firstFrame?.let { f -> BitmapFactory.decodeByteArray(f, 0, f.size)?.let { addFrame(path, 0, it) } }
        }
        super.setDataSource(path)
    }
}
