package jalronia.tw.com.deeplet;

/**
 * One row of the multiple-device table: whether the group's slots were set up.
 */
class MultipleDeviceData {
	boolean m_have_data;
}
