/*
 * Plain holder for one device's settings: names, model, address, credentials, QR and stream
 * strings, ports, default view, camera count and connection flags.
 */
package jalronia.tw.com.deeplet;

class DeviceData {

    String m_dev_type;	// 單位類型
    String m_server_name;
    String m_dev_name;
    String m_ipcam_model;
    String m_ip_addr;
    String m_username;
    String m_password;
    String m_qrcode_string;
    String m_mirror_64ch_string;
    String m_video_stream;
    int m_ctrl_port;
    int m_data_port;
    int m_rtsp_port;
    int m_onvif_port;
    int m_default_view;
    int m_is_default_DVR;
    int m_number_of_cameras;
    boolean m_auto_connnect;
    boolean m_rtsp;
}
