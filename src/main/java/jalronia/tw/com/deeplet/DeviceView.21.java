package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener  {

    public static String dvr_Btn_title;

    /////////playbackSlider/////////
    private SeekBar playbackSlider;
    private ImageButton playback_gotoSlider_Btn;

    ///////FullView and NormalView///////////
    static boolean isPortrait = true;

    private LinearLayout bar;
    private FrameLayout FrameLayout01;
    private FrameLayout FrameLayout02;

    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];

    private int viewTimeCount;
    private Runnable resetTimerView_Delay;

    private HashMap<String, DeviceContent> devTable_tmp;

    ///////////Status////////////
    static int m_stream_type;

    static int m_year;
    static int m_month;
    static int m_day;
    static int m_hour;
    static int m_minute;
    static int m_second;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;
    private boolean isPlaying;
    private boolean m_open_google_map;

    static int[] m_ch_bits = new int[75];
    static int[] m_ch_bits32 = new int[75];

    private int pb_mode;

    private boolean m_is_rtsp;
    public boolean m_is_SbT_MD;
    private boolean m_is_SbE_MD;

    private Bitmap[] ImgCH_Bitmap;
    private Bitmap[] ImgCH_Portrait;
    private Bitmap[] ImgCH_Landscape;

    //////////Spinner//////////
    private Spinner devicePicker;
    private String[] m_dvrItems;
    private ArrayList<DeviceContent> allCountries = new ArrayList<>();
    private String lastFocusDvrName;
    private String lastFocusServerName;

    static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
    static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
    static final ReentrantLock allCountries_LOCK = new ReentrantLock();

    private Handler TimerViewHandler = new Handler();
    Handler startAnimating;
    Handler stopAnimating;

    private String last_dev_type;//Last focused device type.
    private String lastDevice_name;//Last focused device name.
    private String lastServer_name;//Last focused device cms name.

    private int splitPageNumber=0;
    private int currentSplitViewCount;

    public boolean stopUpdateView;

    //PLAYBACK SEARCH MODE
    public boolean m_return; ////for user goto "SearchByTime" or "SearchByEvent"
    private TimeSearchInfo m_time_search_info = new TimeSearchInfo();

    public boolean isLocalPB;
    private ArrayList<String> selectedLocalFilesList;
    private String KEY_SelectedFileStringList;

    public CurrentDevice[] currentDevices;

    enum Rtsp_PB {
        SbT,
        SbE,
        PushAlarm;
    }
    
    public static Boolean isMultipleDevice = false;
    
    public enum PB_FLAG_ID_ENUM {
    	IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);
		
    	private int PbIdValue;
        
		/**
		 * These values are the flag ids passed to MapCtrl.setPlaybackFlags.
		 */
		PB_FLAG_ID_ENUM(int value) {
			PbIdValue = value;
		}
		
		public int get_value() {
			return PbIdValue;
		}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result from any search screen clears every search and playback flag and
		// restarts the landscape hide timer. No playback is started.
		if (resultCode == RESULT_CANCELED) {
			m_is_SbT = false;
			m_is_SbT_MD = false;
			m_is_SbE_MD = false;
			m_is_SbE = false;
			m_is_pb_normal_play = false;
			m_return = true;
			
			resetViewTimeCount();
		}else{

			// 0 is search by event, 1 search by time, 4 local file selection and 5 closes
			// playback. 2 only records the return.
			switch (requestCode) {

				case 0: // SearchByEvent
					resetGoogleMapSetting();
					Bundle bundle_by_Event = data.getExtras();
					int ch = bundle_by_Event.getInt("ch");
					int select = bundle_by_Event.getInt("Select");
					m_is_SbE = true;
					m_is_pb_normal_play = true;
					m_return = true;
					SearchBy();

					// With several devices, playback for the focused device is started by
					// dvr_Btn_Function_for_MD_SbE instead of showing the channel here.
					if (isMultipleDevice) {

						m_is_SbE_MD = true;
						
					} else {
						m_is_SbE_MD = false;

						showSplit(0, 1);
						showCh(ch, 0);
					}
					checkCh();
					setPlayBack(true);
					playback_gotoSlider_Btn.setVisibility(View.INVISIBLE);

					if (!isMultipleDevice){

						startAnimating.sendMessage(startAnimating.obtainMessage());

						// The live RTSP stream is closed and the playback flag set before
						// connecting, so the flag is already in place when the device connects.
						if (m_is_rtsp){

							closeRtspLiveVideo(dvr_Btn_title);

							new Thread() {
								public void run() {

									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, select, -1);
								}
							}.start();

						}else{
							
							new Thread() {
								public void run() {

									MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)select);
									MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);

									stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
									// These flags are set from the worker thread after PB_PLAY is
									// sent. A device of type "DVR/CMS Server" also gets the flag
									// on its server.
									m_is_pb_normal_play = true;
									DeviceContent dev = getDeviceContent(dvr_Btn_title);
									if ("DVR/CMS Server".equals(dev.dev_type)){
										MapCtrl.setPlaybackFlags(dev.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
									}
									MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
								}
							}.start();				
						}

					}else{
						
						DeviceContent dev = getDeviceContent(lastFocusDvrName);

						last_dev_type    = dev.dev_type;
						lastDevice_name  = dev.dev_name;
						lastServer_name  = dev.server_name;

						int sltChIndx = 0;
						if (dev.dev_type.equals("DVR/CMS Server")) {

							allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev.server_name, "CMS Server");
							sltChIndx = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
							
							devicePicker(dev.dev_name, dev.dev_type, false);
						} else {
							DataBase db = new DataBase(this);
							sltChIndx = db.getDeviceIndexByName(lastFocusDvrName);
							db.close();
							devicePicker.setSelection(sltChIndx, true);
						}
						dvr_Btn_Function_for_MD_SbE(sltChIndx, lastFocusDvrName, ch, select);

						// m_is_pb_normal_play is already true here, set at the top of this case.
						if ("DVR/CMS Server".equals(last_dev_type)){
							MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						}
						MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

						if (m_is_rtsp){

							closeRtspLiveVideo(lastDevice_name);

							new Thread() {
								public void run() {

									MapCtrl.SetRtspPlaybackFlag(lastDevice_name, true); // is playback
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

									WAIT_Data(lastDevice_name, Rtsp_PB.SbE, select, -1);
								}
							}.start();
						}
					}
					break;

				case 1: // SearchByTime
					// When the map view was open, the saved split page and count are restored
					// first.
					if (m_open_google_map){
						showSplit(this.splitPageNumber, this.currentSplitViewCount);
					}
					resetGoogleMapSetting();
					stopUpdateView = true;
					Bundle bundle_by_Time = data.getExtras();
					m_return = true;
					m_time_search_info.m_ch_bits = bundle_by_Time.getIntArray("ch_bits");
					m_time_search_info.m_ch_bits32 = bundle_by_Time.getIntArray("ch_bits32");
					m_time_search_info.m_year = (short) bundle_by_Time.getInt("year");
					m_time_search_info.m_month = (short) bundle_by_Time.getInt("month");
					m_time_search_info.m_day = (short) bundle_by_Time.getInt("day");
					m_time_search_info.m_hour = (short) bundle_by_Time.getInt("hour");
					m_time_search_info.m_minute = (short) bundle_by_Time.getInt("minute");
					m_time_search_info.m_second = 0;
					m_time_search_info.m_stream_type = bundle_by_Time.getInt("StreamType");
					playback_gotoSlider_Btn.setVisibility(View.VISIBLE);
					playbackSlider.setProgress(0);

					// Year, month and day are not zero-padded, which is why the pattern uses
					// single M and d: month 5 and day 7 give "5/7". Seconds are always 0.
					String str = String.format("%s/%s/%s %02d:%02d:%02d", m_time_search_info.m_year,
							m_time_search_info.m_month, m_time_search_info.m_day, m_time_search_info.m_hour,
							m_time_search_info.m_minute, m_time_search_info.m_second);
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
					setPlaybackSlider_TimeZone();
					// The zone is set before parsing so the chosen time is read in the slider's
					// zone, not the default one.
					sdf.setTimeZone(getPlaybackSlider_TimeZone());

					try {
						final Date dt = sdf.parse(str);
						// Both values are whole seconds since the epoch. A failed parse is only
						// logged, and the time search below still runs.
						final long epoch = dt.getTime() / 1000;
						final long nowEpoch = (new Date()).getTime() / 1000;
						setPlaybackSliderTime(epoch, nowEpoch);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					searchByTime(m_time_search_info, false);
					break;

				case 2:
					m_return = true;
					break;
					
				case 4:
					m_return = true;
					resetGoogleMapSetting();
					Intent set = data;
					Bundle bundle = set.getExtras();
					ArrayList<String> tempList = bundle.getStringArrayList(KEY_SelectedFileStringList);
					// The selected paths are copied into the existing list. A missing or empty
					// selection leaves it empty, and no search starts.
					selectedLocalFilesList.clear();
					if (tempList != null && tempList.size() != 0) {
						for (int i = 0; i < tempList.size(); i++){
							selectedLocalFilesList.add(tempList.get(i));
						}
					}

					if (selectedLocalFilesList != null && selectedLocalFilesList.size() != 0){
						// An active local playback is sent command 5 and its mode reset to 0
						// before the new file search.
						if (isLocalPB){
							sendPlayBackcmd(5, "Playback");
							isLocalPB = false;
							pb_mode = 0;
						}
						searchByLocalFile();
					}
					break;
				case 5:
					isPlaying = false;
					m_is_SbT = false;
					m_is_pb_normal_play = false;
					setPlayBack(false);
					MapCtrl.ClosePlayback(dvr_Btn_title);
					playback_Stop_Btn_Function();
					m_return = true;	
					break;
			}
		}
		
		// Runs after every result, including a cancel.
		H264Decoder.H264Thread_StartUpdate();
	}

	/**
	 * Opens event playback for one channel of dvr_Btn_title in a single split. For RTSP devices
	 * the connection and waits run on a new thread, with WAIT_Ctrl before WAIT_Data. Other devices
	 * are opened on the calling thread.
	 */
	private void playSearchByEventForMultipleDevice(int indx, int ch){

		SearchBy();
		showSplit(0, 1);
		showCh(indx, 0);
		setPlayBack(true);
		checkCh();

		DataBase db = new DataBase(this);
		DeviceData dev = db.getDeviceData(db.getDeviceIndexByName(dvr_Btn_title));
		db.close();

		if (dev.m_rtsp){

			new Thread() {
				public void run() {

	      	  		startAnimating.sendMessage(startAnimating.obtainMessage());

					MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true); // is playback
					MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
					WAIT_Ctrl(dev);

	              	WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, ch, -1);
				}
			}.start();

		}else{
       	  	MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)ch);
       	  	MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
		}
	}

	/**
	 * Loads the 75 channel images from Image_CH, reusing the array when it already exists.
	 */
	private void getImgChBitmap(){

		if (ImgCH_Bitmap == null)
			ImgCH_Bitmap = new Bitmap[75];

		for (int i=0; i < 75; i++){
			ImgCH_Bitmap[i] = readBitMap(this, Image_CH[i]);
		}
	}

	public static Bitmap readBitMap(Context context, int resId){

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and has no alpha
		// channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);

		// inNativeAlloc is set through reflection because the field is looked up by name at run
		// time. When the lookup fails the exception is swallowed and decoding goes on without it.
		try {
			Class<?> clz = BitmapFactory.Options.class;
			Field field = clz.getField("inNativeAlloc");
			field.setBoolean(opt, true);
		} catch (Exception e) {
		}

		// Above API 26 channel images decode at full size. At 26 and below, inSampleSize 2 halves
		// each side, so a 200x100 image decodes as 100x50 with a quarter of the pixels.
		if(Build.VERSION.SDK_INT > 26){
			opt.inSampleSize = 1;
			System.gc();
			return BitmapFactory.decodeStream(is, null, opt);
		}else{
			opt.inSampleSize = 2;
			System.gc();
			return BitmapFactory.decodeStream(is, null, opt);
		}
	}

	private void recycleImgChBitmap(){

		// Every entry is recycled and nulled under ImageCH_LOCK. The loops assume all three arrays
		// and objArrayView hold 75 entries.
		ImageCH_LOCK.lock();
		if (ImgCH_Bitmap != null){
			for (int i=0; i < 75; i++){
				if (ImgCH_Bitmap[i] != null && !ImgCH_Bitmap[i].isRecycled()){
					ImgCH_Bitmap[i].recycle();
				}
				ImgCH_Bitmap[i] = null;
				objArrayView[i].img.setImageDrawable(null);// 通知UI
			}
			ImgCH_Bitmap = null;
		}

		if (ImgCH_Portrait != null){
			for (int i=0; i < 75; i++){
				if (ImgCH_Portrait[i] != null && !ImgCH_Portrait[i].isRecycled()){
					ImgCH_Portrait[i].recycle();
				}
				ImgCH_Portrait[i] = null;
			}
			ImgCH_Portrait = null;
		}

		if (ImgCH_Landscape != null){
			for (int i=0; i < 75; i++){
				if (ImgCH_Landscape[i] != null && !ImgCH_Landscape[i].isRecycled()){
					ImgCH_Landscape[i].recycle();
				}
				ImgCH_Landscape[i] = null;
			}	
			ImgCH_Landscape = null;
		}
		ImageCH_LOCK.unlock();
	}

	//////////////NormalView---->>FullView//////////
	private void setTimerViewCount(){

		// Runs only in landscape. Each call either reposts itself one second later or hides the
		// bars, and hiding ends the chain. Starting from 4, the calls see 4, 3, 2 and 1 and
		// repost; the fifth sees 0, leaves -1 and hides, about five seconds after the reset.
		if (!isPortrait){
			// the count is tested before the decrement, the lower bound after it
			if (viewTimeCount-- <= 0 && viewTimeCount > -50){
				setHiddenView(true);

			}else if (viewTimeCount <= -50){
										
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
		
			}else{	
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
	}

	/**
	 * When the count is at or below zero no callback is pending, so a new one is posted. Otherwise
	 * only the count is refilled, which keeps a single chain of callbacks running.
	 */
	private void resetViewTimeCount() {

		if (!isPortrait){
			setHiddenView(false);
			if (viewTimeCount <= 0){
				viewTimeCount = 4;
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);		
			}else{
				viewTimeCount = 4;
			}
		}
	}

	void setHiddenView(boolean isHidden){

		// Open sub-views are closed both when hiding and when showing.
		closeAllSubView();

		if (isHidden){
			bar.setVisibility(View.INVISIBLE);
			FrameLayout01.setVisibility(View.INVISIBLE);
			FrameLayout02.setVisibility(View.INVISIBLE);
		}else{
			bar.setVisibility(View.VISIBLE);
			FrameLayout01.setVisibility(View.VISIBLE);
			FrameLayout02.setVisibility(View.VISIBLE);
		}
	}

	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	/**
	 * Returns the first index found by four passes in this order: device name equals name, server
	 * name equals name, server name equals server_name, device name equals server_name. Returns -1
	 * for a null list or no match. Every return path releases allCountries_LOCK.
	 */
	private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> data, String name, String server_name){
		
		int index = -1;
		int size;
		
		allCountries_LOCK.lock();

		if (data == null) {
			allCountries_LOCK.unlock();
			return index;
		}

		size = data.size();
		for (int i=0; i<size; i++){
			
			if (data.get(i).dev_name.equals(name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}
			
		for (int i=0; i<size; i++){
			if (data.get(i).server_name.equals(name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		// Non-CMS entries carry an empty server name, so an empty server_name matches the first of
		// them here.
		for (int i=0; i<size; i++){
			if (data.get(i).server_name.equals(server_name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		for (int i=0; i<size; i++){
			if (data.get(i).dev_name.equals(server_name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		allCountries_LOCK.unlock();

		return index;
	}

	/**
	 * Rebuilds the picker entries from the database. The list passed in is cleared but a new list
	 * is returned, so callers must use the return value.
	 */
	private ArrayList<DeviceContent> UpdatePickerListNameforMultipleDevice(ArrayList<DeviceContent> data){

		DataBase db;
		String[] dev_name, dev_type, is_rtsp;
		int device_count;

		if (data != null)   data.clear();

		ArrayList<DeviceContent> data_set = new ArrayList<DeviceContent>();
		ArrayList<VtServerDevTag> child_data;
		ArrayList<String> cms_server = new ArrayList<String>();

		// Collects each distinct non-empty CMS server named by the 75 current devices.
		for (int i=0; i < 75; i++){
			String server_name = currentDevices[i].cms_server;
			if (!server_name.equals("") && !cms_server.contains(server_name))
				cms_server.add(server_name);
		}

		db = new DataBase(DeviceView.this);
		device_count = db.GetDevicesCount();
		dev_name = new String[device_count];
		dev_type = new String[device_count];
		is_rtsp = new String[device_count];

		db.getDBColumnValueList(dev_name, true, 2);
		db.getDBColumnValueList(dev_type, true, 1);
		db.getDBColumnValueList(is_rtsp, true, 14);

		for (int i=0; i < device_count; i++){

			String dev = dev_name[i];
			String type = dev_type[i];
			boolean rtsp = (is_rtsp[i].equals("Y"))?true:false;

			// Only a server that is in use, of type "CMS Server", reported by IsDeviceConnected as
			// 3 and with a non-null child list is expanded into one entry per child. Anything else
			// gets a single entry.
			if (cms_server.contains(dev) && "CMS Server".equals(type) && (MapCtrl.IsDeviceConnected(dev) == 3)
					&& (child_data = MapCtrl.getServerChildList(dev)) != null){
				//It is a connected CMS Server with a child list.

				DeviceContent device;

				for (int j=0; j<child_data.size(); j++){

					VtServerDevTag data_tmp = child_data.get(j);
					String d_name = new String(data_tmp.dev_name);

					device = getChilDeviceContent(data_tmp, dev);

					data_set.add(device);

					deviceContent_LOCK.lock();

					// The first entry stored under a name stays. Later duplicates still go to the
					// picker list but do not replace it in devTable_tmp.
					if (!devTable_tmp.containsKey(d_name)){
						devTable_tmp.put(d_name, device);
					}
					deviceContent_LOCK.unlock();
				}

			}else{
				//Not a CMS Server, not connected or without a child list.

				DeviceContent device = new DeviceContent();
				device.dev_name = dev;
				device.dev_type = type;
				device.child_Data = null;

				// A CMS server is its own server name; other devices carry an empty one.
				if ("CMS Server".equals(type)){
					device.server_name = dev;
				}else{
					device.server_name = "";
				}

				device.is_rtsp = rtsp;

				data_set.add(device);

				deviceContent_LOCK.lock();

				if (!devTable_tmp.containsKey(dev)){
					devTable_tmp.put(dev, device);
				}
				deviceContent_LOCK.unlock();
			}
		}

		m_dvrItems = getAllDeviceName(m_dvrItems, false);

		db.close(); //Close database

		return data_set;
	}
}
