package com.evvivo.tracker.internal;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

/**
 * A target collection that the native core loads. The core reports the outcome through the
 * private methods below, which hand it to the callback on the main thread, so the callback never
 * runs before createTargetCollectionResource has returned.
 */
class TargetCollectionResourceInternal implements TargetCollectionResource {

	private final TrackerManagerInternal trackerManager;
	private final String url;
	private final TargetCollectionResourceLoadingCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean loading = true;

	TargetCollectionResourceInternal(final TrackerManagerInternal trackerManager, final String url, final TargetCollectionResourceLoadingCallback callback) {
		this.trackerManager = trackerManager;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void cancel() {
		trackerManager.cancel(this);
	}

	@Override
	public String getURL() {
		return url;
	}

	// Called from native code.
	private void loadingFinished() {
		loading = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFinish();
			}
		});
	}

	// Called from native code.
	private void loadingFailed(final int errorCode, final String errorMessage) {
		loading = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(errorCode, errorMessage);
			}
		});
	}
}
