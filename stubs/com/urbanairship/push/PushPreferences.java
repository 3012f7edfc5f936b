// Stand-in for the Urban Airship SDK class com.urbanairship.push.PushPreferences (not served by any
// registry). Without a push service there is no push id: getPushId returns null.
package com.urbanairship.push;

public class PushPreferences {

	public String getPushId() {
		return null;
	}
}
