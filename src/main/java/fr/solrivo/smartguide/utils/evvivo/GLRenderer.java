package fr.solrivo.smartguide.utils.evvivo;

import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.RenderExtension;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the AR view: the AR SDK draws everything through its render extension, which this
 * class drives from the GL thread (update, then draw, on each frame).
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    private final RenderExtension renderExtension;

    public GLRenderer(RenderExtension renderExtension) {
        this.renderExtension = renderExtension;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderExtension.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderExtension.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderExtension.onUpdate();
        renderExtension.onDrawFrame(gl);
    }

    public void onResume() {
        renderExtension.onResume();
    }

    public void onPause() {
        renderExtension.onPause();
    }
}
