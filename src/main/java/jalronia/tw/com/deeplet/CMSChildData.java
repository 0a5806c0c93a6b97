package jalronia.tw.com.deeplet;

/**
 * One device behind a CMS server, with its 64-channel "/"-separated mirror string.
 */
class CMSChildData {
	String m_server_name;
	String m_child_name;
	String m_mirror_ch_str;
}
