package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import java.util.ArrayList;

// This file is one section of the DeviceView class. This section covers multiple-device
// handling, view-slot updates, and device selection and connection for the activity.
// Members used here but declared elsewhere in the class:
//   private void viewDidLoad()
//   private void disableUIButton(int i)
//   private void WAIT_Ctrl(DeviceData dev_data)
//   private void WAIT(DeviceData data)
//   private void checkCh()
//   private void showSplitForMultipleDevice(int splitPageNumber, int currentSplitViewCount, int i)
//   private void showSplit(int splitPageNumber, int currentSplitViewCount)
//   private void devicePicker(String s, String s1, boolean z)
//   private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> list, String s, String s1)
//   private DeviceData CreateChildDeviceData(String s, DeviceContent content)
//   private DeviceContent getChilDeviceContent(VtServerDevTag tag, String server_name)
//   private void ConnectMD_OneCMSServer_Children(DeviceData data)
//   private void setMainBarBtnState(String s)
//   private boolean isIPCAM_Device(String s)
//   private void setMirrorView(String s)
//   private int getRTSPSwitchable()
public class DeviceView extends Activity implements MapCtrl_H, Message_H,
		View.OnTouchListener {

	/**
	 * Static, so the playback flag and start time fields are shared by every DeviceView instance.
	 */
	public static String dvr_Btn_title;
	public static boolean isPlayBack;
	static int m_day;
	static int m_hour;
	static int m_minute;
	static int m_month;
	static int m_second;
	static int m_stream_type;
	static int m_year;

	Thread ConnectMultipleDevice_Thread;
	private int currentSplitViewCount;
	private Spinner devicePicker;
	private int lastSelectDevice;
	private int nowSelectDevice;
	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;
	private boolean lastViewFromTouch;
	public boolean m_is_SbT_MD;

	private String m_dvr_url, m_qr_code, m_dev_type;
	private DeviceData m_device_data;
	private int m_group_id;
	private GoogleMapObject m_googleMapObj;
	private boolean m_open_google_map;
	private int m_switchable;
	private boolean m_is_rtsp;

	private ArrayList<DeviceContent> allCountries = new ArrayList<>();
	private Handler handler = new Handler();
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	private int splitPageNumber = 0;

	Handler startAnimating;
	Handler ConnectHandlerForMultipleDevice;
	Handler changeObjPtr_Handler;
	Handler UpdateDevicePickerforMD;

	/**
	 * Fixed at 75 slots; every slot loop here runs 0-74, so page*split+split must not exceed 75.
	 */
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[75];
	public CurrentDevice currentDevices[];

	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	/**
	 * One split-view slot: which device and channel it shows, and the page used by the 4-split
	 * lookup.
	 */
	class CurrentDevice {
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0;
		long tmp_PB_time = 0;
		long last_PB_time = 0;
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
	}

	ArrayList<String> posList;

	public ArrayList<String> getPositionList(String devname, int ch) {

		// A 4-split matches by each slot's stored page over all 75 slots; other splits match only
		// the current page's slot window. Both return the shared posList, which the next call
		// clears.
		if (currentSplitViewCount == 4) {
			posList = getPosListByPageAndDevNameAndCh(splitPageNumber, devname,
					ch);
		} else {
			posList = getPosListByDevNameAndCh(devname, ch);
		}

		return posList;

	}

	/**
	 * The window runs from splitPageNumber*currentSplitViewCount up to the next page's start.
	 * Example: page 2 of a 9-split checks slots 18-26. The window must end within 75.
	 */
	private ArrayList<String> getPosListByDevNameAndCh(String devname, int ch) {
		posList.clear();
		int start_point = splitPageNumber * currentSplitViewCount;
		int end_point = start_point + currentSplitViewCount;
		if (currentDevices == null) {
			return posList;
		}
		for (int i = start_point; i < end_point; i++) {
			if (currentDevices[i].dev_name.equals(devname)
					&& currentDevices[i].ch == ch) {
				posList.add(String.valueOf(i));
			}
		}

		return posList;
	}

	private ArrayList<String> getPosListByPageAndDevNameAndCh(int page,
			String devname, int ch) {

		posList.clear();

		if (currentDevices == null) {
			return posList;
		}
		for (int i = 0; i < 75; i++) {
			if (currentDevices[i].dev_name != null) {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch
						&& currentDevices[i].page == page) {
					posList.add(String.valueOf(i));
				}
			}

		}

		return posList;
	}

	/**
	 * Returns the first matching slot of all 75, or -1 when none matches or currentDevices is
	 * null.
	 */
	int getPosByDevNameAndCh(String devname, int ch) {
		for (int i = 0; i < 75; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	int getPosByPageAndDevNameAndCh(int page, String devname, int ch) {
		for (int i = 0; i < 75; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch
						&& currentDevices[i].page == page) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	/**
	 * Same window rule with an explicit page; page 1 of a 16-split checks slots 16-31. Returns the
	 * first match or -1.
	 */
	int getPosByDevNameAndChFor9_16_split(int page, String devname, int ch) {
		int start_point = page * currentSplitViewCount;
		int end_point = start_point + currentSplitViewCount;
		for (int i = start_point; i < end_point; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	/**
	 * Rebuilds all 75 slots from the database for m_group_id, reusing tempPage when given and a
	 * new 75-slot array otherwise. Every slot gets a new CurrentDevice.
	 */
	private CurrentDevice[] getDevicesArray(CurrentDevice[] tempPage) {
		DataBase db = new DataBase(this);
		MultipleDeviceGroupData multipleDeviceGroupData;

		if (tempPage == null) {
			tempPage = new CurrentDevice[75];
		}

		for (int i = 0; i < 75; i++) {

			tempPage[i] = new CurrentDevice();
			multipleDeviceGroupData = db.getMultipleDeviceGroupDataByPos(
					m_group_id, i);

			tempPage[i].dev_name = multipleDeviceGroupData.m_dev_name;
			tempPage[i].ch = multipleDeviceGroupData.m_camera_id;
			tempPage[i].page = multipleDeviceGroupData.m_page_number_of_split_windows;
			tempPage[i].cms_server = multipleDeviceGroupData.m_cms_server_name;
			tempPage[i].dev_type = multipleDeviceGroupData.m_dev_type;
			tempPage[i].is_rtsp = multipleDeviceGroupData.m_rtsp;

			int db_index = db
					.getDeviceIndexByName(multipleDeviceGroupData.m_dev_name);

			// A "DVR/CMS Server" entry takes its data from its parent server. While
			// IsDeviceConnected gives 0 it uses the server's own data; otherwise it uses the child
			// with the same name, or null when no child matches.
			if (multipleDeviceGroupData.m_dev_type.equals("DVR/CMS Server")) {
				if (MapCtrl
						.IsDeviceConnected(multipleDeviceGroupData.m_cms_server_name) == 0) {
					DeviceData serverDeviceData = db
							.getDeviceData(db.getDeviceIndexByName(multipleDeviceGroupData.m_cms_server_name));

					tempPage[i].dev_data = serverDeviceData;
				} else {

					ArrayList<VtServerDevTag> childrenData = MapCtrl
							.getServerChildList(multipleDeviceGroupData.m_cms_server_name);

					DeviceData device_data = null;
					if (childrenData != null && childrenData.size() > 0) {
						for (int it = 0; it < childrenData.size(); it++) {
							DeviceContent device_content = getChilDeviceContent(
									childrenData.get(it),
									multipleDeviceGroupData.m_cms_server_name);
							if (device_content.dev_name
									.equals(multipleDeviceGroupData.m_dev_name)) {
								device_data = CreateChildDeviceData(
										multipleDeviceGroupData.m_cms_server_name,
										device_content);
								break;
							}
						}
					}

					tempPage[i].dev_data = device_data;
				}

			} else {
				DeviceData data = db.getDeviceData(db_index);
				tempPage[i].dev_data = data;
			}
		}
		db.close();

		return tempPage;
	}

	/**
	 * Any object already in the slot is deleted first, so the slot never holds two; update 1 also
	 * calls UpdateAllChs.
	 */
	private void modifyViewObjForMultipleDevice(String devname, int LV_Position,
			int ch, int update) {
		if (objArrayView[LV_Position].obj_ptr != null) {
			MapCtrl.DeleteObj(objArrayView[LV_Position].obj_ptr, false);
			objArrayView[LV_Position].obj_ptr = null;
			objArrayView[LV_Position].is_PTZ = false;
			objArrayView[LV_Position].is_Playback = false;
		}
		objArrayView[LV_Position].is_Show = true;
		objArrayView[LV_Position].obj_ptr = MapCtrl.AddObj(
				objArrayView[LV_Position].obj_ptr, devname,
				(short) 101, (short) ch);
		objArrayView[LV_Position].is_Playback = isPlayBack;
		MapCtrl.SetObjId(objArrayView[LV_Position].obj_ptr, (short) ch);
		MapCtrl.SetObjPlayback(objArrayView[LV_Position].obj_ptr, isPlayBack);
		if (update == 1)
			MapCtrl.UpdateAllChs();

	}

	private void sendOneDeviceInformation(final DeviceData dev_data) {
		if (dev_data == null || dev_data.m_dev_name == null)
			return;

		boolean support_rtsp = MapCtrl
				.IsDeviceSupportRtsp(dev_data.m_dev_name);

		// When IsDeviceConnected gives 1 for an RTSP device that supports RTSP, only WAIT_Ctrl
		// runs, on its own thread, and the attribute and connect steps below are skipped.
		if (dev_data.m_rtsp && support_rtsp
				&& MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 1) {
			new Thread() {

				@Override
				public void run() {
					WAIT_Ctrl(dev_data);
				}

			}.start();
			return;
		}

		setMirrorView(dev_data.m_mirror_64ch_string);

		// Any state other than 3 sets attributes and connects on a worker thread; the branch below
		// reads the state again before acting.
		if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 3) {
			String video_stream;
			// Any stream other than "Record", including a null m_video_stream caught below, is
			// sent as "Extra".
			try {
				if (dev_data.m_video_stream.equals("Record")) {
					video_stream = dev_data.m_video_stream;
				} else {
					video_stream = "Extra";
				}
			} catch (Exception ex) {
				video_stream = "Extra";
			}

			// connection flags passed to SetDeviceAttr
			short auto_connect = dev_data.m_auto_connnect ? (short) 1
					: (short) 0;
			// auto_connect is a bit set: 1 auto-connect, 2 "CMS Server", 4 "DVR/CMS Server", 8
			// Extra stream, 16 RTSP. Example: an auto-connecting "DVR/CMS Server" on the Extra
			// stream without RTSP gives 1|4|8 = 13.
			String dev_type = dev_data.m_dev_type;

			if ("CMS Server".equals(dev_type)) {
				auto_connect |= 2;
			}

			if ("DVR/CMS Server".equals(dev_type)) {
				auto_connect |= 4;
			}

			if ("DVR".equals(dev_type)) {
				auto_connect |= 0;
			}

			if (video_stream.equals("Extra")) {
				auto_connect |= 8;
			}

			if (dev_data.m_rtsp) {
				auto_connect |= 16;
			}

			startAnimating.sendMessage(startAnimating.obtainMessage());

			viewDidLoad();

			if (!isIPCAM_Device(dev_data.m_dev_type)) {

				MapCtrl.SetDeviceAttr(dev_data.m_dev_name,
						dev_data.m_ip_addr, dev_data.m_ctrl_port,
						dev_data.m_data_port, dev_data.m_username,
						dev_data.m_password, (short) 0, auto_connect,
						dev_data.m_qrcode_string);
			}

			// IP cameras skip both SetDeviceAttr above and ConnectToDevice here. Without RTSP,
			// message 6 carrying dev_data goes to ConnectHandlerForMultipleDevice.
			new Thread() {

				@Override
				public void run() {

					// connect to the device unless it is an IP camera
					if (!isIPCAM_Device(dev_data.m_dev_type)) {

						MapCtrl.ConnectToDevice(dev_data.m_dev_name, true, true);

						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (dev_data.m_rtsp) {
						WAIT_Ctrl(dev_data);
					} else {
						ConnectHandlerForMultipleDevice
								.sendMessage(ConnectHandlerForMultipleDevice
										.obtainMessage(6, dev_data));
					}
				}

			}.start();
		} else {
			if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 3) {
				if ("CMS Server".equals(dev_data.m_dev_type)) {
					ConnectMD_OneCMSServer_Children(dev_data);
					UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD
							.obtainMessage());
				} else if ("CMS Server".equals(dev_data.m_dev_type)
						|| "DVR/CMS Server".equals(dev_data.m_dev_type)) {

				} else {
					UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD
							.obtainMessage());
				}
			} else {
				if (isPlayBack && m_is_SbT_MD) {
					ArrayList<String> ch_arrylist = new ArrayList<String>();
					// Channels 0-31 set bits in the first mask and 32-63 in the second, shifted
					// down by 32. ch_arrylist skips repeats, so adding a bit acts as OR. Example:
					// channels 3 and 35 give ch0_31_mask 8 and ch32_63_mask 8.
					long ch0_31_mask = 0, ch32_63_mask = 0;

					int point = splitPageNumber * currentSplitViewCount;
					int end_point = point + currentSplitViewCount;
					for (int i = point; i < end_point; i++) {
						if (dev_data.m_dev_name
								.equals(currentDevices[i].dev_name)) {
							if (!ch_arrylist
									.contains(String
											.valueOf(currentDevices[i].ch))) {
								if (currentDevices[i].ch < 32) {
									ch_arrylist.add(String
											.valueOf(currentDevices[i].ch));
									ch0_31_mask = ch0_31_mask
											+ (1L << currentDevices[i].ch);
								} else {
									ch_arrylist.add(String
											.valueOf(currentDevices[i].ch));
									ch32_63_mask = ch32_63_mask
											+ (1L << (currentDevices[i].ch - 32));
								}
							}
						}
					}

					m_openPBResult = MapCtrl.PlaybackOpenByTime(
							dev_data.m_dev_name, ch0_31_mask, ch32_63_mask,
							(byte) 15, (short) m_year, (short) m_month,
							(short) m_day, (short) m_hour, (short) m_minute,
							(short) m_second, m_stream_type);

					m_sendPBResult = MapCtrl.SetPlaybackCmd(
							dev_data.m_dev_name, PB_ENUM.PB_PLAY.get_value(),
							(short) 0, (short) 0);
					ch_arrylist.clear();

					checkCh();
				}
			}
		}

	}

	/**
	 * Results of the last playback open and play commands; 1 until the first playback.
	 */
	private long m_openPBResult = 1;
	private long m_sendPBResult = 1;

	/**
	 * Posts one message (what 5) per slot on the current page, with the slot in arg1. arg2 is 1
	 * only for the last slot, so the update flag is set once per page. Example: page 1 of a
	 * 4-split posts slots 4-7 and only slot 7 carries 1.
	 */
	void changeMD_channels() {
		int point = splitPageNumber * currentSplitViewCount;
		int end_point = point + currentSplitViewCount;
		for (int i = point; i < end_point; i++) {
			int is_update = 0;
			if (i == end_point - 1)
				is_update = 1;
			changeObjPtr_Handler.sendMessage(changeObjPtr_Handler
					.obtainMessage(5, i, is_update));
		}
	}

	/**
	 * position goes straight to getDeviceData as a database index and becomes both the current and
	 * the last selection.
	 */
	private void setDeviceInformation(final int position, final String GroupName) {
		startAnimating.sendMessage(startAnimating.obtainMessage());

		nowSelectDevice = position;
		lastSelectDevice = position;

		devicePicker("Custom/Multiple", GroupName, true);

		DataBase db = new DataBase(this);
		DeviceData dev_data = db.getDeviceData(nowSelectDevice);
		dvr_Btn_title = dev_data.m_dev_name;

		m_dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);

		m_qr_code = dev_data.m_qrcode_string;
		m_dev_type = dev_data.m_dev_type;
		m_default_view = dev_data.m_default_view;
		m_number_of_cameras = dev_data.m_number_of_cameras;

		disableUIButton(m_number_of_cameras);

		db.close();

		last_dev_type = dev_data.m_dev_type;
		lastDevice_name = dev_data.m_dev_name;
		lastServer_name = dev_data.m_server_name;

		showSplitForMultipleDevice(0, m_default_view, -1);
		checkCh();

		lastViewFromTouch = false;

		setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");

		// Thread.start may be called only once per Thread object, so ConnectMultipleDevice_Thread
		// must hold a thread that has not been started; starting the same object again throws
		// IllegalThreadStateException.
		ConnectMultipleDevice_Thread.start();

	}

	private void sendInformation(final DeviceData deviceData,
			boolean force_create_view_flag) {
		if (deviceData == null) {
			return;
		}

		// An m_default_view of -1 shows the map instead of video unless a view is forced.
		if (deviceData.m_default_view == -1 && !force_create_view_flag) {
			m_open_google_map = true;
			m_googleMapObj.showWebView(true);
			if (!m_googleMapObj.bMapLoaded) {
				m_googleMapObj.setupWebView();
			}
		} else {
			m_open_google_map = false;
			m_googleMapObj.showWebView(false);
		}

		String qrcode = deviceData.m_qrcode_string;

		DataBase db = new DataBase(this);
		int db_index = db.getDeviceIndexByName(deviceData.m_dev_name);

		// A "DVR/CMS Server" is looked up in the picker list instead of the database; -1 keeps the
		// previous selection.
		if (deviceData.m_dev_type.equals("DVR/CMS Server")) {
			db_index = getCurrentDeviceIndexFromPickerByName(allCountries,
					deviceData.m_dev_name, deviceData.m_server_name);
		}

		if (db_index != -1) {
			nowSelectDevice = db_index;
			lastSelectDevice = db_index;
		}

		devicePicker(deviceData.m_dev_name, deviceData.m_dev_type, true);

		dvr_Btn_title = deviceData.m_dev_name;

		String dvr_ip_addr = ActivityCommonAction.getDVRIPaddress(deviceData);
		m_dvr_url = dvr_ip_addr;

		m_qr_code = deviceData.m_qrcode_string;
		m_dev_type = deviceData.m_dev_type;

		m_default_view = deviceData.m_default_view;

		// A forced view or the map always uses one view on page 0.
		if (force_create_view_flag || m_open_google_map) {
			m_default_view = 1;
			currentSplitViewCount = 1;
			splitPageNumber = 0;
		}

		m_number_of_cameras = deviceData.m_number_of_cameras;

		disableUIButton(m_number_of_cameras);

		m_device_data = deviceData;
		m_is_rtsp = deviceData.m_rtsp;
		m_switchable = getRTSPSwitchable();

		last_dev_type = deviceData.m_dev_type;
		lastDevice_name = deviceData.m_dev_name;
		lastServer_name = deviceData.m_server_name;

		// Deletes every slot's object and marks the first m_default_view slots shown. If a forced
		// view or the map set it to 1 above, only slot 0 is marked.
		if (deviceData.m_dev_type.equals("DVR/CMS Server")) {
			for (int i = 0; i < 75; i++) {
				if (i < m_default_view) {
					objArrayView[i].is_Show = true;
				}

				if (objArrayView[i].obj_ptr != null) {
					MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				}

				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}

		}

		// connection flags passed to SetDeviceAttr
		short auto_connect = deviceData.m_auto_connnect ? (short) 1 : (short) 0;
		String dev_type = deviceData.m_dev_type;

		if ("CMS Server".equals(dev_type)) {
			auto_connect |= 2;
		}

		if ("DVR/CMS Server".equals(dev_type)) {
			auto_connect |= 4;
		}

		if ("DVR".equals(dev_type)) {
			auto_connect |= 0;
		}

		// Only "Extra", or a failed comparison such as a null m_video_stream, sets bit 8; "Record"
		// or any other value leaves it clear, which differs from sendOneDeviceInformation.
		try {
			if (deviceData.m_video_stream.equals("Extra")) {
				auto_connect |= 8;
			}
		} catch (Exception ex) {
			auto_connect |= 8;
		}

		if (m_is_rtsp) {
			auto_connect |= 16;
		}

		setMirrorView(deviceData.m_mirror_64ch_string);

		startAnimating.sendMessage(startAnimating.obtainMessage());

		db.close();

		setMainBarBtnState(m_dev_type);

		showSplit(0, m_default_view);

		lastViewFromTouch = false;

		MapCtrl.SetDeviceAttr(deviceData.m_dev_name,
				deviceData.m_ip_addr, deviceData.m_ctrl_port,
				deviceData.m_data_port, deviceData.m_username,
				deviceData.m_password, (short) 0, auto_connect,
				deviceData.m_qrcode_string);

		Log.i("Alarmnotify", deviceData.m_ip_addr + "\t"
				+ deviceData.m_ctrl_port + "\t" + m_dev_type);

		// Connects off the UI thread. ONVIF and RTSP IP camera models pass false as the last
		// ConnectToDevice argument, and all others pass true. checkCh below runs without waiting
		// for this thread.
		new Thread() {
			@Override
			public void run() {
				if (!isIPCAM_Device(m_dev_type)) {
					Log.i("DeviceView", "Thread Run non ipcam");
					MapCtrl.ConnectToDevice(deviceData.m_dev_name, true, true);
				} else {
					if ("ONVIF".equals(deviceData.m_ipcam_model)
							|| "RTSP".equals(deviceData.m_ipcam_model)) {
						Log.i("DeviceView", "Thread Run RTSP or ipcam");
						MapCtrl.ConnectToDevice(deviceData.m_dev_name, true,
								false);
					} else {
						MapCtrl.ConnectToDevice(deviceData.m_dev_name, true,
								true);
					}
				}

				if (m_is_rtsp) {
					WAIT_Ctrl(deviceData);
				} else {
					WAIT(deviceData);
				}
			}
		}.start();

		checkCh();

	}

}
