package jalronia.tw.com.deeplet;

/**
 * One view slot of a multiple-device group, as DataBase reads it back.
 */
class MultipleDeviceGroupData {
	String m_dev_name;
	int m_camera_id;
	int m_page_number_of_split_windows;
	String m_cms_server_name;
	String m_dev_type;
	boolean m_rtsp;
}
