// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.avsignalling.event;

/** A signalling event; the app reads only its custom info (a JSON text). */
public class ChannelCommonEvent {
    private final String customInfo;

    public ChannelCommonEvent(String customInfo) { this.customInfo = customInfo; }

    public String getCustomInfo() { return customInfo; }
}
