package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
    private String m_dev_type;
    private boolean m_open_google_map = false;
    private DeviceData m_device_data;
    private String last_dev_type;
    static boolean exitView;
    private int currentSplitViewCount;
    public static Boolean isMultipleDevice = false;
    private int[] split_Id;
    private ImageButton[] splitButton;
    private int[] split_IdP2;
    private ImageButton[] splitButtonP2;
    private ImageButton[] chButton = new ImageButton[64];
    private ImageButton[] chButtonLand = new ImageButton[64];
    private int splitPageNumber = 0;
    private boolean is_sendAudio;
    private String lastDevice_name;
    private String lastServer_name;

    public static String dvr_Btn_title;
    private ArrayList <DeviceContent> allCountries = new ArrayList <DeviceContent>();
    private ImageButton backup_Btn;
    /**
     * RTSP
     */
    public CurrentDevice[] currentDevices;
    private Handler handler = new Handler();

    Handler stopAnimating;
    AlertHandler alertHandler;
    Handler waitCtrlPortOver;
    Handler waitDataPortOver;
    Handler audioBroadcastEjectHandler;
    Handler notifyDVR_disconnectedHandler;
    Handler reconnectSuccessHandler;
    Handler applyPickerList;
    Handler UpdateDevicePickerforMD;

    /**
     * Just Change UI (e.g. Button state on pressing)<br>
     * Disable the 1 ~ 64 PIP Button when the device not support.
     * @param device_support_ch
     */
    private void disableUIButton(int device_support_ch) {
    	int i=0;
    	// i is raised before the test, so i is the 1-based channel number; e.g. with 16 supported
    	// channels, buttons 0 to 15 are enabled and 16 to 63 are dimmed to alpha 100.
    	for (; i<64 ; ) {
    		chButton[i].setVisibility(View.VISIBLE);
    		i++;
    		if (i > device_support_ch) {
            	chButton[i-1].setEnabled(false);
            	chButton[i-1].setAlpha(100);
        	}
        	else {
            	chButton[i-1].setEnabled(true);
    			chButton[i-1].setAlpha(255);
        	}
    		chButtonLand[i-1].setVisibility(View.VISIBLE);
    		if (i > device_support_ch) {
    			chButtonLand[i-1].setEnabled(false);
    			chButtonLand[i-1].setAlpha(100);
    		}
    		else {
    			chButtonLand[i-1].setEnabled(true);
    			chButtonLand[i-1].setAlpha(255);
    		}
    	}
    	// Split buttons 1 and 2 keep their current visibility. Thresholds: button 4 needs more
    	// than 32 channels, 6 to 12 need more than 4 to 28 in steps of 4, 14 to 16 more than 9, 18
    	// or 27, and 18 to 20 more than 16, 32 or 48.
    	for (i=0; i<split_Id.length; i++) {
    		if (i!=1 && i!=2)
    			splitButton[i].setVisibility(View.VISIBLE);
        	if ((i==4) && device_support_ch <= 32) {
        		splitButton[i].setEnabled(false);
        		splitButton[i].setAlpha(100);
        	}
        	else if(i>5 && i<13 && device_support_ch <= ((i-5)*4))
        	{
            	splitButton[i].setEnabled(false);
            	splitButton[i].setAlpha(100);
        	}
        	else if (i>13 && i<17 && device_support_ch <= ((i-13)*9))
        	{
        		splitButton[i].setEnabled(false);
            	splitButton[i].setAlpha(100);
        	}
        	else if (i>17 && i<21 && device_support_ch <= ((i-17)*16))
        	{
        		splitButton[i].setEnabled(false);
            	splitButton[i].setAlpha(100);
        	}
        	else {
        		splitButton[i].setEnabled(true);
            	splitButton[i].setAlpha(255);
        	}
    	}
    	// Second-page split buttons use the same scheme shifted by 32 channels, e.g. button 6
    	// needs more than 36.
    	for (i=0; i<split_IdP2.length; i++) {
    		if (i!=1 && i!=2)
    			splitButtonP2[i].setVisibility(View.VISIBLE);
        	if(i>5 && i<13 && device_support_ch <= ((i-5)*4)+32)
        	{
            	splitButtonP2[i].setEnabled(false);
            	splitButtonP2[i].setAlpha(100);
        	}
        	else if (i>13 && i<17 && device_support_ch <= ((i-13)*9)+32)
        	{
        		splitButtonP2[i].setEnabled(false);
        		splitButtonP2[i].setAlpha(100);
        	}
        	else if (i>17 && i<21 && device_support_ch <= (i-17)*16)
        	{
        		splitButtonP2[i].setEnabled(false);
        		splitButtonP2[i].setAlpha(100);
        	}
        	else {
        		splitButtonP2[i].setEnabled(true);
            	splitButtonP2[i].setAlpha(255);
        	}
    	}
    	if (!isMultipleDevice) {
        	DeviceContent deviceContent = getDeviceContent (dvr_Btn_title);
        	// An unknown device or type returns here, leaving the backup button state as it was.
        	if (deviceContent == null || deviceContent.dev_type == null)
        		return;
    		// A single IP camera keeps only the single-screen split enabled.
    		if (isIPCAM_Device (deviceContent.dev_type)) {
        		for (i=0; i<split_Id.length; i++) {
	            	if (i != 0) //Single Screen Split
	            	{
	            		splitButton[i].setEnabled(false);
	            		splitButton[i].setAlpha(100);
	            	}
	            }
    		}
	    }
    	if(isMultipleDevice ||
    			"CMS Server".equals(m_dev_type) ||
    				"DVR/CMS Server".equals(m_dev_type))
		{
			backup_Btn.setImageResource(R.drawable.btn_backup_down);
			backup_Btn.setClickable(false);
			backup_Btn.setAlpha(100);
		}
    	else {
    		backup_Btn.setImageResource(R.drawable.btn_backup);
    		backup_Btn.setClickable(true);
    		backup_Btn.setAlpha(255);
    	}
    }
    private boolean IsAllMultipleDevice_Disconnect() {
    	boolean IsDisconnect = true;
    	// When non-null, currentDevices must hold at least 75 non-null entries; a null array
    	// counts as all disconnected.
    	for (int i=0; i<75; i++) {
    		if (currentDevices == null)
    			break;
    		if (MapCtrl.IsDeviceConnected(currentDevices[i].dev_name)>0) {
    			IsDisconnect = false;
    			break;
    		}
    	}
    	return IsDisconnect;
    }
    /**
     * The acquisition parameters for resolution string
     * @param old unused
     * @return frame width and height as "WxH"
     */
    private String getRTSPResolution(int old) {
    	// Produces a string such as "640x480"; the argument has no effect.
    	return String.format("%dx%d", getFrameScreenWidth(), getFrameScreenHeight());
    }
    private void SendRTSPLiveCH_URLCmd(DeviceData device_data, long ch_bits, String requestTime, int pageNumber, boolean isPlayBack, boolean rtspChange) {
    	if (m_open_google_map)
    		return;
    	
    	// An empty channel mask is only accepted for playback.
    	if (ch_bits == 0 && !isPlayBack)
    		return;
    	boolean isIPCam = isIPCAM_Device(device_data.m_dev_type);
    	boolean isDVRsupport = MapCtrl.IsDeviceSupportRtsp(device_data.m_dev_name);
    	// IP cameras always stream one channel, so the mask is forced to bit 0.
    	if (isIPCam)
    		ch_bits = 0x01;
    	if (isDVRsupport || isIPCam) {
    		//the device is opened live video
    		if (isPlayBack || rtspChange)
    			closeRtspLiveVideo(device_data.m_dev_name, ch_bits, isPlayBack, rtspChange);
    		else
    			closeRtspLiveVideo(device_data.m_dev_name);
    		
    		RTSPConnectList.openRTSPLiveVideo(device_data, ch_bits, requestTime, pageNumber, isPlayBack, rtspChange, alertHandler, notifyDVR_disconnectedHandler, reconnectSuccessHandler);
    	}
    }
    
    private void WAIT_Ctrl(final DeviceData dev_data) {
    	boolean isIPCam = isIPCAM_Device (dev_data.m_dev_type);
    	DataBase myDataBase = new DataBase(this);
    	if (!isIPCam)
    		MapCtrl.setAudioBroadcastEject_handler(dev_data.m_dev_name, audioBroadcastEjectHandler);
    	/**
		 * Assign device_name for multiple device reconnect mechanism
		 */
    	if (isMultipleDevice) {
    		DeviceData data = myDataBase.getDeviceData(0);
    		lastDevice_name = data.m_dev_name;
    		lastServer_name = data.m_server_name;
    		last_dev_type = data.m_dev_type;
    	}
    	else {
    		lastDevice_name = dev_data.m_dev_name;
    		lastServer_name = dev_data.m_server_name;
    		last_dev_type = dev_data.m_dev_type;
    	}
    	myDataBase.close();
    	int connection_times = 90;
		int connection_status = 0;
		// Polls once per second for up to 90 seconds while this thread blocks; IP cameras skip the
		// wait entirely. connection_times stays above zero only if the device connected before the
		// limit.
		while((MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==0) && (connection_times>0) && !exitView && !isIPCam) {
			connection_status = (int) MapCtrl.IsERROR(dev_data.m_dev_name);
			if (connection_status != 0 || exitView)
				break;
			else
				connection_times --;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		 boolean isDVRsupport = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
		 Log.i("DeviceView", "Variable get isSysInfo_IPCam");
		 boolean isIPCamera = MapCtrl.isSysInfo_IPCAM(dev_data.m_dev_name);
		 // A device whose system info reports an IP camera, but whose stored type is not IPCAM, is
		 // treated as a failed connection and raises the 98765 alert.
		 if (!isIPCam && isIPCamera)
		 	connection_status = 1;
		 if (exitView)
			 return;
		 
		 if (connection_status != 0 && !isIPCam) {
			 alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_data.m_dev_name));
			 stopAnimating.sendMessage(stopAnimating.obtainMessage());
		 }
		 else {
		        if ((connection_times > 0) && (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 0 || isIPCam) )
		        {  
		            //Control Connect ok!
		        	if (!isIPCam) {
			        	if (isMultipleDevice) {
			        		//Acquisition control parameters
			        		MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
			        		MapCtrl.getNetworkEx(dev_data.m_dev_name);
			        		// Slot of the first view on the current page, e.g. page 2 of a 4-way
			        		// split gives slot 8; only that device's camera list is fetched.
			        		int index_of_current_pip = splitPageNumber * currentSplitViewCount;
			        		String current_dev_name = null;
			        		if (currentDevices != null && currentDevices[index_of_current_pip] != null) 
			        			current_dev_name = currentDevices[index_of_current_pip].dev_name;
			                if (current_dev_name != null && current_dev_name.equals(dev_data.m_dev_name))
			                	MapCtrl.getCameras(dev_data.m_dev_name);
			                
			                //only connected device call this api
			                if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) > 0 && !exitView) {
			                	/**
			                	 * Update the Audio input
			                	 */
			                	if (is_sendAudio)
			                		MapCtrl.SetAudioInput(dev_data.m_dev_name, !is_sendAudio);
			                	MapCtrl.SetAudioInput(dev_data.m_dev_name, is_sendAudio);
			                }
			        	}
			        	else {
			        		MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
			        		MapCtrl.getCameras(dev_data.m_dev_name);
			        		MapCtrl.getNetworkEx(dev_data.m_dev_name);
			        	}
		                /**
		                 * Send Push Alarm
		                 */
		                if (!"CMS Server".equals(dev_data.m_dev_type)) {
		                	Reg_AlarmNotify_Param notify_param = ActivityCommonAction.createReg_AlarmNotify_Param(this, null);	                	
		                	notify_param.dvr_name = dev_data.m_dev_name;
		                	notify_param.dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
		                	notify_param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(dev_data);
		                	MapCtrl.SendGetAlarmNotifyStatusMsg (dev_data.m_dev_name, notify_param);
		                }
		                
		                MapCtrl.setNotifyDisconnectDVR_handler(dev_data.m_dev_name, notifyDVR_disconnectedHandler); //Set if the DVR System Exit
		                MapCtrl.setReconnectSuccess_handler(dev_data.m_dev_name, reconnectSuccessHandler);
		        	}
	        	 if ("DVR".equals(dev_data.m_dev_type) || "IPCAM".equals(dev_data.m_dev_type)) {
		             if (isMultipleDevice)
		            	 UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
		             else {
		            	 allCountries = UpdatePickerListNameforSingleDevice(allCountries, dvr_Btn_title, dev_data.m_dev_type);
		            	 applyPickerList.sendMessage(applyPickerList.obtainMessage(1, dev_data));
		             }
	        	 }
	             //Wait for Data connect!
	        	 if(isDVRsupport || isIPCam)
	        	 {
	        		 if (isIPCam || "IPCAM".equals(m_device_data.m_dev_type)) {
	        			 Log.i("DeviceView", "Disconnect from Device View");
		                 MapCtrl.DisconnectDevice(dev_data.m_dev_name);
	        		 }
		             // The handler messages are posted from a new thread, so this method returns
		             // without waiting for them.
		             new Thread() {
		                    public void run() { 
		                    	waitCtrlPortOver.sendMessage(
		                    		waitCtrlPortOver.obtainMessage(0, dev_data) );
		                    	stopAnimating.sendMessage( stopAnimating.obtainMessage() );
		                    }
		             }.start();
	        	 }
	        	 else
	        	 {
            			 new Thread() {
					        	public void run() { 
					        		WAIT(dev_data);
					        		stopAnimating.sendMessage( stopAnimating.obtainMessage() );
					        	}
				        }.start();
	        	 }
		        }
		        else
		        {
		        	// The data connection is closed before the failure alert is raised.
		        	MapCtrl.ConnectToDevice(dev_data.m_dev_name, false, false); //disconnect the Data connect first
		            // Control Connect fail!
		        	alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_data.m_dev_name));
		    		stopAnimating.sendMessage( stopAnimating.obtainMessage() );
		        	
		        }
		 }
    }
	
	private void WAIT_Data(String dev_name, Rtsp_PB pbType, int pageNumber, long ch_bits) {
			int connection_times = 90;
			int poll_times = 90;
			int status = 0;
			// Blocks up to 90 one-second polls until the connection state reaches 3, so this must
			// not run on the UI thread; a nonzero error code or exitView ends the wait early.
			while((MapCtrl.IsDeviceConnected(dev_name)!=3) && (connection_times>0) && !exitView) {
				status = (int) MapCtrl.IsERROR(dev_name);
				if (status != 0 || exitView)
					break;
				else
					connection_times--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	        
	        MapCtrl.sendPollStatus(dev_name); //Ask and response certification issue.
	        // Authentication is polled every 100 ms up to 90 times, about 9 seconds, before it
	        // counts as a timeout.
	        while( (MapCtrl.getIsPollStatus(dev_name)!=true) && (poll_times>0) && !exitView ) {
	        	poll_times--;
	        	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        
	        if (exitView)
	        	return;
			// Only a positive error code counts as a data-socket failure here; a zero or negative
			// status falls through to the poll-timeout check.
			if (status > 0) { //data socket connected fail
				alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_name));
				new Thread() {
					public void run() {
						stopAnimating.sendMessage( stopAnimating.obtainMessage() );
					}
				}.start();
			}
			else {
				if ((poll_times<=0) || (MapCtrl.IsDeviceConnected(dev_name)==0)) //Poll authentication status timeout
				{
					alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_name));
					new Thread() {
						public void run() {
							stopAnimating.sendMessage( stopAnimating.obtainMessage() );
						}
					}.start();
				}
				else
				{
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} 
					
					// Message what codes tell waitDataPortOver the playback kind: 9 carries the
					// page in arg1, 10 carries Rtsp_SbT_Data, and 11 carries the type only.
					if (pbType == Rtsp_PB.SbE) {
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(9, pageNumber, 0, pbType) );
					}
					else if (pbType == Rtsp_PB.SbT) {
						// Split the 64-bit channel mask into low and high 32 bits
						Rtsp_SbT_Data data = new Rtsp_SbT_Data();
						data.dev_name = dev_name;
						data.pbType = pbType;
						// The 64-bit mask travels as two 32-bit halves, e.g. 0x0000000300000005
						// gives sbt_ch_bits 5 and sbt_ch_bits32 3; the mask after the shift keeps
						// sign bits out of the high half.
						data.sbt_ch_bits = ch_bits & 0xffffffffL;
						data.sbt_ch_bits32 = (ch_bits >> 32) & 0xffffffffL;
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(10, data) );
					}
					else if (pbType == Rtsp_PB.PushAlarm) {
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(11, pbType) );
					}
					stopAnimating.sendMessage( stopAnimating.obtainMessage() );
				}
			}   
		}
	
	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		boolean is_rtsp = false;
		VtServerDevTag child_Data = null;
	}
	
	class CurrentDevice {
		String dev_name = "";
		String dev_type = "";
		String cms_server = "";
		
		int page = 0;
	    int ch = 0;
	    long PB_time = 0;
	    long tmp_PB_time = 0;
	    long last_PB_time = 0;
	    short goBack_count = 0;
	    DeviceData dev_data = null;
	    boolean is_rtsp = false;
	}
	
	/**
	 * Message payload for the SbT playback request, carrying the low and high halves of the
	 * channel mask.
	 */
	class Rtsp_SbT_Data {
		String dev_name = "";
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
	}
	
	enum Rtsp_PB {SbT, SbE, PushAlarm}
}
