// Stand-in for the NetEase NERTC SDK's video view (com.netease.lava.nertc.sdk.video): a plain SurfaceView, nothing is drawn.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.view.SurfaceView;

public class NERtcVideoView extends SurfaceView {
    public NERtcVideoView(Context context) {
        super(context);
    }
}
