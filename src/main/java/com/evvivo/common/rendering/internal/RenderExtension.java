package com.evvivo.common.rendering.internal;

import android.content.Context;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The extension the SDK hands out: forwards each GL callback to the native renderer, then to the
 * client's extension when there is one.
 */
public class RenderExtension implements com.evvivo.common.rendering.RenderExtension {

    private final NativeRenderer nativeRenderer;
    private final com.evvivo.common.rendering.RenderExtension clientExtension;
    private final Context context;
    private final boolean externalRendering;

    /**
     * @param clientExtension   the client's extension, or null
     * @param externalRendering true when the client's view drives the frames: it then calls
     *                          onUpdate itself before onDrawFrame; otherwise onDrawFrame updates first
     */
    public RenderExtension(NativeRenderer nativeRenderer, com.evvivo.common.rendering.RenderExtension clientExtension,
                           Context context, boolean externalRendering) {
        this.nativeRenderer = nativeRenderer;
        this.clientExtension = clientExtension;
        this.context = context;
        this.externalRendering = externalRendering;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeRenderer.onSurfaceCreated();
        if (clientExtension != null) {
            clientExtension.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        nativeRenderer.onSurfaceChanged(width, height, rotation);
        if (clientExtension != null) {
            clientExtension.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!externalRendering) {
            onUpdate();
        }
        nativeRenderer.onDrawFrame();
        if (clientExtension != null) {
            clientExtension.onDrawFrame(gl);
        }
    }

    @Override
    public void onUpdate() {
        nativeRenderer.onUpdate();
        if (clientExtension != null) {
            clientExtension.onUpdate();
        }
    }

    @Override
    public void onResume() {
        RenderLoopController.INSTANCE.setRunning(true);
        nativeRenderer.onResume();
        if (clientExtension != null) {
            clientExtension.onResume();
        }
    }

    @Override
    public void onPause() {
        RenderLoopController.INSTANCE.setRunning(false);
        nativeRenderer.onPause();
        if (clientExtension != null) {
            clientExtension.onPause();
        }
    }
}
