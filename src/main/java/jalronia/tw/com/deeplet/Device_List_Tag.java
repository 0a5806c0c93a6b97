package jalronia.tw.com.deeplet;

/**
 * A node of VideoSynchronization's device name list.
 */
class Device_List_Tag {
	String m_dev_name;
	Device_List_Tag next, prev;
}
