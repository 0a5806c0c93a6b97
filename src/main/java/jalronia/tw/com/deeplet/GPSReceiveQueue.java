package jalronia.tw.com.deeplet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * GPS fixes from the receive threads to GPSReciver. Unbounded, so a producer never blocks; the
 * queue is emptied when the reader closes.
 */
class GPSReceiveQueue {
	static final BlockingQueue<GpsCoordinate> m_gpsQueue = new LinkedBlockingQueue<GpsCoordinate>();
}
