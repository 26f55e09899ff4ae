package com.evvivo.common.rendering;

/**
 * Internal rendering: the SDK draws into its own view, and the client may add its drawing
 * through the extension it provides.
 */
public interface InternalRendering {

    RenderExtension provideRenderExtension();
}
