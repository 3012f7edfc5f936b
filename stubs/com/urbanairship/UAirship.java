// Stand-in for the Urban Airship SDK class com.urbanairship.UAirship (not served by any registry).
// No push service is started; take-off is only logged.
package com.urbanairship;

import android.app.Application;

public class UAirship {

	public static void takeOff(Application application) {
		Logger.info("UAirship stand-in: takeOff (no push service)");
	}
}
