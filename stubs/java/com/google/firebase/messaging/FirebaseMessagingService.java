// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

/**
 * Stand-in for the service base class of the Firebase messaging library. The real library gets
 * its messages from Google's servers through Google Play services, neither of which can be had
 * here. Instead deliver() hands the app whatever message a caller gives it, as the push service
 * would: it creates the service that the app's manifest declares for
 * "com.google.firebase.MESSAGING_EVENT" and calls onMessageReceived, on the caller's thread.
 */
public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs one create / message / destroy cycle of the app's messaging service. Throws when the
	 * manifest declares none.
	 */
	public static void deliver(Context context, Map<String, String> data) throws ReflectiveOperationException {
		Context app = context.getApplicationContext();
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
		FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(name).getDeclaredConstructor().newInstance();
		service.attachBaseContext(app);
		service.onCreate();
		service.onMessageReceived(new RemoteMessage(data));
		service.onDestroy();
	}
}
