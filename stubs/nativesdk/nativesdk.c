/*
 * Stand-in for the AR engine library (libnativesdk) that the SDK's Java layer loads: the real
 * engine, a renderer and image recogniser, cannot be had. This file implements the JNI functions
 * that the AR screen's path calls, keeps what the Java layer hands it and calls back the Java
 * methods the engine calls. It has no network code: it sends no usage-tracking request.
 *
 * Licence check: no licence key is shipped or made, so startEvvivoCore refuses the key it is
 * given, whatever it is. Every target collection or image tracker registered afterwards is told
 * the refusal through its error callback (TargetCollectionResourceInternal.loadingFailed,
 * ImageTrackerInternal.trackerFailed), and nothing is ever recognised.
 *
 * Built with: gcc -shared -fPIC -I<jdk>/include -I<jdk>/include/linux nativesdk.c -o libnativesdk.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#define ENGINE_VERSION "0.0.0-stand-in"
#define ERROR_LICENSE_REFUSED 1000

/* What the renderer is told; NativeRenderer's counterpart points at the one inside Core. */
typedef struct {
    int renderingApi;
    int surfaceCreated;
    int width, height, orientation;
    int resumed;
    long updates, frames;
} RendererState;

typedef struct {
    int count;
} PluginState;

/* EvvivoSDKInternal's counterpart. */
typedef struct {
    jobject serviceManager;
    jobject assetManager;
    char *internalPath, *externalPath, *osVersion;
    jboolean hasCamera;
    char *packageName, *origin;
    char refusal[256];
    RendererState renderer;
    PluginState plugins;
} Core;

/* NativeRenderer's counterpart. */
typedef struct {
    RendererState *state;
} Renderer;

/* TrackerManagerInternal's counterpart. */
typedef struct {
    Core *core;
    jweak callback;
    char *lastCollection;
} Trackers;

static jfieldID ptr_field(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativePtr", "J");
}

static void *get_ptr(JNIEnv *env, jobject self) {
    return (void *) (intptr_t) (*env)->GetLongField(env, self, ptr_field(env, self));
}

static void set_ptr(JNIEnv *env, jobject self, void *ptr) {
    (*env)->SetLongField(env, self, ptr_field(env, self), (jlong) (intptr_t) ptr);
}

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static const char *refusal_of(Core *core) {
    return core != NULL && core->refusal[0] ? core->refusal : "The AR engine was not started.";
}

