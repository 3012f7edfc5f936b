/*
 * Immutable queue message: resolution is null for a full stop, and result holds a BeaconEvent, a
 * Throwable or null depending on the type.
 */
package com.dalronor.sdk.resolver;

class ResolverEvent {
  final Resolver resolver;
  final ResolverEventType type;
  final Object resolution;
  final Object result;

  ResolverEvent(final Resolver argResolver, final ResolverEventType argType, final Object argResolution, final Object argResult) {
    super();
    resolver = argResolver;
    type = argType;
    resolution = argResolution;
    result = argResult;
  }
}
