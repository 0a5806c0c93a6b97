package jalronia.tw.com.deeplet;

import java.util.ArrayList;

/**
 * The stream profiles of one ONVIF device: URL, width and height at the same index.
 */
class DeviceProfiles {
	String m_device_name;
	ArrayList<String> m_urls;
	ArrayList<Integer> m_width, m_height;
}
