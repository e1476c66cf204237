// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk;

import android.content.Context;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avsignalling.SignallingServiceObserver;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.mixpush.MixPushServiceObserve;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.mixpush.model.MixPushToken;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK entry point. There is no NetEase cloud here: login succeeds locally and no signalling event ever arrives. */
public class NIMClient {
    private static volatile SDKOptions options;
    private static final Services SERVICES = new Services();

    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions != null ? sdkOptions : new SDKOptions();
    }

    public static <T> T getService(Class<T> cls) {
        if (options == null) throw new IllegalStateException("SDK not initialized");
        return cls.cast(SERVICES);
    }

    static <T> InvocationFuture<T> done(T value) {
        return callback -> callback.onSuccess(value);
    }

    private static final class Services implements AuthService, SignallingServiceObserver, MixPushService, MixPushServiceObserve {
        private final List<Observer<ChannelCommonEvent>> signalObservers = new CopyOnWriteArrayList<>();
        private final List<Observer<MixPushToken>> tokenObservers = new CopyOnWriteArrayList<>();

        @Override public InvocationFuture<LoginInfo> login(LoginInfo info) { return done(info); }
        @Override public void logout() { }

        @Override public void observeOnlineNotification(Observer<ChannelCommonEvent> observer, boolean register) {
            if (register) signalObservers.add(observer); else signalObservers.remove(observer);
        }

        @Override public InvocationFuture<Void> enable(boolean enable) { return done(null); }

        /** Registering asks the app for its FCM token (manual mode) and reports it to the token observers. */
        @Override public InvocationFuture<Void> registerPush(boolean register) {
            MixPushToken token = register ? NIMPushClient.manualToken() : null;
            if (token != null) for (Observer<MixPushToken> o : tokenObservers) o.onEvent(token);
            return done(null);
        }

        @Override public void observeMixPushToken(Observer<MixPushToken> observer, boolean register) {
            if (register) tokenObservers.add(observer); else tokenObservers.remove(observer);
        }
    }
}
