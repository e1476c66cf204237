// Stand-in for the NetEase NERTC SDK's screen-share settings (com.netease.lava.nertc.sdk.video).
package com.netease.lava.nertc.sdk.video;

public class NERtcScreenConfig {
    public int frameRate;
}
