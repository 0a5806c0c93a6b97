package jalronia.tw.com.deeplet;

/**
 * Push registration (commands 66, 67, 68): version 2, m_mobile_id 4, app_name 33, dvr_name 17,
 * dvr_url 81, is_first_send 1, control_port 2, reserved, token_length 2, token 1024. No caller
 * pins the reserved length; 32 is chosen.
 */
class Reg_AlarmNotify_Param {
	short version;
	int m_mobile_id;
	String app_name;
	String dvr_name;
	String dvr_url;
	boolean is_first_send;
	short control_port;
	byte[] reserved = new byte[32];
	short token_length;
	String token;
}
