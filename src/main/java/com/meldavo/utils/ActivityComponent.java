/*
 * Lifecycle callbacks a host activity forwards, plus the component's shared memory cache.
 */
package com.meldavo.utils;

import android.os.Bundle;

public abstract class ActivityComponent {

	abstract void onCreate(Bundle savedInstanceState);
	abstract void onDestroy();
	abstract void onPause();
	abstract void onResume();

	abstract MemoryCache getMemoryCache();
	
}
