/*
 * Plain holder for one device entry's settings, with no behavior. Ports, counts and flags are all
 * kept as strings.
 */
package jalronia.tw.com.deeplet;

class NSMutableArray {
	String ipcam_model;
	String deviceName;
	String userName, password, address;
	String dataPort, controlPort;
	String default_view;
	String number_of_Cameras;
	String autoConnect;
	String qr_code;
	String videoStream;
	String rtsp_port, is_rtsp;
	String deviceType;
	String onvif_port;
	String mirror_64ch;
    String is_default_DVR;
	String serverName;
}
