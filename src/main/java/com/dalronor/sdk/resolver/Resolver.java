/*
 * Process-wide resolver that runs all work through one blocking queue. Public start and stop calls
 * and finished or failed lookups are posted as events, and the single EventQueueThread applies
 * them to the active list under resolutionLock and notifies listeners under listenerLock. Finished
 * results also go to a persistent cache, which a start request checks before launching a network
 * thread. The instance is created once through getInstance(configuration) and fetched afterwards
 * with getInstance().
 */
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.exception.SdkException;
import com.dalronor.sdk.registry.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Resolver {
  final ResolverConfiguration configuration;
  final Cache cache;
  final Object listenerLock;
  final List<ResolverListener> listeners;
  final BlockingQueue<ResolverEvent> eventQueue;
  final EventQueueThread queueHandler;
  static Resolver instance;
  final Object resolutionLock;
  final List<Resolution> activeResolutions;

  /**
   * Runs on the ResolutionThread; the result is cached under its own hashCode after the event is
   * queued.
   */
  void postResolutionFinished(final Resolution argResolution, final BeaconEvent argResult) {
    eventQueue.add(new ResolverEvent(this, ResolverEventType.RESOLUTION_FINISHED, argResolution, argResult));
    cache.put(argResult.hashCode(), argResult);
  }

  void postResolutionFailed(final Resolution argResolution, final Throwable argException) {
    eventQueue.add(new ResolverEvent(this, ResolverEventType.RESOLUTION_FAILED, argResolution, argException));
  }

  /**
   * Runs on the queue thread, and listener callbacks run there too with both locks held, so a
   * listener that adds or removes listeners inside a callback changes the list mid-iteration and
   * gets ConcurrentModificationException.
   */
  void handleEvent(final ResolverEvent argEvent) {
    synchronized (resolutionLock) {
      switch (argEvent.type) {
        case RESOLUTION_START_REQUESTED: {
          Resolution resolution = (Resolution)argEvent.resolution;
          if (activeResolutions.contains(resolution)) {
            break;
          }
          // The cache is looked up by the scan event's hash code; a hit is reposted as a FINISHED
          // event without starting a thread or marking the resolution active.
          Integer resolutionKey = resolution.configuration.scanEvent.hashCode();
          BeaconEvent event = (BeaconEvent)cache.get(resolutionKey);
          if (event != null) {
            eventQueue.add(new ResolverEvent(this, ResolverEventType.RESOLUTION_FINISHED, resolution, event));
            break;
          }
          if (activeResolutions.add(resolution)) {
            resolution.startTime = System.currentTimeMillis();
            resolution.startThread();
          }
          break;
        }
        case RESOLUTION_STOP_REQUESTED: {
          Resolution resolution = (Resolution)argEvent.resolution;
          // Only an active resolution is cancelled and reported, so stopping twice notifies
          // listeners once.
          if (activeResolutions.remove(resolution)) {
            resolution.startTime = 0;
            resolution.cancelThread();
            synchronized (listenerLock) {
              for (ResolverListener listener : listeners) {
                listener.onResolutionFailed(resolution, new SdkException("Resolution stopped"));
              }
            }
          }
          break;
        }
        case FULL_STOP_REQUESTED: {
          for (Resolution resolution : activeResolutions) {
            resolution.startTime = 0;
            resolution.cancelThread();
            synchronized (listenerLock) {
              for (ResolverListener listener : listeners) {
                listener.onResolutionFailed(resolution, new SdkException("Resolution stopped"));
              }
            }
          }
          // The list is cleared after the loop, since removing inside the for-each would throw
          // ConcurrentModificationException.
          activeResolutions.clear();
          break;
        }
        // Unlike FAILED, this case does not check the active list, which the cache-hit path relies
        // on, since that resolution was never added.
        case RESOLUTION_FINISHED: {
          Resolution resolution = (Resolution)argEvent.resolution;
          BeaconEvent event = (BeaconEvent)argEvent.result;
          resolution.startTime = 0;
          synchronized (listenerLock) {
            for (ResolverListener listener : listeners) {
              listener.onResolutionFinished(resolution, event);
            }
          }
          activeResolutions.remove(resolution);
          break;
        }
        case RESOLUTION_FAILED: {
          Resolution resolution = (Resolution)argEvent.resolution;
          Throwable throwable = (Throwable)argEvent.result;
          // A failure from a thread cancelled by a stop arrives after removal and is ignored here.
          if (!activeResolutions.contains(resolution)) {
            break;
          }
          resolution.startTime = 0;
          synchronized (listenerLock) {
            for (ResolverListener listener : listeners) {
              listener.onResolutionFailed(resolution, throwable);
            }
          }
          activeResolutions.remove(resolution);
          break;
        }
      }
    }
  }

  public void addResolverListener(final ResolverListener argListener) {
    synchronized (listenerLock) {
      listeners.add(argListener);
    }
  }

  public void clearCache() {
    cache.clear();
  }

  /**
   * The resolution is created idle; start() must be called to queue it.
   */
  public Resolution createResolution(final ResolutionConfiguration argConfiguration) {
    return new Resolution(this, argConfiguration);
  }

  public boolean isResolutionRunning(final Resolution argResolution) {
    synchronized (resolutionLock) {
      return activeResolutions.contains(argResolution);
    }
  }

  public void removeResolverListener(final ResolverListener argListener) {
    synchronized (listenerLock) {
      listeners.remove(argListener);
    }
  }

  public void startResolution(final Resolution argResolution) {
    eventQueue.add(new ResolverEvent(this, ResolverEventType.RESOLUTION_START_REQUESTED, argResolution, null));
  }

  public void stopAllResolutions() {
    eventQueue.add(new ResolverEvent(this, ResolverEventType.FULL_STOP_REQUESTED, null, null));
  }

  public void stopResolution(final Resolution argResolution) {
    eventQueue.add(new ResolverEvent(this, ResolverEventType.RESOLUTION_STOP_REQUESTED, argResolution, null));
  }

  private Resolver(final ResolverConfiguration argConfiguration) {
    super();
    listenerLock = new Object();
    listeners = new ArrayList<ResolverListener>();
    eventQueue = new LinkedBlockingQueue<ResolverEvent>();
    queueHandler = new EventQueueThread(this);
    resolutionLock = new Object();
    activeResolutions = new ArrayList<Resolution>();
    configuration = argConfiguration;
    // Building the Cache opens the database, loads it and purges expired entries before the queue
    // thread starts.
    cache = new Cache(configuration.application, "ResolverCache", new IntegerKeyFactory(this), new BeaconEventValueFactory(this));
    queueHandler.start();
  }

  public static Resolver getInstance() {
    // Throws until getInstance(configuration) has run once; the configuring overload throws on any
    // second call.
    if (instance == null) {
      throw new IllegalStateException("Resolver not initialized");
    }
    return instance;
  }

  public static Resolver getInstance(final ResolverConfiguration argConfiguration) {
    if (instance != null) {
      throw new IllegalStateException("Resolver already initialized");
    }
    instance = new Resolver(argConfiguration);
    return instance;
  }
}
