package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	static boolean isPortrait = true;
	public static String dvr_Btn_title;
	static Obj_UIImageView objArrayView[];
	static
	{
		objArrayView = new Obj_UIImageView[75];
	}
	private FrameLayout frameLayout_t;
	private LinearLayout chView;
	private LinearLayout chViewLand;
	private LinearLayout chViewP2;
	private LinearLayout chViewLandP2;
	private AlertDialog m_mirrorAlertDlg = null;
	private AlertDialog m_videoStreamAlertDlg = null;
	private LinearLayout splitView;
	private LinearLayout splitViewP2;
	private int chViewPageNum = 1;
	private int splitViewPageNum = 1;
	private Obj_UIImageView camFrame;
	private int nowSelectCh = 0;
	private TextView m_gpsTextView;
	private int nowSelectTimeCount;
	private int viewTimeCount;
	private int lastSelectDevice; // 上一輪要被顯示的裝置
	private int nowSelectDevice; // 現在要顯哪一台機器
	private int mainChannel; // splited Main Channel ID
	private int currentSplitViewCount; // current splited window count
	private Handler handler = new Handler();
	private Handler TimerViewHandler = new Handler();
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	private int m_gps_textview_x = 0;
	private int m_gps_textview_y = 0;
	private int m_gps_textview_w = 0;
	private int m_gps_textview_h = 0;
	private String m_rtsp_res;
	private boolean is_recvAudio;
	private boolean is_goto_page;
	private boolean is_gotoCust_page;
	private boolean is_setPreset_page;
	private boolean is_clearPreset_page;
	private boolean enableTouch;
	AlertDialog m_selectDeviceAlertDlg;
	private Bitmap ImgCH_Bitmap[];
	private Bitmap ImgCH_Portrait[];
	private Bitmap ImgCH_Landscape[];
	public int m_mode;
	private float default_W_ZOOM_SCALE, default_H_ZOOM_SCALE;
	private boolean m_is_zooming;
	private boolean m_is_mlutiPoint_action;
	private boolean m_nowCH_has_video_update;
	private boolean m_open_google_map;
	private GoogleMapObject m_googleMapObj;
	private ImageButton fullVideo_Btn;
	private Runnable closeCamFrame_Delay;
	private Runnable resetTimerView_Delay;

	private void resetZoomParameter()
	{
		/* set splited screen w frame size */
		MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
		MapCtrl.setChannelIsRecordForZoomMode(0);
		// Channels are refreshed only when leaving a zoom mode, and this check must come before
		// m_mode is reset to 0.
		if(m_mode!=0) {
			MapCtrl.UpdateChs(dvr_Btn_title);
		}
		Matrix matrix = new Matrix();
		m_mode = 0;
		m_is_zooming = false;
		m_is_mlutiPoint_action = false;
		m_nowCH_has_video_update = false;
		// Only slot 0 is checked, so all 75 views are taken to share one scale type. One identity
		// matrix is reused for each of them.
		if(objArrayView[0].img.getScaleType()!=ImageView.ScaleType.FIT_XY) {
			for(int i=0 ; i<75 ; i++) {
				objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
				matrix.setScale(1f, 1f);
				objArrayView[i].img.setImageMatrix(matrix);
			}
		}
		default_W_ZOOM_SCALE = 1.0F;
		default_H_ZOOM_SCALE = 1.0F;
	}

	/**
	 * Clamps the matrix so the zoomed image never shows empty space. It edits and returns the same
	 * matrix, and overwrites value as scratch. With default scales of 1.0, limitX is 0 and the pan
	 * range is [-(scaleX-1)*width, 0]. For example, width 400 at scaleX 2 allows transX from -400
	 * to 0.
	 */
	private Matrix avoidImageOutOfLimitInZoomMode(final ImageView view, Matrix matrix, final float[] value)
	{
		int width = view.getWidth();
		int height = view.getHeight();
		matrix.getValues(value);
		float transX = value[Matrix.MTRANS_X];
		float transY = value[Matrix.MTRANS_Y];
		float scaleX = value[Matrix.MSCALE_X];
		float scaleY = value[Matrix.MSCALE_Y];
		float limitX = width-width/default_W_ZOOM_SCALE;
		float limitY = height-height/default_H_ZOOM_SCALE;
		// Scale is never allowed below the default zoom scale. The pan limits below use this
		// clamped scale.
		if(scaleX < (1f*default_W_ZOOM_SCALE)){
			scaleX = 1f*default_W_ZOOM_SCALE;
		}
		if(scaleY < (1f*default_H_ZOOM_SCALE)){
			scaleY = 1f*default_H_ZOOM_SCALE;
		}

		if(transX > 0)
		{
			transX = 0;
		}
		else
		{
			float offset = -((scaleX-1)*width-limitX*scaleX);
			if(transX < offset)
			{
				transX = offset;
			}
		}

		if(transY > 0)
		{
			transY = 0;
		}
		else
		{
			float offset = -((scaleY-1)*height-limitY*scaleY);
			if(transY < offset)
			{
				transY = offset;
			}
		}
		value[Matrix.MTRANS_X] = transX;
		value[Matrix.MTRANS_Y] = transY;
		value[Matrix.MSCALE_X] = scaleX;
		value[Matrix.MSCALE_Y] = scaleY;
		matrix.setValues(value);
		return matrix;
	}


	// 關閉全螢幕, 4合1...子畫面
	private void closeAllSubView()
	{
		// 關閉單台機器, 4台機器...
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		chViewP2.setVisibility(View.INVISIBLE);
		chViewLandP2.setVisibility(View.INVISIBLE);
		chViewPageNum = 1;
		// 關閉分割視窗, 4合1, 9合1, 16合1
		splitView.setVisibility(View.INVISIBLE);
		splitViewP2.setVisibility(View.INVISIBLE);
		splitViewPageNum = 1;
		// 恢復成上次播放單台機器的ID
		nowSelectDevice = lastSelectDevice;
		// Dialogs are dismissed only if they were created and are showing.
		if(m_mirrorAlertDlg != null)
		{
			if(m_mirrorAlertDlg.isShowing())
			{
				m_mirrorAlertDlg.dismiss();
			}
		}
		if(m_videoStreamAlertDlg != null)
		{
			if(m_videoStreamAlertDlg.isShowing())
			{
				m_videoStreamAlertDlg.dismiss();
			}
		}
	}

	private void closeCamFrame()
	{
		if(nowSelectCh != -1)
		{
			System.out.println("closeCamFrame()  nowSelectTimeCount:" + nowSelectTimeCount);
			// 設定延遲時間, 關閉 camFrame
			if(isPortrait)
			{
				// The count is post-decremented, so the old value is tested. The frame hides only
				// when the count has run out, the channel view is hidden and the device dialog is
				// closed. Otherwise it re-checks every second. m_selectDeviceAlertDlg must already
				// exist.
				if((nowSelectTimeCount--) <= 0 && chView.getVisibility() == View.INVISIBLE && !m_selectDeviceAlertDlg.isShowing())
				{
					camFrame.img.setVisibility(View.INVISIBLE);
					nowSelectCh = -1;
				}
				else
				{
					handler.postDelayed(closeCamFrame_Delay, 1000L);
				}
			}
			else
			{
				if((nowSelectTimeCount--) <= 0 && chViewLand.getVisibility() == View.INVISIBLE && !m_selectDeviceAlertDlg.isShowing())
				{
					camFrame.img.setVisibility(View.INVISIBLE);
					nowSelectCh = -1;
				}
				else
				{
					handler.postDelayed(closeCamFrame_Delay, 1000L);
				}
			}
		}
		else
		{
			// No channel frame is open, so the countdown is cleared.
			nowSelectTimeCount = 0;
		}
	}

	private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig)
	{
		// 關閉3,4,6,8,9,12,16,20,25,..合1
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);

		// Acts only when the new orientation differs from the current one. Tablets also rebuild
		// their controls. The result is always true.
		if(isPortrait && newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			// 顯示橫向螢幕
			if(ActivityCommonAction.isTablet)
			{
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
			}
			else
			{
				ActivityCommonAction.ScreenResolutionInit(this);
			}
			showLandscapeView(false);
		}
		else if(!isPortrait && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(ActivityCommonAction.isTablet)
			{
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
			}
			else
			{
				ActivityCommonAction.ScreenResolutionInit(this);
			}
			showPortraitView(false);
		}
		return true;
	}

	private void showPortraitView(boolean keepPage)
	{
		// Touch handling on the frame layout is active only in landscape.
		frameLayout_t.setOnTouchListener(null);

		int y = 0, oldSplitScreen_width=0, oldSplitScreen_height=0;
		// The old frame size is saved before the loop below replaces it. This lets the zoomed pan
		// offset be rescaled for the new size.
		if(currentSplitViewCount==1 && m_mode==1) {
			oldSplitScreen_width = m_frame_screen_width;
			oldSplitScreen_height = m_frame_screen_height;
		}

		if(m_googleMapObj!=null) {
			m_googleMapObj.setCurrentSplitPortrait(1, 0);
			m_googleMapObj.refreshMap();
		}
		// When several views are shown, the last one decides the stored frame size and, on phones,
		// the text view's y.
		for(int i=0 ; i<75 ; i++) {
			if(objArrayView[i].is_Show) {
				objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount, objArrayView[i].now_pos);
				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;
				if(m_mode==0) {
					MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
				}
				if(!ActivityCommonAction.isTablet) {
					y = objArrayView[i].y+objArrayView[i].h;
				}
			}
		}
		if(ActivityCommonAction.isTablet) {
			// Integer layout. For example, DM_WIDTH 800 and DM_HEIGHT 1280 give 640 + 300 = 940.
			y = ActivityCommonAction.DM_HEIGHT/2+ActivityCommonAction.DM_WIDTH*3/8;
		}
		if(m_open_google_map) {
			y = m_googleMapObj.getY()+m_googleMapObj.getHeight();
		}
		setHiddenView(false);
		int x = 0, w = ActivityCommonAction.DM_WIDTH;
		int h = ActivityCommonAction.DeviceList_Title_Btn_height;
		m_gps_textview_x = x;
		m_gps_textview_y = y;
		m_gps_textview_w = w;
		m_gps_textview_h = h;
		AbsoluteLayout.LayoutParams textParam = new AbsoluteLayout.LayoutParams(w, h, x, y);
		m_gpsTextView.setLayoutParams(textParam);
		isPortrait = true;
		enableTouch = true;
		checkPTZPage();
		if(!is_gotoCust_page && !is_setPreset_page && !is_goto_page) {
			viewTimeCount = 0;
		}
		// Zeroing the count lets closeCamFrame hide the frame at once if nothing else keeps it
		// open.
		nowSelectTimeCount = 0;
		closeCamFrame();
		checkPTZPage();
		MapCtrl.UpdateAllChs();
		// 取得顯示解析度
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		if(keepPage==false) {
			changePageForRTSPLiveCHs();
		}
		if(currentSplitViewCount==1 && m_mode==1) {
			if(ImgCH_Portrait[mainChannel]==null) {
				ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
			}
			if(!m_nowCH_has_video_update) {
				objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
			}
			float values[] = new float[9];
			Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
			matrix.getValues(values);
			// The pan offset keeps its proportion to the frame. For example, transX -200 with an
			// old width of 400 and a new width of 800 becomes -400.
			values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X]*m_frame_screen_width/oldSplitScreen_width;
			values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y]*m_frame_screen_height/oldSplitScreen_height;
			matrix.setValues(values);
			objArrayView[mainChannel].img.setImageMatrix(matrix);
		}
		if(is_recvAudio) {
			audioRecv_Btn_Function(true);
		}
		// The full-video button is dimmed and disabled in portrait and enabled again in landscape.
		fullVideo_Btn.setAlpha(0.3f);
		fullVideo_Btn.setEnabled(false);
	}

	private void showLandscapeView(boolean keepPage)
	{
		frameLayout_t.setOnTouchListener(this);

		int oldSplitScreen_width=0, oldSplitScreen_height=0;
		if(currentSplitViewCount ==1 && m_mode==1) {
			oldSplitScreen_width = m_frame_screen_width;
			oldSplitScreen_height = m_frame_screen_height;
		}

		if(m_googleMapObj!=null) {
			m_googleMapObj.setCurrentSplitLandscape(1, 0);
			m_googleMapObj.refreshMap();
		}
		checkPTZPage();
		// When a preset page is open and the page is not kept, the timer view is reset one second
		// later instead of hiding views now.
		if ((is_gotoCust_page || is_setPreset_page || is_clearPreset_page) && !keepPage) {
			TimerViewHandler.postDelayed(resetTimerView_Delay, 1000L);
		} else {
			setHiddenView(true);
		}
		for(int i=0 ; i<75 ; i++) {
			if(objArrayView[i].is_Show) {
				objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount, objArrayView[i].now_pos);
				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;
				if(m_mode==0) {
					MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
				}
			}
		}
		if(!ActivityCommonAction.isTablet) {
			m_gps_textview_x = objArrayView[0].x;
			// On phones the text strip is 5/8 of the title height. For example, 80 gives 50.
			m_gps_textview_y = ActivityCommonAction.DM_WIDTH-ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
			m_gps_textview_w = ActivityCommonAction.DM_HEIGHT;
			m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
		} else {
			// This centres a 4:3 strip. For example, 1280 by 800 gives (1280 - 1066) / 2 = 107.
			m_gps_textview_x = (ActivityCommonAction.DM_WIDTH-ActivityCommonAction.DM_HEIGHT*4/3)/2;
			m_gps_textview_y = ActivityCommonAction.DM_HEIGHT*9/10;
			m_gps_textview_w = ActivityCommonAction.DM_WIDTH;
			m_gps_textview_h = ActivityCommonAction.DM_HEIGHT*9/10;
		}
		AbsoluteLayout.LayoutParams textParam = new AbsoluteLayout.LayoutParams(m_gps_textview_w, m_gps_textview_h, m_gps_textview_x, m_gps_textview_y);
		m_gpsTextView.setLayoutParams(textParam);
		isPortrait = false;
		enableTouch = true;
		nowSelectTimeCount = 0;
		closeCamFrame();
		MapCtrl.UpdateAllChs();
		// 取得顯示解析度
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		if(keepPage==false) {
			changePageForRTSPLiveCHs();
		}
		if(currentSplitViewCount==1 && m_mode==1) {
			if(ImgCH_Landscape[mainChannel]==null) {
				ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
			}
			if(!m_nowCH_has_video_update) {
				objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);
			}
			float values[] = new float[9];
			Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
			matrix.getValues(values);
			values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X]*m_frame_screen_width/oldSplitScreen_width;
			values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y]*m_frame_screen_height/oldSplitScreen_height;
			matrix.setValues(values);
			objArrayView[mainChannel].img.setImageMatrix(matrix);
		}
		if(is_recvAudio) {
			audioRecv_Btn_Function(true);
		}
		fullVideo_Btn.setAlpha(1f);
		fullVideo_Btn.setEnabled(true);
	}

	private void checkPTZPage()
	{
		// Each set flag calls selectBarMode in this order. If several flags are set, the last call
		// is applied last.
		if(is_goto_page) {
			selectBarMode(3);
		}
		if(is_gotoCust_page) {
			selectBarMode(6);
		}
		if(is_setPreset_page) {
			selectBarMode(7);
		}
		if(is_clearPreset_page) {
			selectBarMode(8);
		}
	}

	public void onLowMemory()
	{
		super.onLowMemory();
		Log.i("DeviceView", "===================");
		Log.i("DeviceView", "=== onLowMemory ===");
		Log.i("DeviceView", "===================");
	}

}
