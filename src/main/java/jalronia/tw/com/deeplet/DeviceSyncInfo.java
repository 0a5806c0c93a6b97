package jalronia.tw.com.deeplet;

/**
 * Clock of one device in VideoSynchronization: its last sync time, its offset to the head
 * device's clock, and its queued frames.
 */
class DeviceSyncInfo {
	String m_dev_name;
	float m_last_time, m_offset;
	boolean m_isClose;
	DeviceSyncInfo next, prev;
	Video_Queue_Tag vdo_queue;

	DeviceSyncInfo(String devName, float lastTime, float offset) {
		m_dev_name = devName;
		m_last_time = lastTime;
		m_offset = offset;
	}
}
