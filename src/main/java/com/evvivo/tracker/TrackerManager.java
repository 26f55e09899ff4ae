package com.evvivo.tracker;

/**
 * Creates and destroys trackers, cloud recognition services and target collection resources. Each
 * create method has a matching destroy method taking the returned instance. The deprecated
 * ClientTracker and CloudTracker factories and setCloudRecognitionServerRegion are superseded by
 * the create methods above and by CloudRecognitionServiceConfiguration.
 */
public interface TrackerManager {

    /**
     * Returns {@code true} if the platform supports platform-assisted tracking, {@code false} if not.
     *
     * @return returns {@code true} if the platform supports platform-assisted tracking, otherwise returns {@code false}
     */
    boolean isPlatformAssistedTrackingSupported();

    /**
     * Creates an instant tracker for markerless tracking.
     *
     * @param instantTrackerListener Callback interface to notify about the state of the tracker.
     * @param instantTrackerConfiguration contains the initialization settings.
     * @return an instant tracker instance.
     */
    InstantTracker createInstantTracker(InstantTrackerListener instantTrackerListener, final InstantTrackerConfiguration instantTrackerConfiguration);


    /**
     * Destroys an {@link InstantTracker} that was previously created by
     * {@link com.evvivo.tracker.TrackerManager#createInstantTracker(InstantTrackerListener, InstantTrackerConfiguration) createInstantTracker(...)}.
     *
     * @param instantTracker tracker that should be destroyed.
     */
    void destroyInstantTracker(InstantTracker instantTracker);

