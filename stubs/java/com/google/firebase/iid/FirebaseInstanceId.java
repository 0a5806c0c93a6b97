// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the instance-id client of the Firebase library, whose real token comes from
 * Google's servers through Google Play services, neither of which can be had here. This one makes
 * a random token once per install and keeps it in the app's shared preferences. The caller gives
 * no context, so the running application is taken from the framework (ActivityThread).
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * The token of this install, made on the first call. Null when no application is running.
	 */
	public synchronized String getToken() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			SharedPreferences prefs = app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString("token", token).commit();
			}
			return token;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}
}