/* ---- EvvivoSDKInternal ---- */

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_createNative(JNIEnv *env, jobject self) {
    set_ptr(env, self, calloc(1, sizeof(Core)));
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_destroyNative(JNIEnv *env, jobject self) {
    Core *core = get_ptr(env, self);
    if (core == NULL) {
        return;
    }
    if (core->serviceManager) (*env)->DeleteGlobalRef(env, core->serviceManager);
    if (core->assetManager) (*env)->DeleteGlobalRef(env, core->assetManager);
    free(core->internalPath);
    free(core->externalPath);
    free(core->osVersion);
    free(core->packageName);
    free(core->origin);
    free(core);
    set_ptr(env, self, NULL);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_createEvvivoCore(
        JNIEnv *env, jobject self, jobject serviceManager, jobject assetManager, jstring internalPath,
        jstring externalPath, jstring osVersion, jboolean hasCamera) {
    Core *core = get_ptr(env, self);
    core->serviceManager = (*env)->NewGlobalRef(env, serviceManager);
    core->assetManager = (*env)->NewGlobalRef(env, assetManager);
    core->internalPath = copy_string(env, internalPath);
    core->externalPath = copy_string(env, externalPath);
    core->osVersion = copy_string(env, osVersion);
    core->hasCamera = hasCamera;
}

/* The licence check. No valid key exists for this engine, so every key is refused. */
JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_startEvvivoCore(
        JNIEnv *env, jobject self, jstring licenseKey, jstring packageName, jstring origin) {
    Core *core = get_ptr(env, self);
    char *key = copy_string(env, licenseKey);
    core->packageName = copy_string(env, packageName);
    core->origin = copy_string(env, origin);
    if (key == NULL || key[0] == '\0') {
        snprintf(core->refusal, sizeof core->refusal, "License check failed: no license key was given.");
    } else {
        snprintf(core->refusal, sizeof core->refusal,
                 "License check failed: the license key is not valid for %s.",
                 core->packageName ? core->packageName : "this app");
    }
    free(key);
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_clearCacheInternal(JNIEnv *env, jobject self) {
    /* The engine keeps no cache of its own. */
}

JNIEXPORT jboolean JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getDoTracking(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getRendererInterfacePtr(JNIEnv *env, jobject self) {
    Core *core = get_ptr(env, self);
    return (jlong) (intptr_t) &core->renderer;
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getNativeSDKPtr(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) get_ptr(env, self);
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getPluginManagerPtr(JNIEnv *env, jobject self) {
    Core *core = get_ptr(env, self);
    return (jlong) (intptr_t) &core->plugins;
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_getSDKVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

/* ---- NativeRenderer: records what it is told; this engine draws nothing ---- */

#define RENDERER_STATE(env, self) (((Renderer *) get_ptr(env, self))->state)

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_createNative(JNIEnv *env, jobject self) {
    set_ptr(env, self, calloc(1, sizeof(Renderer)));
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_destroyNative(JNIEnv *env, jobject self) {
    free(get_ptr(env, self));
    set_ptr(env, self, NULL);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_setRendererInterface(JNIEnv *env, jobject self, jlong bridge) {
    ((Renderer *) get_ptr(env, self))->state = (RendererState *) (intptr_t) bridge;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_setRenderingAPI(JNIEnv *env, jobject self, jint api) {
    RENDERER_STATE(env, self)->renderingApi = api;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onSurfaceCreated(JNIEnv *env, jobject self) {
    RENDERER_STATE(env, self)->surfaceCreated = 1;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height, jint orientation) {
    RendererState *state = RENDERER_STATE(env, self);
    state->width = width;
    state->height = height;
    state->orientation = orientation;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onScreenOrientationUpdate(JNIEnv *env, jobject self, jint orientation) {
    RENDERER_STATE(env, self)->orientation = orientation;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onUpdate(JNIEnv *env, jobject self) {
    RENDERER_STATE(env, self)->updates++;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onDrawFrame(JNIEnv *env, jobject self) {
    RENDERER_STATE(env, self)->frames++;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onResume(JNIEnv *env, jobject self) {
    RENDERER_STATE(env, self)->resumed = 1;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onPause(JNIEnv *env, jobject self) {
    RENDERER_STATE(env, self)->resumed = 0;
}

/* ---- TrackerManagerInternal ---- */

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_createNative(JNIEnv *env, jobject self) {
    set_ptr(env, self, calloc(1, sizeof(Trackers)));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setupCallback(JNIEnv *env, jobject self, jobject callback) {
    ((Trackers *) get_ptr(env, self))->callback = (*env)->NewWeakGlobalRef(env, callback);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setNativeSDK(JNIEnv *env, jobject self, jlong sdk) {
    ((Trackers *) get_ptr(env, self))->core = (Core *) (intptr_t) sdk;
}

/* Nothing is loaded without a licence: the collection is told the refusal. */
JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerTargetCollectionResourceInCore(
        JNIEnv *env, jobject self, jobject collection, jstring path) {
    Trackers *trackers = get_ptr(env, self);
    free(trackers->lastCollection);
    trackers->lastCollection = copy_string(env, path);
    jmethodID failed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, collection), "loadingFailed", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, collection, failed, ERROR_LICENSE_REFUSED, (*env)->NewStringUTF(env, refusal_of(trackers->core)));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerImageTrackerWithTargetCollectionResourceInCore(
        JNIEnv *env, jobject self, jobject tracker, jobject collection, jobjectArray extendedTargets, jint rangeExtension,
        jint concurrentTargets, jint distanceThreshold, jobjectArray physicalNames, jintArray physicalHeights) {
    Trackers *trackers = get_ptr(env, self);
    jmethodID failed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, tracker), "trackerFailed", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, tracker, failed, (*env)->NewStringUTF(env, refusal_of(trackers->core)));
}
