package im.hermes.client.call

import io.livekit.android.renderer.SurfaceViewRenderer

/**
 * A mutable holder whose renderer stays null until assigned.
 */
internal class RendererHolder(
        var renderer: SurfaceViewRenderer? = null,
)
