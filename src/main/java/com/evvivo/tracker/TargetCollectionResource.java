package com.evvivo.tracker;

/**
 * Instances of this interface describe a set of targets.
 *
 */
public interface TargetCollectionResource {

    /**
     * This method returns {@code true} if the collections targets file has not been loaded completely
     * and {@code false} if the collections targets file has been loaded.
     *
     * @return {@code true} while the targets are loading.
     */
    boolean isLoading();


    /**
     * Cancels the loading of the collection.
     */
    void cancel();

    /**
     * Gets the URL this {@link TargetCollectionResource} was created from.
     *
     * @return Url for the resource.
     */
    String getURL();
}
