// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.facebook.ads;

/**
 * An ad of the Audience Network.
 */
public interface Ad {

    /** Releases the ad; no callback arrives after this. */
    void destroy();
}
