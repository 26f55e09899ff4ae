package com.evvivo.rendering;

import com.evvivo.common.rendering.RenderExtension;

/**
 * External rendering: the client owns the GL view and drives the extension the SDK creates.
 */
public interface ExternalRendering {

    /**
     * Called during EvvivoSDK.onCreate, before it returns.
     */
    void onRenderExtensionCreated(RenderExtension renderExtension);
}
