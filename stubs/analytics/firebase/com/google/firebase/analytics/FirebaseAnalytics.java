// Stand-in for FirebaseAnalytics of firebase-analytics, which is not served: it stands for the
// analytics service itself. Nothing leaves the device; each event the app logs is received here, in
// order, where a host (or a test) reads it with receivedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Event> received = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        received.add(new Event(name, params != null ? new Bundle(params) : new Bundle()));
    }

    /** The events received so far, oldest first. */
    public synchronized List<Event> receivedEvents() {
        return new ArrayList<>(received);
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + params.keySet().stream().sorted().map(k -> " " + k + "=" + params.get(k)).reduce("", String::concat);
        }
    }
}
