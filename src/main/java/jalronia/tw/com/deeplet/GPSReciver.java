package jalronia.tw.com.deeplet;

import android.os.Handler;

/**
 * One thread that hands each GPS fix from GPSReceiveQueue to DeviceView.gpsTextHandler
 * (what MSG_UPDATE_GPS, arg1 the channel, obj the fix). Producers call GPSThread_Wakeup after
 * each put.
 */
class GPSReciver extends Thread {
	private static GPSReciver m_reader = null;
	private final DeviceView m_view;
	private volatile boolean m_keep_running = true;

	private GPSReciver(DeviceView view) {
		m_view = view;
	}

	/** Any previous thread is closed first, so at most one reader runs. */
	static synchronized void Init(DeviceView view) {
		GPSThread_Close();
		m_reader = new GPSReciver(view);
		m_reader.start();
	}

	static synchronized void GPSThread_Wakeup() {
		if (m_reader != null)
			m_reader.wakeup();
	}

	/** Stops the thread and drops the fixes still queued. */
	static synchronized void GPSThread_Close() {
		if (m_reader != null) {
			m_reader.m_keep_running = false;
			m_reader.wakeup();
		}
		m_reader = null;
		GPSReceiveQueue.m_gpsQueue.clear();
	}

	private synchronized void wakeup() {
		notify();
	}

	@Override
	public void run() {
		while (m_keep_running) {
			GpsCoordinate gps = GPSReceiveQueue.m_gpsQueue.poll();
			if (gps == null) {
				// The queue is checked again under the lock, so a wakeup after the poll is not lost.
				synchronized (this) {
					try {
						if (m_keep_running && GPSReceiveQueue.m_gpsQueue.isEmpty())
							wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				continue;
			}
			Handler handler = m_view.gpsTextHandler;
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(m_view.MSG_UPDATE_GPS, gps.m_ch, 0, gps));
		}
	}
}
