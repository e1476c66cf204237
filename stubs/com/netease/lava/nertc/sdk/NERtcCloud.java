// Stand-in for the NetEase RTC cloud: the channels and the remote users in them, in this process. What a remote user does
// (join, video on/off, leave) and a dropped connection are told here, and the joined NERtcEx engine hears of it.
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NERtcCloud {
    // channel -> remote uid -> video on
    private static final Map<String, Map<Long, Boolean>> channels = new HashMap<>();

    private NERtcCloud() {}

    static Map<Long, Boolean> users(String channel) {
        synchronized (channels) {
            return new LinkedHashMap<>(channels.getOrDefault(channel, Map.of()));
        }
    }

    public static void userJoined(String channel, long uid) {
        synchronized (channels) {
            channels.computeIfAbsent(channel, k -> new LinkedHashMap<>()).put(uid, false);
        }
        NERtcEx.getInstance().userJoined(channel, uid);
    }

    public static void userVideo(String channel, long uid, boolean on) {
        synchronized (channels) {
            Map<Long, Boolean> users = channels.get(channel);
            if (users == null || !users.containsKey(uid)) return;
            users.put(uid, on);
        }
        NERtcEx.getInstance().fromChannel(channel, c -> { if (on) c.onUserVideoStart(uid, 0); else c.onUserVideoStop(uid); });
    }

    public static void userLeft(String channel, long uid) {
        synchronized (channels) {
            Map<Long, Boolean> users = channels.get(channel);
            if (users == null || users.remove(uid) == null) return;
        }
        NERtcEx.getInstance().fromChannel(channel, c -> c.onUserLeave(uid, 0));
    }

    /** The cloud drops the local engine's connection to the channel. */
    public static void disconnect(String channel, int reason) {
        NERtcEx.getInstance().dropped(channel, reason);
    }
}
