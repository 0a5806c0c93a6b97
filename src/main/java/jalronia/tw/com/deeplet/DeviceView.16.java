package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Activity that shows camera views in single or split grids. Its touch listener handles pinch
 * zoom, paging swipes, tile taps and the PTZ buttons. The per-view arrays hold 75 entries indexed
 * by view number, while channel numbers wrap at 64.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

	/**
	 * One device picker entry. All strings default to empty and child_Data defaults to null.
	 */
	class DeviceContent {
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;

		DeviceContent() {
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp =false;
		}
	}

	static boolean isPortrait = true;
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];//UI View
	public static Boolean isMultipleDevice = false;
	public static String dvr_Btn_title;
    public static boolean isPlayBack = false;

    /**
     * Flag ids are passed to MapCtrl.setPlaybackFlags as ints. The values are explicit, so
     * reordering the constants does not change them.
     */
    public enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1),
        ;
        private int PbIdValue;
        private PB_FLAG_ID_ENUM(int value)
        {
            PbIdValue = value;
        }
        public int get_value()
        {
            return PbIdValue;
        }
    }

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private boolean[] lastViewIsShow = new boolean[75];
	private String lastFocusDvrName, lastFocusDvrType, lastFocusServerName;
	private String lastDevice_name, lastServer_name, last_dev_type;

	private int m_default_view = 4;	// Default view is 4 split
	private String m_dvr_url;
	private String m_qr_code;
	private int m_number_of_cameras = 0; // 所有連接的 Camera 數量
	private String m_rtsp_res;
	private String MAX_RES;

	private String m_dev_type;// Device type of Cam
	private int m_frame_screen_width = 0, m_frame_screen_height = 0;
	private int m_group_id;
	private int m_switchable;

	private int nowSelectTimeCount, viewTimeCount;
	private boolean lastViewFromTouch;
	private int lastViewNum;
	private int lastFocusPos;
	private DeviceData m_device_data;

	public CurrentDevice[] currentDevices;

	private Spinner devicePicker;
	private TextView m_gpsTextView;
	private LinearLayout bar;
	private ImageButton ptzCtrl_SEQ_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn;
	private ImageButton videoStream_Btn;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;

	// Cam_view properties
	private int currentSplitViewCount; 		// 目前為幾分割
	private boolean haveMove;
	private float lastCamViewX;
	private int splitPageNumber = 0;
	private int mainChannel; 				// 目前在主畫面的 Camera number
	private int buttonTag; 					// 點擊過的 Button number
	private int nowSelectCh = 0;
	private int nowFocusChannel;
	private boolean enableTouch;
	private Obj_UIImageView camFrame;
	private Bitmap[] ImgCH_Bitmap;
	private Bitmap[] ImgCH_Portrait;
	private Bitmap[] ImgCH_Landscape;
	private boolean is_recvAudio;// Flag for receiving audio
	private boolean is_sendAudio;// Flag for sending audio
	private int lastSplitPage;
	private int lastViewPos[] = new int[75]; 
	public boolean m_is_SbT_MD;// is form Single device to multiple device
	public boolean m_is_MD_to_1D;// is form Multiple device to single device
	boolean m_needResetEventPageforMDto1D;
	private boolean m_is_rtsp; // Whether this device uses the RTSP protocol
	private int touch_top_y_height, touch_bottom_y_height;
	private float m_landscape_ratio;

	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;
	private boolean m_is_mlutiPoint_action = false;

	public int m_mode; //CAM_MODE || PALYBACK_MODE

	private WebView m_webView;

	private float new_x = 0;
	
	private Handler handler = new Handler();
	private Handler TimerViewHandler = new Handler();
	private Runnable closeCamFrame_Delay;
	private Runnable resetTimerView_Delay;

	private int m_videoStreamTypeSwitch;
	Thread ConnectMultipleDevice_Thread;
	float[] matrix_value;

	private boolean m_nowCH_has_video_update = false;
	private boolean m_open_google_map = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//IT CAN NOT BE REMOVED !!!!!!!!!!!!!!! IT is necessary for main View for detecting multi-touch action
		//in order to avoid to run down to the following sub-View onTouch event detect
		// PTZ Bar should excluded
		if ((currentSplitViewCount == 1) && (!m_open_google_map)) {

			if (event.getPointerCount() == 2 && !isPTZBAR()) { // multi-touch
				                    	
				boolean isIPCAM = isIPCAM_Device(m_dev_type);
				boolean is_IT_support_RTSP = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);		
				
				// Pinch needs MATRIX scaling and the single-finger path needs FIT_XY. Only view 0
				// is checked, and all 75 views are switched together so they stay in step.
				if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.MATRIX) {

					for (int i = 0; i < 75; i++) {
						objArrayView[i].img.setScaleType(ImageView.ScaleType.MATRIX);
					}
				}

				if (!m_nowCH_has_video_update) {
					if (isPortrait) {
						if (ImgCH_Portrait[mainChannel] == null) {
							ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}

						if (m_mode == 0) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
						}
					} else {
						if (ImgCH_Landscape[mainChannel] == null) {
							ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}

						if (m_mode == 0) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);
						}
					}
				}
				if(m_mode==0){
					if (isPortrait) {
						// The portrait single view is full width at 4:3 and centred vertically.
						// Example: DM_WIDTH 1080 and DM_HEIGHT 1920 give 1080x810 with its top at
						// (1920 - 810) / 2 = 555.
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
								0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					}
					else {
						if(!ActivityCommonAction.isTablet){
							// In landscape a phone uses DM_WIDTH as the view height and a tablet
							// uses DM_HEIGHT. The width is that height times m_landscape_ratio,
							// and the view is centred horizontally.
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
									ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2.0f), 0));
						}else{
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
									ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
						}

					}
				}

				if(isPlayBack==false){
					if ((is_IT_support_RTSP && m_is_rtsp) || isIPCAM) {

							if(is_IT_support_RTSP&&m_is_rtsp==true){
								if(m_mode==1){
									// 1l << mainChannel is a channel bitmask with one bit set;
									// channel 3 gives 8. The live stream is closed and requested
									// again only when isRTSPLiveVideoExist returns false, and
									// pinch asks for MAX_RES.
									boolean re= RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1l << (long)mainChannel, false, isPlayBack, MAX_RES, true);
									if(re==false){
										closeRtspLiveVideo(dvr_Btn_title);
										SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)mainChannel, MAX_RES, 0, false, isPlayBack);
										if(is_recvAudio){
											SendRTSPLiveCH_URLCmd(m_device_data, (long)mainChannel, MAX_RES, 0, true, isPlayBack);
										}
									}
								}

							}

					} else {

								// Without RTSP, pinch asks for 1920x1080 with the zoom flag at 1.
								// The single-finger branch below sets the view's own size and the
								// flag back to 0.
								MapCtrl.setChannelWidthHeight(1920, 1080);
								MapCtrl.setChannelIsRecordForZoomMode(1);
								MapCtrl.UpdateAllChs(); 
					}	
					
				}
				
				// getValues needs an array of at least 9 floats, so matrix_value must have that
				// size before any pinch. Index 0 is the X scale; a value of 1 means the image is
				// not scaled yet, so the default zoom is applied before the scale detector sees
				// the event.
				Matrix mat = objArrayView[mainChannel].img.getImageMatrix();


				mat.getValues(matrix_value);
				float matrixX =  matrix_value[0];
				if (matrixX == 1) {
					float w_scale = default_W_ZOOM_SCALE;
					float h_scale = default_H_ZOOM_SCALE;
					mat.setScale((float) (w_scale * 1.0), (float) (h_scale * 1.0));
					objArrayView[mainChannel].img.setImageMatrix(mat);

				}

				m_scaleDetector.onTouchEvent(event);

				return true;
			}	
			else if (m_mode != 0) {//pan tilt function for full-zoom mode: drag mode
				m_gestureDetector.onTouchEvent(event);

				return true;
			}else if (m_mode == 0) {
				boolean is_IT_support_RTSP = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);				
				
				if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY ) {

					for (int i = 0; i < 75; i++) {		
						objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);

					}
				}

				if (m_mode == 0) {
					// With a single finger in mode 0, RTSP streams are requested at m_rtsp_res.
					if (is_IT_support_RTSP && m_is_rtsp){

							boolean re= RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1l << (long)mainChannel, false, isPlayBack, m_rtsp_res, true);
							if(re==false){
								closeRtspLiveVideo(dvr_Btn_title);
								SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)mainChannel, m_rtsp_res, m_switchable, false, isPlayBack);
								if (is_recvAudio){
									SendRTSPLiveCH_URLCmd(m_device_data, (long)mainChannel, "m_rtsp_res" , m_switchable, true, isPlayBack );
								}
							}
					}else{
							
								MapCtrl.setChannelWidthHeight(objArrayView[mainChannel].img.getWidth(), objArrayView[mainChannel].img.getHeight());
								MapCtrl.setChannelIsRecordForZoomMode(0);
								MapCtrl.UpdateAllChs(); 
			

					}	
				}

				// While the multi-touch flag is set, the rest of that gesture is consumed here.
				// Its ACTION_UP clears the flag and goes on to the normal handling.
				if (m_is_mlutiPoint_action && event.getAction() == MotionEvent.ACTION_UP) {
					m_is_mlutiPoint_action = false;
				}
				else if(m_is_mlutiPoint_action){
					return true;
				}
			}			
		}
		// Tiles picture_01 to picture_64 map to buttonTag 0 to 63. The PTZ buttons below return
		// before any view handling.
		switch (v.getId()) {
		case R.id.picture_01: buttonTag = 0; break;
		case R.id.picture_02: buttonTag = 1; break;
		case R.id.picture_03: buttonTag = 2; break;
		case R.id.picture_04: buttonTag = 3; break;
		case R.id.picture_05: buttonTag = 4; break;
		case R.id.picture_06: buttonTag = 5; break;
		case R.id.picture_07: buttonTag = 6; break;
		case R.id.picture_08: buttonTag = 7; break;
		case R.id.picture_09: buttonTag = 8; break;
		case R.id.picture_10: buttonTag = 9; break;
		case R.id.picture_11: buttonTag = 10; break;
		case R.id.picture_12: buttonTag = 11; break;
		case R.id.picture_13: buttonTag = 12; break;
		case R.id.picture_14: buttonTag = 13; break;
		case R.id.picture_15: buttonTag = 14; break;
		case R.id.picture_16: buttonTag = 15; break;
		case R.id.picture_17: buttonTag = 16; break;
		case R.id.picture_18: buttonTag = 17; break;
		case R.id.picture_19: buttonTag = 18; break;
		case R.id.picture_20: buttonTag = 19; break;
		case R.id.picture_21: buttonTag = 20; break;
		case R.id.picture_22: buttonTag = 21; break;
		case R.id.picture_23: buttonTag = 22; break;
		case R.id.picture_24: buttonTag = 23; break;
		case R.id.picture_25: buttonTag = 24; break;
		case R.id.picture_26: buttonTag = 25; break;
		case R.id.picture_27: buttonTag = 26; break;
		case R.id.picture_28: buttonTag = 27; break;
		case R.id.picture_29: buttonTag = 28; break;
		case R.id.picture_30: buttonTag = 29; break;
		case R.id.picture_31: buttonTag = 30; break;
		case R.id.picture_32: buttonTag = 31; break;
		case R.id.picture_33: buttonTag = 32; break;
		case R.id.picture_34: buttonTag = 33; break;
		case R.id.picture_35: buttonTag = 34; break;
		case R.id.picture_36: buttonTag = 35; break;
		case R.id.picture_37: buttonTag = 36; break;
		case R.id.picture_38: buttonTag = 37; break;
		case R.id.picture_39: buttonTag = 38; break;
		case R.id.picture_40: buttonTag = 39; break;
		case R.id.picture_41: buttonTag = 40; break;
		case R.id.picture_42: buttonTag = 41; break;
		case R.id.picture_43: buttonTag = 42; break;
		case R.id.picture_44: buttonTag = 43; break;
		case R.id.picture_45: buttonTag = 44; break;
		case R.id.picture_46: buttonTag = 45; break;
		case R.id.picture_47: buttonTag = 46; break;
		case R.id.picture_48: buttonTag = 47; break;
		case R.id.picture_49: buttonTag = 48; break;
		case R.id.picture_50: buttonTag = 49; break;
		case R.id.picture_51: buttonTag = 50; break;
		case R.id.picture_52: buttonTag = 51; break;
		case R.id.picture_53: buttonTag = 52; break;
		case R.id.picture_54: buttonTag = 53; break;
		case R.id.picture_55: buttonTag = 54; break;
		case R.id.picture_56: buttonTag = 55; break;
		case R.id.picture_57: buttonTag = 56; break;
		case R.id.picture_58: buttonTag = 57; break;
		case R.id.picture_59: buttonTag = 58; break;
		case R.id.picture_60: buttonTag = 59; break;
		case R.id.picture_61: buttonTag = 60; break;
		case R.id.picture_62: buttonTag = 61; break;
		case R.id.picture_63: buttonTag = 62; break;
		case R.id.picture_64: buttonTag = 63; break;
		case R.id.zoomin_Btn:
		case R.id.zoomout_Btn:
		case R.id.irisin_Btn:
		case R.id.irisout_Btn:
		case R.id.focusin_Btn:
		case R.id.focusout_Btn:
		case R.id.pan_btn:
		case R.id.seq_btn:
			// PTZ control buttons skip the camera view touch handling
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ptzCtrl_ALLFunction_Btn_Function(v, true);
			}else if(event.getAction()!=MotionEvent.ACTION_MOVE){
				ptzCtrl_ALLFunction_Btn_Function(v, false);
			}
			return true;
		}

		float touch_x = event.getRawX();
		float touch_y = event.getRawY();

		// While the map is open, every touch goes to the web view and is consumed. In landscape, a
		// touch in the top or bottom band also restarts the view timer.
		if (m_open_google_map) {
			if (!isPortrait) {
				if (!ActivityCommonAction.isTablet) {
					if (touch_y < touch_top_y_height || touch_y > ActivityCommonAction.DM_WIDTH - touch_bottom_y_height) {
						resetViewTimeCount();
					}
				}
				else {
					if (touch_y < touch_top_y_height || touch_y > ActivityCommonAction.DM_HEIGHT - touch_bottom_y_height) {
						resetViewTimeCount();
					}
				}

			}


			m_webView.onTouchEvent(event);
			nowFocusChannel = 0;
			return true;
		}



		// Any exception below is dropped, and the method still returns true.
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("DeviceView", "### Down");
				closeAllSubView();
				haveMove = false;

				Point touchPoint = new Point((int)touch_x, (int)touch_y);
				lastCamViewX = touch_x;

				// In landscape the video spans start_pos to end_pos horizontally. Example on a
				// phone with DM_WIDTH 1080, DM_HEIGHT 1920 and ratio 1.5: the width is 1620, the
				// start 150 and the end 1770.
				if (isPortrait == false) {
					int max_size;
					if(!ActivityCommonAction.isTablet){
						max_size = ActivityCommonAction.DM_WIDTH;
					}else{
						max_size = ActivityCommonAction.DM_HEIGHT;
					}
					int max_size_for_LandScape= (int) (max_size * m_landscape_ratio);
					int start_pos ;
					if(!ActivityCommonAction.isTablet){
						start_pos = (ActivityCommonAction.DM_HEIGHT - max_size_for_LandScape) / 2;
					}else{
						start_pos = (ActivityCommonAction.DM_WIDTH - max_size_for_LandScape) / 2;
					}

					int end_pos  = start_pos + max_size_for_LandScape;

					// Touches in the top or bottom band show the hidden bars. The 1 s task is
					// posted only when viewTimeCount has run out; otherwise the count is just set
					// back to 4, so repeated taps queue no extra tasks.
					if (touch_y < touch_top_y_height || touch_y > (max_size-touch_bottom_y_height)) {
						if (viewTimeCount <= 0) {
							viewTimeCount = 4;
							TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
						} else {
							viewTimeCount = 4;
						}

						// If the bar is already shown, the band touch is not handled further.
						// Touches beside the video are also left unhandled.
						if (bar.isShown() == true) {
							return false;
						}

						setHiddenView(false);


						if (touch_x<start_pos || touch_x >end_pos) {
							return false;
						} 
					} else {
						if (touch_x<start_pos || touch_x >( end_pos)) {
							return false;
						}

						if (isPTZBAR()) {
							ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
							ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
							PTZ_MoveCtrl(touchPoint, true);
						}
					}
				}
				else {

					if (isPTZBAR()) {
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
						PTZ_MoveCtrl(touchPoint, true);
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("DeviceView", "### Move");

				if (isPortrait == false) {
					if (touch_y < touch_top_y_height || touch_y > (ActivityCommonAction.DM_HEIGHT - touch_bottom_y_height)) {
						resetViewTimeCount();
					}
				}
				
				if ((currentSplitViewCount == 1) && (isPTZBAR() == false)) {
					System.out.println("currentSplitViewCount " + currentSplitViewCount);
					// Drag offset from the ACTION_DOWN position. The views follow the finger by
					// this amount, and new_x is read again at ACTION_UP.
					new_x = touch_x - lastCamViewX;

					haveMove = true;

					if (isPortrait) {
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
								(int) (new_x), (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					}
					else {
						if(!ActivityCommonAction.isTablet){
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
									(int) (new_x) + ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio/ 2.0f), 0));
						}else{
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
									(int) (new_x) + ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
						}

					}
				} else if ((currentSplitViewCount == 4) || (currentSplitViewCount == 9)
						|| (currentSplitViewCount == 16)	
						|| (currentSplitViewCount == 25)
						|| (currentSplitViewCount == 36)					

						) {
					new_x = touch_x - lastCamViewX;

					haveMove = true;
					resetZoomParameter();

					// Grid side length: 9 tiles give a scale of 3. In multi-device mode tiles are
					// numbered page by page. On page 2 of a 9-split the base is 18, so row 1,
					// column 2 is view 18 + 3 + 2 = 23.
					int scale = (int) Math.sqrt(currentSplitViewCount);

					if (isPortrait) {
						if (isMultipleDevice) {
							int currentPageMinChannel = currentSplitViewCount * splitPageNumber;

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale) + currentPageMinChannel + x;
									objArrayView[tempTag].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[tempTag].w, objArrayView[tempTag].h,
											(int)(new_x) + (objArrayView[tempTag].w * x), objArrayView[tempTag].y));
								}
							}
						}
						else {
							// Maps each grid position to the view shown there. Positions with no
							// shown view keep index 0.
							int[] index = new int[currentSplitViewCount];

							for (int i = 0; i < 75; i++) {
								if (objArrayView[i].is_Show == true) {
									index[objArrayView[i].now_pos] = i;
								}
							}

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale)  + x;
									objArrayView[index[tempTag]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index[tempTag]].w, objArrayView[index[tempTag]].h,
											(int)(new_x) + (objArrayView[index[tempTag]].w * x), objArrayView[index[tempTag]].y));
								}
							}
						}
					} else {
						int max_size;
						float max_side;
						if(!ActivityCommonAction.isTablet) {
							max_size = ActivityCommonAction.DM_HEIGHT/2;
							max_side = ActivityCommonAction.DM_WIDTH;
						} else {
							max_size = ActivityCommonAction.DM_WIDTH/2;
							max_side = ActivityCommonAction.DM_HEIGHT;
						}

						// Left margin that centres the landscape grid. Example on a phone with
						// DM_HEIGHT 1920, DM_WIDTH 1080 and ratio 1.5: 960 - 810 = 150.
						int widthMax_LandScape =max_size -(int) ((max_side *  m_landscape_ratio)/2) ;
						
						if (isMultipleDevice) {
							int currentPageMinChannel = currentSplitViewCount * splitPageNumber;

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale) + currentPageMinChannel + x;
									objArrayView[tempTag].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[tempTag].w, objArrayView[tempTag].h,
											(int)(new_x) + widthMax_LandScape +(objArrayView[tempTag].w * x), objArrayView[tempTag].y));
								}
							}
						}
						else {
							int[] index = new int[currentSplitViewCount];

							for (int i = 0; i < 75; i++) {
								if (objArrayView[i].is_Show == true) {
									index[objArrayView[i].now_pos] = i;
								}
							}

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale)  + x;
									objArrayView[index[tempTag]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index[tempTag]].w, objArrayView[index[tempTag]].h,
											(int)(new_x) + widthMax_LandScape + (objArrayView[index[tempTag]].w * x), objArrayView[index[tempTag]].y));
								}
							}
						}
					}

				} else {
					resetZoomParameter();
				}
				break;

			case MotionEvent.ACTION_UP:
				Log.i("DeviceView", "### Up");

				if (haveMove) {

					// This local copy shadows the field, so the swipe picks a target channel
					// without changing this.mainChannel. The page arithmetic below still reads the
					// field, which holds the channel from before the swipe, and so does the
					// snap-back further down.
					int mainChannel = this.mainChannel;
					int MainSplitFlag = 1;
					int page_count = (75 / currentSplitViewCount);
					int newSplitPage = 0;
					boolean pageChanged = false;

					Log.i("DeviceView", "mainChannel=" + mainChannel + " buttonTag=" + buttonTag);
					if (isPortrait) {
						// In portrait a drag wider than half the screen width turns the page; in
						// landscape, below, a third is enough. Shorter drags only snap the views
						// back.
						if (new_x > ((ActivityCommonAction.DM_WIDTH / 2))) {
							resetZoomParameter();
							// Step back one channel, wrapping at 64, then clamp to the last
							// camera. Example: channel 0 gives (0 - 1 + 64) % 64 = 63, and with 16
							// cameras that becomes 15.
							mainChannel = ((mainChannel - MainSplitFlag + 64) % 64);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = m_number_of_cameras - 1;
							}
							// The previous page is counted from the page that holds the channel
							// from before the swipe. Below page 0 it wraps to the highest page
							// whose first channel is still below the camera count. Example: a
							// 4-split with 10 cameras has page_count = 75 / 4 = 18, and the loop
							// stops at z = 2 because 2 * 4 = 8 < 10.
							newSplitPage = (this.mainChannel / (currentSplitViewCount)) - 1;
							if (newSplitPage < 0) {
								newSplitPage = 0;
								for (int z = page_count - 1; z > 0; z--) {
									if (((z * (currentSplitViewCount)) >= m_number_of_cameras) == false) {
										newSplitPage = z;
										break;
									}
								}

							}
							Log.i("DeviceView", "toChannel=" + mainChannel);
							pageChanged = true;
						} else if (new_x < (-(ActivityCommonAction.DM_WIDTH / 2))) {
							resetZoomParameter();
							// Step forward one channel; any channel past the camera count wraps to
							// 0. Example: with 16 cameras, channel 15 gives 16, and 16 + 1 > 16,
							// so the result is 0.
							mainChannel = ((mainChannel + MainSplitFlag) % 64);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = 0;
							}

							// Next page. It wraps to 0 when it would reach page_count or when its
							// first channel is past the camera count. Example: a 4-split with 10
							// cameras on channel 8 gives temp = 3, and 3 * 4 + 1 = 13 > 10, so the
							// page becomes 0.
							int temp = this.mainChannel / (currentSplitViewCount) + 1;
							
							if (temp + 1 > page_count || ((temp * (currentSplitViewCount)) + 1) > m_number_of_cameras) {
								newSplitPage = 0;
							}
							else {
								newSplitPage = temp;
							}

							Log.i("DeviceView", "toChannel=" + mainChannel);
							
							pageChanged = true;
						}
					} else {

						if (new_x > ((ActivityCommonAction.DM_WIDTH * 1 / 3))) {
							resetZoomParameter();
							mainChannel = ((mainChannel - MainSplitFlag + 64) % 64);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = m_number_of_cameras - 1;
							}
							newSplitPage = (this.mainChannel / (currentSplitViewCount)) - 1;
							if (newSplitPage < 0) {
								newSplitPage = 0;
								for (int z = page_count - 1; z > 0; z--) {
									if (((z * (currentSplitViewCount)) >= m_number_of_cameras) == false) {
										newSplitPage = z;
										break;
									}
								}

							}
							Log.i("DeviceView", "toChannel=" + mainChannel);
							pageChanged = true;
						} else if (new_x < (-(ActivityCommonAction.DM_WIDTH * 1 / 3))) {
							resetZoomParameter();
							mainChannel = ((mainChannel + MainSplitFlag) % 64);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = 0;
							}

							int temp = this.mainChannel / (currentSplitViewCount) + 1;

							if (temp + 1 > page_count || ((temp * (currentSplitViewCount)) + 1) > m_number_of_cameras) {
								newSplitPage = 0;
							}
							else {
								newSplitPage = temp; 
							}

							Log.i("DeviceView", "toChannel=" + mainChannel);
							
							pageChanged = true;
						}
					}
					
					if (pageChanged) {

						// The video queue is emptied before the views switch pages.
						FrameReceiveQueue.m_videoQueue.clear();							

						resetZoomParameter();
						if (currentSplitViewCount == 1 ) {
							showOnlyView(mainChannel);
							m_is_SbT_MD = false;
						}
						else if ((currentSplitViewCount == 4) || (currentSplitViewCount == 9)
								|| (currentSplitViewCount == 16)	
								|| (currentSplitViewCount == 25)
								|| (currentSplitViewCount == 36)									
								) {

							if (isMultipleDevice == false) {
								showSplit(newSplitPage,currentSplitViewCount);
								m_is_SbT_MD = false;
							}
							else {
								int group_id = -1;
								showSplitForMultipleDevice(newSplitPage, currentSplitViewCount,  group_id);
								checkCh();
								recordLastDeviceInfoByPos((currentSplitViewCount) * newSplitPage);

								// run() executes the thread's body right here, on the touch
								// thread.
								ConnectMultipleDevice_Thread.run();
							}
						}
						
						if(isMultipleDevice==false && !isIPCAM_Device(m_dev_type)){
							changePageForRTSPLiveCHs();
						}
						if (isMultipleDevice) {
							recordLastDeviceInfoByPos(newSplitPage * currentSplitViewCount);
						}
						
						m_is_MD_to_1D = false;
						checkCh();
						lastViewFromTouch = false;
						nowSelectCh = -1;
					}

					// Views go back to their rest positions whether or not the page changed, using
					// the field values.
					if (this.currentSplitViewCount == 1 ) {

						if (isPortrait) {
							objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
									0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
						}
						else {							
							if(!ActivityCommonAction.isTablet){
								objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
										ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2.0f), 0));
							}else{
								objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
										ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
							}
						}
					}
					else if ((this.currentSplitViewCount == 4) || (this.currentSplitViewCount == 9)
							|| (this.currentSplitViewCount == 16)	
							|| (this.currentSplitViewCount == 25)
							|| (this.currentSplitViewCount == 36)						 	
							) {


						if (isPortrait) {
							for (int i = 0; i < 75; i++) {
								if (objArrayView[i].is_Show  && 
										objArrayView[i].now_pos >= 0 &&  objArrayView[i].now_pos  <  currentSplitViewCount)	{																
									objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h,
											objArrayView[i].x, objArrayView[i].y));
								}
							}
						}
						else {
							Log.i("DeviceView", "width view back to correct position");
							for (int i = 0; i < 75; i++) {
								if (objArrayView[i].is_Show && 
										objArrayView[i].now_pos >= 0 &&  objArrayView[i].now_pos  <  currentSplitViewCount) {
									objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h,
											objArrayView[i].x, objArrayView[i].y));								
								}
							}
						}							
					} 

					// A drag of more than 20 px ends here so that it is not also taken as a tap.
					// Smaller movements fall through to the tap handling below.
					if ((new_x > 20) || (new_x < -20)) {

						return true;
					}
				}

				if (enableTouch == true) {											
					if (isPTZBAR()) {						
						PTZ_MoveCtrl(new Point((int)touch_x, (int)touch_y), false);					
					} 
					else {
						nowFocusChannel = buttonTag;

						if (is_recvAudio == true){
							audioRecv_Btn_Function(true);
						}
						
						
						// A tap counts only on a tile that has a channel: any of the 75 views in
						// multi-device mode, otherwise only tags below the camera count.
						if (isMultipleDevice ? (buttonTag + 1) <= 75 : (buttonTag + 1) <= m_number_of_cameras) {
							// A second tap on the selected tile toggles between single view and
							// the saved split layout. A first tap only marks the tile.
							if ((nowSelectCh != -1) && (nowSelectCh == buttonTag)){
								//Stop decode to avoid multi-thread timing-issue
								H264Decoder.H264Thread_StopUpdate();
								
								// lastViewNum is the number of views that were shown when the
								// layout was saved. 0 means nothing is saved, and the count is
								// reset to 0 once the layout is restored.
								if(lastViewFromTouch==true && lastViewNum!=0){

									lastViewFromTouch = false;
									Log.i("DeviceView", "lastViewFromTouch FALSE");										
										
									currentSplitViewCount  = lastViewNum;
									splitPageNumber = lastSplitPage;										

									for (int i = 0; i < 75; i++) {
										if (lastViewIsShow[i]) {
											if(isPortrait){
												objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount, lastViewPos[i]);
											}else{
												objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount, lastViewPos[i]);
											}
											objArrayView[i].is_Show = true;

											m_frame_screen_width = objArrayView[i].w;
											m_frame_screen_height = objArrayView[i].h;
											MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
										} else {
											objArrayView[i].is_Show = false;
										}
									}										
									
									// The resolution is worked out again for the restored split
									// count.
									m_rtsp_res = getRTSPResolution(currentSplitViewCount);
									
									resetZoomParameter();
									// The stream type button is enabled only in single view; split
									// views force type 2.
									if (currentSplitViewCount == 1) {
										videoStream_Btn.setAlpha(1f);
										videoStream_Btn.setEnabled(true);
										
										MapCtrl.SwitchVideoStreamType(dvr_Btn_title, m_videoStreamTypeSwitch);									
									}else{
							
										videoStream_Btn.setAlpha(0.3f);
										videoStream_Btn.setEnabled(false);
										MapCtrl.SwitchVideoStreamType(dvr_Btn_title, 2);			
									}
									if((!isMultipleDevice && m_is_SbT_MD) || (!isMultipleDevice && m_is_MD_to_1D)){

										if(!isMultipleDevice && m_is_SbT_MD==true || (!isMultipleDevice && m_is_MD_to_1D)){									
											
											DeviceContent DC = getDeviceContent("Custom/Multiple");
											last_dev_type = DC.dev_type;
											lastDevice_name = DC.dev_name;
											lastServer_name = DC.server_name;											
											int oldSelectDeviceType =0;
											
											// Switches to the "Custom/Multiple" entry with 64
											// cameras and a 4-split default.
											isMultipleDevice = true;
											m_group_id = 0;
											m_dvr_url = "";
											m_qr_code = "";
											m_default_view = 4;
											m_number_of_cameras = 64;
											m_gpsTextView.setText("");
											devicePicker.setSelection(oldSelectDeviceType, true);
											m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
											dvr_Btn_title = "Custom/Multiple";
											disableUIButton(m_number_of_cameras);											
											m_is_rtsp = false;
											// With send audio on, multi-device input is set off
											// and then back on; otherwise it is just set off.
											if(is_sendAudio){
												SetALLMultipleDeviceAudioInput(false); 
											}
											SetALLMultipleDeviceAudioInput(is_sendAudio); 

											setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

										}
										showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
										recordLastDeviceInfoByPos(lastFocusPos);
										changeMD_channels();
									}
									
									if(isMultipleDevice || (!isMultipleDevice && !isIPCAM_Device(m_dev_type))){
										changePageForRTSPLiveCHs();
									}
									lastViewNum=0;
									lastSplitPage=0;										
									checkCh();
								}else{

									Log.i("DeviceView", "lastViewFromTouch TRUE");
									lastViewFromTouch =true;
									lastViewNum=0;
									// Saves which views are shown and at which position, so the
									// next double tap can restore them.
									for (int i = 0; i < 75; i++) {
										if (objArrayView[i].is_Show) {
											lastViewIsShow[i] = true;
											lastViewPos[i] = objArrayView[i].now_pos;
											lastViewNum++;
										} else {
											lastViewIsShow[i] = false;
										}
									}
									resetZoomParameter();

									if (isMultipleDevice) {										
										m_is_MD_to_1D = true;
										m_needResetEventPageforMDto1D = true;

										int oldSelectDeviceType =getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
										DeviceContent deviceContent = null;

										// When IsDeviceConnected returns 0 for the focused device
										// and its type is "DVR/CMS Server", the server's entry is
										// used instead of the device's.
										if(MapCtrl.IsDeviceConnected(lastFocusDvrName)== 0 && "DVR/CMS Server".equals(lastFocusDvrType)){	
											deviceContent  = getDeviceContent(lastFocusServerName);

										}else{
											deviceContent  = getDeviceContent(lastFocusDvrName);										
										}

										last_dev_type = deviceContent.dev_type;
										lastDevice_name = deviceContent.dev_name;
										lastServer_name = deviceContent.server_name;												

										lastSplitPage = splitPageNumber;
										devicePicker.setSelection(oldSelectDeviceType, true);

						            	// In playback, the time-queue flag is set on the device.
						            	// It is also set on the device's server when the type is
						            	// "DVR/CMS Server".
						            	if (isPlayBack) {
						                	DeviceContent deviceContent1  = getDeviceContent(lastFocusDvrName);
						                	
						                    if("DVR/CMS Server".equals(deviceContent1.dev_type))
						                    {
						                        MapCtrl.setPlaybackFlags(deviceContent1.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);					                      
						                    }
						                   
						                    MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);                          	

						                }

										if(MapCtrl.IsDeviceConnected(currentDevices[buttonTag].cms_server)== 0 &&
												"DVR/CMS Server".equals(currentDevices[buttonTag].dev_type))
										{															
											dvr_Btn_Function_for_MD_SbT(oldSelectDeviceType, 
													currentDevices[buttonTag].cms_server, currentDevices[buttonTag].ch);
										}
										else{
											dvr_Btn_Function_for_MD_SbT(oldSelectDeviceType, 
													currentDevices[buttonTag].dev_name, currentDevices[buttonTag].ch);										
										}


									}else{
										closeALLRTSPLiveCH(dvr_Btn_title, 1l << (long)buttonTag);
										
						            	if (isPlayBack) {
						                	DeviceContent deviceContent  = getDeviceContent(dvr_Btn_title);
						                	
						                    if("DVR/CMS Server".equals(deviceContent.dev_type))
						                    {
						                        MapCtrl.setPlaybackFlags(deviceContent.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);					                      
						                    }
						                   
						                    MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);                          	

						                }

										showOnlyView(buttonTag);

										if(m_is_rtsp ==true && !isPlayBack && !isIPCAM_Device(m_dev_type)){

											boolean re= RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1l << (long)buttonTag, false, isPlayBack, m_rtsp_res, true);

											if(re==false)
												SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)buttonTag, m_rtsp_res, m_switchable  ,false, isPlayBack);
										}
									}
								}

								if (is_recvAudio == true){
									audioRecv_Btn_Function(true);
								}
								
								nowSelectTimeCount=0;
								//Resume decode to start decoding 
								H264Decoder.H264Thread_StartUpdate();

							} else {
								// Moves the selection frame onto the tapped tile. The frame is
								// made visible only when no tile was selected before.
								camFrame.img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[buttonTag].w, objArrayView[buttonTag].h,
										objArrayView[buttonTag].x, objArrayView[buttonTag].y));
								// == -1 is not set tag
								if(nowSelectCh ==-1)
									camFrame.img.setVisibility(View.VISIBLE);

								// The frame's 1 s task is posted only when the count has run out;
								// otherwise the count is just set back to 4.
								if(nowSelectTimeCount>0){
									nowSelectTimeCount = 3+1;
								}else{
									nowSelectTimeCount =3+1;
									handler.postDelayed(closeCamFrame_Delay, 1000);
								}

								nowSelectCh = buttonTag;
								if (isMultipleDevice) {
									recordLastDeviceInfoByPos(nowSelectCh );
								}
							}
						}
					}
				}
				break;
			}
		} catch (Exception e) {
		}

		return true;
	}

	
}
