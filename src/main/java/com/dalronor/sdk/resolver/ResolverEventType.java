/*
 * Kinds of events the resolver's queue thread handles.
 */
package com.dalronor.sdk.resolver;

enum ResolverEventType {

  RESOLUTION_START_REQUESTED,
  RESOLUTION_STOP_REQUESTED,
  FULL_STOP_REQUESTED,
  RESOLUTION_FINISHED,
  RESOLUTION_FAILED
}
