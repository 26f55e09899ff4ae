// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

import android.content.Context;

public class Session {

    public Session(Context context) {
        throw new UnsupportedOperationException("ARCore is not available on this device.");
    }

    public boolean isSupported(Config config) {
        return false;
    }

    public void configure(Config config) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void close() {
    }

    public void setCameraTextureName(int textureId) {
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
    }

    public Frame update() {
        return null;
    }
}
