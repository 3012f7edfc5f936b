/*
 * Single consumer of the resolver's event queue: it blocks for each event, handles it, then purges
 * expired cache entries, until interrupted.
 */
package com.dalronor.sdk.resolver;

class EventQueueThread extends Thread {
  final Resolver resolver;

  public EventQueueThread(final Resolver argResolver) {
    super("ResolverEventQueueHandler");
    resolver = argResolver;
  }

  public void run() {
    try {
      while (true) {
        ResolverEvent event = resolver.eventQueue.take();
        resolver.handleEvent(event);
        resolver.cache.purge();
      }
    } catch (InterruptedException exception) {
      // interrupted: stop handling events
    }
  }
}
