package com.evvivo.rendering;

/**
 * Interface allowing the API client to provide a custom renderer.
 *
 * @deprecated Use {@link com.evvivo.common.rendering.InternalRendering}
 */
@Deprecated
public interface InternalRendering extends com.evvivo.common.rendering.InternalRendering {
}
