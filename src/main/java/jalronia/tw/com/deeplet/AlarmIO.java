/*
 * Runs a device alarm screen: a grid of input indicators paged 16 at a time over four pages, two
 * extra indicators for Set and Panic, eight output toggles paged 8 at a time over two pages, and a
 * push-notification toggle. Four background threads poll MapCtrl about once a second, write into
 * the shared alarm_State and alarm_switch_state objects, and post empty messages to static Handler
 * subclasses, which repaint the views on the main thread. The checkAlarm flag keeps those loops
 * alive. onPause clears it and interrupts the threads, and onResume starts a fresh set.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlarmIO extends Activity
	{
	/**
	 * The first 16 ids are the per-page input indicators. Ids 16 and 17 are Set and Panic,
	 * matching ALARM_SET_INDEX and ALARM_PANIC_INDEX, so all 18 views share one click listener and
	 * one array.
	 */
	private int[] ImageView_Id                 = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04, R.id.ImageView05, R.id.ImageView06,
			R.id.ImageView07, R.id.ImageView08, R.id.ImageView09, R.id.ImageView10, R.id.ImageView11, R.id.ImageView12, R.id.ImageView13, R.id.ImageView14, R.id.ImageView15, R.id.ImageView16, R.id.ImageViewSet, R.id.ImageViewPanic};
	private int[] ToggleButton_Id              = {R.id.ToggleButton01, R.id.ToggleButton02, R.id.ToggleButton03, R.id.ToggleButton04, R.id.ToggleButton05, R.id.ToggleButton06, R.id
			.ToggleButton07, R.id.ToggleButton08};
	private int[] TextView_Id                  = {R.id.AO_TV1, R.id.AO_TV2, R.id.AO_TV3, R.id.AO_TV4, R.id.AO_TV5, R.id.AO_TV6, R.id.AO_TV7, R.id.AO_TV8};
	private TextView[]          ao_tv          = new TextView[TextView_Id.length];
	/**
	 * Static handlers are replaced by each onCreate. Each one holds only a WeakReference to the
	 * activity, so a message still queued after the activity is gone is ignored.
	 */
	private static AlarmInMessageHandle showAlarmIn;
	private static AlarmOutMessageHandle showAlarmOut;
	private static AlarmExMessageHandle showAlarmEx;
	/**
	 * Four input pages of MAX_CH channels give input bit numbers 0 to 63, computed as page * 16 +
	 * channel.
	 */
	private static       int AI_STEPPER_TOTAL_PAGE = 4;
	private              int ai_stepper_index      = 0;
	/**
	 * Two output pages of eight toggles give output bits 0 to 15, computed as page * 8 + toggle.
	 */
	private static       int AO_STEPPER_TOTAL_PAGE = 2;
	private              int ao_stepper_index      = 0;
	private ToggleButton switch_01;
	private ToggleButton switch_02;
	private ToggleButton switch_03;
	private ToggleButton switch_04;
	private ToggleButton switch_05;
	private ToggleButton switch_06;
	private ToggleButton switch_07;
	private ToggleButton switch_08;
	/**
	 * Loop condition for every polling thread. sendInfo sets it to true, and onPause and
	 * onBackPressed set it to false.
	 */
	private boolean      checkAlarm;
	/**
	 * Keeps the started threads so onPause can interrupt the ones sleeping in Thread.sleep and end
	 * them at once.
	 */
	private final List<Thread> pollThreads = new ArrayList<Thread>();
	private TextView     ai_index_tv;
	private LinearLayout alarmExLayout;
	private LinearLayout alarmNotifyLayout;
	private Alarm_switch_state alarm_switch_state = new Alarm_switch_state();

	private ImageView[]                  alarmInView = new ImageView[ImageView_Id.length];
	private ToggleButton                 m_notification_toggle;
	private Alarm_state                  alarm_State = new Alarm_state();
	private static final int MAX_CH              = 16;
	private static final int ALARM_EX_COUNT      = 2;
	private static final int ALARM_SET_INDEX   = MAX_CH;
	private static final int ALARM_PANIC_INDEX = ALARM_SET_INDEX + 1;
	private static final int UNREGISTER        = 3;
	/**
	 * -1 means the status is unknown, either because the device view reported a disconnect or
	 * because nothing has been read yet. Otherwise bit 0 and bit 1 decide the toggle's state in
	 * sendInfo.
	 */
	private byte   m_alarm_notify_status = -1;
	private String m_dev_url             = null;
	private short  m_ctrl_port           = 67;
	private String dev_name;
	/**
	 * Must match the name of the public method reflection_back_Btn_Function below, because only
	 * this string is handed to showAlarmNotifyMsg.
	 */
	private static final String                  REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	private Reg_AlarmNotify_Param reg_AlarmNotify_Param                   = null;
	
	private static MessageHandle showAlarmNotifyMsgHandler;
	private void initWithNibName()
		{
		for(ImageView view: alarmInView)
			{
			view.setBackgroundColor(Color.GREEN);
			}
		}
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Several steps here must run in order. The views must be bound before sendInfo touches
		// the toggles. The handlers must exist before checkStatus starts threads that post to
		// them. sendInfo must set checkAlarm to true first, or every poll loop would exit on its
		// first test.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarmio);
		ActivityCommonAction.AppInit(this);
		init_Controls();
		showAlarmNotifyMsgHandler = new MessageHandle(this);
		showAlarmEx = new AlarmExMessageHandle(this);
		showAlarmIn = new AlarmInMessageHandle(this);
		showAlarmOut = new AlarmOutMessageHandle(this);
		// Expects the intent to carry dev_name, dev_url and ctrl_port, plus an optional disconnect
		// flag that skips reading the notify status.
		Bundle extras = getIntent().getExtras();
		dev_name = extras.getString("dev_name");
		m_dev_url = extras.getString("dev_url");
		m_ctrl_port = extras.getShort("ctrl_port");
		if(extras.getBoolean("DEVICE VIEW DISCONNECT STATE"))
			{
			m_alarm_notify_status = -1;
			}
		else
			{
			m_alarm_notify_status = MapCtrl.GetAlarmNotifyStatus(dev_name);
			}
		MapCtrl.GetAlarmData(dev_name);
		sendInfo(dev_name);
		checkStatus();
		// Paints every indicator green until the first poll messages repaint them.
		initWithNibName();
		}

	/**
	 * Reads all three state groups fresh after zeroing them, then sets up the Ex layout, the eight
	 * output toggles for the current page and the notification row.
	 */
	public void sendInfo(String name) {
		dev_name = name;
		alarm_State.alarmOut_State = 0;
		alarm_State.alarmIn_State = 0;
		alarm_State.alarmEx_State = 0;
		MapCtrl.GetAlarmInState(dev_name, alarm_State);
		MapCtrl.GetAlarmOutState(dev_name, alarm_State);
		MapCtrl.GetAlarmExState(dev_name, alarm_State);
		long alarm_ex_enables = MapCtrl.GetAlarmExEnables(dev_name);
		// Bit 0 enables the first extra alarm and bit 1 the second. With enables = 2, the first is
		// false and the second is true, so the layout stays visible as long as the device supports
		// extra alarms.
		boolean alarm_ex_1_enable = (1 & alarm_ex_enables) > 0;
		boolean alarm_ex_2_enable = (1 & (alarm_ex_enables >> 1)) > 0;
		final boolean is_alarm_ex_enable = alarm_ex_1_enable || alarm_ex_2_enable;
		boolean is_support_alarm_ex = MapCtrl.GetAlarmExIsSupport(dev_name);
		if(!is_support_alarm_ex || !is_alarm_ex_enable) {
			alarmExLayout.setVisibility(View.INVISIBLE);
		}
		// The shift binds before the mask. On page 1 the shift is 8, so switch_01 shows bit 8,
		// which is output 9.
		switch_01.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x01) > 0);
		switch_02.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x02) > 0);
		switch_03.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x04) > 0);
		switch_04.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x08) > 0);
		switch_05.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x10) > 0);
		switch_06.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x20) > 0);
		switch_07.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x40) > 0);
		switch_08.setChecked((alarm_State.alarmOut_State >> ao_stepper_index * 8 & 0x80) > 0);
		checkAlarm = true;
		// The row is shown only when the status is known and the device supports FCM. Bit 0 clear
		// disables the toggle. Otherwise bit 1 gives its checked state.
		if(m_alarm_notify_status != -1 && ActivityCommonAction.getDeviceSupportFCM()) {
			if((1 & m_alarm_notify_status) > 0) {
				if((2 & m_alarm_notify_status) > 0) {
					m_notification_toggle.setChecked(true);
				}
				else {
					m_notification_toggle.setChecked(false);
				}
			}
			else {
				m_notification_toggle.setEnabled(false);
			}
		}
		else {
			alarmNotifyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts four loops: input state, output state, extra-alarm state and notification messages.
	 * Each posts one message per pass and sleeps about a second.
	 */
	private void checkStatus() {
		startPollThread(new Thread() {
			@Override
			public void run() {
				getAlarmIn();
			}
		});
		
		startPollThread(new Thread() {
			@Override
			public void run() {
				getAlarmOut();
			}
		});
		
		startPollThread(new Thread() {
			@Override
			public void run() {
				getAlarmEx();
			}
		});
		
		startPollThread(new Thread() {
			@Override
			public void run() {
				checkAlarmNotify();
			}
		});
	}

	/**
	 * Records the thread before starting it, so onPause can always interrupt it.
	 */
	private void startPollThread(Thread thread) {
		pollThreads.add(thread);
		thread.start();
	}
	
	// Program Control:: REFLECTION METHOD CALLED :: onBackPressed()
	public void reflection_back_Btn_Function() {
		this.onBackPressed();
	}
	
	/**
	 * The posted message carries no data. Its handler only calls showAlarmNotifyMsg.
	 */
	private void checkAlarmNotify() {
		while(checkAlarm) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	private View.OnClickListener alarmInViewOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// If no id matches, clickTargetCh stays 0.
			int clickTargetCh = 0;
			for(int i = 0; i < ImageView_Id.length; i++) {
				if(v.getId() == ImageView_Id[i]) {
					clickTargetCh = i;
					break;
				}
			}
			// Set and Panic are not inputs of this page and have no input bit here.
			if(clickTargetCh >= ALARM_SET_INDEX) {
				return;
			}
			// Maps the on-screen channel to its absolute bit. For example, page 2 and channel 5
			// give 2 * 16 + 5 = 37.
			int target = ai_stepper_index * MAX_CH + clickTargetCh;
			// Requests the opposite of the current switch bit: a clear bit asks to enable the
			// input, and a set bit asks to disable it.
			boolean switchFlag = ((alarm_switch_state.alarmIn_switch_State >> target) & 1) == 0;
			MapCtrl.SetAlarmInSwitch(dev_name, target, switchFlag);
			MapCtrl.GetAlarmData(dev_name);
			// Reads the switch state back after the change so the colour reflects what the device
			// reports, not what was requested. Gray means disabled, red means alarm and green
			// means idle.
			MapCtrl.GetAlarmInSwitchState(dev_name, alarm_switch_state);
			int color = Color.BLACK;
			boolean disable = ((alarm_switch_state.alarmIn_switch_State >> (ai_stepper_index * MAX_CH + clickTargetCh)) & 1) == 0;
			boolean alarm_state = ((alarm_State.alarmIn_State >> (ai_stepper_index * MAX_CH + clickTargetCh)) & 1) != 0;
			if(disable) {
				color = Color.GRAY;
			}
			else {
				color = alarm_state ? Color.RED : Color.GREEN;
			}
			alarmInView[clickTargetCh].setBackgroundColor(color);
		}
	};
	
	private void notification_chb_Function() {
		// By the time the click listener runs, the toggle has already flipped, so isChecked() is
		// the state being requested. The parameter object is built for this one call and then
		// dropped.
		reg_AlarmNotify_Param = ActivityCommonAction.createReg_AlarmNotify_Param(this, reg_AlarmNotify_Param);
		reg_AlarmNotify_Param.control_port = m_ctrl_port;
		reg_AlarmNotify_Param.dvr_name = dev_name;
		reg_AlarmNotify_Param.dvr_url = m_dev_url;
		boolean isSuccess = MapCtrl.RegisterAlarmNotify(m_notification_toggle.isChecked(), dev_name, reg_AlarmNotify_Param);
		reg_AlarmNotify_Param = null;
		if(!isSuccess) {
			AlertDialog alert_dialog = new AlertDialog.Builder(AlarmIO.this).create();
			alert_dialog.setTitle(R.string.ALERT);
			// The message depends on the direction requested. A failed register while bit 0 of the
			// notify status is set shows the clients-exceeded text.
			if(m_notification_toggle.isChecked()) {
				if((1 & m_alarm_notify_status) > 0) {//Check client list is full or not.
		    		alert_dialog.setMessage(ActivityCommonAction.getResString(R.string.STR_REGISTRATION_CLIENTS_EXCEEDED_MSG));
		    	}
		    	else {
		    		alert_dialog.setMessage(ActivityCommonAction.getResString(R.string.STR_REGISTRATION_FAIL_MSG));
		    	}
			}
			else {
				alert_dialog.setMessage(ActivityCommonAction.getResString(R.string.STR_UNREGISTRATION_FAIL_MSG));
			}
			alert_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			alert_dialog.show();
			// Reverts the toggle so it matches the registration state that the failed call left in
			// place.
			m_notification_toggle.setChecked(!m_notification_toggle.isChecked());
		}
	}
	
	private void getAlarmOut(){
		// Reads into a temporary object and copies only the output field, so the input and
		// extra-alarm fields written by the other threads are left alone.
		Alarm_state tAlarm_State;
		while(checkAlarm){
			// Holds this object's monitor, as switch_Btn_Function does, so a poll cannot overwrite
			// the bits being rebuilt there.
			synchronized(this) {
				tAlarm_State = new Alarm_state();
				MapCtrl.GetAlarmOutState(dev_name, tAlarm_State);
				alarm_State.alarmOut_State = tAlarm_State.alarmOut_State;
				showAlarmOut.sendMessage(showAlarmOut.obtainMessage());
			}
			// Sleeps outside the lock so a toggle press is never blocked for a whole polling
			// interval.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	private void getAlarmIn(){
		while(checkAlarm){
			// Writes straight into the shared objects without a lock. The handler reads them on
			// the main thread.
			MapCtrl.GetAlarmInState(dev_name, alarm_State);
			MapCtrl.GetAlarmInSwitchState(dev_name, alarm_switch_state);
			showAlarmIn.sendMessage(showAlarmIn.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	private void getAlarmEx(){
		while(checkAlarm){
			MapCtrl.GetAlarmExState(dev_name, alarm_State);
			MapCtrl.GetAlarmExSwitchState(dev_name, alarm_switch_state);
			showAlarmEx.sendMessage(showAlarmEx.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Synchronized on the activity, like the block in getAlarmOut. The switch statement only logs;
	 * the real work follows it.
	 */
	public synchronized void switch_Btn_Function(View view) {
		//break 不能省略
		switch (view.getId()){
			case R.id.ToggleButton01:
				System.out.printf("UISwitch tag = %d %s\n", 1, !switch_01.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton02:
				System.out.printf("UISwitch tag = %d %s\n", 2, !switch_02.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton03:
				System.out.printf("UISwitch tag = %d %s\n", 3, !switch_03.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton04:
				System.out.printf("UISwitch tag = %d %s\n", 4, !switch_04.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton05:
				System.out.printf("UISwitch tag = %d %s\n", 1, !switch_05.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton06:
				System.out.printf("UISwitch tag = %d %s\n", 2, !switch_06.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton07:
				System.out.printf("UISwitch tag = %d %s\n", 3, !switch_07.isChecked()?"FALSE":"TRUE");
				break;
			case R.id.ToggleButton08:
				System.out.printf("UISwitch tag = %d %s\n", 4, !switch_08.isChecked()?"FALSE":"TRUE");
				break;
		}

		// Rebuilds the eight bits of the current page from the toggles and leaves the other page's
		// bits as they were. Because * binds before <<, and << before | and &, on page 1 with
		// switch_03 checked this ORs in 0x04 << 8 = 0x0400.
		if(switch_01.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x01 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x01 << ao_stepper_index * 8));
		}
		if(switch_02.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x02 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x02 << ao_stepper_index * 8));
		}
		if(switch_03.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x04 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x04 << ao_stepper_index * 8));
		}
		if(switch_04.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x08 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x08 << ao_stepper_index * 8));
		}
		if(switch_05.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x10 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x10 << ao_stepper_index * 8));
		}
		if(switch_06.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x20 << ao_stepper_index * 8);
		}
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x20 << ao_stepper_index * 8));
		}
		if(switch_07.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x40 << ao_stepper_index * 8);
		}																																		
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x40 << ao_stepper_index * 8));
		}
		if(switch_08.isChecked()) {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State |   0x80 << ao_stepper_index * 8);
		}															
		else {
			alarm_State.alarmOut_State = (short)(alarm_State.alarmOut_State & ~(0x80 << ao_stepper_index * 8));
		}
		// Sends the whole 16-bit output word, both pages, to the device in one call.
		MapCtrl.TriggerAlarmOut(dev_name, alarm_State.alarmOut_State);
		System.out.println("uiSwitch OVER");
	}
	
	public void onClickFunction(View view) {
		
		switch (view.getId()){
			// The plus and minus buttons change the page index without checking it. The stepper
			// functions clamp it afterwards.
			case R.id.AlarmIO_back_Btn:
				this.onBackPressed();
				break;
			case R.id.AI_Plus:
				ai_stepper_index ++;
				ai_stepper_Btn_Function();
				break;
			case R.id.AI_Minus:
				ai_stepper_index --;
				ai_stepper_Btn_Function();
				break;
			case R.id.AO_Plus:
				ao_stepper_index ++;
				ao_stepper_Btn_Function();
				break;
			case R.id.AO_Minus:
				ao_stepper_index --;
				ao_stepper_Btn_Function();
				break;
		}
	}
	/**
	 * Clamps the page to the range 0 to 3. For example, pressing plus on page 3 gives 4, which is
	 * reset to 3. It then reloads the input state and repaints using the current switch state.
	 */
	private void ai_stepper_Btn_Function(){
		if(ai_stepper_index >= AI_STEPPER_TOTAL_PAGE)
			ai_stepper_index = AI_STEPPER_TOTAL_PAGE - 1;
		if(ai_stepper_index < 0)
			ai_stepper_index = 0;
		MapCtrl.GetAlarmInState(dev_name, alarm_State);
		showAlarmIn.sendMessage(showAlarmIn.obtainMessage());
	}

	/**
	 * Clamps the page to 0 or 1, reloads the outputs and posts a repaint, which relabels the
	 * toggles and sets them from the new page's bits.
	 */
	private void ao_stepper_Btn_Function(){
		if(ao_stepper_index >= AO_STEPPER_TOTAL_PAGE)
			ao_stepper_index = AO_STEPPER_TOTAL_PAGE - 1;
		if(ao_stepper_index < 0)
			ao_stepper_index = 0;
		Alarm_state tAlarm_State;
		tAlarm_State = new Alarm_state();
		MapCtrl.GetAlarmOutState(dev_name, tAlarm_State);
		alarm_State.alarmOut_State = tAlarm_State.alarmOut_State;
		MapCtrl.GetAlarmOutState(dev_name, tAlarm_State);
		showAlarmOut.sendMessage(showAlarmOut.obtainMessage());
	}
	/**
	 * Runs on the thread that created it. Because onCreate creates it, it runs on the main thread,
	 * where touching the UI is allowed.
	 */
	private static class MessageHandle extends Handler {
		private final WeakReference<AlarmIO> mActivity;

		MessageHandle(AlarmIO activity) {
			mActivity = new WeakReference<AlarmIO>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmIO activity = mActivity.get();
			if (activity != null) {
				ActivityCommonAction.showAlarmNotifyMsg(activity, UNREGISTER, REFLECTION_FUNCTION_NAME);
			}
		}
	}

	private static class AlarmExMessageHandle extends Handler {

		private final WeakReference<AlarmIO> mActivity;

		AlarmExMessageHandle(AlarmIO activity) {
			mActivity = new WeakReference<AlarmIO>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmIO activity = mActivity.get();
			if(activity != null) {
				int color = Color.BLACK;
				boolean disable;
				boolean alarm_state;
				for(int i = 0; i < ALARM_EX_COUNT; i++) {
					// Bit i of each extra-alarm word maps to view 16 + i: i = 0 paints Set and i =
					// 1 paints Panic. Both use the same gray, red and green rule.
					disable = ((activity.alarm_switch_state.alarmEx_switch_State >> i) & 1) == 0;
					alarm_state = ((activity.alarm_State.alarmEx_State >> i) & 1) > 0;
					if((i + ALARM_SET_INDEX) == ALARM_SET_INDEX) {
						if(disable) {
							color = Color.GRAY;
						}
						else {
							color = alarm_state ? Color.RED : Color.GREEN;
						}
						activity.alarmInView[i + ALARM_SET_INDEX].setBackgroundColor(color);
					}
					else if((i + ALARM_SET_INDEX) == ALARM_PANIC_INDEX) {
						if(disable) {
							color = Color.GRAY;
						}
						else {
							color = alarm_state ? Color.RED : Color.GREEN;
						}
						activity.alarmInView[i + ALARM_SET_INDEX].setBackgroundColor(color);
					}
				}
			}
		}
	}

	private static class AlarmInMessageHandle extends Handler {

		private final WeakReference<AlarmIO> mActivity;

		AlarmInMessageHandle(AlarmIO activity) {
			mActivity = new WeakReference<AlarmIO>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmIO activity = mActivity.get();
			if (activity != null) {
				// Shows the page's channel range. For example, page 1 shows "17 - 32".
				activity.ai_index_tv.setText(String.format("%02d - %02d", activity.ai_stepper_index * MAX_CH + 1,
						(activity.ai_stepper_index + 1) * MAX_CH));
				int color = Color.BLACK;
				boolean disable = false;
				boolean alarm_state = false;
				for(int i = 0; i < MAX_CH; i++) {
					// Uses the same bit number as the click listener: page * 16 + i.
					disable = ((activity.alarm_switch_state.alarmIn_switch_State >> (activity.ai_stepper_index * MAX_CH + i)) & 1) == 0;
					alarm_state = (((activity.alarm_State.alarmIn_State >> (activity.ai_stepper_index * MAX_CH + i)) & 1) > 0);
					if(disable) {
						color = Color.GRAY;
					}
					else {
						color = alarm_state ? Color.RED : Color.GREEN;
					}
					activity.alarmInView[i].setBackgroundColor(color);
				}
			}
		}
	}

	private static class AlarmOutMessageHandle extends Handler {

		private final WeakReference<AlarmIO> mActivity;

		AlarmOutMessageHandle(AlarmIO activity) {
			mActivity = new WeakReference<AlarmIO>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmIO activity = mActivity.get();

			if(activity != null) {
				System.out.println("alarm alarmOut_State = " + activity.alarm_State.alarmOut_State);
				for(int i = 0; i < 8; i++) {
					// Labels the toggles with the page's output numbers. For example, page 1 gives
					// 9 to 16.
					activity.ao_tv[i].setText("" + (activity.ao_stepper_index * 8 + i + 1));
				}
				activity.switch_01.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x01) != 0);
				activity.switch_02.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x02) != 0);
				activity.switch_03.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x04) != 0);
				activity.switch_04.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x08) != 0);
				activity.switch_05.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x10) != 0);
				activity.switch_06.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x20) != 0);
				activity.switch_07.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x40) != 0);
				activity.switch_08.setChecked(((activity.alarm_State.alarmOut_State >> (activity.ao_stepper_index * 8)) & 0x80) != 0);
			}
		}
	}
	
	private void init_Controls() {
		// Sizes each indicator from the shared icon size minus 10 and pads it by a twentieth of
		// the display width on each side. Every indicator gets the same click listener.
		for(int jj1=0; jj1<alarmInView.length; jj1++){
			alarmInView[jj1] = (ImageView) findViewById(ImageView_Id[jj1]);
			alarmInView[jj1].getLayoutParams().width = ActivityCommonAction.icon_size - 10;
			alarmInView[jj1].getLayoutParams().height = ActivityCommonAction.icon_size - 10;
			alarmInView[jj1].setPadding(ActivityCommonAction.DM_WIDTH / 20, 0, ActivityCommonAction.DM_WIDTH / 20, 0);
			alarmInView[jj1].setOnClickListener(alarmInViewOnClickListener);
		}
		m_notification_toggle = (ToggleButton) findViewById(R.id.notification_toggle);
		m_notification_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notification_chb_Function();
			}
		});
		alarmExLayout = (LinearLayout) findViewById(R.id.alarmExLayout);
		alarmNotifyLayout = (LinearLayout) findViewById(R.id.alarmNotifyLayout);
		switch_01 = (ToggleButton) findViewById(ToggleButton_Id[0]);
		switch_02 = (ToggleButton) findViewById(ToggleButton_Id[1]);
		switch_03 = (ToggleButton) findViewById(ToggleButton_Id[2]);
		switch_04 = (ToggleButton) findViewById(ToggleButton_Id[3]);
		switch_05 = (ToggleButton) findViewById(ToggleButton_Id[4]);
		switch_06 = (ToggleButton) findViewById(ToggleButton_Id[5]);
		switch_07 = (ToggleButton) findViewById(ToggleButton_Id[6]);
		switch_08 = (ToggleButton) findViewById(ToggleButton_Id[7]);
		ai_index_tv = (TextView) findViewById(R.id.AI_Index_tv);
		for(int jj=0; jj<TextView_Id.length; jj++){
			ao_tv[jj] = (TextView) findViewById(TextView_Id[jj]);

		}
		Button alarmIO_back_Btn = (Button) findViewById(R.id.AlarmIO_back_Btn);
		if(!ActivityCommonAction.isTablet) {
			alarmIO_back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
			alarmIO_back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		}
		// The cast requires the back button's background to be a StateListDrawable. A color filter
		// is then applied to tint it.
		StateListDrawable drawable = (StateListDrawable) alarmIO_back_Btn.getBackground();
		drawable.setColorFilter(new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(ActivityCommonAction.m_deviceView != null) {
			ActivityCommonAction.m_deviceView.gotoDeviceList();
			AlertDialog push_alarm_dialog = ActivityCommonAction.getPushAlarmDialog();
			if(push_alarm_dialog != null && push_alarm_dialog.isShowing()) {
				push_alarm_dialog.cancel();
				if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING) {
					NotificationService.cancelAlarmNotify((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
				}
			}
			this.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends loops between sleeps. The interrupt wakes threads inside
		// Thread.sleep, whose handlers then return.
		checkAlarm = false;
		for(Thread thread: pollThreads) {
			thread.interrupt();
		}
		pollThreads.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate the flag is already true, so no second set of threads starts. After
		// onPause it is false, so the polling restarts.
		if(!checkAlarm) {
			checkAlarm = true;
			checkStatus();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates the layout again and rebinds every view field, so the handlers that still run
		// paint the new views. sendInfo then restores their contents from fresh reads.
		setContentView(R.layout.alarmio);
		init_Controls();
		sendInfo(dev_name);
	}
	
	@Override
	public void onBackPressed() {
		// Stops the polling loops before the activity finishes.
		checkAlarm = false;
		super.onBackPressed();
	}

}
