/*
 * Holds the scan event a resolution looks up; the protected copy constructor lets Resolution
 * snapshot it, sharing the same ScanEvent reference.
 */
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.scanner.ScanEvent;

public final class ResolutionConfiguration {
  protected ScanEvent scanEvent;

  protected ResolutionConfiguration(final ResolutionConfiguration argConfiguration) {
    super();
    scanEvent = argConfiguration.scanEvent;
  }

  public ResolutionConfiguration() {
    super();
    scanEvent = null;
  }

  public ScanEvent getScanEvent() {
    return scanEvent;
  }

  public void setScanEvent(final ScanEvent argScanEvent) {
    scanEvent = argScanEvent;
  }
}
