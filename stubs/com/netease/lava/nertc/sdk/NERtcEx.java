// Stand-in for the NetEase NERTC SDK engine (com.netease.lava.nertc.sdk.NERtcEx): one per process, it joins channels of the
// in-process NERtcCloud and reports the users there through the callback, on the main thread. No media.
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import java.util.Map;
import java.util.function.Consumer;

public final class NERtcEx extends NERtc {
    // Return codes: OK, engine not initialised, not in a channel (or no such user there).
    private static final int OK = 0, INVALID_STATE = 30005, ROOM_NOT_JOINED = 30101;
    private static final NERtcEx INSTANCE = new NERtcEx();

    private AbsNERtcCallbackEx callback;
    private String channel;
    private MediaProjection.Callback projectionCallback;

    private NERtcEx() {}

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void init(Context context, String appKey, AbsNERtcCallbackEx callback, NERtcOption option) throws Exception {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("invalid appKey");
        this.callback = callback;
    }

    @Override
    public synchronized void release() {
        leaveChannel();
        callback = null;
    }

    public synchronized int joinChannel(String token, String channelName, long uid) {
        if (callback == null || channel != null) return INVALID_STATE;
        channel = channelName;
        post(c -> c.onJoinChannel(OK, channelName.hashCode() & 0xffffffffL, 0, uid));
        for (Map.Entry<Long, Boolean> user : NERtcCloud.users(channelName).entrySet()) {
            userJoined(channelName, user.getKey());
            if (user.getValue()) post(c -> c.onUserVideoStart(user.getKey(), 0));
        }
        return OK;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return ROOM_NOT_JOINED;
        stopScreenCapture();
        channel = null;
        post(c -> c.onLeaveChannel(OK));
        return OK;
    }

    /**
     * These setters only report whether init has run, while the real engine also applies the
     * setting to its audio, video or rendering, none of which exists here.
     */
    public int setChannelProfile(int profile) { return ready(); }

    @Override
    public int setAudioProfile(int profile, int scenario) { return ready(); }

    public int enableLocalAudio(boolean enable) { return ready(); }

    public int enableLocalVideo(boolean enable) { return ready(); }

    public int muteLocalAudioStream(boolean mute) { return ready(); }

    public int setSpeakerphoneOn(boolean on) { return ready(); }

    public int setupLocalVideoCanvas(NERtcVideoView view) { return ready(); }

    public int setupRemoteVideoCanvas(NERtcVideoView view, long uid) { return ready(); }

    public int setupRemoteSubStreamVideoCanvas(NERtcVideoView view, long uid) { return ready(); }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) { return present(uid); }

    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) { return present(uid); }

    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) { return present(uid); }

    public synchronized int startScreenCapture(NERtcScreenConfig config, Intent data, MediaProjection.Callback callback) {
        if (channel == null) return ROOM_NOT_JOINED;
        // The Intent data and config are ignored and no MediaProjection is started, so nothing is
        // shared, whereas the real engine captures the screen from that Intent.
        projectionCallback = callback;
        return OK;
    }

    /** Ends the projection, which tells its callback. */
    public synchronized int stopScreenCapture() {
        if (channel == null) return ROOM_NOT_JOINED;
        MediaProjection.Callback cb = projectionCallback;
        projectionCallback = null;
        if (cb != null) new Handler(Looper.getMainLooper()).post(cb::onStop);
        return OK;
    }

    // From NERtcCloud: what happens in a channel reaches the engine only while it is in that channel.
    synchronized void fromChannel(String name, Consumer<AbsNERtcCallbackEx> event) {
        if (name.equals(channel)) post(event);
    }

    synchronized void userJoined(String name, long uid) {
        fromChannel(name, c -> c.onUserJoined(uid));
        fromChannel(name, c -> c.onUserAudioStart(uid));
    }

    synchronized void dropped(String name, int reason) {
        if (!name.equals(channel)) return;
        post(c -> c.onDisconnect(reason));
        channel = null;
    }

    private synchronized int ready() {
        return callback != null ? OK : INVALID_STATE;
    }

    private synchronized int present(long uid) {
        return channel != null && NERtcCloud.users(channel).containsKey(uid) ? OK : ROOM_NOT_JOINED;
    }

    // Delivered later on the main thread, and not after release.
    private void post(Consumer<AbsNERtcCallbackEx> event) {
        AbsNERtcCallbackEx cb = callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> { if (callback == cb) event.accept(cb); });
    }
}
