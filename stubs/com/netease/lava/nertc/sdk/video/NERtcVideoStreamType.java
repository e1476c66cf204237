// Stand-in for the NetEase NERTC SDK's stream type (com.netease.lava.nertc.sdk.video): main or sub (screen share) stream.
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType { kNERtcVideoStreamTypeMain, kNERtcVideoStreamTypeSub }
