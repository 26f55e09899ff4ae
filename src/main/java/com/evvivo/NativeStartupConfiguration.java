/*
 * Startup settings for the native entry point: it accepts only the two origin strings declared
 * here, uses the native one as the default, and carries the chosen rendering APIs and a texture id
 * alongside the inherited settings.
 */
package com.evvivo;

import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeStartupConfiguration extends StartupConfiguration {

    public static final String ORIGIN_DEFAULT = "NATIVE_API";
    public static final String ORIGIN_UNITY = "UNITY";

    private List<RenderSettings.RenderingAPI> mRenderingAPIs = new ArrayList<>();
    private int mTextureId = 0;

    @Override
    public boolean isValidOrigin() {
        List<String> origins = new ArrayList<>();
        origins.add(ORIGIN_UNITY);
        origins.add(ORIGIN_DEFAULT);
        // A null origin is rejected before the lookup, and matching is exact and case-sensitive,
        // so "unity" fails.
        return mOrigin != null && origins.contains(mOrigin);    }

    @Override
    public String getDefaultOrigin() {
        return ORIGIN_DEFAULT;
    }

    public List<RenderSettings.RenderingAPI> getRenderingAPI() {
        return mRenderingAPIs;
    }
    public void setRenderingAPI(final RenderSettings.RenderingAPI... renderingAPI) {
        if(renderingAPI != null) {
            // The stored list is fixed-size and backed by the varargs array, so a call with no
            // arguments yields an empty list and adding to the returned list later throws.
            mRenderingAPIs = Arrays.asList(renderingAPI);
        } else {
            throw new IllegalArgumentException("RenderingAPI can not be null");
        }
    }

    public int getTextureId() {
        return mTextureId;
    }
    public void setTextureId(int textureId) { mTextureId = textureId; }

}
