// Puts the host's video format (stubs/host/HostMedia.kt) behind Android's MediaMuxer under Robolectric: the file gets the frames and sound the encoders gave.
package host;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

/** A muxer that writes, on stop, the video track's frames and the sound track's samples as the host's video. */
@Implements(MediaMuxer.class)
public class HostMediaMuxer extends ShadowMediaMuxer {
  /**
   * Holds what one muxer has collected: each track's format by index, video samples in arrival
   * order, every other sample concatenated, and the first and largest video timestamps.
   */
  private static final class Output {
    final Map<Integer, MediaFormat> tracks = new ConcurrentHashMap<>();
    final List<byte[]> frames = new ArrayList<>();
    final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    /**
     * first is -1 until a video sample arrives; last starts at 0.
     */
    long first = -1, last;
  }

  /**
   * Keyed by the muxer's native handle; an entry appears with the first track and is removed at
   * stop.
   */
  private static final Map<Long, Output> outputs = new ConcurrentHashMap<>();

  @Implementation
  protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
    // The superclass assigns the track index, which keys the format here.
    int track = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
    MediaFormat format = new MediaFormat();
    // Only String and Integer values are copied, so the format holds e.g. the mime type, width and
    // height; values of other types are left out.
    for (int i = 0; i < keys.length; i++) {
      if (values[i] instanceof String) format.setString(keys[i], (String) values[i]);
      else if (values[i] instanceof Integer) format.setInteger(keys[i], (Integer) values[i]);
    }
    outputs.computeIfAbsent(muxer, m -> new Output()).tracks.put(track, format);
    return track;
  }

  @Implementation
  protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long pts, int flags) {
    Output out = outputs.get(muxer);
    byte[] bytes = new byte[size];
    // A duplicate is positioned so the caller's buffer keeps its own position; size bytes from
    // offset are copied.
    buffer.duplicate().position(offset).get(bytes);
    // Locks per output, since samples of different tracks may arrive from different threads.
    synchronized (out) {
      // Tracks whose mime starts with video/ give frames; every other track's bytes join the
      // sound.
      if (out.tracks.get(track).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
        out.frames.add(bytes);
        // E.g. samples at 0, 33,333 and 66,666 µs leave first 0 and last 66,666.
        if (out.first < 0) out.first = pts;
        out.last = Math.max(out.last, pts);
      } else {
        out.sound.write(bytes, 0, size);
      }
    }
  }

  @Implementation
  protected static void nativeStop(long muxer) {
    Output out = outputs.remove(muxer);
    // The first video track supplies the size; with no video track, get throws.
    MediaFormat video = out.tracks.values().stream().filter(f -> f.getString(MediaFormat.KEY_MIME).startsWith("video/")).findFirst().get();
    try {
      File file = File.createTempFile("muxed", ".mp4");
      // The span goes from microseconds to milliseconds: 66,666 / 1000 = 66 ms; a single frame
      // gives 0.
      HostVideo.INSTANCE.write(file, out.frames, out.sound.toByteArray(), (out.last - out.first) / 1000,
          video.getInteger(MediaFormat.KEY_WIDTH), video.getInteger(MediaFormat.KEY_HEIGHT));
      // The superclass's private stream for this muxer receives the written video's bytes.
      FileOutputStream stream = ReflectionHelpers.callStaticMethod(ShadowMediaMuxer.class, "getStream", ReflectionHelpers.ClassParameter.from(long.class, muxer));
      stream.write(java.nio.file.Files.readAllBytes(file.toPath()));
      file.delete();
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
    // The superclass stop runs only after the bytes are written.
    ShadowMediaMuxer.nativeStop(muxer);
  }
}
