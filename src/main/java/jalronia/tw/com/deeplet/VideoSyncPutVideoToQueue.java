package jalronia.tw.com.deeplet;

/**
 * Moves frames from VideoSynchronization's global queue, earliest sync time first, to the
 * decoder queue, each at its sync time (ms). The clock is set by the first frame and set again
 * when a frame is more than MAX_DRIFT_MS early or late.
 */
class VideoSyncPutVideoToQueue extends Thread {
	private static final long MAX_DRIFT_MS = 1000;
	private volatile boolean m_keep_running = true;

	void stopPutVideo() {
		m_keep_running = false;
		interrupt();
	}

	@Override
	public void run() {
		long base = 0;	// wall clock minus sync time
		boolean has_base = false;
		try {
			while (m_keep_running) {
				Frame frame = VideoSynchronization.getFirstFrameFromGlobalVideoQueue();
				if (frame == null) {
					sleep(5);
					continue;
				}
				long now = System.nanoTime() / 1000000;
				long wait = base + (long) frame.m_vsync_time - now;
				if (!has_base || wait > MAX_DRIFT_MS || wait < -MAX_DRIFT_MS) {
					base = now - (long) frame.m_vsync_time;
					has_base = true;
					wait = 0;
				}
				if (wait > 0) {
					// Peeks again afterwards: an earlier frame may have come in meanwhile.
					sleep(Math.min(wait, 5));
					continue;
				}
				VideoSynchronization.deleteFrameFromGlobalVideoQueue(frame);
				VideoSynchronization.deleteFrameFromVideoQueue(frame);
				FrameReceiveQueue.m_videoQueue.put(frame);
				H264Decoder.H264Thread_Wakeup();
			}
		} catch (InterruptedException e) {
			// stopPutVideo
		}
	}
}
