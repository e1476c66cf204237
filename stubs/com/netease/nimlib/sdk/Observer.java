// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk;

public interface Observer<T> extends java.io.Serializable {
    void onEvent(T t);
}
