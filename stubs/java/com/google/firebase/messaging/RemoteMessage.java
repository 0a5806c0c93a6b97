// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the push message of the Firebase messaging library, whose real client needs
 * Google's servers. It carries only the data map, the part the app reads.
 */
public class RemoteMessage {
	private final Map<String, String> m_data;

	public RemoteMessage(Map<String, String> data) {
		m_data = data;
	}

	public Map<String, String> getData() {
		return m_data;
	}
}
