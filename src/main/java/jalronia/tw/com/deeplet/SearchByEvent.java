/*
 * Shows a device's event log, or its system log, as pages of eleven rows, and returns the chosen
 * event's row and channel to the calling activity. Each fetch runs on its own thread: it sets
 * m_is_getLog_in_progress, posts the progress animation, and calls logCtrl to fill the static row
 * arrays through MapCtrl. It then sends the list, page-number and stop-animation messages to
 * UI-thread Handlers, which apply them in that order. The page, filter flags and row texts are
 * static, so a later instance for the same device starts from them. A separate check thread posts
 * an alarm-notification check every second until m_checking is cleared.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

public class SearchByEvent extends Activity{
	/**
	 * Prefix of the page label; page 3 is shown as "p.3".
	 */
	private static final String STR_PAGE_PRE_CHAR = "p.";

	/**
	 * Request code used when opening EventLogPageGotoAct; onActivityResult acts only on a result
	 * carrying this code.
	 */
	private static final int PAGE_GOTO = 0;

	private Thread m_getLog_thread;

	/**
	 * Passed with REFLECTION_FUNCTION_NAME to ActivityCommonAction.showAlarmNotifyMsg on every
	 * check tick.
	 */
	private static final int UNREGISTER = 3;
	
	/**
	 * Holds the name of the public method reflection_back_Btn_Function below, and is passed to
	 * showAlarmNotifyMsg; keep the string and the method name in step.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	
	/**
	 * The id of each action is passed as the last argument to MapCtrl.GetEventLog_init or
	 * GetSystemLog_init, and tells the device which page to load relative to the current one.
	 */
	private enum ActionType {
		Refresh(0),
		PageUp(2),
		PageDown(3);

		private final int id;

		ActionType(int id) {
			this.id = id;
		}
	}

	private final static int MSG_UPDATE_LOGLIST = 1;
	private final static int MSG_UPDATE_PAGE = 2;
	/**
	 * Static and only updated on phones, in onCreate and onConfigurationChanged; it picks whether
	 * the scroll view height is derived from DM_HEIGHT or DM_WIDTH.
	 */
	static boolean isPortrait = true;
	/**
	 * Static, so onCreate can compare the incoming dev_name with the last one and reset all page
	 * state when the device changes.
	 */
	private static String m_dev_name = "";
	/**
	 * Bit mask built by logCtrl from the filter flags and sent to GetEventLog_init; system-log
	 * mode stores 16 instead.
	 */
	private static int m_eventType = 0;
	/**
	 * One-based page number shared across instances; updateCurrentPage and onActivityResult change
	 * it.
	 */
	private static int m_current_page = 1;
	/**
	 * Indexes 0 to 2 are the alarm, motion and video-loss filters (true means included), and index
	 * 3 turns on system-log mode. The default and the state after resetData are the three filters
	 * on and system log off.
	 */
	private static boolean[] m_fourBtnState = new boolean[] { true, true, true,
			false };
	/**
	 * Rows per page, and also the threshold logCtrl uses: a fetch returning fewer entries than
	 * this marks the last page.
	 */
	private static final int MAX_EVENT=11;
	
	/**
	 * Row texts for the current page, one slot per row. An empty channel string marks a row as
	 * empty and disabled when drawn. In system-log mode this array is left all empty.
	 */
	private static String[] m_event_str = new String[] { "", "", "", "", "",
			"", "", "", "", "", "" };
	private static String[] m_event_type_str = new String[] { "", "", "", "",
			"", "", "", "", "", "", "", };
	private static String[] m_event_date_str = new String[] { "", "", "", "",
			"", "", "", "", "", "", "" };
	private static String[] m_event_time_str = new String[] { "", "", "", "",
			"", "", "", "", "", "", "" };

	/**
	 * Filled in init_Controls from the matching ID tables below and set to null in onDestroy;
	 * uiUpdateHandler checks the null to drop late messages.
	 */
	private Button[] m_Event_Button = new Button[MAX_EVENT];
	private Button[] m_Event_Type_Button = new Button[MAX_EVENT];
	private Button[] m_Event_Date_Button = new Button[MAX_EVENT];
	private Button[] m_Event_Time_Button = new Button[MAX_EVENT];
	/**
	 * The four ID tables are parallel: entry i of each is a cell of row i, in the same order as
	 * the static row arrays.
	 */
	private final int[] EVENT_BUTTON_ID = { R.id.Event01, R.id.Event02,
			R.id.Event03, R.id.Event04, R.id.Event05, R.id.Event06,
			R.id.Event07, R.id.Event08, R.id.Event09, R.id.Event10,
			R.id.Event11 };
	private final int[] EVENT_BUTTON_TYPE_ID = { R.id.Event01_Type,
			R.id.Event02_Type, R.id.Event03_Type, R.id.Event04_Type,
			R.id.Event05_Type, R.id.Event06_Type, R.id.Event07_Type,
			R.id.Event08_Type, R.id.Event09_Type, R.id.Event10_Type,
			R.id.Event11_Type };
	private final int[] EVENT_BUTTON_DATE_ID = { R.id.Event01_Date,
			R.id.Event02_Date, R.id.Event03_Date, R.id.Event04_Date,
			R.id.Event05_Date, R.id.Event06_Date, R.id.Event07_Date,
			R.id.Event08_Date, R.id.Event09_Date, R.id.Event10_Date,
			R.id.Event11_Date };
	private final int[] EVENT_BUTTON_TIME_ID = { R.id.Event01_Time,
			R.id.Event02_Time, R.id.Event03_Time, R.id.Event04_Time,
			R.id.Event05_Time, R.id.Event06_Time, R.id.Event07_Time,
			R.id.Event08_Time, R.id.Event09_Time, R.id.Event10_Time,
			R.id.Event11_Time };
	/**
	 * Set by logCtrl when a fetch returns fewer than MAX_EVENT entries. For example, 7 entries set
	 * it to true, and down_Btn_Function then refuses to page further.
	 */
	private boolean m_cannot_PageDown;

	/**
	 * Chosen on the UI thread before a fetch thread starts; logCtrl reads it on that thread.
	 */
	private ActionType m_actionType;

	/**
	 * True from the start of a fetch thread until the UI thread has drawn the list. The reload,
	 * page, system-log and goto handlers return early while it is set.
	 */
	private boolean m_is_getLog_in_progress;

	private Handler m_handler;
	/**
	 * Posted to m_handler at the start of every fetch and when a row is chosen. It paints the
	 * selected row blue, if there is one, and shows the progress bar.
	 */
	private Runnable m_threadStartAnimating;
	
	/**
	 * Index of the row chosen in Event_Function, or -1 when none is chosen.
	 */
	private int m_select = -1;

	// Button+
	private Button m_back_Btn;
	private ImageButton m_alarm_Btn;
	private ImageButton m_motion_Btn;
	private ImageButton m_videoLoss_Btn;
	private ImageButton m_sysLog_Btn;
	private Button m_pageGoto_Btn;
	private Button m_up_Btn;
	private Button m_down_Btn;
	private Button m_reload_Btn;
	private Button m_Event_Header_Index_Button;
	private ScrollView eventLog_sv;

	// Button-

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.searchbyevent);

		Bundle bundle = this.getIntent().getExtras();
		// The extras must carry dev_name; event_reset requests a fresh fetch from the device.
		boolean is_reset = bundle.getBoolean("event_reset");
		// The row arrays are static, so reopening for the same device without event_reset keeps
		// the previous page. A device change clears them through resetData.
		if (!m_dev_name.equals(bundle.getString("dev_name")) || is_reset)
			resetData();
		// Tablets keep isPortrait at its default; only phones track orientation.
		if (!ActivityCommonAction.isTablet) {
			isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		}
		// Stored after the comparison because resetData blanks m_dev_name.
		m_dev_name = bundle.getString("dev_name");

		ActivityCommonAction.AppInit(this);
		init_Controls();

		// Created on the UI thread, so runnables posted to it run there.
		m_handler = new Handler();
		// First fetch thread. Without event_reset it skips logCtrl and only redraws what the
		// static arrays already hold, which is all blank after a device change.
		m_getLog_thread = new Thread() {
			public void run() {
				m_is_getLog_in_progress = true;
				m_handler.post(m_threadStartAnimating);

				if (is_reset) {
					m_actionType = ActionType.Refresh;
					logCtrl();
				}

				updateLogList();
				threadStopAnimating.sendMessage(threadStopAnimating
						.obtainMessage());
			}
		};

		// Assigned after the thread object is built but before start(), so the thread's post sees
		// a non-null runnable.
		m_threadStartAnimating = new Runnable() {
			public void run() {
				if(m_select!=-1){
				m_Event_Button[m_select].setBackgroundColor(Color.BLUE);
				m_Event_Type_Button[m_select].setBackgroundColor(Color.BLUE);
				m_Event_Date_Button[m_select].setBackgroundColor(Color.BLUE);
				m_Event_Time_Button[m_select].setBackgroundColor(Color.BLUE);
				}
				System.out.println("show Progressbar");
				m_progressBar_bg.setVisibility(View.VISIBLE);
				m_progressBar.setVisibility(View.VISIBLE);
			}
		};
		m_getLog_thread.start();
		// Set before checkStatus so that the first onResume does not start a second check thread.
		m_checking = true;
		checkStatus();
	}
	
	/**
	 * Public forwarder to the private back handler; its name is the string in
	 * REFLECTION_FUNCTION_NAME.
	 */
	public void reflection_back_Btn_Function(){
		back_Btn_Function();
	}
	
	/**
	 * Each call builds a new thread and stores it in the volatile m_check_thread. An older check
	 * thread then fails its loop test and ends, so only the newest one keeps ticking.
	 */
	private void checkStatus() {
		m_check_thread = new Thread() {
			@Override
			public void run() {
				// 檢查Alarm Notify
				checkAlarmNotify();
			}
		};
		m_check_thread.start();
	}
	
	private boolean m_checking;
	private volatile Thread m_check_thread;
	/**
	 * Runs on the check thread and posts one message per second, so the alarm check itself runs on
	 * the UI thread. The loop ends when m_checking is cleared or a newer check thread replaces
	 * this one. An interrupt is only printed, and the loop continues.
	 */
	private void checkAlarmNotify() {
		while (m_checking && Thread.currentThread() == m_check_thread) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built at field initialisation on the UI thread, so handleMessage runs there.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(SearchByEvent.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};

	/**
	 * Restores the defaults: page 1, three filters on, system log off, and every row blank.
	 * m_select is not touched.
	 */
	private void resetData() {
		m_dev_name = "";
		m_current_page = 1;
		m_fourBtnState[0] = m_fourBtnState[1] = m_fourBtnState[2] = true;
		m_fourBtnState[3] = false;
		for (int i = 0; i < m_event_str.length; i++) {
			m_event_str[i] = "";
			m_event_type_str[i] = "";
			m_event_date_str[i] = "";
			m_event_time_str[i] = "";
		}
	}

	/**
	 * Safe to call from a fetch thread: the page number is stored at once, and the label text
	 * travels in arg1 to the UI thread.
	 */
	private void updateCurrentPage(int newPage) {
		m_current_page = newPage;
		uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(
				MSG_UPDATE_PAGE, newPage, 0));
	}

	private void updateLogList() {
		uiUpdateHandler.sendMessage(uiUpdateHandler
				.obtainMessage(MSG_UPDATE_LOGLIST));
	}

	/**
	 * Created on the same UI looper as uiUpdateHandler. Its message, sent last by each fetch
	 * thread, is handled after the list and page updates already queued.
	 */
	Handler threadStopAnimating = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_progressBar.setVisibility(View.GONE);
			m_progressBar_bg.setVisibility(View.GONE);
		}
	};

	Handler uiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls the button arrays, so messages from a fetch that finishes later are
			// ignored here.
			if (m_Event_Button == null)
				return;
			switch (msg.what) {
			case MSG_UPDATE_LOGLIST:
				// The loop covers exactly the row arrays.
				for (int i = 0; i < MAX_EVENT; i++) {
					m_Event_Button[i].setText(m_event_str[i]);
					m_Event_Type_Button[i].setText(m_event_type_str[i]);
					m_Event_Date_Button[i].setText(m_event_date_str[i]);
					m_Event_Time_Button[i].setText(m_event_time_str[i]);

					// A row with an empty channel string is disabled and its text turned black. In
					// system-log mode every row takes this branch, because logCtrl leaves the
					// channel text empty.
					if (!m_event_str[i].equals("")) {
						m_Event_Button[i].setEnabled(true);
						m_Event_Type_Button[i].setEnabled(true);
						m_Event_Date_Button[i].setEnabled(true);
						m_Event_Time_Button[i].setEnabled(true);
					} else {
						m_Event_Button[i].setEnabled(false);
						m_Event_Type_Button[i].setEnabled(false);
						m_Event_Date_Button[i].setEnabled(false);
						m_Event_Time_Button[i].setEnabled(false);

						m_Event_Type_Button[i].setTextColor(Color.BLACK);
						m_Event_Time_Button[i].setTextColor(Color.BLACK);
						m_Event_Date_Button[i].setTextColor(Color.BLACK);
					}
				}
				// Cleared only here, after the rows are drawn, so the buttons stay locked until
				// the user can see the new page.
				m_is_getLog_in_progress = false;
				break;
			case MSG_UPDATE_PAGE:
				// For example, arg1 of 4 sets the label to "p.4".
				m_pageGoto_Btn.setText(STR_PAGE_PRE_CHAR + msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a fetch thread for reload, up, down or the system-log switch. The caller must set
	 * m_actionType before start(). The page label is set to newPage after logCtrl finishes.
	 */
	private Thread CreateGetLogThread(final int newPage) {
		return new Thread() {
			public void run() {
				m_is_getLog_in_progress = true;
				m_handler.post(m_threadStartAnimating);

				logCtrl();
				updateLogList();
				updateCurrentPage(newPage);

				threadStopAnimating.sendMessage(threadStopAnimating
						.obtainMessage());
			}
		};
	}

	private ProgressBar m_progressBar;
	private LinearLayout m_progressBar_bg;

	/**
	 * Sets icon images from the static flags: for the three filters, a normal image means included
	 * and a "_down" image means excluded.
	 */
	private void checkButtonColor() {
		if (m_fourBtnState[0])
			m_alarm_Btn.setImageResource(R.drawable.alarm);
		else
			m_alarm_Btn.setImageResource(R.drawable.alarm_down);

		if (m_fourBtnState[1])
			m_motion_Btn.setImageResource(R.drawable.motion_log);
		else
			m_motion_Btn.setImageResource(R.drawable.motion_log_down);

		if (m_fourBtnState[2])
			m_videoLoss_Btn.setImageResource(R.drawable.vloss_log);
		else
			m_videoLoss_Btn.setImageResource(R.drawable.vloss_log_down);

		// In system-log mode the three filter icons always show as down, whatever their own flags
		// are.
		if (m_fourBtnState[3]) {
			m_alarm_Btn.setImageResource(R.drawable.alarm_down);
			m_motion_Btn.setImageResource(R.drawable.motion_log_down);
			m_videoLoss_Btn.setImageResource(R.drawable.vloss_log_down);
			m_sysLog_Btn.setImageResource(R.drawable.system_log);
		} else {
			m_sysLog_Btn.setImageResource(R.drawable.system_log_down);
		}

		// System-log rows carry no channel, so the channel header and column are hidden in that
		// mode.
		if (m_fourBtnState[3]) {
			m_Event_Header_Index_Button.setVisibility(Button.GONE);
		} else {
			m_Event_Header_Index_Button.setVisibility(Button.VISIBLE);
		}

		for (int i = 0; i < MAX_EVENT; i++) {
			if (m_fourBtnState[3]) {
				m_Event_Button[i].setVisibility(Button.GONE);
			} else {
				m_Event_Button[i].setVisibility(Button.VISIBLE);
			}
		}
	}

	/**
	 * Runs on a fetch thread. When IsDeviceConnected returns a positive value, it asks MapCtrl to
	 * load a page for the current action and copies it into the static row arrays. Otherwise the
	 * arrays are left as they were.
	 */
	private void logCtrl() {
		long pmsHandler = MapCtrl.IsDeviceConnected(m_dev_name);
		if (pmsHandler > 0) {
			long total_event_log_index = 0;
			m_cannot_PageDown = false;

			if (m_fourBtnState[3]) {
				m_eventType = 16;
				total_event_log_index = (int) MapCtrl.GetSystemLog_init(
						m_dev_name, m_actionType.id);

				// Fewer than MAX_EVENT entries means this is the last page.
				if (total_event_log_index < MAX_EVENT)
					m_cannot_PageDown = true;

				// An empty page from a page move returns before the rows are cleared, so the
				// previous page stays on screen. A Refresh clears the rows even when nothing comes
				// back.
				if (total_event_log_index == 0
						&& m_actionType != ActionType.Refresh)
					return;

				for (int j = 0; j < MAX_EVENT; j++) {
					m_event_str[j] = "";
					m_event_type_str[j] = "";
					m_event_date_str[j] = "";
					m_event_time_str[j] = "";
				}

				// Rows from total_event_log_index to the end stay blank. The channel cell of a
				// system entry is always empty.
				for (int i = 0; i < total_event_log_index; i++) {
					m_event_str[i] = "";

					m_event_type_str[i] = MapCtrl.GetSystemLogTypeByString(
							m_dev_name, i);
					m_event_date_str[i] = MapCtrl.GetSysLogDateByString(
							m_dev_name, (short) i);
					m_event_time_str[i] = MapCtrl.GetSysLogTimeByString(
							m_dev_name, (short) i);
				}
			} else {
				// Bit 1 is always set, and each enabled filter adds its bits. With all three on,
				// the mask is 1|2|4|0x10|0x20|8 = 63. With only alarm on, it is 1|2 = 3.
				m_eventType = 1;
				if (m_fourBtnState[0]) {
					m_eventType |= 2;
				}

				if (m_fourBtnState[1]) {
					m_eventType |= 4;
					m_eventType |= 0x10;
					m_eventType |= 0x20;
				}

				if (m_fourBtnState[2]) {
					m_eventType |= 8;
				}

				total_event_log_index = (int) MapCtrl.GetEventLog_init(
						m_dev_name, m_eventType, m_actionType.id);

				if (total_event_log_index < MAX_EVENT)
					m_cannot_PageDown = true;

				// Unlike the system-log branch, -1 is also treated as no data here. On a Refresh a
				// -1 still clears the rows, because the copy loop does not run.
				if ((total_event_log_index == 0
						|| total_event_log_index == -1)
						&& m_actionType != ActionType.Refresh)
					return;

				for (int j = 0; j < MAX_EVENT; j++) {
					m_event_str[j] = "";
					m_event_type_str[j] = "";
					m_event_date_str[j] = "";
					m_event_time_str[j] = "";
				}

				for (int i = 0; i < total_event_log_index; i++) {
					m_event_str[i] = MapCtrl.GetEventLogCHInfoByString(
							m_dev_name, (short) i);
					m_event_type_str[i] = MapCtrl.GetEventLogTypeByString(
							m_dev_name, (short) i);
					m_event_date_str[i] = MapCtrl.GetEventLogDateByString(
							m_dev_name, (short) i);
					m_event_time_str[i] = MapCtrl.GetEventLogTimeByString(
							m_dev_name, (short) i);
				}
			}

		}
	}

	/**
	 * Maps any of a row's four cells to that row's index. It only acts in event-log mode, where
	 * rows carry a channel.
	 */
	public void Event_Function(View view) {
		if (!m_fourBtnState[3]) {
			m_select = -1;
			switch (view.getId()) {
			case R.id.Event01:
			case R.id.Event01_Type:
			case R.id.Event01_Date:
			case R.id.Event01_Time:
				m_select = 0;
				break;
			case R.id.Event02:
			case R.id.Event02_Type:
			case R.id.Event02_Date:
			case R.id.Event02_Time:
				m_select = 1;
				break;
			case R.id.Event03:
			case R.id.Event03_Type:
			case R.id.Event03_Date:
			case R.id.Event03_Time:
				m_select = 2;
				break;
			case R.id.Event04:
			case R.id.Event04_Type:
			case R.id.Event04_Date:
			case R.id.Event04_Time:
				m_select = 3;
				break;
			case R.id.Event05:
			case R.id.Event05_Type:
			case R.id.Event05_Date:
			case R.id.Event05_Time:
				m_select = 4;
				break;
			case R.id.Event06:
			case R.id.Event06_Type:
			case R.id.Event06_Date:
			case R.id.Event06_Time:
				m_select = 5;
				break;
			case R.id.Event07:
			case R.id.Event07_Type:
			case R.id.Event07_Date:
			case R.id.Event07_Time:
				m_select = 6;
				break;
			case R.id.Event08:
			case R.id.Event08_Type:
			case R.id.Event08_Date:
			case R.id.Event08_Time:
				m_select = 7;
				break;
			case R.id.Event09:
			case R.id.Event09_Type:
			case R.id.Event09_Date:
			case R.id.Event09_Time:
				m_select = 8;
				break;
			case R.id.Event10:
			case R.id.Event10_Type:
			case R.id.Event10_Date:
			case R.id.Event10_Time:
				m_select = 9;
				break;
			case R.id.Event11:
			case R.id.Event11_Type:
			case R.id.Event11_Date:
			case R.id.Event11_Time:
				m_select = 10;
				break;
			default:
				break;
			}
			
			if(m_select < 0) return;

			CharSequence ch_num = m_Event_Button[m_select].getText();
			m_handler.post(m_threadStartAnimating);

			// The first two characters of the channel cell are read as a one-based channel number.
			// For example, text starting "03" gives ch = 2.
			int ch = Integer.valueOf(ch_num.subSequence(0, 2).toString()) - 1;
			System.out.println("MM !m_fourBtnState[3] " + m_select + " " + ch);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPlayBack", true);
			bundle.putInt("Select", m_select);
			bundle.putInt("ch", ch);
			intent.putExtras(bundle);
			// Stops the alarm check loop before the activity finishes.
			m_checking=false;
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Shared by the back button, the back key and the public forwarder. It stops the check loop
	 * and reports RESULT_CANCELED.
	 */
	private void back_Btn_Function() {
		m_checking=false;
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The three filter toggles only redraw the icons. The new filter takes effect on the next
	 * reload or page fetch.
	 */
	private void alarm_Btn_Function() {
		m_fourBtnState[0] = !m_fourBtnState[0];
		checkButtonColor();
	}

	private void motion_Btn_Function() {
		m_fourBtnState[1] = !m_fourBtnState[1];
		checkButtonColor();
	}

	private void vloss_Btn_Function() {
		m_fourBtnState[2] = !m_fourBtnState[2];
		checkButtonColor();
	}

	/**
	 * Switching mode locks the filter buttons while the system log is shown, and then fetches page
	 * 1 with a Refresh.
	 */
	private void sysLog_Btn_Function() {

		if (m_is_getLog_in_progress)
			return;

		m_fourBtnState[3] = !m_fourBtnState[3];
		if (m_fourBtnState[3]) {
			m_alarm_Btn.setEnabled(false);
			m_motion_Btn.setEnabled(false);
			m_videoLoss_Btn.setEnabled(false);
		} else {
			m_alarm_Btn.setEnabled(true);
			m_motion_Btn.setEnabled(true);
			m_videoLoss_Btn.setEnabled(true);
		}

		updateCurrentPage(1);
		m_actionType = ActionType.Refresh;
		m_getLog_thread = CreateGetLogThread(1);
		m_getLog_thread.start();
		checkButtonColor();
	}

	private void reload_Btn_Function() {
		if (m_is_getLog_in_progress)
			return;

		updateCurrentPage(1);
		m_actionType = ActionType.Refresh;
		m_getLog_thread = CreateGetLogThread(1);
		m_getLog_thread.start();
	}

	private void up_Btn_Function() {
		if (m_is_getLog_in_progress)
			return;
		// There is no page above page 1.
		if (m_current_page == 1)
			return;

		m_actionType = ActionType.PageUp;
		m_getLog_thread = CreateGetLogThread(m_current_page - 1);
		m_getLog_thread.start();
	}

	private void down_Btn_Function() {
		if (m_is_getLog_in_progress)
			return;
		// Set by the last fetch when it returned a short page.
		if (m_cannot_PageDown)
			return;

		m_actionType = ActionType.PageDown;
		m_getLog_thread = CreateGetLogThread(m_current_page + 1);
		m_getLog_thread.start();
	}

	/**
	 * Opens the page picker. The chosen page is handled in onActivityResult under PAGE_GOTO.
	 */
	private void page_Btn_Function() {
		if (m_is_getLog_in_progress)
			return;
		Intent intent = new Intent();
		// 指定intent要啟動的類別
		intent.setClass(SearchByEvent.this, EventLogPageGotoAct.class);
		// 啟動intent對應的Activity

		startActivityForResult(intent, PAGE_GOTO);

	}

	private void init_Controls() {
		// On phones the list height is the screen length minus the title button and three icon
		// heights. For example, 1280 - 100 - 3*150 = 730.
		if (!ActivityCommonAction.isTablet) {
			eventLog_sv = (ScrollView) findViewById(R.id.eventlog_sv);
			if (isPortrait)
				eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT
						- ActivityCommonAction.DeviceList_Title_Btn_height
						- ActivityCommonAction.icon_size * 3;
			else
				eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH
						- ActivityCommonAction.DeviceList_Title_Btn_height
						- ActivityCommonAction.icon_size * 3;
		}

		m_Event_Header_Index_Button = (Button) findViewById(R.id.Event_Header_Index);

		for (int i = 0; i < MAX_EVENT; i++) {
			m_Event_Button[i] = (Button) findViewById(EVENT_BUTTON_ID[i]);
			m_Event_Type_Button[i] = (Button) findViewById(EVENT_BUTTON_TYPE_ID[i]);
			m_Event_Date_Button[i] = (Button) findViewById(EVENT_BUTTON_DATE_ID[i]);
			m_Event_Time_Button[i] = (Button) findViewById(EVENT_BUTTON_TIME_ID[i]);
		}

		m_back_Btn = (Button) findViewById(R.id.SearchByEvent_Back_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
			m_back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		}

		m_alarm_Btn = (ImageButton) findViewById(R.id.alarm_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_alarm_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
			m_alarm_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		m_motion_Btn = (ImageButton) findViewById(R.id.motion_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_motion_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
			m_motion_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		m_videoLoss_Btn = (ImageButton) findViewById(R.id.videoLoss_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_videoLoss_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
			m_videoLoss_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		}
		
		m_sysLog_Btn = (ImageButton) findViewById(R.id.sysLog_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_sysLog_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
			m_sysLog_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		m_reload_Btn = (Button) findViewById(R.id.SearchByEvent_reload_Btn);
		m_reload_Btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.reload));
		if (!ActivityCommonAction.isTablet) {
			// On phones, with icon_size 160, the button is 40 by 160. On tablets it is 160/7 = 22
			// wide and (int)(160/1.5) = 106 tall.
			m_reload_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 4;
			m_reload_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		} else {
			m_reload_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 7;
			m_reload_Btn.getLayoutParams().height = (int) (ActivityCommonAction.icon_size / 1.5);
		}

		m_up_Btn = (Button) findViewById(R.id.SearchByEvent_up_Btn);
		m_up_Btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.up_btn));
		if (!ActivityCommonAction.isTablet) {
			m_up_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 4;
			m_up_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		} else {
			m_up_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 7;
			m_up_Btn.getLayoutParams().height = (int) (ActivityCommonAction.icon_size / 1.5);

		}

		m_down_Btn = (Button) findViewById(R.id.SearchByEvent_down_Btn);
		m_down_Btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.down_btn));
		if (!ActivityCommonAction.isTablet) {
			m_down_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 4;
			m_down_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		} else {
			m_down_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 7;
			m_down_Btn.getLayoutParams().height = (int) (ActivityCommonAction.icon_size / 1.5);

		}

		m_pageGoto_Btn = (Button) findViewById(R.id.SearchByEvent_page_Btn);
		if (!ActivityCommonAction.isTablet) {
			m_pageGoto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 4;
			m_pageGoto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		} else {
			m_pageGoto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size / 7;
			m_pageGoto_Btn.getLayoutParams().height = (int) (ActivityCommonAction.icon_size / 1.5);
		}

		m_pageGoto_Btn.setText(STR_PAGE_PRE_CHAR + m_current_page);
		m_pageGoto_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				page_Btn_Function();
			}
		});

		m_back_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back_Btn_Function();
			}
		});

		m_alarm_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alarm_Btn_Function();
			}
		});
		m_motion_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				motion_Btn_Function();
			}
		});
		m_videoLoss_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vloss_Btn_Function();
			}
		});
		m_sysLog_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sysLog_Btn_Function();
			}
		});

		m_reload_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				reload_Btn_Function();
			}
		});

		m_up_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				up_Btn_Function();
			}
		});
		m_down_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				down_Btn_Function();
			}
		});

		m_progressBar_bg = (LinearLayout) findViewById(R.id.searchbyevent_bar);

		m_progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);

		// Tints the back button's background with a translucent blue drawn over its existing
		// pixels.
		StateListDrawable drawableBtn = (StateListDrawable) m_back_Btn
				.getBackground();
		drawableBtn.setColorFilter(new PorterDuffColorFilter(Color.argb(200,
				73, 107, 154), PorterDuff.Mode.SRC_ATOP));

		// Draws the icons from the static flags, so a reopened screen shows the previous filter
		// choice.
		checkButtonColor();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("SearchByEvent", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		// A cancelled picker does nothing. A goto to page 0 or to the current page is also
		// ignored.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case PAGE_GOTO:
				Bundle bundle = data.getExtras();
				final int pageGoto = bundle.getInt("PageGoto");
				if(pageGoto == 0 || pageGoto == m_current_page)
					break;
				// Going back more than half the way (pageGoto * 2 < current page) restarts at page
				// 1 and pages forward. From page 10 to 3, this is a Refresh and 2 steps down; from
				// 10 to 6, it is 4 steps up. This Refresh runs first on the fetch thread.
				final boolean refreshFirst = pageGoto<m_current_page && pageGoto*2<m_current_page;
				if(refreshFirst){
					m_current_page=1;
				}
				// Chosen after the possible reset to page 1. So a jump from 10 to 3 is a PageDown
				// from 1, and a jump from 10 to 6 is a PageUp from 10.
				m_actionType = pageGoto > m_current_page ? ActionType.PageDown
						: ActionType.PageUp;
				m_getLog_thread = new Thread() {
					public void run() {
						m_is_getLog_in_progress = true;
						m_handler.post(m_threadStartAnimating);

						if (refreshFirst) {
							// Swaps in Refresh for one logCtrl call, then restores the page
							// direction for the steps that follow.
							ActionType pageAction = m_actionType;
							m_actionType = ActionType.Refresh;
							logCtrl();
							m_actionType = pageAction;
						}

						// Each step fetches one page in the chosen direction. Downward steps stop
						// once a short page sets m_cannot_PageDown. For example, going from page 2
						// to 6 on a device with four pages fetches pages 3 and 4 and then stops,
						// leaving pageTimes at 2.
						int needPageTimes = Math.abs(pageGoto - m_current_page);
						int pageTimes = 0;
						for (; pageTimes < needPageTimes; ++pageTimes) {
							if (m_actionType != ActionType.PageDown)
								logCtrl();
							else if (!m_cannot_PageDown)
								logCtrl();
							else
								break;
						}
						// Counts only the steps that were taken; in the example above the result
						// is 2 + 2 = 4.
						m_current_page = m_actionType == ActionType.PageDown ? m_current_page
								+ pageTimes
								: m_current_page - pageTimes;
						updateCurrentPage(m_current_page);
						updateLogList();
						threadStopAnimating.sendMessage(threadStopAnimating
								.obtainMessage());
					}
				};
				m_getLog_thread.start();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * The back key is consumed and handled like the back button; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("SearchByEvent", "onKeyDown keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back_Btn_Function();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the check loop while paused; onResume restarts it if it was stopped.
		m_checking=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!m_checking) {
			m_checking=true;
			checkStatus();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the row buttons and their backgrounds, then interrupts the current fetch thread.
		// The null arrays make uiUpdateHandler ignore later list messages.
		for (int i = 0; i < MAX_EVENT; i++) {
			if (m_Event_Button[i] != null) {
				m_Event_Button[i].setBackgroundDrawable(null);
				m_Event_Button[i] = null;
			}
			if (m_Event_Type_Button[i] != null) {
				m_Event_Type_Button[i].setBackgroundDrawable(null);
				m_Event_Type_Button[i] = null;
			}
			if (m_Event_Date_Button[i] != null) {
				m_Event_Date_Button[i].setBackgroundDrawable(null);
				m_Event_Date_Button[i] = null;
			}
			if (m_Event_Time_Button[i] != null) {
				m_Event_Time_Button[i].setBackgroundDrawable(null);
				m_Event_Time_Button[i] = null;
			}
		}
		m_back_Btn.setBackgroundDrawable(null);
		m_alarm_Btn.setBackgroundDrawable(null);
		m_motion_Btn.setBackgroundDrawable(null);
		m_videoLoss_Btn.setBackgroundDrawable(null);
		m_sysLog_Btn.setBackgroundDrawable(null);
		m_up_Btn.setBackgroundDrawable(null);
		m_down_Btn.setBackgroundDrawable(null);
		m_reload_Btn.setBackgroundDrawable(null);
		m_Event_Header_Index_Button.setBackgroundDrawable(null);

		m_Event_Button = null;
		m_Event_Type_Button = null;
		m_Event_Date_Button = null;
		m_Event_Time_Button = null;

		m_pageGoto_Btn.setBackgroundDrawable(null);
		m_pageGoto_Btn = null;
		m_getLog_thread.interrupt();
		m_getLog_thread = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On phones, recomputes the list height from the new orientation with the same formula
		// used in init_Controls.
		if (!ActivityCommonAction.isTablet) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				isPortrait = false;
				eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_WIDTH
						- ActivityCommonAction.DeviceList_Title_Btn_height
						- ActivityCommonAction.icon_size * 3;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isPortrait = true;
				eventLog_sv.getLayoutParams().height = ActivityCommonAction.DM_HEIGHT
						- ActivityCommonAction.DeviceList_Title_Btn_height
						- ActivityCommonAction.icon_size * 3;
			}
		}
	}
}
