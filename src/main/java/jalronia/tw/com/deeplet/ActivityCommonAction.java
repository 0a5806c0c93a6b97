/*
 * Shared static helpers for the app's activities. AppInit stores the FCM token and the
 * alarm-registration parameter, derives layout sizes from the screen, picks the view-count list,
 * and keeps the activity that getResString uses. The connection helpers read saved devices from
 * DataBase and drive MapCtrl. The auto-connect and disconnect paths share one ReentrantLock and do
 * their connect calls on background threads. Alarm notifications move through
 * AlarmNotifyReceiveQueue's check state and a dialog that either opens UnregisterNotification or
 * calls a named method on the caller by reflection. The P2P helpers start a query, poll
 * StunClientP2P for its result, and give a device's address and control port.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.conn.util.InetAddressUtils;

import jalronia.tw.com.deeplet.AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so each field holds one shared copy for the whole process and no
 * instance is needed.
 */
public class ActivityCommonAction {
	private static final String TAG = "ActivityCommonAction";
	/**
	 * Screen size in pixels, set by ScreenResolutionInit; on non-tablets DM_WIDTH always ends up
	 * the smaller side whatever the rotation.
	 */
	public static int DM_WIDTH;
	public static int DM_HEIGHT;
	public static int StatusBarHeight;

	public static int DeviceList_Title_Btn_width;
	public static int DeviceList_Title_Btn_height;
	public static int DeviceList_Table_height;
	public static int back_Btn_width_size;
	public static int back_Btn_height_size;
	public static int DeviceList_icon_size;
	public static int DeviceList_state_icon_width_size;
	public static int DeviceList_state_icon_height_size;
	public static int DeviceList_Delete_icon_width_size;
	public static int DeviceList_Delete_icon_height_size;
	public static int EditDevice_Cancel_reboot_Btn_width_size;
	public static int EditDevice_Cancel_reboot_Btn_height_size;
	public static int EditDevice_ok_Btn_size;
	public static int playback_slider_linearlayout_width_size;
	public static int icon_size;
	/**
	 * Read by AppInit and ScreenResolutionInit but never assigned in this class, so it must be set
	 * before they run to get the tablet sizes and the longer view list.
	 */
	public static Boolean isTablet = false;
	/**
	 * DEFAULT_VIEW_GPS_INDEX always points at the final "GPS" entry of this array: 6 of 7 entries
	 * on tablets, 4 of 5 otherwise.
	 */
	public static String STR_DEFAULT_VIEWS[];
	public static int DEFAULT_VIEW_GPS_INDEX;
	
	/**
	 * Assigned last in AppInit; until then getResString answers with fixed English text instead of
	 * resources.
	 */
	public static Activity m_activity;
	
	/**
	 * Holds the latest dialog built by showAlarmNotifyMsg so getPushAlarmDialog can hand it to
	 * callers.
	 */
	private static AlertDialog pushAlarmAlertDlg = null;

	public static DeviceView m_deviceView = null;
	
	/**
	 * Serialises disconnectConnectedDevice, autoConnect and autoConnectDevice; the connect calls
	 * themselves run on threads started inside it, so the lock covers the database walk and
	 * SetDeviceAttr, not the connection work.
	 */
	static final ReentrantLock autoConnect_lock = new ReentrantLock();

	public static void AppInit(Activity activity){	
		// The token is fetched only while none is stored, and it must be in place before the
		// registration parameter below is built, because that parameter copies it.
		if (FCMMessagingService.FCM_REGISTRATION_ID.isEmpty()) {
			// Retrieve the current FCM token.
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		    if ((refreshedToken != null) && !refreshedToken.isEmpty()) {
		    	FCMMessagingService.FCM_REGISTRATION_ID = refreshedToken;
		    }
		}

		// Built once; a later token change does not reach this cached parameter.
		if (FCMMessagingService.m_reg_param == null) {
			FCMMessagingService.m_reg_param = createReg_AlarmNotify_Param(activity,
					FCMMessagingService.m_reg_param);
		}
		
		// Must run before the view list is chosen below, and both read isTablet.
		ScreenResolutionInit(activity);
		
		if (isTablet) {
			DEFAULT_VIEW_GPS_INDEX = 6;
			STR_DEFAULT_VIEWS = new String[] { "1", "4", "9", "16", "25",
					"36", "GPS" };
		} else {
			DEFAULT_VIEW_GPS_INDEX = 4;
			STR_DEFAULT_VIEWS = new String[] { "1", "4", "9", "16", "GPS" };
		}
		
		m_activity = activity;
	}

