// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: builds a ProximityObserver.
package com.estimote.proximity_sdk.api;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityObserverBuilder {

    private Function1<? super Throwable, Unit> errorHandler;

    public ProximityObserverBuilder(Context context, EstimoteCloudCredentials credentials) {
    }

    public ProximityObserverBuilder onError(Function1<? super Throwable, Unit> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public ProximityObserver build() {
        return new ProximityZone.Observer();
    }
}
