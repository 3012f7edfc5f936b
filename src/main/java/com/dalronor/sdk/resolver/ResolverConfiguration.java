package com.dalronor.sdk.resolver;

import android.app.Application;

/**
 * The API token defaults to "", and the application must be set before the Resolver is created.
 */
public final class ResolverConfiguration {
  String apiToken;
  Application application;

  public String getApiToken() {
    return apiToken;
  }
  
  public Application getApplication() {
    return application;
  }

  public void setApiToken(final String argApiToken) {
    apiToken = argApiToken;
  }

  public void setApplication(final Application argApplication) {
    application = argApplication;
  }

  public ResolverConfiguration() {
    super();
    apiToken = "";
    application = null;
  }
}
