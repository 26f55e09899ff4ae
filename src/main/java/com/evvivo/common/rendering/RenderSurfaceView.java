package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.List;

/**
 * The SDK's own GL view for internal rendering. It draws only when asked (RenderingManager asks
 * at a fixed rate) through the given render extension.
 */
public class RenderSurfaceView extends GLSurfaceView {

    private final com.evvivo.common.rendering.internal.RenderExtension renderExtension;

    /**
     * OPENGL_ES_2 is the only API, so the list does not change the GL version.
     */
    public RenderSurfaceView(Context context, com.evvivo.common.rendering.internal.RenderExtension renderExtension,
                             InternalRendering internalRendering, List<RenderSettings.RenderingAPI> renderingAPIs) {
        super(context);
        this.renderExtension = renderExtension;
        setEGLContextClientVersion(2);
        setRenderer(renderExtension);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderExtension.onResume();
    }

    @Override
    public void onPause() {
        renderExtension.onPause();
        super.onPause();
    }
}
