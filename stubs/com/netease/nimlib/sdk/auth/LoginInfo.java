// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.auth;

/** An account's login ticket; nothing here reads it back. */
public class LoginInfo {
    public LoginInfo(String account, String token, String appKey, int authType) { }
}
