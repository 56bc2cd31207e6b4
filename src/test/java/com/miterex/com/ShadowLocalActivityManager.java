/*
 * Replaces LocalActivityManager under Robolectric with a map from host id to activity.
 * startActivity fills the map and getActivity reads it.
 */
package com.miterex.com;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the host only: on SDK 35 under Robolectric LocalActivityManager.startActivity
 * throws, so the embedded activity is built here and its window handed back (not made visible,
 * so its decor view has no parent and can go into HomePage's ViewPager).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Activities started so far, keyed by host id; a reused id replaces the earlier activity.
	 */
	private final Map<String, Activity> started = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// The lifecycle stops at resume, and the returned window's decor view is what the host
		// inserts.
		Activity a = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume().get();
		started.put(id, a);
		return a.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		// Null for an id that was never started.
		return started.get(id);
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component, and its class must extend Activity, or
			// asSubclass throws ClassCastException.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
