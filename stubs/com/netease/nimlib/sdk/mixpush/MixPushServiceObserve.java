// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.mixpush.model.MixPushToken;

public interface MixPushServiceObserve {
    void observeMixPushToken(Observer<MixPushToken> observer, boolean register);
}
