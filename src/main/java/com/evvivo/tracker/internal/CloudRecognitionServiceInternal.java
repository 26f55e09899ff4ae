/*
 * Wraps one cloud recognition session: it keeps the client token and target collection id, sends
 * single or repeated recognition requests to the tracker manager, and turns the callback methods
 * below into listener calls. isInitialized turns true only through
 * cloudRecognitionServiceInitialized, and initialization failures reach the initialization
 * callback with the fixed code 1190. Continuous recognition pairs a start call on the manager with
 * a java.util.Timer that calls recognize at a fixed rate on the timer's own thread, and
 * stopContinuousRecognition ends both. A response arrives as a JSON string whose targetInfo and
 * metadata objects are flattened into string maps for the listener.
 */
package com.evvivo.tracker.internal;

import android.util.Log;

import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class CloudRecognitionServiceInternal implements CloudRecognitionService {
	
	/**
	 * Keys of the two objects read from the response JSON in
	 * cloudRecognitionServiceReceivedTrackingData.
	 */
	static final String TARGET_INFO = "targetInfo";
	static final String METADATA = "metadata";
	
	/**
	 * Set true only by cloudRecognitionServiceInitialized; nothing in this class sets it back to
	 * false.
	 */
	private boolean initialized = false;
	/**
	 * Non-null exactly while continuous recognition runs, so stopContinuousRecognition uses it as
	 * the running flag.
	 */
	private Timer timer = null;

	private TrackerManagerInternal trackerManager;
	
	private CloudRecognitionServiceInitializationCallback initializationCallback;
	private ContinuousCloudRecognitionServiceInterruptionListener interruptionListener;
	/**
	 * Replaced by every recognize and startContinuousRecognition call, so responses and errors go
	 * to whichever listener was stored last.
	 */
	private CloudRecognitionServiceListener listener;
	
	private String clientToken;
	private String targetCollectionId;
	
	CloudRecognitionServiceInternal(final TrackerManagerInternal trackerManager, final String clientToken, final String targetCollectionId, final CloudRecognitionServiceInitializationCallback initializationCallback) {
		this.trackerManager = trackerManager;
		this.clientToken = clientToken;
		this.targetCollectionId = targetCollectionId;
		this.initializationCallback = initializationCallback;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getClientToken() {
		return clientToken;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTargetCollectionId() {
		return targetCollectionId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void recognize(final CloudRecognitionServiceListener recognitionListener) {
		// The listener is stored before the request goes out, so a response or error has a target
		// when it arrives.
		this.listener = recognitionListener;
		trackerManager.recognize(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startContinuousRecognition(final double interval, final ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, final CloudRecognitionServiceListener recognitionListener) {
		// The interval is truncated to whole milliseconds for both the native call and the timer,
		// e.g. 1500.7 becomes 1500. Values below 1 give a period of 0, which
		// Timer.scheduleAtFixedRate rejects with IllegalArgumentException after the native start
		// has already run. A recognition still running is stopped first, with its timer.
		stopContinuousRecognition();
		this.trackerManager.startContinuousRecognition(this, (int)interval);
		
		this.interruptionListener = interruptionListener;
		this.listener = recognitionListener;
		
		timer = new Timer();
		// The first run has delay 0, so one recognize call happens at once. Every run after that
		// goes through recognize, which stores the listener again and calls
		// trackerManager.recognize from the timer thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				recognize(recognitionListener);
			}
		}, 0, (long)interval);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopContinuousRecognition() {
		// Does nothing when no timer exists, so calling it twice or without a start is harmless.
		// The manager's stop call is made only when a timer was running.
		if (timer != null) {
			this.trackerManager.stopContinuousRecognition(this);
			timer.cancel();
			timer = null;
		}
	}
	
	protected void cloudRecognitionServiceInitialized() {
		// The flag is set before the callback, so isInitialized already returns true inside
		// onInitialized.
		this.initialized = true;
		if (this.initializationCallback != null) {
			this.initializationCallback.onInitialized();
		}
	}
	
	/**
	 * Leaves initialized false and passes the message with the fixed code 1190; nothing happens
	 * without a callback.
	 */
	protected void cloudRecognitionServiceFailed(final String errorMessage) {
		if (this.initializationCallback != null) {
			this.initializationCallback.onError(1190, errorMessage);
		}
	}
	
	/**
	 * Copies each top-level key with the value from getString; a JSONException from getString
	 * reaches the caller.
	 */
	private HashMap<String, String> toStringMap(final JSONObject jsonObject) throws JSONException {
		final HashMap<String, String> result = new HashMap<String, String>();
		
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObject.keys(); 
		
		while( keys.hasNext() ){
			final String key = keys.next(); 
			result.put(key, jsonObject.getString(key)); 
		}
		return result;
	}
	
	/**
	 * The success flag reaches the listener unchanged even when parsing fails. If targetInfo
	 * parses and metadata throws, the listener gets the filled targetInfo and an empty metadata
	 * map, and an unsuccessful response always carries two empty maps.
	 */
	protected void cloudRecognitionServiceReceivedTrackingData(final boolean success, final String response) {
		HashMap<String, String> targetInfo = new HashMap<String, String>();
		HashMap<String, String> metadata = new HashMap<String, String>();

		if (success) {
			try {
				JSONObject responseJson = new JSONObject(response);
				targetInfo = this.toStringMap(responseJson.getJSONObject(TARGET_INFO));
				metadata = this.toStringMap(responseJson.getJSONObject(METADATA));
			} catch (JSONException e) {
				Log.e("evvivo", "Error parsing CloudRecognitionService response: " + e.getMessage());
			}
		}

		if (listener != null) {
			CloudRecognitionServiceResponse cloudResponse = new CloudRecognitionServiceResponse(success, targetInfo, metadata);
			listener.onResponse(cloudResponse);
		}
	}
	
	protected void continuousInterruptionEncountered(final double interruptionCode) {
		if (this.interruptionListener != null) {
			// The interruption code arrives as a double and is truncated, e.g. 3.9 becomes 3.
			this.interruptionListener.onInterruption((int)interruptionCode);
		}
	}
	
	/**
	 * Errors go to the most recently stored listener and are dropped when none is set.
	 */
	protected void recognitionFailed(final int errorCode, final String message) {
		if (listener != null) {
			listener.onError(errorCode, message);
		}
	}
}
