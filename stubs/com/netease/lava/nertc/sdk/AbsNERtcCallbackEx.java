// Stand-in for the NetEase NERTC SDK's event callback base class (com.netease.lava.nertc.sdk.AbsNERtcCallbackEx): every event a no-op.
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

public abstract class AbsNERtcCallbackEx {
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {}
    public void onLeaveChannel(int result) {}
    public void onUserJoined(long uid) {}
    public void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {}
    public void onUserLeave(long uid, int reason) {}
    public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {}
    public void onUserAudioStart(long uid) {}
    public void onUserAudioStop(long uid) {}
    public void onFirstAudioDataReceived(long uid) {}
    public void onFirstAudioFrameDecoded(long uid) {}
    public void onLocalAudioVolumeIndication(int volume, boolean vad) {}
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume) {}
    public void onMediaRightChange(boolean isAudioBanned, boolean isVideoBanned) {}
    public void onUserVideoStart(long uid, int maxProfile) {}
    public void onUserVideoStop(long uid) {}
    public void onUserVideoStart(long uid, NERtcVideoStreamType streamType, int maxProfile) {}
    public void onUserVideoStop(long uid, NERtcVideoStreamType streamType) {}
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {}
    public void onUserSubStreamVideoStop(long uid) {}
    public void onAudioDeviceChanged(int selected) {}
    public void onAudioDeviceStateChange(int deviceType, int deviceState) {}
    public void onVideoDeviceStageChange(int deviceState) {}
    public void onError(int errorCode) {}
    public void onDisconnect(int reason) {}
    public void onClientRoleChange(int oldRole, int newRole) {}
}