	public static Reg_AlarmNotify_Param createReg_AlarmNotify_Param(Activity activity,
                                                                    Reg_AlarmNotify_Param reg_param) {
		// The passed reg_param is ignored and replaced, so callers may pass null, as
		// ConnectToRegisterAlarmNotify does, and always get a fresh object.
		reg_param = new Reg_AlarmNotify_Param();

		reg_param.version = 1;
		reg_param.m_mobile_id = 2;
		reg_param.app_name = "Giraffe";
		reg_param.token = FCMMessagingService.FCM_REGISTRATION_ID;
		// Length in bytes under the default charset, not in characters; an empty token gives 0.
		reg_param.token_length = (short) FCMMessagingService.FCM_REGISTRATION_ID.getBytes().length;

		return reg_param;
	}

	public static void ScreenResolutionInit(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// With soft keys present, only the usable area (real size minus the key bar) is measured;
		// without them the full real size is used.
		if (screenHasSoftKeys(activity.getWindowManager())) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);			
		}
		DM_WIDTH  = dm.widthPixels;
		DM_HEIGHT = dm.heightPixels;
		
		// Phones keep portrait order: for example, 1920x1080 measured in landscape becomes
		// DM_WIDTH 1080 and DM_HEIGHT 1920.
		if(!isTablet)
		{
			if(DM_WIDTH > DM_HEIGHT){// in order to fix the resolution
				int temp = DM_WIDTH;
				DM_WIDTH = DM_HEIGHT;
				DM_HEIGHT = temp;
			}
		}

		int orientation = 0;
		if(isTablet)
		{
		    orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
			// Display rotation 1 or 3 (90 or 270 degrees) gives a taller table row, DM_HEIGHT/10
			// instead of DM_HEIGHT/15.
			if ((orientation == 1) || (orientation == 3)) {
				icon_size = DM_WIDTH*32/320;
				DeviceList_Table_height = DM_HEIGHT/10;
			}else{
				icon_size = DM_HEIGHT*32/320;
				DeviceList_Table_height = DM_HEIGHT/15;
			}
			// This overwrites the orientation-based icon_size above, so on tablets the icon is
			// always 1/10 of the shorter side; for example, 1600x2560 gives 1600*32/320 = 160.
			icon_size = (DM_WIDTH > DM_HEIGHT) ?
					DM_HEIGHT*32/320 : DM_WIDTH*32/320;
			Log.i("IconSize", "icon_size = " + icon_size
					+ "orientation = " + orientation);
			
			playback_slider_linearlayout_width_size = DM_WIDTH*8/10+5;
		}else{
			icon_size = DM_WIDTH*32/320;
			DeviceList_Table_height = DM_HEIGHT/10;
		}
		
		// Integer division truncates: for a 1080x1920 phone the title button is 270 by 154 and the
		// back button is 180 by 154.
		DeviceList_Title_Btn_width = DM_WIDTH/4;
		DeviceList_Title_Btn_height = DM_WIDTH/7;
		back_Btn_width_size = DM_WIDTH/6;
		back_Btn_height_size = DM_WIDTH/7;
		DeviceList_icon_size=DM_WIDTH/10;
		DeviceList_state_icon_width_size=DM_WIDTH*75/320;
		DeviceList_state_icon_height_size=DM_HEIGHT*30/480;
		DeviceList_Delete_icon_width_size=DM_WIDTH*75/320;
		DeviceList_Delete_icon_height_size=DM_HEIGHT/13;
		EditDevice_Cancel_reboot_Btn_width_size=DM_WIDTH/4;
		EditDevice_Cancel_reboot_Btn_height_size=DM_WIDTH/7;
		EditDevice_ok_Btn_size=DM_WIDTH/7;
		// Tablets keep the 80%-plus-5 slider width set above; phones use 85%, for example 918 for
		// a width of 1080.
		if(!isTablet) playback_slider_linearlayout_width_size=DM_WIDTH*85/100;
	}

	public static void disconnectConnectedDevice(Context ctx)
	{
		// A null context returns before the lock is taken, so there is nothing to release.
		if(ctx == null){return;}
		Log.i("ActivityCommon", "=== disconnect Connected Device ===");
		autoConnect_lock.lock();

		DataBase db=new DataBase(ctx);
		int dev_count = db.GetDevicesCount();
		for (int index = 0; index < dev_count; index++) {
			final DeviceData thisDevice = db.getDeviceData(index);

			// A connected DVR is disconnected on its own thread, so this loop does not wait for
			// the disconnect.
			if ((MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0)
					&& ("DVR").equals(thisDevice.m_dev_type)) {
				
				new Thread() {
		            public void run() {
		            	MapCtrl.ConnectToDevice(thisDevice.m_dev_name, false, false);
		            }
				}.start();
			} else if ((MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0)
					&& ("CMS Server").equals(thisDevice.m_dev_type)) {

				// For a connected server, only the first child is checked; if it is connected, the
				// child is disconnected before the server on the same thread.
				ArrayList<VtServerDevTag> tag_list = MapCtrl.getServerChildList(thisDevice.m_dev_name);
				if (tag_list!=null && tag_list.size()>0) {
					VtServerDevTag vtDevKey = tag_list.get(0);
					final String child_name = new String(vtDevKey.dev_name);

					if( MapCtrl.IsDeviceConnected(child_name) > 0 ){
						new Thread() {
				            public void run() {
				            	MapCtrl.ConnectToDevice(child_name, false, false);
				    			MapCtrl.ConnectToDevice(thisDevice.m_dev_name, false, false);
				            }
						}.start();
					}
				}
			}
			
		}
		db.close();
		autoConnect_lock.unlock();
	}

	public static void autoConnect(Context ctx)
	{
		if(ctx == null){return;}
		autoConnect_lock.lock();

		// The context must be a DeviceActivity, or this cast throws; its stopRetryFlag can stop
		// the scan and the queued connects.
		final DeviceActivity deviceActivity = (DeviceActivity) ctx;

		DeviceData thisDevice = null;
		final DataBase db=new DataBase(ctx);
		int dev_count = db.GetDevicesCount();
		
		// One readable database and cursor serve the whole loop and are closed together after it.
		SQLiteDatabase sqlitedb = db.getReadableDatabase();
		Cursor cursor = db.getDVR_DataBaseTableCursor(sqlitedb);
		for (int index = 0; index < dev_count; index++) {
			// Devices after the flag is set are skipped, but connects already started check the
			// flag again in their threads.
			if (deviceActivity.stopRetryFlag == true) {
				break;
			}
			
			thisDevice = db.getDeviceData(sqlitedb, cursor, index);
			if (thisDevice.m_auto_connnect) {
				final String dev_name = new String(thisDevice.m_dev_name);

				final String m_dev_type = thisDevice.m_dev_type;
				// Each device type maps to a base value; an unlisted type keeps 0x01.
				short net_conn_type = (short) 0x01;
				if (("CMS Server").equals(m_dev_type)) {
					net_conn_type = (short) 0x03;
				} else if (("DVR").equals(m_dev_type)) {
					net_conn_type = (short) 0x01;
				} else if (("DVR/CMS Server").equals(m_dev_type)) {
					net_conn_type = (short) 0x05;
				}

				// A null m_video_stream throws here, and the catch sets the same 0x08 bit as the
				// "Extra" stream.
				try {
					if (thisDevice.m_video_stream.equals("Extra")) {
						net_conn_type |= 0x08;
					}
				} catch (Exception e) {
					net_conn_type |= 0x08;
				}

				// IPCAM entries are skipped only after the type value is computed, so nothing is
				// set or connected for them.
				if (m_dev_type.equals("IPCAM")) {
					continue;
				}

				if(thisDevice.m_rtsp){
					net_conn_type |= 0x10;
				}

				// Only a disconnected device gets its attributes set and a connect thread; an
				// already connected one falls to the server-child branch.
				if ( MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) == 0) {
					Log.i("autoConnect", "=== connect thisDevice.m_dev_name=" + thisDevice.m_dev_name);
					MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, 
							thisDevice.m_ctrl_port, thisDevice.m_data_port, 
						thisDevice.m_username, thisDevice.m_password, 
						(short) 0, net_conn_type, thisDevice.m_qrcode_string );
					// The flag is checked again on the thread because it may change between
					// starting the thread and running it.
					new Thread() {
						public void run() {
							if (!deviceActivity.stopRetryFlag) {
								MapCtrl.ConnectToDevice(dev_name, true, false);
							}
						}
					}.start();

				} else if (deviceActivity.stopRetryFlag != true
						&& (MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0)
						&& ("CMS Server").equals(thisDevice.m_dev_type)) {
					Log.i("autoConnect",
							"=== connect  thisDevice.m_dev_name="
									+ thisDevice.m_dev_name + " first child");
					// The first child is always given base 0x05 whatever the server's own type,
					// and the "Extra" bit is reapplied.
					net_conn_type = (short) 0x05;
					
					try {
						if (thisDevice.m_video_stream.equals("Extra"))
							net_conn_type |= 0x08;
					} catch (Exception e) {
						net_conn_type |= 0x08;
					}
					
					ArrayList<VtServerDevTag> tag_list = MapCtrl.getServerChildList(thisDevice.m_dev_name);
					if (tag_list != null && tag_list.size() > 0) {
						VtServerDevTag vtDevKey = tag_list.get(0);
						final String new_device = new String(vtDevKey.dev_name);
						// Each address byte is masked to 0..255 before printing, so a stored byte
						// of -64 appears as 192 in the dotted string.
						String ip_addr = String.valueOf(vtDevKey.dev_ip_addr[0] & 0xff)
								+ "."
								+ String.valueOf(vtDevKey.dev_ip_addr[1] & 0xff)
								+ "."
								+ String.valueOf(vtDevKey.dev_ip_addr[2] & 0xff)
								+ "."
								+ String.valueOf(vtDevKey.dev_ip_addr[3] & 0xff);
						
						// The child is connected only if not already connected, with the server
						// list's name and password and an empty QR code.
						if( MapCtrl.IsDeviceConnected(new_device) == 0 ){
							MapCtrl.SetDeviceAttr(new_device, ip_addr, vtDevKey.ctrl_port,vtDevKey.data_port, new String(vtDevKey.name),
									new String(vtDevKey.pwd), (short) 0, net_conn_type, "");
							new Thread() {
								public void run() {
									if (!deviceActivity.stopRetryFlag) {
										MapCtrl.ConnectToDevice(new_device, true, false);
									}
								}
							}.start();
						}
					}
				}
			}
		}
		// Cursor first, then the SQLite handle, then the DataBase helper, before the lock is
		// released.
		db.closeCursor(cursor);
		db.closeSQLiteDatabase(sqlitedb);
		db.close();
		
		autoConnect_lock.unlock();
	}
	
	public static void autoConnectDevice(Context ctx, int index)
	{
		// Unlike autoConnect there is no null check on ctx, and the index addresses the same
		// device order as getDeviceData.
		autoConnect_lock.lock();

		final DeviceActivity deviceActivity = (DeviceActivity) ctx;

		final DataBase db=new DataBase(ctx);
		
		final DeviceData thisDevice = db.getDeviceData(index);
		if (thisDevice.m_auto_connnect) {
			
			final String m_dev_type = thisDevice.m_dev_type;
			short net_conn_type = (short) 0x01;
			if (("CMS Server").equals(m_dev_type)) {
				net_conn_type = (short) 0x03;
			} else if (("DVR").equals(m_dev_type)) {
				net_conn_type = (short) 0x01;
			} else if (("DVR/CMS Server").equals(m_dev_type)) {
				net_conn_type = (short) 0x05;
			}

			try {
				if (thisDevice.m_video_stream.equals("Extra")) {
					net_conn_type |= 0x08;
				}
			} catch (Exception e) {
				net_conn_type |= 0x08;
			}

			// This early exit must release the database and lock itself, since it skips the shared
			// cleanup at the end.
			if (m_dev_type.equals("IPCAM")) {
				db.close();
				autoConnect_lock.unlock();
				return;
			}

			if(thisDevice.m_rtsp){
				net_conn_type |= 0x10;
			}

			// The same connect and server-child rules as in autoConnect, applied to the single
			// device at index.
			if (deviceActivity.stopRetryFlag != true
					&& MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) == 0) {
				MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr,
						thisDevice.m_ctrl_port, thisDevice.m_data_port, thisDevice.m_username,
						thisDevice.m_password, (short) 0,
						net_conn_type, thisDevice.m_qrcode_string);
				new Thread() {
					public void run() {
						if (!deviceActivity.stopRetryFlag) {
							MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true, false);
						}
					}
				}.start();

			} else if (deviceActivity.stopRetryFlag != true
					&& (MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0)
					&& ("CMS Server").equals(thisDevice.m_dev_type)) {
				Log.i("autoConnect",
						"=== connect  thisDevice.m_dev_name="
								+ thisDevice.m_dev_name + " first child");
				net_conn_type = (short) 0x05;
				try {
					if (thisDevice.m_video_stream.equals("Extra")) {
						net_conn_type |= 0x0008;
					}
				} catch (Exception e) {
					net_conn_type |= 0x08;
				}

				ArrayList<VtServerDevTag> tag_list = MapCtrl
						.getServerChildList(thisDevice.m_dev_name);
				if (tag_list != null && tag_list.size() > 0) {
					VtServerDevTag vtDevKey = tag_list.get(0);
					final String new_device = new String(vtDevKey.dev_name);
					String ip_addr = String.valueOf(vtDevKey.dev_ip_addr[0] & 0xff)
							+ "."
							+ String.valueOf(vtDevKey.dev_ip_addr[1] & 0xff)
							+ "."
							+ String.valueOf(vtDevKey.dev_ip_addr[2] & 0xff)
							+ "."
							+ String.valueOf(vtDevKey.dev_ip_addr[3] & 0xff);
					
					if( MapCtrl.IsDeviceConnected(new_device) == 0 ){
						MapCtrl.SetDeviceAttr(new_device, ip_addr, vtDevKey.ctrl_port,
								vtDevKey.data_port, new String(vtDevKey.name),
								new String(vtDevKey.pwd), (short) 0, net_conn_type, "");
						new Thread() {
							public void run() {
								if (!deviceActivity.stopRetryFlag) {
									MapCtrl.ConnectToDevice(new_device, true, false);
								}
							}
						}.start();
					}
				}
			}
		}
		db.close();
		
		autoConnect_lock.unlock();
	}
	
	public static void ConnectToRegisterAlarmNotify(final boolean is_register, DeviceData device_data) {
		Log.i(TAG, "=== ConnectToRegisterAlarmNotify deviceName="
				+ device_data.m_dev_name);
		// Name and address are copied into finals because the thread below reads them after this
		// method returns.
		final String deviceName = device_data.m_dev_name;
		final String dvr_ip_address = device_data.m_ip_addr;
		final String dvr_url = getDVRIPaddress(device_data);

		// regParam is this call's own object, given this device's dvr_name and dvr_url, so a later
		// call cannot change them while this one waits for the connection.
		final Reg_AlarmNotify_Param regParam = createReg_AlarmNotify_Param(null, null);
		regParam.dvr_name = deviceName;
		regParam.dvr_url = dvr_url;

		// When the device is not connected, it is briefly connected just to register and then
		// disconnected again.
		if (MapCtrl.IsDeviceConnected(device_data.m_dev_name) == 0) {
			
			// A disconnect call comes before the attributes are set, and the fixed type 0x01 is
			// used here instead of the auto-connect mapping.
			MapCtrl.ConnectToDevice(device_data.m_dev_name, false, false);			
			MapCtrl.SetDeviceAttr(device_data.m_dev_name, device_data.m_ip_addr,
					device_data.m_ctrl_port, device_data.m_data_port,
					device_data.m_username, device_data.m_password,
					(short) 0, (short) 0x01, device_data.m_qrcode_string);

			new Thread() {
				public void run() {
					Log.i(TAG, "=== ConnectToDevice");
					MapCtrl.ConnectToDevice(deviceName, true, false);
					// Polls every 500 ms up to 20 more times, about 10 seconds, until the device
					// reports a connection.
					int retry_cnt = 20;
					while (MapCtrl.IsDeviceConnected(deviceName) == 0) {
						if (retry_cnt <= 0) {
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						retry_cnt--;
					}

					// Registration is skipped silently if the connection never came up, but the
					// disconnect below still runs.
					if ((MapCtrl.IsDeviceConnected(deviceName)) != 0) {
						MapCtrl.RegisterAlarmNotify(is_register, deviceName, regParam);
					}
					
					MapCtrl.ConnectToDevice(deviceName, false, false);
				}
			}.start();

		} else {
			// An already connected device is registered at once and then disconnected on this
			// thread.
			MapCtrl.RegisterAlarmNotify(is_register, deviceName, regParam);
			MapCtrl.ConnectToDevice(deviceName, false, false);
		}
	}
	
	public static void showAlarmNotifyMsg(final Context ctx, final int VIEW_ID, final String REFLECTION_FUNCTION_NAME)
	{
		// NEED_TO_CHECK shows the dialog and moves to CHECKING; CHECKED skips the dialog and calls
		// the named method directly; any other state does nothing.
		if (AlarmNotifyReceiveQueue.m_check_state == ALARM_NOTIFY_STATE.NEED_TO_CHECK)
		{
			DataBase tgtDB = new DataBase(ctx);
			// The alarm counts as from a known device if either its address or its QR code is
			// saved.
			final boolean is_dev_exist = tgtDB.IsDeviceAddressExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
			final boolean is_qrcode_exist = tgtDB.IsDeviceQRCodeExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
			tgtDB.close();

			String dev_name_msg;
			if(is_dev_exist || is_qrcode_exist) {
				// The channel is shown one-based, so m_alarm_ch 0 appears as channel 1; the string
				// choice comes from the flag and type bits.
				dev_name_msg = String.format(getResString(getNotificationResID(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_flag,
						AlarmNotifyReceiveQueue.m_current_alarm_notify.m_type, false))
				,AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name
				,(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_alarm_ch+1));
			}else {
				dev_name_msg = String.format(getResString(R.string.STR_ALARM_NOTIFY_DEV_NOT_EXIST_MSG),
											AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name);
			}
			// Set before the dialog shows, so a repeat call while it is open does not build a
			// second dialog.
			AlarmNotifyReceiveQueue.m_check_state = ALARM_NOTIFY_STATE.CHECKING;
			pushAlarmAlertDlg = (new android.app.AlertDialog.Builder(ctx)).create();
			pushAlarmAlertDlg.setTitle(R.string.STR_ALARM_NOTIFY);
			pushAlarmAlertDlg.setMessage(dev_name_msg);
			pushAlarmAlertDlg.setButton(DialogInterface.BUTTON_POSITIVE,
					ctx.getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							// An unknown device leads to the unregister screen, and its result
							// returns under VIEW_ID; the state is left at CHECKING.
							if(is_dev_exist == false &&
							   is_qrcode_exist == false) {
								Intent intent = new Intent();   
								intent.setClass(ctx, UnregisterNotification.class); 	
								Bundle bunde = new Bundle(); 
								bunde.putString("dev_name", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name);
								bunde.putString("dev_url", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
								bunde.putInt("ctrl_port", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_ctrl_port);
								bunde.putString("qr_code", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
								intent.putExtras(bunde);
								((Activity)ctx).startActivityForResult(intent, VIEW_ID);
								NotificationService.cancelAlarmNotify(
										(NotificationManager)ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE));	
							}else {
								// A known device moves to CHECKED, then the caller's public
								// no-argument method named REFLECTION_FUNCTION_NAME is run;
								// reflection errors are only printed.
								AlarmNotifyReceiveQueue.m_check_state = ALARM_NOTIFY_STATE.CHECKED;
								try { 
									Method m = ctx.getClass().getMethod(REFLECTION_FUNCTION_NAME);
									m.invoke(ctx);
								} catch (IllegalAccessException e) {
									e.printStackTrace();							
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						}
					});
			// Cancel clears the notification but leaves the state at CHECKING, so a later call
			// shows neither the dialog nor the method.
			pushAlarmAlertDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
					ctx.getResources().getText(R.string.CANCEL),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							NotificationService.cancelAlarmNotify(
									(NotificationManager)ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
						}
					});			

			// The dialog can only be closed by one of its two buttons.
			pushAlarmAlertDlg.setCancelable(false);
			pushAlarmAlertDlg.show();

		}else if (AlarmNotifyReceiveQueue.m_check_state == ALARM_NOTIFY_STATE.CHECKED)
		{
			// Same reflective call as the OK path; the method must be public and take no arguments
			// for getMethod to find it.
			try {
				Method m = ctx.getClass().getMethod(REFLECTION_FUNCTION_NAME);
				m.invoke(ctx);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getResString(int resourceID) {
		if (ActivityCommonAction.m_activity != null) {
			return ActivityCommonAction.m_activity.getResources()
					.getString(resourceID);
		} else {
			// Fallback text exists only for the four notification titles; any other ID gives an
			// empty string.
			if (resourceID == R.string.STR_ALARM_NOTIFY) {
				return "Alarm Notification";
			} else if (resourceID == R.string.STR_FIRE_NOTIFY) {
				return "Fire Notification";
			} else if (resourceID == R.string.STR_SMOKE_NOTIFY) {
				return "Smoke Notification";
			} else if (resourceID == R.string.STR_HDD_FAILED_NOTIFY) {
				return "HDD failed Notification";
			} else {
				return "";
			}
		}
	}
	
	public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address over all interfaces, in the order they
            // are listed, or null if there is none or the lookup throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String strIp = inetAddress.getHostAddress();

                        // IPv6 addresses are passed over.
                        if(InetAddressUtils.isIPv4Address(strIp)){
                            System.out.println("ip---::" + strIp);
                            return strIp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IP Address", e.toString());
        }
        return null;
    }
    

	public static boolean P2PQueryStartAndWaitQueryResult(String dvr_name, String connType, String qr_code, boolean isFirstTry) {
		// QR codes of 20 or more characters skip the P2P query and count as success. A null
		// qr_code skips this call and fails the null check below.
		if (qr_code != null && isQRCodeSupportTuTk(qr_code) == true) return true;
		// Any null argument fails before MapCtrl is called.
		if(dvr_name == null || connType == null || qr_code == null)	return false;
		// These connection types need no P2P query and always count as success.
		if (connType.equals("CMS Server") || connType.equals("DVR/CMS Server") || connType.equals("IPCAM"))
			return true;
		long thisIP = MapCtrl.IsDeviceConnected(dvr_name);
		boolean resultP2PQuery = false;
		// An empty QR code never starts a query and so returns false; the first try is skipped
		// when the state is 1 and a later try when it is 3.
		if (!qr_code.equals("")
				&& (isFirstTry && thisIP != 1 || !isFirstTry && thisIP != 3)) {
			resultP2PQuery = MapCtrl.P2PQueryStart(dvr_name, qr_code, isFirstTry);
		}
		// The wait runs only if the query started.
		if (resultP2PQuery == true ) {
			resultP2PQuery = WAIT_P2P_QUERY(dvr_name, qr_code, isFirstTry);
		}
		
		return resultP2PQuery;
	}
	
	public static boolean WAIT_P2P_QUERY(String dvr_name, String qr_code, boolean isFirstTry) {
		
		// An empty QR code counts as success without looking up a client.
		if (qr_code.equals("")) {
			return true;
		}
		
		int P2P_Ret_Code = StunClientP2P.NO_RESULT;
		// Up to 61 polls with 500 ms sleeps between them, about 30 seconds.
		int retry_cnt = 60;

		boolean ret = false;

		StunClientP2P client = StunClientP2PList.getStunClientP2PbyDVRName(dvr_name);

		// With no client for the name the loop never runs and the result is false; NO_RESULT or 0
		// ends it at once, and any other code keeps polling.
		while( client != null ) {
			P2P_Ret_Code = client.getP2PResult(isFirstTry);
			if (P2P_Ret_Code == StunClientP2P.NO_RESULT)
				break;
			if (P2P_Ret_Code == 0x00000000)
				break;
			if (retry_cnt <= 0) 
				break;
			retry_cnt--;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}//end of while

		// Success needs a client whose last result was exactly 0.
		if ( (client != null) && (P2P_Ret_Code == 0) ){
			ret = true;
		}

		return ret;
	}
	
	public static String getDVRIPaddress(DeviceData device_data) {
		String ip = "";
		// Null device data or QR code gives an empty string rather than null.
		if( device_data == null || device_data.m_qrcode_string == null) {
			return ip;
		}

		// Without a QR code the saved address is used; with one the P2P client's address is used,
		// or an empty string if there is no client.
		if(device_data.m_qrcode_string.equals("")) {
			ip = device_data.m_ip_addr;
		}else{
			StunClientP2P client = StunClientP2PList.getStunClientP2PbyDVRName(device_data.m_dev_name);
			if (client != null) {
				ip = client.getDeviceIPAddress();
			}
		}
		return ip;
	}
	
	public static int getDVRCtrlPort(DeviceData device_data) {
		// Follows the same rules as getDVRIPaddress, with 67 returned for null data or a missing
		// client.
		int port = 67;
		if( device_data == null || device_data.m_qrcode_string == null) {
			return port;
		}

		if(device_data.m_qrcode_string.equals("")) {
			port = device_data.m_ctrl_port;
		}else{
			StunClientP2P client = StunClientP2PList.getStunClientP2PbyDVRName(device_data.m_dev_name);
			if (client != null) {
				port = client.getDeviceCtrlPort();
			}
		}
		return port;
	}
	
	public static boolean isQRCodeSupportTuTk(String qrCode) {
		// Only the length is checked; the content is not examined.
		if (qrCode.length() >= 20) {
			return true;
		} else {
			return false;
		}
	}
	
	public static AlertDialog getPushAlarmDialog() {
		return pushAlarmAlertDlg;
	}

	public static boolean getDeviceSupportFCM() {
		// True once AppInit or another caller has stored a token.
		return !FCMMessagingService.FCM_REGISTRATION_ID.isEmpty();
	}
	
	public static boolean screenHasSoftKeys(WindowManager windowManager){ 
	    boolean hasSoftwareKeys = false; 

	    try{
		    Display display = windowManager.getDefaultDisplay(); 
		    DisplayMetrics realDisplayMetrics = new DisplayMetrics(); 
		    display.getRealMetrics(realDisplayMetrics); 
	
		    int realHeight = realDisplayMetrics.heightPixels; 
		    int realWidth = realDisplayMetrics.widthPixels; 
	
		    DisplayMetrics displayMetrics = new DisplayMetrics(); 
		    display.getMetrics(displayMetrics); 
	
		    int displayHeight = displayMetrics.heightPixels; 
		    int displayWidth = displayMetrics.widthPixels; 
	
		    // Any gap between real and usable size, in either direction, counts as soft keys; if
		    // measuring throws, the result is false.
		    hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0; 
	    }catch(Exception e){
	        Log.e("screenHasSoftKeys", "hasSoftKeys: " + e.getMessage());
	    }
    
	    return hasSoftwareKeys;
	}
	
	public static int getNotificationResID(int flag, int type, boolean is_normal) {
		// is_normal picks the short title strings; otherwise the message strings that take a
		// device name and channel.
		int resId = (is_normal)?
			R.string.STR_ALARM_NOTIFY:
			R.string.STR_ALARM_NOTIFY_DEV_EXIST_MSG;
		// The type bits are read only when flag bit 0x02 is set; each later match overwrites the
		// one before, so type 0x03 gives smoke and type 0x07 gives HDD failure.
		if((flag & 0x02) > 0) {
			if((type & 0x01) > 0) {
				resId = (is_normal)?
					R.string.STR_FIRE_NOTIFY:
					R.string.STR_FIRE_NOTIFY_DEV_EXIST_MSG;
			}
			if((type & 0x02) > 0) {
				resId = (is_normal)?
					R.string.STR_SMOKE_NOTIFY:
					R.string.STR_SMOKE_NOTIFY_DEV_EXIST_MSG;
			}
			if((type & 0x04) > 0) {
				resId = (is_normal)?
					R.string.STR_HDD_FAILED_NOTIFY:
					R.string.STR_HDD_FAILED_DEV_MSG;
			}
		}
		return resId;
	}
}
