package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

	//...........static variable
	public static String dvr_Btn_title;//存放按下哪個裝置
	static boolean isPortrait = true;
	/**
	 * This holds one image view per slot, 75 in all. Loops over currentDevices use the same count.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	public static Boolean isMultipleDevice = false;
	public static boolean isPlayBack = false;

	//...........global variable
	private int chViewPageNum=1;
	private int nowSelectCh = 0;
	private Handler TimerViewHandler = new Handler();

	//...........Multiple Screen use
	private int m_group_id;
	public boolean m_is_SbT_MD; // 單一view 到7D or 1D config
	public boolean m_is_MD_to_1D; // DM_7D to 1D
	private int m_nowSelectDVR_index;//此為 m_DVR_connection_list的索引位置
	private int m_switchable;
	private boolean m_is_rtsp;
	private String m_dev_type;
	private String m_rtsp_res;
	private DeviceData m_device_data;
	private boolean lastViewFromTouch;
	private int viewTimeCount;
	private Runnable resetTimerView_Delay;
	private TextView m_gpsTextView;
	private Bitmap[] ImgCH_Bitmap;
	private Obj_UIImageView camFrame;
	private FrameLayout FrameLayout01;
	private boolean is_sendAudio;

	/**
	 * These fields hold the device data looked up by name for a child device.
	 */
	class DeviceContent{
		String dev_name="", dev_type="", server_name="";
		VtServerDevTag child_Data=null;
		boolean is_rtsp=false;
	}

	/**
	 * This holds the state of one split-view slot: the device, channel and playback times shown in
	 * it.
	 */
	class CurrentDevice{
		int page=0;
		String dev_name="";
		int ch=0;
		long PB_time=0,tmp_PB_time=0,last_PB_time=0;
		short goBack_count=0;
		String cms_server="", dev_type="";
		boolean is_rtsp=false;
		DeviceData dev_data=null;
	}
	public CurrentDevice[] currentDevices;

	/*****************************************************
	 ******************兩個button的功能******************
	 ****************************************************/

	public void ch_subBtn_Function(View v){
		// In landscape, the hidden controls are shown again and the hide timer restarts. Setting
		// viewTimeCount to 4 skips the one-second wait if a countdown is running.
		if(isPortrait == false){
			viewTimeCount = 4;//不用等待一秒鐘，如果正在計數的話
			if(FrameLayout01.isShown() == false){
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		resetGoogleMapSetting();
		Boolean m_is_switch_ch_view = false;
		int ch_num = 0;

		// Portrait and landscape buttons map to the same zero-based channel, so ch_01 gives 0 and
		// ch_64 gives 63. An id that matches no case leaves ch_num at 0.
		switch(v.getId()){
			case R.id.ch_01:
			case R.id.ch_01_land:
				ch_num = 0;
				break;
			case R.id.ch_02:
			case R.id.ch_02_land:
				ch_num = 1;
				break;
			case R.id.ch_03:
			case R.id.ch_03_land:
				ch_num = 2;
				break;
			case R.id.ch_04:
			case R.id.ch_04_land:
				ch_num = 3;
				break;
			case R.id.ch_05:
			case R.id.ch_05_land:
				ch_num = 4;
				break;
			case R.id.ch_06:
			case R.id.ch_06_land:
				ch_num = 5;
				break;
			case R.id.ch_07:
			case R.id.ch_07_land:
				ch_num = 6;
				break;
			case R.id.ch_08:
			case R.id.ch_08_land:
				ch_num = 7;
				break;
			case R.id.ch_09:
			case R.id.ch_09_land:
				ch_num = 8;
				break;
			case R.id.ch_10:
			case R.id.ch_10_land:
				ch_num = 9;
				break;
			case R.id.ch_11:
			case R.id.ch_11_land:
				ch_num = 10;
				break;
			case R.id.ch_12:
			case R.id.ch_12_land:
				ch_num = 11;
				break;
			case R.id.ch_13:
			case R.id.ch_13_land:
				ch_num = 12;
				break;
			case R.id.ch_14:
			case R.id.ch_14_land:
				ch_num = 13;
				break;
			case R.id.ch_15:
			case R.id.ch_15_land:
				ch_num = 14;
				break;
			case R.id.ch_16:
			case R.id.ch_16_land:
				ch_num = 15;
				break;
			case R.id.ch_17:
			case R.id.ch_17_land:
				ch_num = 16;
				break;
			case R.id.ch_18:
			case R.id.ch_18_land:
				ch_num = 17;
				break;
			case R.id.ch_19:
			case R.id.ch_19_land:
				ch_num = 18;
				break;
			case R.id.ch_20:
			case R.id.ch_20_land:
				ch_num = 19;
				break;
			case R.id.ch_21:
			case R.id.ch_21_land:
				ch_num = 20;
				break;
			case R.id.ch_22:
			case R.id.ch_22_land:
				ch_num = 21;
				break;
			case R.id.ch_23:
			case R.id.ch_23_land:
				ch_num = 22;
				break;
			case R.id.ch_24:
			case R.id.ch_24_land:
				ch_num = 23;
				break;
			case R.id.ch_25:
			case R.id.ch_25_land:
				ch_num = 24;
				break;
			case R.id.ch_26:
			case R.id.ch_26_land:
				ch_num = 25;
				break;
			case R.id.ch_27:
			case R.id.ch_27_land:
				ch_num = 26;
				break;
			case R.id.ch_28:
			case R.id.ch_28_land:
				ch_num = 27;
				break;
			case R.id.ch_29:
			case R.id.ch_29_land:
				ch_num = 28;
				break;
			case R.id.ch_30:
			case R.id.ch_30_land:
				ch_num = 29;
				break;
			case R.id.ch_31:
			case R.id.ch_31_land:
				ch_num = 30;
				break;
			case R.id.ch_32:
			case R.id.ch_32_land:
				ch_num = 31;
				break;
			case R.id.ch_33:
			case R.id.ch_33_land:
				ch_num = 32;
				break;
			case R.id.ch_34:
			case R.id.ch_34_land:
				ch_num = 33;
				break;
			case R.id.ch_35:
			case R.id.ch_35_land:
				ch_num = 34;
				break;
			case R.id.ch_36:
			case R.id.ch_36_land:
				ch_num = 35;
				break;
			case R.id.ch_37:
			case R.id.ch_37_land:
				ch_num = 36;
				break;
			case R.id.ch_38:
			case R.id.ch_38_land:
				ch_num = 37;
				break;
			case R.id.ch_39:
			case R.id.ch_39_land:
				ch_num = 38;
				break;
			case R.id.ch_40:
			case R.id.ch_40_land:
				ch_num = 39;
				break;
			case R.id.ch_41:
			case R.id.ch_41_land:
				ch_num = 40;
				break;
			case R.id.ch_42:
			case R.id.ch_42_land:
				ch_num = 41;
				break;
			case R.id.ch_43:
			case R.id.ch_43_land:
				ch_num = 42;
				break;
			case R.id.ch_44:
			case R.id.ch_44_land:
				ch_num = 43;
				break;
			case R.id.ch_45:
			case R.id.ch_45_land:
				ch_num = 44;
				break;
			case R.id.ch_46:
			case R.id.ch_46_land:
				ch_num = 45;
				break;
			case R.id.ch_47:
			case R.id.ch_47_land:
				ch_num = 46;
				break;
			case R.id.ch_48:
			case R.id.ch_48_land:
				ch_num = 47;
				break;
			case R.id.ch_49:
			case R.id.ch_49_land:
				ch_num = 48;
				break;
			case R.id.ch_50:
			case R.id.ch_50_land:
				ch_num = 49;
				break;
			case R.id.ch_51:
			case R.id.ch_51_land:
				ch_num = 50;
				break;
			case R.id.ch_52:
			case R.id.ch_52_land:
				ch_num = 51;
				break;
			case R.id.ch_53:
			case R.id.ch_53_land:
				ch_num = 52;
				break;
			case R.id.ch_54:
			case R.id.ch_54_land:
				ch_num = 53;
				break;
			case R.id.ch_55:
			case R.id.ch_55_land:
				ch_num = 54;
				break;
			case R.id.ch_56:
			case R.id.ch_56_land:
				ch_num = 55;
				break;
			case R.id.ch_57:
			case R.id.ch_57_land:
				ch_num = 56;
				break;
			case R.id.ch_58:
			case R.id.ch_58_land:
				ch_num = 57;
				break;
			case R.id.ch_59:
			case R.id.ch_59_land:
				ch_num = 58;
				break;
			case R.id.ch_60:
			case R.id.ch_60_land:
				ch_num = 59;
				break;
			case R.id.ch_61:
			case R.id.ch_61_land:
				ch_num = 60;
				break;
			case R.id.ch_62:
			case R.id.ch_62_land:
				ch_num = 61;
				break;
			case R.id.ch_63:
			case R.id.ch_63_land:
				ch_num = 62;
				break;
			case R.id.ch_64:
			case R.id.ch_64_land:
				ch_num = 63;
				break;

			case R.id.ch_switch_01:
			case R.id.ch_switch_02:
			case R.id.ch_switch_01_land:
			case R.id.ch_switch_02_land:
				m_is_switch_ch_view = true;
				break;
		}

		// The switch buttons only flip the channel menu between page 1 and page 2 and then return.
		// The selection and the open menu stay as they are.
		if(m_is_switch_ch_view){
			
			//進行頻道撥動
			if(isPortrait)
			{
				if(chViewPageNum==1)
				{	
					chView.setVisibility(View.INVISIBLE);
					chViewP2.setVisibility(View.VISIBLE);
					chViewPageNum = 2;
				}
				else if(chViewPageNum==2)
				{
					chView.setVisibility(View.VISIBLE);
					chViewP2.setVisibility(View.INVISIBLE);
					chViewPageNum = 1;
				}
				
			}
			else
			{
				if(chViewPageNum==1)
				{	
					chViewLand.setVisibility(View.INVISIBLE);
					chViewLandP2.setVisibility(View.VISIBLE);
					chViewPageNum = 2;
				}
				else if(chViewPageNum==2)
				{
					chViewLand.setVisibility(View.VISIBLE);
					chViewLandP2.setVisibility(View.INVISIBLE);
					chViewPageNum = 1;
				}
			}
			return;
		}

		resetZoomParameter();
		if(isMultipleDevice){
			String dev_name=getDvrItem(m_nowSelectDVR_index);
			if(dev_name==null)
				return;

			DataBase dataBase = new DataBase(this);
			// With no slot selected, the channel menus are hidden and the method returns.
			// nowSelectCh stays -1.
			if(nowSelectCh==-1)//代表只change MDG, thus remove 2D
			{
				lastViewFromTouch = false;
				//Do nothing, just close ch btn item
				chView.setVisibility(View.INVISIBLE);
				chViewLand.setVisibility(View.INVISIBLE);
				chViewP2.setVisibility(View.INVISIBLE);
				chViewLandP2.setVisibility(View.INVISIBLE);
				camFrame.img.setVisibility(View.INVISIBLE);
				return;
			}

			// The group table is updated only when a row for this slot already exists.
			boolean Is_exist=dataBase.IsMultipleDeviceGroupPosExist(m_group_id, nowSelectCh);
			if(Is_exist){
				//Record User send Device,dev_type,Ch information to Database
				DeviceContent childContent=getDeviceContent(dev_name);
				dataBase.UpdateMDG_CHAndDevNameByPos(m_group_id, nowSelectCh, ch_num, dev_name, childContent.server_name, 
						childContent.dev_type, (childContent.is_rtsp ? "Y": "N"));
			}
			//To make sure if any Audio was set, thus switch audio Ch.
			if(is_sendAudio==true)
			{
				// If the device leaving this slot is not shown in any other of the 75 slots, its
				// audio input is turned off.
				boolean is_set_DVR_Audio=true;
				//To make sure is there any same DevName in current7D, if yes, not set DVR Audio.
				for(int i=0; i<75; i++){
					if(i!=nowSelectCh && currentDevices[nowSelectCh].dev_name.equals(currentDevices[i].dev_name)){
						is_set_DVR_Audio=false;
						break;
					}
				}

				// The negated flag is always false here, so this call only turns the audio off.
				if(is_set_DVR_Audio==true)
					MapCtrl.SetAudioInput(currentDevices[nowSelectCh].dev_name, !is_set_DVR_Audio);

				//To make sure is there any same DVR name in current7D, if yes, not set DVR Audio.
				is_set_DVR_Audio=true;
				for(int i=0; i<75; i++){
					if(i!=nowSelectCh && dev_name.equals(currentDevices[i].dev_name)){
						is_set_DVR_Audio=false;
						break;
					}
				}
				// The new device gets audio only if no other slot already shows it. Turning the
				// input off first drops any buffered audio before it is turned back on.
				if(is_set_DVR_Audio==true){
					MapCtrl.SetAudioInput(dev_name, false);//Flush pre-buffer audio
					MapCtrl.SetAudioInput(dev_name, is_set_DVR_Audio);//dvr opened set dvr audio
				}
			}
			
			//Check whether the previous device and ch are still shown elsewhere on the current page
			int startIndex=splitPageNumber*currentSplitViewCount;
			int endIndex=startIndex+currentSplitViewCount;
			boolean is_pre_7D_DVR_close=true;
			for(int i=startIndex; i<endIndex; i++)
				{
					// The previous stream is closed only if no other slot on this page shows the
					// same device and channel.
					if(i!=nowSelectCh && currentDevices[nowSelectCh].dev_name.equals(currentDevices[i].dev_name) && currentDevices[nowSelectCh].ch==currentDevices[i].ch)
					{
						is_pre_7D_DVR_close=false;
						break;
					}
				}
			
			// This keeps the previous slot's data before currentDevices is replaced below, so the
			// re-request after the switch can still reach it.
			CurrentDevice pre_dev_data=null;
			if(is_pre_7D_DVR_close==true){
				pre_dev_data=currentDevices[nowSelectCh];
				closeRtspLiveVideo(currentDevices[nowSelectCh].dev_name);
			}
			
			currentDevices=getDevicesArray(currentDevices);//Just to carry on last device page
			objArrayView[nowSelectCh].img.setImageBitmap(ImgCH_Bitmap[ch_num]);
			objArrayView[nowSelectCh].text.setText("");
			m_gpsTextView.setText("");
			modifyViewObjForMultipleDevice(dev_name, nowSelectCh, ch_num, 1);
			
			//Load the data of the selected device and apply its ch mirror setting
			DeviceContent childContent=getDeviceContent(dev_name);
			DeviceData device_data=null;
			if(childContent.dev_type.equals("DVR/CMS Server")){
				device_data=CreateChildDeviceData(childContent.server_name, childContent);
			}
			else
			{
				device_data=dataBase.getDeviceData(dataBase.getDeviceIndexByName(dev_name));
			}

			if(device_data!=null)
			{
				// The mirror setting is a "/"-separated list with one number per channel. For
				// example, "0/1/3" with ch_num 2 gives 3, which flips both axes. A value outside 0
				// to 3 keeps the normal scale, and a non-numeric entry makes parseInt throw.
				String [] nums=device_data.m_mirror_64ch_string.split("/");
				if(nums!=null && nums.length>ch_num)
				{
					int temp_mirror=Integer.parseInt(nums[ch_num]);

					float scaleX=1;
					float scaleY=1;
					switch(temp_mirror)
					{
						case 0:
							scaleX=1;
							scaleY=1;
							break;
						case 1:
							scaleX=-1;
							scaleY=1;
							break;
						case 2:
							scaleX=1;
							scaleY=-1;
							break;
						case 3:
							scaleX=-1;
							scaleY=-1;
							break;
					}
					objArrayView[nowSelectCh].img.setScaleX(scaleX);
					objArrayView[nowSelectCh].img.setScaleY(scaleY);
				}
			}
			sendOneDeviceInformation(device_data);
			
			//To close pre-device, pass data to 7D view.
			if(is_pre_7D_DVR_close==true  && pre_dev_data!=null && pre_dev_data.is_rtsp==true && pre_dev_data.dev_name.equals(currentDevices[nowSelectCh].dev_name)==false && isPlayBack==false)
			{
				long temp_chs=0;
				for(int i=startIndex;i<endIndex;i++)
				{
					if(currentDevices[i].dev_name.equals(pre_dev_data.dev_name))
					{
						// Each channel n sets bit n of the mask. For example, channels 0 and 3
						// give 0x9. A long holds channels 0 to 63.
						if( ((temp_chs &(1L<<(long)currentDevices[i].ch))==0) )
							temp_chs=temp_chs |(1L<<(long)currentDevices[i].ch);
					}
				}
				if(temp_chs > 0)
				    SendRTSPLiveCH_URLCmd(pre_dev_data.dev_data, temp_chs, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
			}
			
			if(nowSelectCh!=-1)//代表有指定 ch pos
			{
				//only show select Ch btn item
				showChForMultipleDevice(nowSelectCh);
				checkCh();
			}

			m_is_MD_to_1D = false;

			recordLastDeviceInfoByPos(nowSelectCh);
			dataBase.close();
		}else{
			//判斷一個device是否為多個ch連同按下切換到1或多ch
			if(nowSelectCh != -1 && !objArrayView[ch_num].is_Show)
			{
				showCh(ch_num,nowSelectCh);
				if(m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack)
				{
					closeRtspLiveVideo(dvr_Btn_title);
					//need to combine all show ch to chs
					long chs = 0;
					for(int i=0; i< 64; i++)
					{
						if(objArrayView[i].is_Show)
						{
							if( ((chs &(1L<<i))==0) )
								chs=chs |(1L<<i);
						}
					}
					if( ((chs &(1L<<ch_num))==0) )
						chs=chs |(1L<<ch_num);
					SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
				}
				checkCh();
			}
			else
			{
				// Otherwise the view shows this channel alone. For example, ch_num 5 requests the
				// mask 0x20.
				showOnlyView(ch_num);
				if(m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack)
				{
					closeALLRTSPLiveCH();
					long chs = 1L<<ch_num;
					Log.e("DeviceView", "SendRTSPLiveCH_URLCmd 1 chs=0x"+Long.toHexString(chs));
					SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
				}
			}
			
			//restore to 1D status
			m_is_MD_to_1D = false;
			m_is_SbT_MD = false;//為什麼會存在2個，因為SbT是記錄 是否在 SingleDevice To MultipleDevice 瞬間
		}

		// Every path that reaches here clears the selection and closes all channel menus, so the
		// next touch starts fresh.
		lastViewFromTouch = false;//give control back to touch
		nowSelectCh = -1;
		
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		chViewP2.setVisibility(View.INVISIBLE);
		chViewLandP2.setVisibility(View.INVISIBLE);
		camFrame.img.setVisibility(View.INVISIBLE);
	}
	
	//.........SplitView
	private int currentSplitViewCount;
	private int splitPageNumber = 0;
	
	private LinearLayout chView;
	private LinearLayout chViewLand;
	//.......split LinearLayout
	private LinearLayout splitView;
	
	private LinearLayout chViewP2;
	private LinearLayout chViewLandP2;
	private LinearLayout splitViewP2;
	

	private void split_Btn_Function(){
		System.out.println("split_Btn_Function");
		if(isPortrait == false){
			viewTimeCount = 4;//不用等待一秒鐘，如果正在計數的話
			if(FrameLayout01.isShown() == false){
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		
		//Check if any dvr btn item show on the view
		if(splitView.getVisibility() == View.INVISIBLE && splitViewP2.getVisibility() == View.INVISIBLE ){
			closeAllSubView();
			splitView.setVisibility(View.VISIBLE);
		}
		else
		{
			//Close btn Splite item
			splitView.setVisibility(View.INVISIBLE);
			splitViewP2.setVisibility(View.INVISIBLE);
		}
	}


}
