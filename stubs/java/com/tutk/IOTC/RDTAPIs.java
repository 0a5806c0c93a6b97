// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the reliable-channel part of the com.tutk.IOTC P2P SDK (see IOTCAPIs for why and
 * for the setting). An RDT channel is a TCP connection to the session's device: channel 0 to its
 * control port, channel 1 to its data port. A reader thread fills a bounded receive queue, which
 * RDT_Status_Check reports and RDT_Read empties. Failures are negative: -1 for an unknown id or a
 * channel whose peer has gone (once its queue is empty), -2 for a read timeout, -3 for a failed
 * connect or write.
 */
public class RDTAPIs {
	private static final int RECV_QUEUE_SIZE = 256 * 1024;
	private static final AtomicInteger s_nextID = new AtomicInteger();
	private static final Map<Integer, Channel> s_channels = new ConcurrentHashMap<>();

	static final class Channel extends Thread {
		final IOTCAPIs.Session m_session;
		final Socket m_socket;
		private final byte[] m_queue = new byte[RECV_QUEUE_SIZE];
		private int m_count;
		private boolean m_closed;

		Channel(IOTCAPIs.Session session, Socket socket) {
			m_session = session;
			m_socket = socket;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] buf = new byte[32 * 1024];
			try {
				InputStream in = m_socket.getInputStream();
				for (int n; (n = in.read(buf)) > 0;) {
					put(buf, n);
				}
			} catch (IOException | InterruptedException e) {
			}
			close();
		}

		private synchronized void put(byte[] buf, int n) throws InterruptedException {
			while (!m_closed && m_count + n > m_queue.length) {
				wait();
			}
			if (m_closed) {
				return;
			}
			System.arraycopy(buf, 0, m_queue, m_count, n);
			m_count += n;
			notifyAll();
		}

		synchronized int queued() {
			return (m_count == 0 && m_closed) ? -1 : m_count;
		}

		synchronized int read(byte[] buf, int max, int timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			while (m_count == 0) {
				long left = end - System.currentTimeMillis();
				if (m_closed) {
					return -1;
				}
				if (left <= 0) {
					return -2;
				}
				wait(left);
			}
			int n = Math.min(Math.min(max, buf.length), m_count);
			System.arraycopy(m_queue, 0, buf, 0, n);
			System.arraycopy(m_queue, n, m_queue, 0, m_count - n);
			m_count -= n;
			notifyAll();
			return n;
		}

		void close() {
			synchronized (this) {
				m_closed = true;
				notifyAll();
			}
			RDTAPIs.close(m_socket);
		}
	}

	static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	static void closeSession(IOTCAPIs.Session session) {
		for (Channel channel : s_channels.values()) {
			if (channel.m_session == session) {
				channel.close();
			}
		}
	}

	public static int RDT_Initialize() {
		return 0;
	}

	public static void RDT_Set_Log_Path(String path, int maxSize) {
	}

	public static int RDT_DeInitialize() {
		return 0;
	}

	/**
	 * Channel 0 takes the control connection made by IOTC_Connect_ByUID when it is still unused;
	 * otherwise the channel connects within timeoutMs.
	 */
	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		IOTCAPIs.Session session = IOTCAPIs.getSession(sid);
		if (session == null || channel < 0 || channel > 1) {
			return -1;
		}
		Socket socket = (channel == 0) ? session.takeCtrl() : null;
		try {
			if (socket == null) {
				socket = session.connect(channel, timeoutMs);
			}
		} catch (IOException e) {
			return -3;
		}
		Channel ch = new Channel(session, socket);
		int id = s_nextID.getAndIncrement();
		s_channels.put(id, ch);
		ch.start();
		return id;
	}

	public static int RDT_Destroy(int id) {
		Channel ch = s_channels.remove(id);
		if (ch == null) {
			return -1;
		}
		ch.close();
		return 0;
	}

	/** Returns len once all of it is written. */
	public static int RDT_Write(int id, byte[] buf, int len) {
		Channel ch = s_channels.get(id);
		if (ch == null) {
			return -1;
		}
		try {
			ch.m_socket.getOutputStream().write(buf, 0, len);
			return len;
		} catch (IOException e) {
			return -3;
		}
	}

	public static int RDT_Flush(int id) {
		Channel ch = s_channels.get(id);
		if (ch == null) {
			return -1;
		}
		try {
			ch.m_socket.getOutputStream().flush();
			return 0;
		} catch (IOException e) {
			return -3;
		}
	}

	/** Returns up to maxSize queued bytes, waiting at most timeoutMs for the first. */
	public static int RDT_Read(int id, byte[] buf, int maxSize, int timeoutMs) {
		Channel ch = s_channels.get(id);
		if (ch == null) {
			return -1;
		}
		try {
			return ch.read(buf, maxSize, timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	public static int RDT_Status_Check(int id, St_RDT_Status status) {
		Channel ch = s_channels.get(id);
		int queued = (ch == null) ? -1 : ch.queued();
		if (queued < 0) {
			return -1;
		}
		status.BufSizeInRecvQueue = queued;
		return 0;
	}
}
