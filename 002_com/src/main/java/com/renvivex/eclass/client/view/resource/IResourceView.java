/*
 * Contract for views that hold a resource to stop and release.
 */
package com.renvivex.eclass.client.view.resource;

public interface IResourceView {
    void stopResource();

    void releaseResource();
}
