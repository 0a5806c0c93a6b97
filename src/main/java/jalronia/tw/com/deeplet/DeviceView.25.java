package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Spinner;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H,Message_H,View.OnTouchListener{
	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY (0),
		IS_PB_CLR_TIME_QUEUE (1);

		private int PbIdValue;
		
		PB_FLAG_ID_ENUM(int Value) {
	        this.PbIdValue = Value;
	    }
	 
		public int get_value() {
	        return PbIdValue;
	    }
	}

	enum Rtsp_PB {
		SbT,
		SbE,
		PushAlarm
	}

	public boolean stopUpdateView;
	private boolean m_back_btn_press = false;
	static int[] m_ch_bits = new int[75];
	static int[] m_ch_bits32 = new int[75];
	public static String dvr_Btn_title;

	static int m_year, m_month, m_day, m_hour, m_minute, m_second, m_stream_type;
	private String m_dev_type;
	private boolean m_is_pb_normal_play;
	private boolean m_sendPlaybackCmd = false;
	private long m_openPBResult = 1;
    private long m_sendPBResult = 1;
	private boolean m_is_rtsp;

	static boolean exitView;
	private int mainChannel;
	
	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;

	//  0: not zoomed
	//  1: zoomed
	public int m_mode;

	private boolean m_is_zooming;  
	private boolean m_is_mlutiPoint_action;  

	private boolean is_recvAudio;

	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	public static Boolean isMultipleDevice = false;
	public boolean m_is_MD_to_1D = false;
	private Spinner devicePicker;

	private AlertDialog m_alertDlg = null;

	public CurrentDevice[] currentDevices;
	private int splitPageNumber = 0, currentSplitViewCount;

	Handler startAnimating;
	Handler stopAnimating;
	Handler audioRecvFunctionHandler;

	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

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

	class Rtsp_SbT_Data {
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
		String dev_name = "";
	}

	static class MyHandler extends Handler {
		private WeakReference<DeviceView> mOuter;

		public MyHandler(DeviceView act) {
			mOuter = new WeakReference<DeviceView>(act);
		}


		@Override
		public void handleMessage(Message msg) {
			DeviceView d = mOuter.get();
		}
	}

	static class WaitOver extends Handler {

		private final WeakReference<DeviceView> weakRef_DeviceView;

		WebView m_webView;

		WaitOver(DeviceView act) {
			weakRef_DeviceView = new WeakReference<DeviceView>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// After the view has exited, the decoder is not restarted and the channels are not
			// rechecked.
			if (exitView) {
				return;
			}
			H264Decoder.H264Thread_StartUpdate();
			weakRef_DeviceView.get().checkCh();
		}
	}

	static class AlertHandler extends Handler {
		final WeakReference<DeviceView> deviceViewWeakReference;
		DeviceView weakRef;
		AlertDialog m_alertDlg;

		AlertHandler(DeviceView act) {
			deviceViewWeakReference = new WeakReference<DeviceView>(act);
			weakRef = deviceViewWeakReference.get();
			m_alertDlg = deviceViewWeakReference.get().m_alertDlg;
		}

		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;
			String dev_name = msg.obj.toString();
			String alertMsg;
			// For this code the RTSP live stream is closed before the error is shown. With -1 it
			// is closed only when arg2 is 1.
			if (arg1 == -4) {
				RTSPConnectList.closeRtspLiveVideo(dev_name);
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
			}
			else if (arg1 == 36864) {
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
			}
			else if (arg1 == 40960) {
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
			}
			else {
				if (arg1 == -1 && arg2 == 1) {
					RTSPConnectList.closeRtspLiveVideo(dev_name);
				}
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_CONNECT_FAIL);
			}

			m_alertDlg = new AlertDialog.Builder(weakRef).create();
			m_alertDlg.setTitle(R.string.ERROR);
			m_alertDlg.setMessage(alertMsg);
			m_alertDlg.setButton(weakRef.getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isMultipleDevice) {
						if (weakRef.IsAllMultipleDevice_Disconnect()
								&& RTSPConnectList.m_rtsp_list.size() == 0
								&& !weakRef.m_back_btn_press) {
							Log.i("AlertHandler", "back_Btn_Function not be called here");
						}
					}
					else if (!weakRef.m_back_btn_press) {
						DataBase base = new DataBase(weakRef);
						String selected = weakRef.devicePicker.getSelectedItem().toString();
						int index = selected != null ? base.getDeviceIndexByName(selected) : -1;
						base.close();
						// Going back happens only for a single device that still exists in the
						// database and was not reached by switching from the multi-device view.
						if (index != -1 && !weakRef.m_is_MD_to_1D) {
							weakRef.back_Btn_Function();
						}
					}
				}
			});
			// The dialog cannot be cancelled, so the only way out is OK, and OK decides whether to
			// leave the view.
			m_alertDlg.setCancelable(false);
			try {
				// The dialog is shown only while the activity is not finishing. A window that is
				// already gone throws BadTokenException, which is caught and logged.
				if (!weakRef.isFinishing()) {
					m_alertDlg.show();
				}
			}
			catch (WindowManager.BadTokenException e) {
				Log.i("WindowLeak", "==========WINDOW Leak==========");
			}
		}
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float m_oldDist = 0f;
		private float m_newDist = 0f;
		/**
		 * This is read when the listener is created, so it uses the default width scale at that
		 * moment.
		 */
		float m_now_ScaleFactor = default_W_ZOOM_SCALE * 1f;
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			m_is_zooming = true;
			m_oldDist = detector.getCurrentSpan();
			m_newDist = detector.getCurrentSpan();
			
			if( m_mode == 0 ){
				m_now_ScaleFactor = default_W_ZOOM_SCALE * 1f;
			}
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleRatio = default_W_ZOOM_SCALE;
			m_is_zooming = true;
			m_is_mlutiPoint_action=true;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			
			m_newDist = detector.getCurrentSpan();
			scaleRatio = m_newDist / m_oldDist;
			float MAX_SCALE = default_W_ZOOM_SCALE * 8f;
			float MIN_SCALE = default_W_ZOOM_SCALE * 1f;
			
			// The new scale is the current X scale times the span ratio. For example, a span going
			// from 200 to 220 gives a ratio of 1.1, so a scale of 1.5 becomes 1.65.
			m_now_ScaleFactor = (mMatrixValues[Matrix.MSCALE_X]) * scaleRatio;
			m_now_ScaleFactor = Math.max(default_W_ZOOM_SCALE, Math.min(m_now_ScaleFactor, 8f));
			
			if(m_now_ScaleFactor == MAX_SCALE){
				m_oldDist = m_newDist;
				return true; 
			}
			// At the lower limit the matrix is reset to the default per-axis scale and the view is
			// marked as not zoomed. Otherwise it scales around the gesture's focus point.
			if( m_now_ScaleFactor == MIN_SCALE ){
				m_mode = 0;
				mMatrix.setScale(default_W_ZOOM_SCALE * 1f, default_H_ZOOM_SCALE * 1f);
				
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			}else{
				m_mode = 1;
				mMatrix.postScale(scaleRatio, scaleRatio, detector.getFocusX(), detector.getFocusY());
				
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			}
			
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			// The reference span moves forward on every event, so each ratio is relative to the
			// previous event, not to the start of the gesture.
			m_oldDist = m_newDist;
			return true;
		}
		
		// When the scale gesture ends, keep the image inside its limits.
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// The matrix is read back from the image so the limit check works on what is actually
			// on screen.
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());

			mMatrix.getValues(mMatrixValues);
			
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
		}
	}

	class GestureListener extends  GestureDetector.SimpleOnGestureListener{
			Matrix mMatrix = new Matrix();
			float[] mMatrixValues = new float[9];

			@Override
			public boolean onDown(MotionEvent e) {
				m_is_zooming = false;
				mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());

			return super.onDown(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
								   float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
									float distanceY) {
				// Without both events there is nothing to pan, so the default handling is used.
				if (e1 == null || e2 == null)
					return super.onScroll(e1, e2, distanceX, distanceY);
				
				// Panning happens only when no pinch is in progress. onDown clears the flag, so a
				// fresh touch can pan again.
				if( false == m_is_zooming ){
					mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
					// GestureDetector reports distance as previous minus current position, so
					// translating by the negative makes the image follow the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					
					
					mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
					objArrayView[mainChannel].img.setImageMatrix(mMatrix);
				}		
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return super.onSingleTapUp(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// A double tap returns to the default scale and clears both zoom flags.
				mMatrix.setScale(default_W_ZOOM_SCALE * 1f, default_H_ZOOM_SCALE * 1f);
				objArrayView[mainChannel].img.setImageMatrix(mMatrix);
				
				m_mode = 0;
				
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
				m_is_zooming = false; 
				m_is_mlutiPoint_action = false;
				return super.onDoubleTap(event);
			}
    }

	private int getRTSPSwitchable()
	{
		// This always returns 1.
		int switchEnable = 1;
		return switchEnable;
	}

	public void show_icon_description_BtnFunction() {
	}

	private void seekDevicePlaybackSliderTime(TimeSearchInfo getDvrSliderTime){
		getObjectArrayViewIsShowCHs();
		// View updates stay paused until the worker thread has sent all playback commands.
		stopUpdateView = true;
	    m_year = getDvrSliderTime.m_year;
	    m_month = getDvrSliderTime.m_month;
	    m_day = getDvrSliderTime.m_day;
	    m_hour = getDvrSliderTime.m_hour;
	    m_minute = getDvrSliderTime.m_minute;
	    m_second = getDvrSliderTime.m_second;
		m_sendPlaybackCmd = false;
		// -1 marks both results as pending until the worker thread stores the real return values.
		m_openPBResult = -1;
		m_sendPBResult = -1;
		checkCh();
		startAnimating.sendMessage(startAnimating.obtainMessage());
		new Thread() {
			@Override
			public void run() {
				// Only the tiles on the current page are processed. For example, 4 tiles per page
				// on page 2 covers indices 8 to 11.
				int start = currentSplitViewCount * splitPageNumber;
				int end = currentSplitViewCount + start;
				if (isMultipleDevice) {
					ArrayList<String> devNames = new ArrayList<>();
					for (int i = start; i < end; i++) {
						// One device can fill several tiles, so each device name is handled only
						// once.
						if (!devNames.contains(currentDevices[i].dev_name)) {
							devNames.add(currentDevices[i].dev_name);
							if (!isIPCAM_Device(currentDevices[i].dev_type)) {
								boolean supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
								if (currentDevices[i].is_rtsp && supportRtsp) {
									// Devices using RTSP drop their live stream and reconnect in
									// playback mode on their own thread. WAIT_Data then waits for
									// the search-by-time data for these channels.
									final CurrentDevice device = currentDevices[i];
									final long ch_bits = getSearchByTimeChs(device.dev_name);
									closeRtspLiveVideo(device.dev_name);
									// reconnect over RTSP in playback mode, then wait for data
									new Thread() {
										@Override
										public void run() {
											MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
											MapCtrl.ConnectToDevice(device.dev_name, true, true);
											WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
										}
									}.start();
								}
							}
						}
					}
					// The channel masks are read by position: m_ch_bits[k] and m_ch_bits32[k]
					// belong to the k-th distinct device name in tile order.
					for (int k = 0; k < devNames.size(); k++) {
						String dev_name = devNames.get(k);
						Log.i("DeviceView", "================ searchByTime list dev_name=" + dev_name + " m_ch_bits[i]="
								+ m_ch_bits[k] + " m_ch_bits32[i]=" + m_ch_bits32[k]);
						DeviceContent content = getDeviceContent(dev_name);
						// A device reached through a CMS server also gets the playback flag set on
						// that server.
						if ("DVR/CMS Server".equals(content.dev_type)) {
							MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
									m_is_pb_normal_play);
						}
						MapCtrl.setPlaybackFlags(dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						DataBase base = new DataBase(DeviceView.this);
						DeviceData deviceData = base.getDeviceData(base.getDeviceIndexByName(dev_name));
						base.close();
						// IP cameras only have their RTSP live video closed here. Devices not
						// using RTSP open playback by time directly. RTSP devices were already
						// handled in the first loop.
						if (isIPCAM_Device(deviceData.m_dev_type)) {
							closeRtspLiveVideo(deviceData.m_dev_name);
						}
						else if (!deviceData.m_rtsp || !MapCtrl.IsDeviceSupportRtsp(dev_name)) {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, m_ch_bits[k], m_ch_bits32[k], (byte) 15,
									(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
									(short) m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
						}
					}
				}
				else {
					DeviceContent content = getDeviceContent(dvr_Btn_title);
					if ("DVR/CMS Server".equals(content.dev_type)) {
						MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
								m_is_pb_normal_play);
					}
					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					if (m_is_rtsp) {
						closeRtspLiveVideo(dvr_Btn_title);
						// If the device is already in this connection state, playback opens on the
						// existing link. Otherwise it reconnects in RTSP playback mode on a
						// separate thread.
						if (MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3L) {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 15,
									(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
									(short) m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
						}
						else {
							new Thread() {
								@Override
								public void run() {
									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
									long ch_bits = Converter.IntLoHi2Long(m_ch_bits32[0], m_ch_bits[0]);
									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, ch_bits);
								}
							}.start();
						}
					}
					else {
						m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 15,
								(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
								(short) m_second, m_stream_type);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
					}
				}
				if (is_recvAudio) {
					audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
				}
				// This is set once the requests have been issued. RTSP reconnect threads started
				// above may still be running.
				m_sendPlaybackCmd = true;
				stopUpdateView = false;
				stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			}
		}.start();
		// This runs right away on the caller's thread and does not wait for the worker thread.
		selectBarMode(10);
	}
}
