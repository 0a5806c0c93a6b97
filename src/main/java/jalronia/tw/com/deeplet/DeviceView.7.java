package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H,
							Message_H,
							View.OnTouchListener {
	
	static boolean exitView;
	private boolean lastViewFromTouch;
	
	private boolean is_sendAudio;
	
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[75];
	public static Boolean isMultipleDevice = false;
	
	private int nowSelectCh = 0;
	private TextView m_gpsTextView;
	
	private Handler handler = new Handler();	
	private DeviceData m_device_data;
	public CurrentDevice[] currentDevices;
	private Bitmap[] ImgCH_Bitmap;
	private int m_default_view = 4;
	private int m_group_id;
	private int splitPageNumber = 0;    // 現在第幾個頁數
	private int currentSplitViewCount;  // 要顯示幾個畫面(view)
    
	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
    private long m_openPBResult = 1L;
    private long m_sendPBResult = 1L;
   
    static int m_stream_type;
    private String m_dev_type;
	Handler playAlarmNotifyHandler;
	Handler stopAnimating;
	
	private String lastDevice_name;
	private String lastServer_name;

	private String last_dev_type;

	private int lastFocusPos;
	
	//PlayBack
	static int m_year,m_month,m_day;
	static int m_hour,m_minute,m_second;	
    Thread ConnectMultipleDevice_Thread;
    static boolean isPlaying_ON;
    
	private boolean m_rtsp_pushAlarmReconnet;
	 
	AlertHandler alertHandler;
	WaitOver waitOver;
	Handler audioBroadcastEjectHandler;
	Handler notifyDVR_disconnectedHandler;
	Handler reconnectSuccessHandler;
	Handler reConnectHandler;
	Handler applyPickerList;
	Handler ConnectCMS_Child; 
	Handler ServerDeviceChangeNotify;
	Handler UpdateDevicePickerforMD;
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	public  boolean stopUpdateView;

	/**
	 * Static and holding only a weak reference, so a queued message does not keep the activity
	 * alive. Once exitView is set, messages are ignored.
	 */
	static class WaitOver extends Handler { 
		WebView m_webView;
		private final WeakReference<DeviceView> weakRef_DeviceView;
		WaitOver(DeviceView _mapctrl)
		{
			weakRef_DeviceView=new WeakReference<DeviceView>(_mapctrl);
		}
		@Override
		public void handleMessage(Message msg) {
			if(exitView)
				return;

			// 開始做解碼動作
			H264Decoder.H264Thread_StartUpdate();
			
			DeviceView DeviceViewInstance = weakRef_DeviceView.get();
			if(DeviceViewInstance != null){
				DeviceViewInstance.checkCh();
			}
		
		}
	}

	private void WAIT(DeviceData m_device_data_thread){
		// 檢查是否連線到Device
		int error_type=0;
		int seconds;
		String m_dev_name = m_device_data_thread.m_dev_name;
		DataBase dbTemp = new DataBase(this);
		// This is used only for "DVR/CMS Server" devices, whose alarm URL is taken from the parent
		// server.
		DeviceData cms_deviceDate = dbTemp.getDeviceData(dbTemp.getDeviceIndexByName(m_device_data_thread.m_server_name));
		// The timeout is 130 seconds with a QR code string and 90 without. A CMS Server always
		// gets 110.
		if(!m_device_data_thread.m_qrcode_string.equals(""))
			seconds = 130;  //(90+40)
		else
			seconds = 90;
		if(m_device_data_thread.m_dev_type.equals("CMS Server"))
			seconds = 110;
		MapCtrl.setAudioBroadcastEject_handler(m_dev_name, audioBroadcastEjectHandler);
		if(isMultipleDevice&&MapCtrl.IsDeviceConnected(m_dev_name)>0){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);
		}
		
		if(isMultipleDevice){
			// Row 0 of the device table holds the multiple-device entry.
			DeviceData checkMultipleDeviceData = dbTemp.getDeviceData(0);
			lastDevice_name = checkMultipleDeviceData.m_dev_name;
			lastServer_name = checkMultipleDeviceData.m_server_name;
			   last_dev_type = checkMultipleDeviceData.m_dev_type;
		}else {
			lastDevice_name = m_device_data_thread.m_dev_name;
			lastServer_name = m_device_data_thread.m_server_name;
			last_dev_type = m_device_data_thread.m_dev_type;
		}
		dbTemp.close();
		// Polls once a second until the state is 3, an error is reported, the time runs out, or
		// the view exits.
		while( MapCtrl.IsDeviceConnected(m_dev_name)!= 3 && (seconds>0) && !exitView){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);
			if(error_type != 0) break;
			if(exitView) break;
			seconds--;
			try{
				Thread.sleep(1000);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		};
		//#取出error
		if(MapCtrl.IsDeviceConnected(m_dev_name)>0){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);			
		}
		
		// For device types other than the two server types, the device must be a DVR exactly when
		// the type is "DVR". A mismatch is reported as error 1.
		if(!"CMS Server".equals(m_device_data_thread.m_dev_type)&&!"DVR/CMS Server".equals(m_device_data_thread.m_dev_type)){
			Log.i("DeviceView","Call is_SysInfo_IPCam ");
			boolean is_ipcam_flag = !"DVR".equals(m_device_data_thread.m_dev_type);
			if(is_ipcam_flag!=MapCtrl.isSysInfo_IPCAM(m_device_data_thread.m_dev_name)){
				Log.i("DeviceView","Call is_SysInfo_IPCam And Set Error");
				error_type=1;	
			}	
		}
		
		if(exitView){
			return;
		}
		
		if( error_type!=0){
			// Code 98765 carries the error type in arg1 and the device name in obj. Code 98761
			// stops the waiting animation.
			alertHandler.sendMessage( alertHandler.obtainMessage(98765,error_type,0,m_dev_name));
			stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
		}else{
			// A connection that reaches state 3 only after the counter hits 0 still takes the
			// disconnect path below.
			if(seconds>0 && MapCtrl.IsDeviceConnected(m_dev_name)!= 0)
			{			
				
				
				// 檢查是否能用
				if(!(m_device_data_thread.m_dev_type.equals("CMS Server"))) // 不是CMS Server
				{
					MapCtrl.sendPollStatus(m_dev_name);
					// seconds is reused as a tick counter. If the poll status never arrives it
					// ends at 0, and the check at 191 then reports an alert. For a CMS Server this
					// loop is skipped, so the value left over from the first wait is kept.
					seconds=90; // 等待 9 秒
					while(!MapCtrl.getIsPollStatus(m_dev_name) && seconds>0 && !exitView)
					{
						seconds--;
						try{ Thread.sleep(100); }
						catch(InterruptedException e){ e.printStackTrace(); }
					}; // 等待IsPollStatus						
				}
				if(exitView){
					return;
				}
				
				if(error_type > 0){  //# 有Error
					alertHandler.sendMessage( alertHandler.obtainMessage(98765, error_type, 0, m_dev_name));
					new Thread() {
				    	@Override
				    	public void run() {
				    		stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
				    	};
				    }.start();
				}else{	
					if( seconds>0 && MapCtrl.IsDeviceConnected(m_dev_name)!= 0)
					{					
						try{ Thread.sleep(1); }
						catch(InterruptedException e){ e.printStackTrace(); }
						
						//連線成功
						if(isMultipleDevice){
							MapCtrl.getAuthAndSystem(m_dev_name);
							MapCtrl.getNetworkEx(m_dev_name);
							// This is the first slot of the current page, e.g. page 2 with 4 views
							// gives index 8. Cameras are fetched only when that slot belongs to
							// this device.
							int ch_id = splitPageNumber*currentSplitViewCount;
							String tmp =null;
							if(currentDevices!=null && currentDevices[ch_id]!=null)
								tmp = currentDevices[ch_id].dev_name;
							
							if(tmp!=null && tmp.equals(m_dev_name))
								MapCtrl.getCameras(m_dev_name);
							
							if(MapCtrl.IsDeviceConnected(m_dev_name)>0 && !exitView){
								// When audio is being sent, input is switched off before it is
								// switched on again. Otherwise it is just set to off.
								if(is_sendAudio){
									MapCtrl.SetAudioInput(m_dev_name,false);
								} 
								MapCtrl.SetAudioInput(m_dev_name, is_sendAudio);
							}
						}else{
							MapCtrl.getAuthAndSystem(m_dev_name);
							MapCtrl.getCameras(m_dev_name);
							MapCtrl.getNetworkEx(m_dev_name);
						}
						if(!"CMS Server".equals(m_device_data_thread.m_dev_type)){
							Reg_AlarmNotify_Param mReg_AlarmNotify_Param = ActivityCommonAction.createReg_AlarmNotify_Param(this, null);
							mReg_AlarmNotify_Param.dvr_name = m_dev_name;
							if("DVR/CMS Server".equals(m_device_data_thread.m_dev_type)){
								mReg_AlarmNotify_Param.dvr_url = cms_deviceDate.m_ip_addr;
								mReg_AlarmNotify_Param.control_port = (short)m_device_data_thread.m_ctrl_port;
							}else{
								mReg_AlarmNotify_Param.dvr_url = ActivityCommonAction.getDVRIPaddress(m_device_data_thread);
								mReg_AlarmNotify_Param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(m_device_data_thread);
							}
							
							MapCtrl.SendGetAlarmNotifyStatusMsg(m_dev_name, mReg_AlarmNotify_Param);
						}
						MapCtrl.setNotifyDisconnectDVR_handler(m_dev_name, notifyDVR_disconnectedHandler);
						MapCtrl.setReconnectSuccess_handler(m_dev_name, reconnectSuccessHandler);						
						
						if("CMS Server".equals(m_device_data_thread.m_dev_type)){
							MapCtrl.setServerDeviceChangeNotifyHandler(m_dev_name, ServerDeviceChangeNotify);
							if(!isMultipleDevice){
								allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_dev_name,m_device_data_thread.m_dev_type);
								ArrayList<VtServerDevTag> server_info = MapCtrl.getServerChildList(m_dev_name);
								if(server_info != null && server_info.size() > 0){
									DeviceData mTemp = CreateChildDeviceData(m_dev_name, getDeviceContent(new String(MapCtrl.getServerChildList(m_dev_name).get(0).dev_name)));
									ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, mTemp));
								}
							}else{
								ConnectMD_OneCMSServer_Children(m_device_data_thread);
								UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
							}
						}else if("DVR".equals(m_device_data_thread.m_dev_type)){
							if(isMultipleDevice){
								UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
							}else{
								allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_dev_name,m_device_data_thread.m_dev_type);
								applyPickerList.sendMessage(applyPickerList.obtainMessage(1,m_device_data_thread));
							}
						}else if("DVR/CMS Server".equals(m_device_data_thread.m_dev_type) && !isMultipleDevice){
							allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_device_data_thread.m_server_name,"CMS Server");
							applyPickerList.sendMessage(applyPickerList.obtainMessage(0,m_device_data_thread));
						}
						if(isMultipleDevice && m_is_SbT_MD){
							// The current page covers slots track_page up to final_page, not
							// including final_page. For example, 4 views on page 1 gives slots 4
							// to 7.
							int track_page = currentSplitViewCount*splitPageNumber;
							int final_page = currentSplitViewCount+track_page;
							ArrayList<String> channelList = new ArrayList<String>();
							int low_mask=0;
							int high_mask=0;
							// Builds the channel masks from the page's slots: channel 3 sets bit 3
							// of low_mask (8), channel 35 sets bit 3 of high_mask (8). channelList
							// skips repeated channels, so each bit is added once and += works like
							// |=. Every slot on the page must be non-null here.
							for(int i = track_page; i < final_page; i++)
								if(currentDevices[i].dev_name.equals(m_dev_name)){
									String currentCH = new String(String.valueOf(currentDevices[i].ch));
									if(!channelList.contains(currentCH)){
										channelList.add(currentCH);
										if(currentDevices[i].ch<32)
										    low_mask += (1<<currentDevices[i].ch);
									    else
                                            high_mask += (1<<(currentDevices[i].ch-32));
									}
								}
							m_openPBResult=MapCtrl.PlaybackOpenByTime(m_dev_name, low_mask, high_mask, (byte)15, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(m_dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);

							channelList.clear();
							// Clears exitView so the check below does not abort the playback that
							// was just started.
							exitView = false;
							stopUpdateView = false;
						}
						
						if(exitView){
							return;
						}

						// WaitOver starts decoding and refreshes the channels. Code 98762 with the
						// device name then marks the connection as done.
						waitOver.sendMessage(waitOver.obtainMessage());
						stopAnimating.sendMessage(stopAnimating.obtainMessage(98762, m_dev_name));
						if(!isMultipleDevice){
							playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
					    }
			
						return ;
					}else{
						alertHandler.sendMessage( alertHandler.obtainMessage(98765, error_type, 0, m_dev_name));
						new Thread() {
					    	@Override
					    	public void run() {
					    		stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
					    	};
					    }.start();
					}

				}
			}else{
				// Times out, or the connection state is 0: disconnect first, then report.
				MapCtrl.ConnectToDevice(m_dev_name, false,false);//disconnect
				alertHandler.sendMessage( alertHandler.obtainMessage(98765, error_type, 0, m_dev_name));
				stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			}
		}
	}
	
	private void setMD_dbTable() {
		DataBase dbTemp = new DataBase(this);
		boolean m_have_data = dbTemp.getMultipleDeviceData(0).m_have_data;
		// Seeds database row 0 from device 1 when there is no multiple-device data yet, or when
		// every name in the group is empty.
		if(!m_have_data||dbTemp.IsAllDeviceNameEmptyForMDG(m_group_id)){
			DeviceData checkMultipleDeviceData = dbTemp.getDeviceData(0);
			DeviceData dbDeviceData = dbTemp.getDeviceData(1);
			dbTemp.copySingleDeviceData(dbDeviceData, checkMultipleDeviceData);
			dbTemp.insertObject(0, checkMultipleDeviceData.m_dev_type, checkMultipleDeviceData.m_dev_name, "", String.valueOf(checkMultipleDeviceData.m_ctrl_port), 
					String.valueOf(checkMultipleDeviceData.m_data_port), checkMultipleDeviceData.m_username, checkMultipleDeviceData.m_password, "N",
					checkMultipleDeviceData.m_video_stream, "64", ActivityCommonAction.STR_DEFAULT_VIEWS[1], checkMultipleDeviceData.m_server_name, 
					checkMultipleDeviceData.m_rtsp?"Y":"N", String.valueOf(checkMultipleDeviceData.m_rtsp_port),
					checkMultipleDeviceData.m_ipcam_model, String.valueOf(checkMultipleDeviceData.m_onvif_port),"",checkMultipleDeviceData.m_mirror_64ch_string);
			{
				if(dbTemp.GetMultipleDevicesGroupCount(m_group_id)==0){
					// Creates 75 slots, four per page: slots 0 to 3 are on page 0 and slot 74 is
					// on page 18.
					for(int i = 0 ; i < 75 ; i++)
						dbTemp.addMultipleDeviceGroupObject(String.valueOf(m_group_id), ActivityCommonAction.STR_DEFAULT_VIEWS[1], String.valueOf(i/4), 
								dbDeviceData.m_dev_name, String.valueOf(i), String.valueOf(i),
								dbDeviceData.m_server_name, dbDeviceData.m_dev_type, dbDeviceData.m_rtsp?"Y":"N");
				}else
				{
					dbTemp.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "", dbDeviceData.m_dev_name, 
							dbDeviceData.m_server_name, dbDeviceData.m_dev_type, dbDeviceData.m_rtsp?"Y":"N");
					dbTemp.UpdateMultipleDeviceGroupAllCH(m_group_id);
				}
				
			}
		}else{
			// Existing data always uses group 0. Slot 0 decides which device is copied into row 0,
			// found by its CMS server name for "DVR/CMS Server" entries. Nothing is copied when no
			// index is found.
			m_group_id = 0;
			dbTemp.UpdateEmptyDeviceNameForMDG(m_group_id);
			MultipleDeviceGroupData checkMDGData = dbTemp.getMultipleDeviceGroupDataByPos(m_group_id, 0);
			int dvr_pos;
			if("DVR/CMS Server".equals(checkMDGData.m_dev_type)){
				dvr_pos = dbTemp.getDeviceIndexByName(checkMDGData.m_cms_server_name);
			}else{
				dvr_pos = dbTemp.getDeviceIndexByName(checkMDGData.m_dev_name);
			}
			if(dvr_pos!=-1){
				DeviceData no_Server_DeviceData = dbTemp.getDeviceData(0);
				dbTemp.copySingleDeviceData(dbTemp.getDeviceData(dvr_pos), no_Server_DeviceData);
				dbTemp.insertObject(0, no_Server_DeviceData.m_dev_type, no_Server_DeviceData.m_dev_name, "", String.valueOf(no_Server_DeviceData.m_ctrl_port), 
						String.valueOf(no_Server_DeviceData.m_data_port), no_Server_DeviceData.m_username, no_Server_DeviceData.m_password, 
						no_Server_DeviceData.m_is_default_DVR==1?"Y":"N",
								no_Server_DeviceData.m_video_stream, "64", ActivityCommonAction.STR_DEFAULT_VIEWS[1], no_Server_DeviceData.m_server_name, 
								no_Server_DeviceData.m_rtsp?"Y":"N", String.valueOf(no_Server_DeviceData.m_rtsp_port),
								no_Server_DeviceData.m_ipcam_model, String.valueOf(no_Server_DeviceData.m_onvif_port),"",no_Server_DeviceData.m_mirror_64ch_string);
			}
		}
		dbTemp.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "Y");
		dbTemp.close();
	}
	
	private void reConnect(final DeviceData thisDevice) {
		lastViewFromTouch = false;
		nowSelectCh=-1;
		// Stops running waits and view updates before the device is switched. Both the channel
		// selection and the focus are cleared to -1.
		exitView = true;
		stopUpdateView = true;
		m_device_data=thisDevice;
		m_is_MD_to_1D=false;
		m_is_SbT_MD=false;
		lastFocusPos = -1;
		if(isMultipleDevice){
			setMD_dbTable();
			resetDefaultLastDeviceInfo();
			currentDevices=getDevicesArray(currentDevices);
			recordLastDeviceInfoByPos(0);
			showSplitForMultipleDevice(0, m_default_view,-1);
		}else{
			setMainBarBtnState(thisDevice.m_dev_type);
			setMainBarBtnStateForRTSPDVR(thisDevice.m_dev_name,thisDevice.m_dev_type,thisDevice.m_rtsp);
			showSplit(0, m_default_view);
		}
		checkCh();
		// In multiple-device mode only the labels of the 75 slots are cleared. The images are
		// kept.
		for(int i = 0 ; i < 75 ; i++){
			if(!isMultipleDevice)
				objArrayView[i].img.setImageBitmap( ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}
		m_gpsTextView.setText("");
		
		// A "Custom/Multiple" entry gets no connect thread.
		if(!thisDevice.m_dev_name.equals("Custom/Multiple")){
			new Thread() {
				@Override
				public void run() {
					try { sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
					String StreamType;
					try{
						// Any stream other than "Record", including one whose read throws, is
						// treated as "Extra".
						if( thisDevice.m_video_stream.equals("Record") ){ StreamType = thisDevice.m_video_stream; }
						else{ StreamType = "Extra"; }
					}catch(Exception e){ StreamType = "Extra"; }
					// Connection flags: 0x1 auto connect, 0x2 CMS Server, 0x4 DVR/CMS Server, 0x8
					// Extra stream, 0x10 RTSP. For example, a DVR with auto connect and the Extra
					// stream gives 0x9.
					short flags=0;
					if(thisDevice.m_auto_connnect){ flags |= 0x1;}
					String devType=thisDevice.m_dev_type;
					if("CMS Server".equals(devType)) flags |=0x2;
					if("DVR/CMS Server".equals(devType)) flags |=0x4;
					if("DVR".equals(devType)) flags |=0x0;
					if(StreamType.equals("Extra")) flags |=0x8;
					if(thisDevice.m_rtsp){ flags |= 0x10;}
					viewDidLoad();
					// IP camera types skip setting attributes and connecting, but the reconnect
					// message is still posted.
					if(!isIPCAM_Device(thisDevice.m_dev_type)){
						MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, thisDevice.m_ctrl_port, 
				    				 thisDevice.m_data_port, thisDevice.m_username, 
				    				 thisDevice.m_password,(short)0, flags, thisDevice.m_qrcode_string);
						
						if(thisDevice.m_rtsp && m_rtsp_pushAlarmReconnet){
							MapCtrl.SetRtspPlaybackFlag(thisDevice.m_dev_name, true);
						}
						
						MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true, true);						 
						try { 
						sleep(1);  } catch (InterruptedException e) { e.printStackTrace(); }
					}
					reConnectHandler.sendMessage(reConnectHandler.obtainMessage(0, thisDevice));	
				}
			}.start();
		}
		if(isMultipleDevice){
			stopUpdateView = false;
			viewDidLoad();
			checkCh();
			setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
			// Calling run() executes on the current thread; no new thread is started.
			ConnectMultipleDevice_Thread.run();
		}

	}
	void showDateTime(){
		isPlaying_ON = false;
	}

	/**
	 * Strings default to "" so that equals calls on them never meet null.
	 */
	class CurrentDevice {
		int page;
		String dev_name;
		int ch;
		long PB_time;
		long tmp_PB_time;
		long last_PB_time;
		short goBack_count;
		String cms_server;
		String dev_type;
		boolean is_rtsp;
		DeviceData dev_data;
		
		CurrentDevice() {
			page = 0;
			dev_name = "";
			ch = 0;
			PB_time = 0;
			tmp_PB_time = 0;
			last_PB_time = 0;
			goBack_count = 0;
			cms_server="";
			dev_type="";
			is_rtsp = false;
			dev_data=null;
		}
		

	}

	
}
