/*
 * Holds one optional video view that can be replaced or cleared in place.
 */
package im.hermes.client.call

import com.netease.lava.nertc.sdk.video.NERtcVideoView

internal class NeteaseViewHolder(
        var view: NERtcVideoView? = null,
)
