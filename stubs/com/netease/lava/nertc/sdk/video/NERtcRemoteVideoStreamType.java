// Stand-in for the NetEase NERTC SDK's subscribed-stream quality (com.netease.lava.nertc.sdk.video).
package com.netease.lava.nertc.sdk.video;

public enum NERtcRemoteVideoStreamType { kNERtcRemoteVideoStreamTypeHigh }
