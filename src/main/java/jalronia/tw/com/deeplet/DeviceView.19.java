package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	/**
	 * This is static, so it is shared by every DeviceView instance.
	 */
	static boolean isPortrait = true;
	private int currentSplitViewCount;
	private LinearLayout chView, chViewLand;
	private TextView desLabel;
	private PopupMenu popupMenu;

	//region Buttons
	private ImageButton split_Btn, chView_Btn, audioSend_Btn, audioRecv_Btn
			, screenPrint_Btn, SearchByTime_Btn, SearchByEvent_Btn, alarmIO_Btn, ptz_Btn, ptzCtrl_backToBar1_Btn
			, ptzCtrl_setPreset_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_Goto_Btn, ptzCtrl_goToptzBar1_Btn, ptzCtrl_backToptzBar0_Btn
			, playback_gotoMain_Btn, playback_Rewind_Btn, playback_Forward_Btn, playback_ForwardToEnd_Btn, playback_gotoSlider_Btn
			, playback_PlayAndPause_Btn, playback_Stop_Btn, playback_GoBack_Btn, slider_gotoPlayback_Btn, adv_leftArrow_Btn;
	private ImageButton videoStream_Btn, leftArrow_To_Adv_Btn, rightArrow_to_Adv_Btn, adv_rightArrow_Btn, mirror_Btn
			, searchVideo_Btn, fullVideo_Btn, backup_Btn;
	private Button back_Btn, back_mainBar_Btn, back_mainBar2_Btn, back_mainBar3_Btn, ptz_Goto_Ok_Btn, ptz_ClearPreset_Ok_Btn, ptz_SetPreset_Ok_Btn;
	private FrameLayout FrameLayout01;
	private ImageButton gmap_api_key_btn;
	private EditText api_input_editTxt;
	private TextView api_input_txtView;
	/**
	 * Index 6 opens the custom goto page.
	 */
	private ImageButton ptz_BtnBtn[] = new ImageButton[7];
	//endregion

	private EditText ptz_Goto_Text, ptz_ClearPreset_Text, ptz_SetPreset_Text;

	/**
	 * This static array is shared across instances, and its 75 entries must be created before
	 * Set_Function_BTN's loops run.
	 */
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[75];

	public static String dvr_Btn_title;

	public static boolean isPlayBack;
	public static Boolean isMultipleDevice = false;
	/**
	 * A value of -1 means no selection, which the channel button checks.
	 */
	private int nowSelectCh = 0;	// store device index
	private ArrayList<String> selectedLocalFilesList;

	private int viewTimeCount;

	private Handler TimerViewHandler = new Handler();
	private Runnable resetTimerView_Delay;

	AlertDialog m_selectDeviceAlertDlg;
	private int m_nowSelectDVR_index;

	private SeekBar playbackSlider;
	long playbackStartSecs, playbackEndSecs;
	long seekSecs;
	boolean playback_CanSliderUpdate;

	public boolean m_return;
	// Bool for PTZ goto icon
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page = false;
	private boolean is_gotoCust_page = false;
	private boolean is_goto_page = false;
	private boolean m_back_btn_press = false;

	private float m_landscape_ratio;

	private String gmap_api_key_str;
	private boolean m_isFullVideo;
	private AlertDialog m_mirrorAlertDlg = null;

	private int m_videoStreamTypeSwitch;
	private AlertDialog m_videoStreamAlertDlg = null;

	// Wires the on-screen buttons, bars, PTZ controls, playback controls and dialogs to their handlers.
	private void Set_Function_BTN()
	{
		split_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				split_Btn_Function();
			}
		});

		chView_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if(!isPortrait)
				{
					// In landscape, every tap resets viewTimeCount to 4.
					viewTimeCount = 4;
					if (!FrameLayout01.isShown())
					{
						setHiddenView(false);
						// The timer runnable is posted only when the frame was hidden, so taps
						// while it is already showing don't queue extra runs.
						TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
					}
				}

				if(isMultipleDevice){
					// A nowSelectCh of -1 makes the button do nothing in multi-device mode.
					if(nowSelectCh != -1){
						LinearLayout tmpView = chView;
						if(!isPortrait){
							tmpView = chViewLand;
						}
						// These are two separate checks, not an else-if. The panel is hidden and
						// m_nowSelectDVR_index reset to -1 only when it is visible on the second
						// check.
						if(tmpView.getVisibility() == View.INVISIBLE){
							m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(false);
							m_selectDeviceAlertDlg.show();
						}

						if(tmpView.getVisibility() == View.VISIBLE){
							tmpView.setVisibility(View.INVISIBLE);
							m_nowSelectDVR_index = -1;
						}
					}
				}else
					ch_Btn_Function();
			}
		});

		back_mainBar_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(1);
				is_gotoCust_page = false;
				is_goto_page = false;
			}
		});

		back_mainBar2_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(2);
				is_setPreset_page = false;
			}
		});

		back_mainBar3_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(2);
				is_clearPreset_page = false;
			}
		});

		back_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Presses are ignored while m_back_btn_press is true.
				if(!m_back_btn_press) back_Btn_Function();
			}
		});

		audioSend_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				audioSend_Btn_Function();
			}
		});

		audioRecv_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				audioRecv_Btn_Function(false);
			}
		});

		screenPrint_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				screenPrint_Btn_Function();
			}
		});

		SearchByTime_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				SearchByTime_Btn_Function();
			}
		});

		SearchByEvent_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				SearchByEvent_Btn_Function();
			}
		});

		alarmIO_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				alarmIO_Btn_Function();
			}
		});

		ptz_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The zoom is reset before any PTZ or bar-mode change.
				resetZoomParameter();

				if(isPlayBack)
				{
					selectBarMode(4);
				}
				else
				{
					boolean m_isRdyShow = false;
					if(currentSplitViewCount == 1)
					{
						// The bound 75 must stay equal to objArrayView's length, and every entry
						// must be non-null, because each one is dereferenced. PTZ controls open
						// only in single-split view when some shown view has PTZ. Otherwise bar
						// mode 9 is selected.
						for(int z=0; z < 75; z++)
						{
							if (objArrayView[z].is_Show && objArrayView[z].is_PTZ) {
								m_isRdyShow = true;
								break;
							}
						}

						if(m_isRdyShow) {
							ptz_Btn_Function();
						}
					}

					if(!m_isRdyShow)
						selectBarMode(9);
				}
			}
		});

		ptzCtrl_backToBar1_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_backToBar1_Btn_Function();
			}
		});

		ptzCtrl_setPreset_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_SetPreset_Btn_Function();
			}
		});

		ptzCtrl_clearPreset_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_ClearPreset_Btn_Function();
			}
		});

		ptzCtrl_Goto_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_Goto_Btn_Function();
				is_goto_page = true;
			}
		});

		ptzCtrl_goToptzBar1_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_goToptzBar1_Btn_Function();
			}
		});

		ptzCtrl_backToptzBar0_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_backToptzBar0_Btn_Function();
			}
		});

		ptz_Goto_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// An empty field sends no PTZ command but still returns to bar mode 1. The field
				// is cleared before the command is sent.
				if (!ptz_Goto_Text.getText().toString().equals(""))
				{
					int goto_number = Integer.parseInt(ptz_Goto_Text.getText().toString());
					ptz_Goto_Text.setText("");
					ptzCtrl_gotoSide(goto_number);
				}
				selectBarMode(1);
				is_gotoCust_page = false;

				// In landscape, the controls are hidden again after a goto.
				if(!isPortrait)
					setHiddenView(true);
			}
		});

		ptz_SetPreset_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!ptz_SetPreset_Text.getText().toString().equals(""))
				{
					int goto_number = Integer.parseInt(ptz_SetPreset_Text.getText().toString());
					ptz_SetPreset_Text.setText("");
					ptzCtrl_setPositionNumber(goto_number);
				}
				// Set and clear preset return to bar mode 2, while goto returns to bar mode 1.
				selectBarMode(2);
				is_setPreset_page = false;
			}
		});

		ptz_ClearPreset_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!ptz_ClearPreset_Text.getText().toString().equals(""))
				{
					int goto_number = Integer.parseInt(ptz_ClearPreset_Text.getText().toString());
					ptz_ClearPreset_Text.setText("");
					ptzCtrl_clearPositionNumber(goto_number);
				}
				selectBarMode(2);
				is_clearPreset_page = false;
			}
		});

		playback_gotoMain_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_gotoMain_Btn_Function();
				// Slider updates stop when leaving the playback bar and restart at 431 when the
				// slider bar opens.
				playback_CanSliderUpdate = false;
			}
		});

		playback_Rewind_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
				// Rewind and forward share one popupMenu, so the listener is replaced on every
				// click. The button pressed last decides whether a chosen rate rewinds or
				// forwards. Titles x2 to x64 map to levels 1 to 6, and any other title does
				// nothing.
				popupMenu.setOnMenuItemClickListener(item -> {
					switch(item.getTitle().toString()){
						case "x2": playback_Rewind_Btn_Function(1);break;
						case "x4": playback_Rewind_Btn_Function(2);break;
						case "x8": playback_Rewind_Btn_Function(3);break;
						case "x16": playback_Rewind_Btn_Function(4);break;
						case "x32": playback_Rewind_Btn_Function(5);break;
						case "x64": playback_Rewind_Btn_Function(6);break;
						default: return false;
					}
					return false;
				});
			}
		});

		playback_Forward_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
				// This replaces the rewind listener on the shared popupMenu, so the choice is
				// routed to forward.
				popupMenu.setOnMenuItemClickListener(item -> {
					switch(item.getTitle().toString()){
						case "x2": playback_Forward_Btn_Function(1);break;
						case "x4": playback_Forward_Btn_Function(2);break;
						case "x8": playback_Forward_Btn_Function(3);break;
						case "x16": playback_Forward_Btn_Function(4);break;
						case "x32": playback_Forward_Btn_Function(5);break;
						case "x64": playback_Forward_Btn_Function(6);break;
						default: return false;
					}
					return false;
				});
			}
		});

		playback_ForwardToEnd_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_ForwardToEnd_Btn_Function();
			}
		});

		playback_PlayAndPause_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_PlayAndPause_Btn_Function();
			}
		});

		playback_Stop_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Stop_Btn_Function();
			}
		});

		playback_GoBack_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Backward5s_Btn_Function();
			}
		});

		playback_gotoSlider_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_CanSliderUpdate = true;
				playback_gotoSlider_Btn_Function();
			}
		});

		slider_gotoPlayback_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				slider_gotoPlayback_Btn_Function();
			}
		});

		playbackSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			// The last progress value is kept here so onStopTrackingTouch can log it.
			int progress;
			boolean isChanging;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				this.progress = progress;
				// Only drags the user started update the label; progress changes made by code
				// while isChanging is false are recorded but leave the label alone. The formula
				// treats 4096 as the full slider scale. For example, with a start of 1,000,000 s,
				// an end of 1,003,600 s and progress 1024, the offset is 1024 * 3600 / 4096 = 900,
				// giving a seekSecs of 1,000,900.
				if (isChanging) {
					// 當進度條發生改變,讓描述標籤出現
					// 當前時間 = 開始時間 + 拖動進度 * (結束時間 - 開始時間)
					seekSecs = playbackStartSecs + (long)(this.progress * (playbackEndSecs - playbackStartSecs) / 4096.0f);
					SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
					// The label uses the playback slider's time zone, not the device default, so
					// it matches the recording's times.
					format.setTimeZone(DeviceView.this.getPlaybackSlider_TimeZone());
					// seekSecs is in seconds, while Date expects milliseconds.
					Date date = new Date(seekSecs*1000);
					desLabel.setText(format.format(date));
					if (desLabel.getVisibility() == View.INVISIBLE) {
						desLabel.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// This stops playback updates from moving the thumb while the user holds it;
				// onStopTrackingTouch turns them back on.
				playback_CanSliderUpdate = false;
				isChanging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.e("[onStopTrackingTouch]", "playbackSlider stopped tracking seekbar = " + progress);
				desLabel.setVisibility(View.INVISIBLE);
				// This seeks to the last value computed during the drag. If no progress change
				// arrived while tracking, the field still holds whatever earlier value it had.
				seekPlaybackSliderTime(seekSecs);
				playback_CanSliderUpdate = true;
				isChanging = false;
			}

		});

		ptz_BtnBtn[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_callGoto_Btn_Function();
				// The goto-custom page must be left through ptz_Goto_Ok_Btn or back_mainBar_Btn,
				// and both clear is_gotoCust_page.
				viewTimeCount = -100;
				is_gotoCust_page = true;
				is_goto_page = false;
			}
		});


		leftArrow_To_Adv_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectBarMode(9);
			}
		});
		rightArrow_to_Adv_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectBarMode(9);
			}
		});
		adv_leftArrow_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlayBack){
					selectBarMode(5);
				}else{
					if(currentSplitViewCount == 1) {
						boolean haveShow = false;
						// This uses the same 75-entry scan as the PTZ button. Without a shown PTZ
						// view, or when more than one split is shown, bar mode 0 is used instead
						// of 2.
						for (int z = 0; z < 75; z++) {
							if (objArrayView[z].is_Show && objArrayView[z].is_PTZ) {
								haveShow = true;
								break;
							}
						}

						if (haveShow) {
							selectBarMode(2);
						}else
							selectBarMode(0);
					}else{
						selectBarMode(0);
					}
				}
			}
		});

		mirror_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_MIRROR_ICON));
				desLabel_anim();

				// Any mirror dialog still showing is dismissed first, so only one is on screen.
				if(m_mirrorAlertDlg != null && m_mirrorAlertDlg.isShowing())
					m_mirrorAlertDlg.dismiss();

				m_mirrorAlertDlg=null;
				m_mirrorAlertDlg = setupMirror_alertDialog();
				// This must come before show(), because a window feature has to be requested
				// before the dialog's content is installed.
				m_mirrorAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_mirrorAlertDlg.show();
			}
		});

		searchVideo_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Earlier selections are cleared before FileChooser opens. Request code 4
				// identifies its result.
				selectedLocalFilesList.clear();
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SEARCH_VIDEO));
				desLabel_anim();
				m_return = true;
				ActivityCommonAction.m_deviceView = DeviceView.this;
				Intent intent = new Intent();
				intent.setClass(DeviceView.this, FileChooser.class);
				startActivityForResult(intent, 4);
			}
		});

		fullVideo_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_FULL_VIDEO));
				desLabel_anim();

				// The toggle runs 300 ms after the tap and off the UI thread, since commit()
				// writes the preferences synchronously.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						m_isFullVideo = !m_isFullVideo;
						SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("KEY_isFullVideo", m_isFullVideo);
						editor.commit();

						// All 75 views get the new setting before the landscape layout is rebuilt.
						for (int z = 0; z < 75; z++) {
							objArrayView[z].setFullVideo(m_isFullVideo);
						}

						// The ratio and the layout are changed back on the UI thread, because
						// views may only be touched there.
						DeviceView.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_landscape_ratio = getLandscapeRatio(m_isFullVideo);
								showLandscapeView(false);
							}
						});
					}
				}).start();
			}
		});

		videoStream_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.VIDEO_STREAM));
				desLabel_anim();

				// Only the value 2 is refreshed from MapCtrl for the current dvr_Btn_title; any
				// other value is kept as it is.
				if(m_videoStreamTypeSwitch==2) {
					m_videoStreamTypeSwitch = MapCtrl.GetVideoStreamType(dvr_Btn_title);
				}

				// Any stream dialog still showing is dismissed first, so only one is on screen.
				if(m_videoStreamAlertDlg != null && m_videoStreamAlertDlg.isShowing())
					m_videoStreamAlertDlg.dismiss();

				m_videoStreamAlertDlg=null;
				m_videoStreamAlertDlg = setupSwitchVideoStream_alertDialog();
				m_videoStreamAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_videoStreamAlertDlg.show();
			}
		});

		backup_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backup_Btn_Funciton();
			}
		});

		gmap_api_key_btn.setOnClickListener(view -> {
			LayoutInflater layoutInflater = getLayoutInflater();
			View apiAlertView = layoutInflater.inflate(R.layout.gmap_api_input, null);
			api_input_editTxt = (EditText) apiAlertView.findViewById(R.id.api_input_editTxt);
			api_input_txtView = (TextView) apiAlertView.findViewById(R.id.api_keyDialog_txt);
			AlertDialog.Builder builder = new AlertDialog.Builder(DeviceView.this);
			builder.setView(apiAlertView);
			builder.setTitle("Api key");
			api_input_txtView.setText(R.string.API_KEY_MSG);
			api_input_editTxt.setText(gmap_api_key_str);
			builder.setNegativeButton(R.string.CANCEL, (dialog, which) -> {
			});
			// OK only updates gmap_api_key_str, and Cancel leaves it unchanged. The dialog opens
			// prefilled with the current value.
			builder.setPositiveButton(R.string.OK, (dialog, which) -> {
				gmap_api_key_str = api_input_editTxt.getText().toString();
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		});

		// Unlike the left arrow, this never checks for PTZ: live view always returns to bar mode
		// 0.
		adv_rightArrow_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlayBack){
					selectBarMode(5);
				}else{
					selectBarMode(0);
				}
			}
		});
	}

}