    /**
     * Creates an {@link ImageTracker} which can identify and track previously trained targets.
     *
     * @param targetCollectionResource A valid 2D {@link TargetCollectionResource}
     * @param imageTrackerListener A valid {@link ImageTrackerListener}
     * @param imageTrackerConfiguration A valid {@link ImageTrackerConfiguration}
     * @return The {@link ImageTracker} instance
     */
    ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration);

    /**
     * Creates an {@link ImageTracker} which can identify and track targets recognized
     * by a cloud recognition service.
     *
     * @param cloudRecognitionService A valid {@link CloudRecognitionService}
     * @param imageTrackerListener A valid {@link ImageTrackerListener}
     * @param imageTrackerConfiguration A valid {@link ImageTrackerConfiguration}
     * @return The {@link ImageTracker} instance
     */
    ImageTracker createImageTracker(CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration);

    /**
     * Destroys an {@link ImageTracker} that was created using one of the createImageTracker methods.
     * @param imageTracker a valid instance of an {@link ImageTracker}
     */
    void destroyImageTracker(ImageTracker imageTracker);


    /**
     * Creates an object recognition and tracking service.
     *
     * @param targetCollectionResource The {@link TargetCollectionResource} to track.
     * @param objectTrackerListener The {@link ObjectTrackerListener} to track objects.
     * @param objectTrackerConfiguration the configuration of the tracker.
     * @return the created ObjectTracker instance.
     */
    ObjectTracker createObjectTracker(TargetCollectionResource targetCollectionResource, ObjectTrackerListener objectTrackerListener, Object objectTrackerConfiguration);

    /**
     * Destroys an {@link ObjectTracker} that was previously created by
     * {@link com.evvivo.tracker.TrackerManager#createObjectTracker(TargetCollectionResource, ObjectTrackerListener, Object) createObjectTracker(...)}.
     *
     * @param objectTracker The {@link ObjectTracker} to be destroyed.
     */
    void destroyObjectTracker(ObjectTracker objectTracker);

    /**
     * Creates a new {@link com.evvivo.tracker.CloudRecognitionService} for the given token.
     *
     * @param cloudRecognitionServiceToken Token describing the {@link com.evvivo.tracker.CloudRecognitionService}.
     * @param cloudRecognitionCollectionAPI The target collection used for cloud recognition requests.
     * @param cloudRecognitionServiceInitializationCallback callback to report errors and success.
     * @return A valid created {@link com.evvivo.tracker.CloudRecognitionService}
     */
    @Deprecated
    CloudRecognitionService createCloudRecognitionService(final String cloudRecognitionServiceToken, final String cloudRecognitionCollectionAPI, final CloudRecognitionServiceInitializationCallback cloudRecognitionServiceInitializationCallback);


    /**
     * Returns a new instance of {@link com.evvivo.tracker.CloudRecognitionService} for the given token and configuration.
     *
     * @param cloudRecognitionServiceToken the token describing the {@link CloudRecognitionService}
     * @param cloudRecognitionServiceInitializationCallback a callback to report errors and success
     * @param cloudRecognitionServiceConfiguration sets the configuration upon initialization
     * @return A valid instance of a {@link CloudRecognitionService}
     */
    CloudRecognitionService createCloudRecognitionService(String cloudRecognitionServiceToken, String cloudRecognitionCollectionAPI,
                                                          CloudRecognitionServiceInitializationCallback cloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration);

    /**
     * Destroys an {@link CloudRecognitionService} which was previously created using one
     * of the {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback)} or {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)} methods.
     *
     * @param cloudRecognitionService a valid instance of a {@link CloudRecognitionService}
     */
    void destroyCloudRecognitionService(CloudRecognitionService cloudRecognitionService);


    /**
     * Starts loading the targets file from targetsUrl. The callback reports onFinish or onError.
     * isLoading on the returned resource stays true until loading completes, and cancel stops it.
     * getURL returns the URL given here.
     */
    TargetCollectionResource createTargetCollectionResource(final String targetsUrl, TargetCollectionResourceLoadingCallback targetCollectionResourceCallback);

    /**
     * Counterpart to createTargetCollectionResource for the resource it returned.
     */
    void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResource);

    /**
     * Destroys the given {@link Tracker}.
     *
     * @param tracker    tracker instance that should be destroyed.
     */
    @Deprecated
    void destroyTracker(Tracker tracker);

    /***
     * Determines the server region which hosts the cloud recognition APIs.
     *
     * @param region the region to set the cloud recognition requests to.
     */
    @Deprecated
    void setCloudRecognitionServerRegion(ServerRegion region);

    /***
     * Creates a new {@link ClientTracker} for the 2D targets specified by path.
     *
     * @param path       path to the 2D targets file.
     * @return a {@link ClientTracker} instance that will be used for recognition.
     */
    @Deprecated
    ClientTracker create2dClientTracker(String path);

    /***
     * Creates a new {@link ClientTracker} for the 2D targets specified by path.
     *
     *
     * @param path       path to the 2D targets file.
     * @param extendedTargets names of targets from targets that should be enabled.
     * @return a ClientTracker instance that will be used for recognition.
     */
    @Deprecated
    ClientTracker create2dClientTracker(String path, String[] extendedTargets);

    /***
     * Creates a new {@link ClientTracker} for the 3D objects specified by path.
     *
     * @param path  path to the object file.
     * @return a ClientTracker instance representing the object
     */
    @Deprecated
    ClientTracker create3dClientTracker(String path);

    /***
     * Creates a new {@link CloudTracker} for the 2D targets specified by targetCollectionId.
     *
     * @param targetCollectionId  id of the targetCollectionId for the targetCollection that should be used for tracking.
     * @param clientToken          client token used for authenticating against the server.
     * @return a CloudTracker instance that will be used for recognition.
     */
    @Deprecated
    CloudTracker create2dCloudTracker(String targetCollectionId, String clientToken);

    /***
     * Creates a new {@link CloudTracker} for the 2D targets specified by targetCollectionId and clientToken.
     *
     * @param targetCollectionId  id of the targetCollectionId for the targetCollection that should be used for tracking.
     * @param clientToken          client token used for authenticating against the server.
     * @param extendedTargets names of targets from targets that should be enabled.
     * @return a CloudTracker instance that will be used for recognition.
     */
    @Deprecated
    CloudTracker create2dCloudTracker(String targetCollectionId, String clientToken, String[] extendedTargets);


    /**
     * Deprecated together with setCloudRecognitionServerRegion. The region is now given as the
     * string "americas" or "europe" in CloudRecognitionServiceConfiguration.
     */
    @Deprecated
    public enum ServerRegion {
        /**
         * Corresponds to CloudRecognitionServiceConfiguration.SERVER_URL_AMERICAS.
         */
        @Deprecated
        AMERICAS,

        /**
         * Corresponds to CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE.
         */
        @Deprecated
        EUROPE
    }
}
