package com.evvivo.common.rendering;

import android.opengl.GLSurfaceView;

/**
 * What a GL view drives: the GL callbacks, a logic update before each frame is drawn, and the
 * host's resume and pause.
 */
public interface RenderExtension extends GLSurfaceView.Renderer {

    void onUpdate();

    void onResume();

    void onPause();
}
