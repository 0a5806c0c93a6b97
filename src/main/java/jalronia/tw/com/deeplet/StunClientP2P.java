package jalronia.tw.com.deeplet;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * P2P state of one device reached through a STUN server: the device address and ports the
 * query returned (MapCtrl.StunClientAppResult), the local ports, the NAT mapping, and for NAT
 * traversal one listen thread per connection that accepts the device's inbound connection.
 * Nothing sends a STUN query today.
 */
class StunClientP2P {
	/** getP2PResult before any result came in */
	static final int NO_RESULT = -2147483638;
	private static final int ACCEPT_TIMEOUT_MS = 20000;

	private final String m_dev_name;
	private volatile String m_qr_code;
	private volatile boolean m_ctrl_query_in_progress;
	private volatile String m_dvr_ip = "";
	private volatile int m_dvr_ctrl_port, m_dvr_data_port;
	private volatile int m_ctrl_result = NO_RESULT, m_data_result = NO_RESULT;
	private volatile int m_local_ctrl_port, m_local_data_port;
	private volatile int m_connect_type;
	private volatile int m_nat_mapping;
	private ListenThread m_ctrl_listen, m_data_listen;

	StunClientP2P(String devName, String qrCode) {
		m_dev_name = devName;
		m_qr_code = qrCode;
	}

	String getDeviceName() {
		return m_dev_name;
	}

	String getQRCode() {
		return m_qr_code;
	}

	void setStunClientQRcode(String qrCode) {
		m_qr_code = qrCode;
	}

	void setIsCtrlQueryProgress(boolean inProgress) {
		m_ctrl_query_in_progress = inProgress;
	}

	void setDVRInfo(String ip, int port, int result, boolean isCtrl) {
		m_dvr_ip = ip;
		if (isCtrl) {
			m_dvr_ctrl_port = port;
			m_ctrl_result = result;
		} else {
			m_dvr_data_port = port;
			m_data_result = result;
		}
	}

	/** 0 when the device was found, NO_RESULT while nothing came in. */
	int getP2PResult(boolean isCtrl) {
		return isCtrl ? m_ctrl_result : m_data_result;
	}

	String getDeviceIPAddress() {
		return m_dvr_ip;
	}

	int getDeviceCtrlPort() {
		return m_dvr_ctrl_port;
	}

	void setLocalPort(int port, boolean isCtrl) {
		if (isCtrl)
			m_local_ctrl_port = port;
		else
			m_local_data_port = port;
	}

	int getLocalCtrlPort() {
		return m_local_ctrl_port;
	}

	int getLocalDataPort() {
		return m_local_data_port;
	}

	/** 256 = P2P connection */
	int getConnectType() {
		return m_connect_type;
	}

	void setConnectType(int type) {
		m_connect_type = type;
	}

	/** 1 to 4; 2, 3 and 4 need the device to connect in. */
	int getNatMapping() {
		return m_nat_mapping;
	}

	void setNatMapping(int mapping) {
		m_nat_mapping = mapping;
	}

	/** Starts listening on localPort for the device, replacing an earlier listener of ctype. */
	synchronized void openListenSocket(NetStream_H.ConnectType ctype, int localPort) {
		ListenThread old = getListenThread(ctype);
		if (old != null)
			old.close();
		ListenThread t = new ListenThread(localPort);
		if (ctype == NetStream_H.ConnectType.CTRL)
			m_ctrl_listen = t;
		else
			m_data_listen = t;
		t.start();
	}

	synchronized ListenThread getListenThread(NetStream_H.ConnectType ctype) {
		return ctype == NetStream_H.ConnectType.CTRL ? m_ctrl_listen : m_data_listen;
	}

	/**
	 * An unconnected socket bound to the local port of ctype, for one outbound connect that
	 * opens the NAT mapping; null when it cannot be bound.
	 */
	Socket getHolePunchSocket(NetStream_H.ConnectType ctype) {
		int port = ctype == NetStream_H.ConnectType.CTRL ? m_local_ctrl_port : m_local_data_port;
		Socket s = new Socket();
		try {
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(port));
			return s;
		} catch (IOException e) {
			Log.i("StunClientP2P", "hole punch bind " + port + ": " + e.getMessage());
			try {
				s.close();
			} catch (IOException e1) {
			}
			return null;
		}
	}

	boolean IsRecvStunDVRSocket(NetStream_H.ConnectType ctype) {
		ListenThread t = getListenThread(ctype);
		return t != null && t.getRemoteSocketInfo();
	}

	Socket getStunDVRSocket(NetStream_H.ConnectType ctype) {
		ListenThread t = getListenThread(ctype);
		return t == null ? null : t.getClientSocket();
	}

	/** Accepts one inbound connection on the local port, then ends; gives up after 20 s. */
	class ListenThread extends Thread {
		private final int m_port;
		private volatile ServerSocket m_server;
		private volatile Socket m_client;
		private volatile boolean m_closed;

		ListenThread(int port) {
			m_port = port;
		}

		Socket getClientSocket() {
			return m_client;
		}

		/** True once the device has connected in. */
		boolean getRemoteSocketInfo() {
			return m_client != null;
		}

		void close() {
			m_closed = true;
			ServerSocket s = m_server;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void run() {
			try {
				ServerSocket server = new ServerSocket();
				m_server = server;
				try {
					if (m_closed)
						return;
					server.setReuseAddress(true);
					server.setSoTimeout(ACCEPT_TIMEOUT_MS);
					server.bind(new InetSocketAddress(m_port));
					m_client = server.accept();
				} finally {
					server.close();
				}
			} catch (IOException e) {
				Log.i("StunClientP2P", m_dev_name + " listen " + m_port + ": " + e.getMessage());
			}
		}
	}
}
