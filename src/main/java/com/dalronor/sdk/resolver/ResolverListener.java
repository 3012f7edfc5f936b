package com.dalronor.sdk.resolver;

/**
 * Receives resolution results. Called on the Resolver's queue thread, not on the UI thread.
 */
public interface ResolverListener {

  /**
   * Implementations must move any UI work to the main thread themselves.
   */
  void onResolutionFailed(Resolution resolution, Throwable throwable);

  void onResolutionFinished(Resolution resolution, BeaconEvent beaconEvent);
}
