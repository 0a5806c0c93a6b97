package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

	private TextView playbackStartTimeLabel;
	private TextView playbackEndTimeLabel;

	private LocalPB videoPlayback;

	private ArrayList<String> selectedLocalFilesList;

	private boolean is_recvAudio;

	public static String dvr_Btn_title;

	private int m_last_pb_cmd;

	class DeviceContent{
		String dev_name;
		String dev_type;
		String server_name;

		VtServerDevTag child_Data;

		boolean is_rtsp;

		DeviceContent(){
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}
	};

	class CurrentDevice{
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

		CurrentDevice(){
			page = 0;

			dev_name = "";
			ch = 0;

			PB_time = (long)0;
			tmp_PB_time = (long)0;
			last_PB_time = (long)0;
			goBack_count = 0;

			cms_server = "";
			dev_type = "";

			is_rtsp = false;

			dev_data = null;
		}
	};

	public static 	Boolean 	isMultipleDevice = false;

	private 	int 			currentSplitViewCount;

	private		int				splitPageNumber = 0;

	private 	String 			lastDevice_name;
	private 	int 			lastFocusPos;
	private 	String 			lastFocusDvrName;
	private 	int 			pb_mode;
	private 	int 			nowFocusChannel;

	private 	SeekBar 		playbackSlider;
	public  	CurrentDevice 	currentDevices[];

	private 	Bitmap[] 		ImgCH_Bitmap;

	static 	 	Obj_UIImageView 		objArrayView[]  = new Obj_UIImageView[75];
	static 		int 					[]m_ch_bits = new int[75];
	static 		int 					[]m_ch_bits32 = new int[75];

	long 		playbackStartSecs;
	long 		playbackEndSecs;

	private 	TimeSearchInfo 			playbackSlider_TimeSeekInfo;

	static 	 	TimeZone 				playbackSlider_TimeZone = TimeZone.getDefault();

	// Multiple devices is "MD" & Single device is "SD"
	// Search by device is "SbdS" & Search by time is "SbT"
	// ----------------------------------------
	// (0) "SbdS & MD"  Multiple devices
	// -----------------------------------------
	// (1) "SbdS & SD"  Single device search by device
	// ------------------------------------------
	// (2) "SbT & MD"   Serveral devices search by time
	// ------------------------------------------
	// (3) "SbT & SD"   Single device search by time
	// ------------------------------------------
	public 		boolean 				m_is_SbT_MD = false;

	private 	boolean 				m_open_google_map = false;

	private 	boolean 				m_first_gps_data = false;

	public boolean isLocalPB = false;

	/**
	 * Saves the mirror value for the focused channel. Local playback keeps it only in memory;
	 * otherwise it is written into the 64-entry "/"-separated mirror string of the matching device
	 * row or CMS child row.
	 */
	private void updateMirrorData(int mirrorVal){
		int channel_value = 0;
		String device_name = "";

		if(isMultipleDevice){
			int pos = lastFocusPos;
			if(pos < 0 || pos > 75)
				pos = 0;

			if(currentDevices != null && currentDevices[pos] != null){
				channel_value = currentDevices[pos].ch;
				device_name = currentDevices[pos].dev_name;
			}
		}
		else{
			channel_value = nowFocusChannel;
			device_name = dvr_Btn_title;
		}

		// In local playback the value is indexed by focus position when several devices are shown,
		// else by channel, and the database is never touched.
		if(isLocalPB){
			if(isMultipleDevice){
				if(lastFocusPos < mirrorLocalPBArray.length){
					mirrorLocalPBArray[lastFocusPos] = mirrorVal;  //just store mirror value
				}
			}
			else{
				if(nowFocusChannel < mirrorLocalPBArray.length){
					mirrorLocalPBArray[nowFocusChannel] = mirrorVal;  //just store mirror value
				}
			}
			return;
		}

		// mirror strings hold 64 channels
		if(channel_value >= 64)
			return;

		DeviceContent dev_content = getDeviceContent(device_name);
		// With no device entry there is nothing to write, so only the device array is refreshed.
		if(dev_content == null){
			if(currentDevices != null){
				currentDevices = getDevicesArray(currentDevices);
			}
			return;
		}

		DataBase m_dbHlp = new DataBase(this);

		String search_serv;
		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		String mirror_str = def_mirror ;

		int row_cnt = m_dbHlp.GetDevicesCount();
		int device_index = -1;
		CMSChildData cms_child_d = null;

		String tmp_mirror = "";
		DeviceData device_d = null;

		int cms_child_idx = -1;

		if(dev_content.dev_type.equals("CMS Server")){
			search_serv = dev_content.server_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}
		else if(dev_content.dev_type.equals("DVR/CMS Server")){
			search_serv = device_name;
			cms_child_idx = m_dbHlp.getChildDatabaseIndexByChildName(search_serv);

			if(cms_child_idx != -1){
				cms_child_d = m_dbHlp.getChildDataByChildName(search_serv);
				tmp_mirror = cms_child_d.m_mirror_ch_str;
			}
			else{
				tmp_mirror = def_mirror ;
			}
		}
		else{
			search_serv = dev_content.dev_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}

		if(device_index >= 0 && device_index < row_cnt){
			device_d = m_dbHlp.getDeviceData(device_index);
			tmp_mirror = device_d.m_mirror_64ch_string;
		}
		else if(cms_child_idx == -1){
			tmp_mirror = def_mirror ;
		}

		if(tmp_mirror != null)
			mirror_str = tmp_mirror;

		String []mirror_ch_arr = mirror_str.split("/");

		// A string that does not split into exactly 64 entries is replaced by 64 zeros, and
		// mirrorVal is not applied on this call.
		if(mirror_ch_arr == null || mirror_ch_arr.length != 64){
			mirror_ch_arr = new String[64];

			for(int i = 0; i < 64; i++)
				mirror_ch_arr[i] = "0";
		}
		else
			mirror_ch_arr[channel_value] = String.valueOf(mirrorVal);

		mirror_str = "";
		// Rejoins the 64 entries with "/" and no trailing separator, e.g. "1/0/.../0".
		for(int i = 0; i < 64; i++){
			if(i == 63)
				mirror_str += mirror_ch_arr[i];
			else
				mirror_str += mirror_ch_arr[i]+"/";
		}

		if(cms_child_idx != -1 && cms_child_d != null){
			cms_child_d.m_mirror_ch_str = mirror_str;

			m_dbHlp.insertCMSChildObject(cms_child_idx,
					cms_child_d.m_server_name,
					cms_child_d.m_child_name,
					cms_child_d.m_mirror_ch_str);
		}
		else if(device_index >= 0 && device_index < row_cnt && device_d != null){
			device_d.m_mirror_64ch_string = mirror_str;

			String m_auto = null;

			m_auto = device_d.m_auto_connnect ? "Y":"N";

			// insertObject rewrites the whole row, so every field is passed back unchanged apart
			// from the new mirror string. Booleans are stored as "Y"/"N".
			m_dbHlp.insertObject(device_index,
					device_d.m_dev_type,
					device_d.m_dev_name,
					device_d.m_ip_addr, String.valueOf(device_d.m_ctrl_port),
					String.valueOf(device_d.m_data_port),
					device_d.m_username,
					device_d.m_password,
					m_auto, device_d.m_video_stream,
					String.valueOf(device_d.m_number_of_cameras),
					String.valueOf(device_d.m_default_view),
					device_d.m_server_name, device_d.m_rtsp ? "Y":"N",
					String.valueOf(device_d.m_rtsp_port), device_d.m_ipcam_model,
					String.valueOf(device_d.m_onvif_port),
					device_d.m_qrcode_string,mirror_str);
		}

		m_dbHlp.close();

		// Reloaded so the in-memory devices match the row just written.
		if(currentDevices != null){
			currentDevices = getDevicesArray(currentDevices);
		}
	}

	/**
	 * Returns 0 when the channel is 64 or above, the device is unknown, or the stored string does
	 * not have 64 entries. A non-numeric entry makes parseInt throw.
	 */
	private int getMirrorValueFromFocus(){
		int channel_value = 0;
		String device_name = "";
		int mirror_value = 0;

		if(isMultipleDevice){
			int pos = lastFocusPos;
			if(pos < 0 || pos > 75)
				pos = 0;

			if(currentDevices != null && currentDevices[pos] != null){
				channel_value = currentDevices[pos].ch;
				device_name = currentDevices[pos].dev_name;
			}
		}
		else{
			channel_value = nowFocusChannel;
			device_name = dvr_Btn_title;
		}

		if(channel_value >= 64)
			return mirror_value;

		DeviceContent dev_content = getDeviceContent(device_name);
		if(dev_content == null)
			return mirror_value;

		DataBase m_dbHlp = new DataBase(this);

		String search_serv;
		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		String mirror_str = def_mirror ;

		int row_cnt = m_dbHlp.GetDevicesCount();
		int device_index = -1;
		CMSChildData cms_child_d = null;

		String tmp_mirror = def_mirror;
		DeviceData device_d = null;

		if(dev_content.dev_type.equals("CMS Server")){
			search_serv = dev_content.server_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}
		else if(dev_content.dev_type.equals("DVR/CMS Server")){
			search_serv = device_name;
			int device_idx = m_dbHlp.getChildDatabaseIndexByChildName(search_serv);

			if(device_idx != -1){
				cms_child_d = m_dbHlp.getChildDataByChildName(search_serv);
				tmp_mirror = cms_child_d.m_mirror_ch_str;
			}
			else{
				tmp_mirror = def_mirror ;
			}
		}
		else{
			search_serv = dev_content.dev_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}

		if(device_index >= 0 && device_index < row_cnt){
			device_d = m_dbHlp.getDeviceData(device_index);
			tmp_mirror = device_d.m_mirror_64ch_string ;
		}

		if(tmp_mirror != null)
			mirror_str = tmp_mirror;

		String []mirror_ch_arr = mirror_str.split("/");

		if(mirror_ch_arr != null && mirror_ch_arr.length == 64){
			mirror_value = Integer.parseInt(mirror_ch_arr[channel_value]);
		}

		m_dbHlp.close();

		return mirror_value;
	}

	// Adds the CMS child to the database with a default mirror string if it is not there yet
	void checkAndAddCMSChildDataToDatabase(String str_cms_serv,String str_child_name){
		DataBase m_dbHlp = new DataBase(this);

		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		int i = m_dbHlp.getChildDatabaseIndexByChildName(str_child_name);
		if(i == -1){
			m_dbHlp.addCMSChildObject(str_cms_serv, str_child_name, def_mirror);
		}

		m_dbHlp.close();
	}

	public boolean isOpenAudioOut(){
		return is_recvAudio;
	}

	private void searchByLocalFile(){
		if(isLocalPB || selectedLocalFilesList == null)
			return;
		resetObjArrayViewWithoutMirror();

		m_first_gps_data = true;

		int i ;

		int fileCount = selectedLocalFilesList.size();

		int chCount = videoPlayback.loadUrl(selectedLocalFilesList);

		nowFocusChannel = 0;
		lastFocusPos = 0; 

		// Layout by channel count: 1 gives 1, 5 to 9 give 9, more than 9 give 16, anything else
		// gives 4.
		if(chCount == 1){
			showSplit(0,1);

		}
		else if(chCount > 4 && chCount <= 9){
			showSplit(0,9);
		}
		else if(chCount > 9){
			showSplit(0,16);
		}
		else{
			showSplit(0,4);
		}

		// Map objects and RTSP live channels are closed before the views are reset to their
		// default images.
		for(i = 0; i < 75; i++){
			if(objArrayView[i].obj_ptr != null){
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
		}

		closeALLRTSPLiveCH();

		MapCtrl.UpdateAllChs();

		for(i = 0; i < 75; i++){

			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}

		playbackSlider.setProgress(0);
		pb_mode = 1;
		// Must be set before SearchBy, checkCh and the play command, since sendPlayBackcmd sends
		// to the local player only when isLocalPB is true.
		isLocalPB = true;
		SearchBy();
		checkCh();
		sendPlayBackcmd(3, "Playback");
	}

	public void sendPlayBackcmd(int cmd_id,String debug_str){
		// upper 16 bits carry an index, lower 16 bits the command
		int top_idx = (cmd_id >> 16) & 0xFFFF;
		int pb_cmd;

		switch(cmd_id & 0xFFFF){
			case 0:
				pb_cmd = (top_idx<<16) | (Message_H.PB_ENUM.PB_FB.get_value() | (cmd_id&(~0x0000FFFF)));
				break;
			case 1:
				pb_cmd = (top_idx<<16) | (Message_H.PB_ENUM.PB_FF.get_value() | (cmd_id&(~0x0000FFFF)));
				break;
			case 2:
				// Slow forward, play, pause and stop drop the upper 16 bits.
				pb_cmd = Message_H.PB_ENUM.PB_SF.get_value();
				break;
			case 3:
				pb_cmd = Message_H.PB_ENUM.PB_PLAY.get_value();
				break;
			case 4:
				pb_cmd = Message_H.PB_ENUM.PB_PAUSE.get_value();
				break;
			case 5:
				pb_cmd = Message_H.PB_ENUM.PB_STOP.get_value();
				break;
			case 6:
				pb_cmd = Message_H.PB_ENUM.PB_FB.get_value();
				pb_cmd |= cmd_id&(~0x0000FFFF);
				// Fast backward with bits 16 and 17 always set.
				pb_cmd |= 0x30000;
				break;
			default:
				// An unknown command returns before m_last_pb_cmd is updated.
				return;
		}

		// Only local playback receives the command here. Audio output is re-enabled only on play.
		if(isLocalPB){
			videoPlayback.SetPlaybackCmd(pb_cmd);
			if(is_recvAudio){
				if (pb_cmd == Message_H.PB_ENUM.PB_PLAY.get_value())
					videoPlayback.SetAudioOutput(true,nowFocusChannel);
			}
		}

		// The raw cmd_id is stored, not pb_cmd, so it can be passed to this method again after a
		// seek.
		m_last_pb_cmd = cmd_id;
	}

	private void setPlaybackSlider_TimeZone(){
		TimeZone tz;

		tz = TimeZone.getDefault();

		if(isLocalPB == true){
			playbackSlider_TimeZone = tz;
		}else{
			// Falls back to the device time zone when the DVR's zone is unknown. Multiple view
			// uses the focused DVR name, single view uses lastDevice_name.
			if(isMultipleDevice == true){
				// Get the multiple channels's time zone
				tz = MapCtrl.getDVRTimeZone(lastFocusDvrName);
				if(tz != null){
					playbackSlider_TimeZone = tz;
				}else{
					playbackSlider_TimeZone = TimeZone.getDefault();
				}

			}else{
				// Get the single channel's time zone
				tz = MapCtrl.getDVRTimeZone(lastDevice_name);

				if(tz != null){
					playbackSlider_TimeZone = tz;
				}else{
					playbackSlider_TimeZone = TimeZone.getDefault();
				}
			}
		}
	}

	private TimeZone getPlaybackSlider_TimeZone(){

		return playbackSlider_TimeZone;
	}

	/**
	 * Builds per-entry channel masks: channels 0-31 go into show_bits and 32 and up go into
	 * show_bits32 at bit ch-32. Both static arrays are replaced by new ones.
	 */
	private void getObjectArrayViewIsShowCHs(){
		int i1 ;

		int show_bits[] = new int[75];
		int show_bits32[] = new int[75];
		Arrays.fill( show_bits, 0);
		Arrays.fill( show_bits32, 0);


		if(isMultipleDevice == false){
			// Single channel search by 'device'or 'time'
			for(i1 = 0; i1 < 75; i1++){
				// In single-device mode only entry 0 of each mask is used.
				if(i1 < 32)
					show_bits[0] |= objArrayView[i1].is_Show ? 1<<i1 : 0;
				else
					show_bits32[0] |= objArrayView[i1].is_Show ? 1<<(i1-32) : 0;
			}

			if(m_open_google_map){
				// With the map open, every slot of the current page is marked shown, e.g. 4 per
				// page on page 2 marks slots 8 to 11.
				int itemCount = currentSplitViewCount;
				int start = itemCount*splitPageNumber;
				int end = start+itemCount;

				for(i1 = start; i1 < end; i1++){
					if(i1 < 32)
						show_bits[0] |= 1<<i1 ;
					else
						show_bits32[0] |= 1<<(i1-32);
				}
			}
		}
		else{
			String serv;
			ArrayList<String> serv_list = new ArrayList<String>();

			m_is_SbT_MD = true;
			// More than one channels search by 'device'or 'time'
			int itemCount = currentSplitViewCount;
			int start = itemCount*splitPageNumber;
			int end = start+itemCount;

			serv_list.clear();
			// -------------------------------
			// get server name
			// -------------------------------
			for(i1 = start; i1 < end; i1++){
				if(serv_list.contains(currentDevices[i1].dev_name) ==false){
					serv_list.add(currentDevices[i1].dev_name);
				}
			}

			ArrayList<String> server_list1 = new ArrayList<String>();
			// Mask index i1 follows the order in which servers first appear on the page, and a
			// channel repeated for one server is counted once.
			for(i1 = 0; i1 < serv_list.size(); i1++){
				// -------------------------------
				// Reset server channel
				// -------------------------------
				server_list1.clear();

				serv = serv_list.get(i1);
				for(int j1 = start; j1 < end; j1++){
					if(currentDevices[j1].dev_name.equals(serv)){
						String chStr = String.valueOf(currentDevices[j1].ch);
						if(server_list1.contains(chStr)==false){
							if(currentDevices[j1].ch < 32)
								show_bits[i1] |= (1<<currentDevices[j1].ch);
							else
								show_bits32[i1] |= (1<<(currentDevices[j1].ch-32));

							server_list1.add(chStr);
						}
					}
				}
			}
			serv_list.clear();
			server_list1.clear();
		}

		m_ch_bits = show_bits;
		m_ch_bits32 = show_bits32;
	}

	private void setPlaybackSliderTime(long startTimeSecs, long endTimeSecs){
		playbackStartSecs = startTimeSecs;
		playbackEndSecs = endTimeSecs;

		// Times are in seconds, so they are scaled to milliseconds for Date. They are formatted in
		// the slider time zone, e.g. 0 shows "1970/1/1 00:00:00" under UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		sdf.setTimeZone(getPlaybackSlider_TimeZone());
		Date startTimeDate = new Date(startTimeSecs * 1000);
		playbackStartTimeLabel.setText(sdf.format(startTimeDate));

		Date endTimeDate = new Date(endTimeSecs * 1000);
		playbackEndTimeLabel.setText(sdf.format(endTimeDate));
	}

	private void seekPlaybackSliderTime(long timeMsecs) {
		// The argument is treated as seconds, because it is multiplied by 1000.
		Date playSeekTimeDate = new Date(timeMsecs*1000);

		SimpleDateFormat myformat_year = new SimpleDateFormat("yyyy");
		// Every field uses the slider time zone, so the seek target matches the times shown on the
		// labels.
		myformat_year.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_year = Short.parseShort(myformat_year.format(playSeekTimeDate));

		SimpleDateFormat myformat_month = new SimpleDateFormat("M");
		myformat_month.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_month = Short.parseShort(myformat_month.format(playSeekTimeDate));

		SimpleDateFormat myformat_day = new SimpleDateFormat("d");
		myformat_day.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_day = Short.parseShort(myformat_day.format(playSeekTimeDate));

		SimpleDateFormat myformat_hour = new SimpleDateFormat("HH");
		myformat_hour.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_hour = Short.parseShort(myformat_hour.format(playSeekTimeDate));

		SimpleDateFormat myformat_minute = new SimpleDateFormat("mm");
		myformat_minute.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_minute = Short.parseShort(myformat_minute.format(playSeekTimeDate));

		SimpleDateFormat myformat_second = new SimpleDateFormat("ss");
		myformat_second.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_second = Short.parseShort(myformat_second.format(playSeekTimeDate));

		Log.e("DeviceView","[seekPlaybackSliderTime] Seek time="+String.format("%s/%s/%s %02d:%02d:%02d",
				playbackSlider_TimeSeekInfo.m_year,
				playbackSlider_TimeSeekInfo.m_month,
				playbackSlider_TimeSeekInfo.m_day,
				playbackSlider_TimeSeekInfo.m_hour,
				playbackSlider_TimeSeekInfo.m_minute,
				playbackSlider_TimeSeekInfo.m_second));

		if(isLocalPB){
			// Local files take the raw value, while a device takes the broken-down date and time.
			seekLocalFilePlaybackSliderTime(timeMsecs);
		}else{
			seekDevicePlaybackSliderTime(playbackSlider_TimeSeekInfo);
		}
	}

	private void seekLocalFilePlaybackSliderTime(long timeMsecs) {
		videoPlayback.SetPlaybackSeekTime(timeMsecs);
		// Re-sends the last command so the mode in effect before the seek, such as play or pause,
		// carries on.
		sendPlayBackcmd(m_last_pb_cmd, "Playback");
	}
}
