// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.mixpush.model.MixPushTypeEnum;

public interface IManualProvidePushTokenCallback {
    android.util.Pair<MixPushTypeEnum, String> onToken(MixPushTypeEnum pushType);
}
