package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceView extends Activity implements
		MapCtrl_H, Message_H,
		View.OnTouchListener
{
	public static String dvr_Btn_title;
	public static boolean isPlayBack;
	static boolean isPortrait = true;
	static int m_stream_type = 0;
	/**
	 * Loops here use the literal 75, so this array and currentDevices must hold 75 entries.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];

	public static Boolean isMultipleDevice = false;

	private Handler TimerViewHandler = new Handler();
	private Runnable resetTimerView_Delay;

	private int viewTimeCount;
	private TextView desLabel;
	private int mainChannel;
	private boolean auto_Pan_state = false, SEQ_state = false;
	private boolean isPlaying;
	private FrameLayout FrameLayout01;
	private int m_first_update_channel = -1;
	private int splitPageNumber = 0;
	private long PB_time, tmp_PB_time,last_PB_time;
	private int PB_goback_time;
	private long m_openPBResult = 1L;
	private long m_sendPBResult = 1L;
	private ImageButton ptzCtrl_AutoPan_Btn, ptzCtrl_SEQ_Btn;
	private int currentSplitViewCount;
	public CurrentDevice[] currentDevices;
	private Bitmap[] ImgCH_Bitmap;
	private boolean m_is_pb_normal_play;
	private int goBack_count;
	private boolean is_setPreset_page, is_clearPreset_page, is_goto_page;

	class CurrentDevice
	{
		int page = 0; // split page idx
		String dev_name = "";
		int ch = 0;
		long PB_time = 0, tmp_PB_time = 0, last_PB_time = 0;
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
	}

	class DeviceContent
	{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	public enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int iVal) {PbIdValue = iVal;}

		public int get_value()
		{
			return PbIdValue;
		}
	}

	private void getPB_avg_goback_time(String devName)
	{
		DeviceContent deviceContent = getDeviceContent(devName);

		if("DVR/CMS Server".equals(deviceContent.dev_type)) {
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(deviceContent.server_name);
			// HI353X S7xx devices step back 2 extra seconds
			if(MapCtrl.isDVR_HI353X_S7xx(devName)) {
				PB_goback_time += 2;
			}
		}
		else {
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(devName);
		}

		// A device that steps back by itself gets GO_BACK then PLAY and returns. No time-based
		// reopen happens, and no go-back counters change.
		if(MapCtrl.IsSupportPB_GoBack(devName)) {

			MapCtrl.SetPlaybackCmd(devName,PB_ENUM.PB_GO_BACK.get_value(),
					(short)0,(short)PB_goback_time);
			MapCtrl.SetPlaybackCmd(devName,PB_ENUM.PB_PLAY.get_value(),
					(short)0,(short)0);

			return;
		}

		long pb_chmask_l;
		long pb_chmask_h;
		Date date;

		if (isMultipleDevice) {

			int temp_ch = -1;
			pb_chmask_l = 0L;
			pb_chmask_h = 0L;
			// num is the first slot of the current page. Page 2 with 4 views per page covers slots
			// 8 to 11.
			int num = splitPageNumber * (currentSplitViewCount);

			for (int i = num; i < num + (currentSplitViewCount); i++) {
				if (devName.equals(currentDevices[i].dev_name)) {
					if (currentDevices[i].ch < 32) {
						if ((pb_chmask_l & (1 << currentDevices[i].ch)) == 0L)
							pb_chmask_l += (1 << currentDevices[i].ch);
					} else {
						if ((pb_chmask_h & (1 << (currentDevices[i].ch - 32))) == 0L)
							pb_chmask_h += (1 << (currentDevices[i].ch - 32));
					}

					// temp_ch is the first slot of devName on the current page. devName must fill
					// at least one slot there, or index -1 is read below.
					if(temp_ch == -1)	temp_ch = i;

				}
			}

			// A repeat press with PB_time unchanged since the last go-back steps back from
			// tmp_PB_time, so presses add up. PB_time is in seconds and Date takes milliseconds,
			// hence the * 1000L.
			if (currentDevices[temp_ch].PB_time == currentDevices[temp_ch].last_PB_time) {
				if (currentDevices[temp_ch].goBack_count == 1) {
					currentDevices[temp_ch].tmp_PB_time = (currentDevices[temp_ch].PB_time - PB_goback_time) * 1000L;
				} else {
					currentDevices[temp_ch].tmp_PB_time -= (PB_goback_time * 1000L);
				}
				date = new Date(currentDevices[temp_ch].tmp_PB_time);
				currentDevices[temp_ch].goBack_count++;
			} else {
				date = new Date((currentDevices[temp_ch].PB_time - PB_goback_time) * 1000L);
				currentDevices[temp_ch].goBack_count = 1;
			}
			currentDevices[temp_ch].last_PB_time = currentDevices[temp_ch].PB_time;
		} else {
			pb_chmask_l = 0L;
			pb_chmask_h = 0L;
			// Single-device mode masks every shown view by index, with views below 32 in the low
			// mask and the rest in the high mask.
			for (int i = 0; i < 75; i++) {
				if (objArrayView[i].is_Show) {
					if (i < 32)
						pb_chmask_l += (1 << i);
					else
						pb_chmask_h += (1 << (i - 32));
				}
			}
			// Single-device example with PB_time 1000 and PB_goback_time 10: first press opens at
			// 990000 ms, second at 980000 (the * 2), third at 970000.
			if (this.PB_time == last_PB_time) {
				if (goBack_count == 1) {
					tmp_PB_time = (PB_time - PB_goback_time * 2) * 1000L;
				} else {
					tmp_PB_time -= (PB_goback_time * 1000L);
				}
				date = new Date(tmp_PB_time);
				goBack_count++;
			} else {
				date = new Date((PB_time - PB_goback_time) * 1000L);
				goBack_count = 1;
			}
			last_PB_time = PB_time;
		}

		// Without a DVR time zone nothing is reopened. Calendar turns the instant into DVR
		// wall-clock fields, and MONTH is zero-based, hence + 1.
		TimeZone dvrTimeZone = MapCtrl.getDVRTimeZone(devName);
		if(dvrTimeZone != null) {
			Calendar calendar = Calendar.getInstance(dvrTimeZone);
			calendar.setTime(date);

			m_openPBResult = MapCtrl.PlaybackOpenByTime(devName,
					pb_chmask_l, pb_chmask_h,(byte)0x0F,
					(short) calendar.get(calendar.YEAR),
					(short) (calendar.get(calendar.MONTH) + 1),
					(short) calendar.get(calendar.DATE),
					(short) calendar.get(calendar.HOUR_OF_DAY),
					(short) calendar.get(calendar.MINUTE),
					(short) calendar.get(calendar.SECOND),
					m_stream_type);

			m_sendPBResult = MapCtrl.SetPlaybackCmd(devName, PB_ENUM.PB_PLAY.get_value(),
					(short) 0, (short) 0);

			if(!isMultipleDevice) {
				m_first_update_channel = -1;
			}
		}
	}

	/**
	 * Sets one flag once per distinct device name across all 75 slots, and also on the CMS server
	 * for server-backed devices.
	 */
	private void setALLMultipleDeviceGoBackFlag (int TimeESlotFlag, boolean flag)
	{
		ArrayList<String> a_devName = new ArrayList<String>();
		for (int j = 0; j < 75; j++)
		{
			if (!a_devName.contains(currentDevices[j].dev_name))
			{
				if ("DVR/CMS Server".equals(currentDevices[j].dev_type)) {
					MapCtrl.setPlaybackFlags(currentDevices[j].cms_server,
							TimeESlotFlag, flag);
				}

				MapCtrl.setPlaybackFlags(currentDevices[j].dev_name,
						TimeESlotFlag, flag);

				a_devName.add(currentDevices[j].dev_name);
			}
		}
		a_devName.clear();
	}

	/**
	 * Counters restart at 1, not 0. PB_time and last_PB_time are both zeroed, so they compare
	 * equal until PB_time changes.
	 */
	private void clearGoBackParameter ()
	{
		if (isMultipleDevice) {
			for (int i = 0; i < 75; i++)
			{
				currentDevices[i].goBack_count = 1;
				currentDevices[i].last_PB_time = 0;
				currentDevices[i].tmp_PB_time = 0;
				currentDevices[i].PB_time = 0;
			}
		} else {
			goBack_count = 1;
			last_PB_time = 0;
			tmp_PB_time = 0;
			PB_time = 0;
		}
	}

	private void playback_MultipleDevice_cmd (int _cmd, short _para1, short _para2)
	{
		int cmd = 0;
		ArrayList<String> a_devName = new ArrayList<String>();
		int num = splitPageNumber * (currentSplitViewCount);
		int cmd_h, cmd_l;

		// Example: _cmd 0x00020005 gives cmd_h 2 and cmd_l 5. Only the low half is matched against
		// PB_GO_BACK, and line 278 rebuilds 0x00020005.
		cmd_h = (_cmd >> 16) & 0x0000FFFF;
		cmd_l = _cmd & 0x0000FFFF;

		a_devName.clear();
		// Only the slots of the current split page are visited. Each device name is acted on once,
		// even if it fills several slots.
		for (int n = num;n < num + (currentSplitViewCount); n++)
		{
			if(!a_devName.contains(currentDevices[n].dev_name))
			{
				// Go-back also raises the clear-time-queue flag. Other commands update only the
				// normal-play flag.
				if (cmd_l == PB_ENUM.PB_GO_BACK.get_value())
				{
					m_is_pb_normal_play = true ;

					getPB_avg_goback_time(currentDevices[n].dev_name);

					// Devices reached through a CMS server get each flag set on the server name as
					// well as the device name.
					if ("DVR/CMS Server".equals(currentDevices[n].dev_type)) {
						MapCtrl.setPlaybackFlags(currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(
								currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),
								true);
					}
					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				} else
				{
					cmd = ((cmd_h << 16) | cmd_l);
					MapCtrl.SetPlaybackCmd(currentDevices[n].dev_name, cmd,
							(short) _para1, (short) _para2);

					if (("DVR/CMS Server".equals(currentDevices[n].dev_type)))
						MapCtrl.setPlaybackFlags(currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				a_devName.add(currentDevices[n].dev_name);
			}
		}
		a_devName.clear();
	}

	private void ptzCtrl_backToBar1_Btn_Function() {
		selectBarMode(0);
	}

	public void ptzCtrl_ALLFunction_Btn_Function(View v, boolean state) {
		Log.i("DeviceView", "ptzCtrl_ALLFunction_Btn_Function()");

		// In landscape, each press restarts the countdown at 4 and reshows hidden controls with
		// their hide timer.
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		int keyCode = 0;
		if (state) {
			int id = v.getId();
			// The else branch runs only when id is seq_btn. Any other pressed button turns SEQ
			// off, and pressing SEQ turns auto-pan off instead.
			if (id != R.id.seq_btn) {
				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				SEQ_state = false;
			} else if (id != R.id.pan_btn) {
				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				auto_Pan_state = false;
			}
		}

		switch (v.getId()) {
			case R.id.seq_btn:
				// SEQ and auto-pan act only on press. A release still reaches line 385 with
				// keyCode 0.
				if (state) {
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_SEQ));
					desLabel_anim();
					if (!SEQ_state) {
						keyCode = VtSendPtzKey.RM_KEY_SEQ_ON.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn_down);
					} else {
						keyCode = VtSendPtzKey.RM_KEY_SEQ_OFF.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
					}
					SEQ_state = !SEQ_state;
				}
				break;
			case R.id.pan_btn:
				if (state) {
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_AUTOPAN));
					desLabel_anim();
					if (!auto_Pan_state) {
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_RUN.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn_down);
					} else {
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_STOP.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
					}
					auto_Pan_state = !auto_Pan_state;
				}
				break;
			case R.id.zoomin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_IN));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_IN.get_value();
				break;
			case R.id.zoomout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_OUT));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_OUT.get_value();
				break;
			case R.id.focusin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_FAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_PLUS.get_value();
				break;
			case R.id.focusout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_NEAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_MINUS.get_value();
				break;
			case R.id.irisin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_INC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_PLUS.get_value();
				break;
			case R.id.irisout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_DEC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_MINUS.get_value();
				break;
			// Unknown ids return before any PTZ key is sent.
			default:
				return;
		}

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, state, keyCode, 0);
		System.out.println("ptzCtrl_ALLFunction_Btn_Function OVER");
	}

	int keyCode;

	private void PTZ_MoveCtrl (Point po, boolean state)
	{
		Point center;
		System.out.printf("Point ( %d , %d)\n", po.x, po.y);

		// In phone landscape, DM_WIDTH and DM_HEIGHT are taken swapped to get the screen center.
		if (isPortrait || ActivityCommonAction.isTablet) {
			center = new Point(ActivityCommonAction.DM_WIDTH / 2,ActivityCommonAction.DM_HEIGHT / 2);
		} else {
			center = new Point(ActivityCommonAction.DM_HEIGHT / 2,ActivityCommonAction.DM_WIDTH / 2);
		}

		// keyCode is a field, so a release (state false) sends the direction chosen at the press.
		// Equal offsets fall to the vertical branch, and a zero vertical offset sends UP.
		if (state)
		{
			// Example with center (540, 960) and a touch at (700, 900): dx 160 beats dy 60, so
			// RIGHT.
			if (Math.abs(po.x - center.x) > Math.abs(po.y - center.y)) // horizontal offset dominates
			{
				if ((po.x - center.x) > 0) {
					keyCode = VtSendPtzKey.RM_KEY_RIGHT.get_value();
				} else {
					keyCode = VtSendPtzKey.RM_KEY_LEFT.get_value();
				}
			} else // vertical offset dominates
			{
				if ((po.y - center.y) > 0) {
					keyCode = VtSendPtzKey.RM_KEY_DOWN.get_value();
				} else {
					keyCode = VtSendPtzKey.RM_KEY_UP.get_value();
				}
			}
		}
		System.out.printf("keyCode %d\n", keyCode);

		// The -1 guard skips sending. The field starts at 0, so that value is sent.
		if (keyCode != -1) {
			MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, state, keyCode, 0);
		}
	}

	private void ptzCtrl_Goto_Btn_Function() {
		selectBarMode(3);
	}

	private void ptzCtrl_SetPreset_Btn_Function() {
		ptzCtrl_callSetPreset_Btn_Function();
		viewTimeCount = -100;
		is_setPreset_page = true;
	}

	private void ptzCtrl_ClearPreset_Btn_Function() {
		ptzCtrl_callClearPreset_Btn_Function();
		viewTimeCount = -100;
		is_clearPreset_page = true;
	}

	private void ptzCtrl_goToptzBar1_Btn_Function() {
		selectBarMode(2);
	}

	private void ptzCtrl_backToptzBar0_Btn_Function() {
		selectBarMode(1);
	}

	public void ptzCtrl_gotoSide_Btn_Function(View v) {
		int id = v.getId();
		switch (id) {
			// PTZ_Btn0 to PTZ_Btn5 go to presets 0 to 5. Any other id sends nothing but still
			// leaves the goto page.
			case R.id.PTZ_Btn0:
				ptzCtrl_gotoSide(0);
				break;
			case R.id.PTZ_Btn1:
				ptzCtrl_gotoSide(1);
				break;
			case R.id.PTZ_Btn2:
				ptzCtrl_gotoSide(2);
				break;

			case R.id.PTZ_Btn3:
				ptzCtrl_gotoSide(3);
				break;
			case R.id.PTZ_Btn4:
				ptzCtrl_gotoSide(4);
				break;
			case R.id.PTZ_Btn5:
				ptzCtrl_gotoSide(5);
				break;
		}
		is_goto_page = false;
		selectBarMode(1);
	}

	private void ptzCtrl_callGoto_Btn_Function() {
		selectBarMode(6);
	}

	/**
	 * Going to, setting or clearing a preset turns the SEQ and auto-pan buttons off first.
	 */
	private void ptzCtrl_gotoSide(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_GOTO_PRESET.get_value(), PositionNumber);
		selectBarMode(1);
	}

	private void ptzCtrl_callSetPreset_Btn_Function() {
		selectBarMode(7);
	}

	private void ptzCtrl_setPositionNumber(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_SET_PRESET.get_value(), PositionNumber);
		selectBarMode(2);
	}

	private void ptzCtrl_callClearPreset_Btn_Function() {
		selectBarMode(8);
	}

	private void ptzCtrl_clearPositionNumber(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_CLR_PRESET.get_value(), PositionNumber);
		selectBarMode(2);
	}

	private void SearchBy()
	{
		Log.i("DeviceView", "SearchBy()");
		selectBarMode(4);
		ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());

		isPlayBack = true;
		isPlaying = true;

		for (int i = 0; i < 75; i++)
		{
			// In multiple-device mode each slot shows the bitmap for its channel, so ImgCH_Bitmap
			// must be longer than the largest ch.
			if (isMultipleDevice && (currentDevices != null))
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			else
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}
		resetZoomParameter();
	}
}
