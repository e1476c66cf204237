// Stand-in for the NetEase NERTC SDK's engine entry (com.netease.lava.nertc.sdk.NERtc); the one engine is NERtcEx.
package com.netease.lava.nertc.sdk;

import android.content.Context;

public abstract class NERtc {
    public static NERtc getInstance() {
        return NERtcEx.getInstance();
    }

    public abstract void init(Context context, String appKey, AbsNERtcCallbackEx callback, NERtcOption option) throws Exception;

    public abstract void release();

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int subscribeRemoteAudioStream(long uid, boolean subscribe);
}
