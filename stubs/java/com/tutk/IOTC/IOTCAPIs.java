// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.tutk.IOTC;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the session part of the com.tutk.IOTC P2P SDK, whose native library and
 * rendezvous servers can't be had. A device is found by its UID in a setting that names its
 * address and its two ports:
 *
 *   Java system property  iotc.uid.<UID>=host:ctrlPort:dataPort
 *   or environment var    IOTC_UID_<UID>=host:ctrlPort:dataPort   (the property wins)
 *
 * for example -Diotc.uid.ABCDEFGHIJKLMNOPQRST=localhost:9000:9001. A session holds that address;
 * RDTAPIs carries RDT channel 0 (control) and channel 1 (data) over TCP to the two ports. Only the
 * members NetStream calls exist, and every failure is negative, which is all NetStream tests.
 */
public class IOTCAPIs {
	private static final int CONNECT_TIMEOUT_MS = 3000;
	private static volatile boolean s_init;
	private static final AtomicInteger s_nextSID = new AtomicInteger();
	private static final Map<Integer, Session> s_sessions = new ConcurrentHashMap<>();

	/** A device address; ctrl is the control connection made at connect, until channel 0 takes it. */
	static final class Session {
		final String m_host;
		final int[] m_ports;
		Socket m_ctrl;

		Session(String host, int ctrlPort, int dataPort) {
			m_host = host;
			m_ports = new int[] { ctrlPort, dataPort };
		}

		Socket connect(int channel, int timeoutMs) throws IOException {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(m_host, m_ports[channel]), timeoutMs);
				socket.setTcpNoDelay(true);
			} catch (IOException e) {
				socket.close();
				throw e;
			}
			return socket;
		}

		synchronized Socket takeCtrl() {
			Socket socket = m_ctrl;
			m_ctrl = null;
			return socket;
		}
	}

	static Session getSession(int sid) {
		return s_sessions.get(sid);
	}

	public static int IOTC_Initialize2(int udpPort) {
		s_init = true;
		return 0;
	}

	public static void IOTC_Set_Log_Path(String path, int maxSize) {
	}

	public static int IOTC_DeInitialize() {
		s_init = false;
		return 0;
	}

	/**
	 * Returns a session id once the device's control port takes a connection. -1: not
	 * initialized; -2: no setting for the UID; -3: a malformed setting or an unreachable device.
	 */
	public static int IOTC_Connect_ByUID(String uid) {
		if (!s_init) {
			return -1;
		}
		String addr = System.getProperty("iotc.uid." + uid, System.getenv("IOTC_UID_" + uid));
		if (addr == null) {
			return -2;
		}
		Session session;
		try {
			int i = addr.lastIndexOf(':');
			int j = addr.lastIndexOf(':', i - 1);
			session = new Session(addr.substring(0, j), Integer.parseInt(addr.substring(j + 1, i)),
					Integer.parseInt(addr.substring(i + 1)));
			session.m_ctrl = session.connect(0, CONNECT_TIMEOUT_MS);
		} catch (IOException | RuntimeException e) {
			return -3;
		}
		int sid = s_nextSID.getAndIncrement();
		s_sessions.put(sid, session);
		return sid;
	}

	/** Connects are not run in the background, so there is nothing to stop. */
	public static int IOTC_Connect_Stop_BySID(int sid) {
		return 0;
	}

	/** Forgets the session and breaks its channels, as the end of a real session would. */
	public static void IOTC_Session_Close(int sid) {
		Session session = s_sessions.remove(sid);
		if (session != null) {
			RDTAPIs.close(session.takeCtrl());
			RDTAPIs.closeSession(session);
		}
	}
}
