// Stand-in for the NetEase NERTC SDK's per-user volume (com.netease.lava.nertc.sdk.stats).
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;
}
