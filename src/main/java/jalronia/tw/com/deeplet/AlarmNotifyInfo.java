package jalronia.tw.com.deeplet;

/**
 * One pushed alarm. The inherited time and channel mask say where its playback starts.
 */
class AlarmNotifyInfo extends TimeSearchInfo {
	String m_device_name;
	String m_device_url;
	String m_qr_code;
	int m_ctrl_port;
	int m_flag, m_type;
	int m_alarm_ch;
	int m_focus_camera_ch;
	long m_receive_time;
	int m_pre_record_sec, m_post_playback_sec, m_playback_sec;
	int m_notify_Id;
}
