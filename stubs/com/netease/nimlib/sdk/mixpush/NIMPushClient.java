// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.mixpush.model.MixPushToken;
import com.netease.nimlib.sdk.mixpush.model.MixPushTypeEnum;

public class NIMPushClient {
    private static volatile MixPushConfig config;
    private static volatile MixPushMessageHandler handler;
    private static volatile IManualProvidePushTokenCallback tokenCallback;

    public static void initPush(MixPushConfig c) { config = c; }

    public static void registerMixPushMessageHandler(MixPushMessageHandler h) { handler = h; }

    public static void registerManuallyProvidePushTokenCallback(IManualProvidePushTokenCallback cb) { tokenCallback = cb; }

    /** The FCM token the app hands over in manual mode, or null when it has none (or manual mode is off). */
    public static MixPushToken manualToken() {
        IManualProvidePushTokenCallback cb = tokenCallback;
        if (cb == null || config == null || !config.manualProvidePushToken) return null;
        android.util.Pair<MixPushTypeEnum, String> answer = cb.onToken(MixPushTypeEnum.FCM);
        return answer == null ? null : new MixPushToken(answer.first.ordinal(), "FCM", answer.second);
    }
}
