/*
 * Lets the user pick a date, a time and a Main or Sub stream, then returns them to the calling
 * activity as a playback request. onCreate reads the device name and channel-bit arrays from the
 * launching intent, seeds the fields from the current clock, builds the controls and starts a
 * polling thread. The picker and spinner listeners write the m-fields and refresh the summary
 * text. While m_checking is set and the thread is the newest one, it posts one message a second to
 * ShowAlarmNotifyMsgHandler, which runs the shared alarm-notification helper. OK returns RESULT_OK
 * with the chosen values; back, the back key and onStop (when a device view exists) return
 * RESULT_CANCELED.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SearchByTime extends Activity {
	
	private static final int UNREGISTER = 3;
	/**
	 * Equals the name of the public method reflection_back_Btn_Function below and is handed to the
	 * shared helper with UNREGISTER, so keep the two names identical if either is renamed.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	
    private DatePicker datepicker;
    private TimePicker timepicker;
    
    private TextView tv;
    /**
     * mMonth is zero-based, as Calendar and DatePicker give it, so March is 2; the OK and display
     * paths add one.
     */
    private int mYear;   
    private int mMonth;   
    private int mDay; 
    private int mHour;
    private int mMinute;
    
    private Spinner m_main_sub_stream_selector;
    /**
     * Set only by the spinner listener, to "Main" or "Sub"; ok_Btn_Function maps "Main" to
     * StreamType 0 and anything else to 1.
     */
    private String m_selected_stream;
    
    private boolean m_checking;
    /**
     * Only the thread stored here keeps looping; starting a new thread replaces it, so an older
     * loop exits at its next check.
     */
    private volatile Thread m_checkThread;
	
    private int nowSelectDevice = 0;
    private String dev_name;
    /**
     * Replaced in onCreate by the arrays from the intent and sent back unchanged in the OK result.
     */
    private int[] m_ch_bits = new int[64];
    private int[] m_ch_bits32 = new int[64];
	
	private Button back_Btn;
	private ImageButton ok_Btn;
	
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, here the
     * activity's main thread, so handleMessage runs on the UI thread even though the messages come
     * from the polling thread.
     */
    ShowAlarmNotifyMsgHandler showAlarmNotifyMsgHandler = new ShowAlarmNotifyMsgHandler(SearchByTime.this);
	static class ShowAlarmNotifyMsgHandler extends Handler {
		/**
		 * A weak reference stops queued messages from keeping a finished activity alive; get() can
		 * then yield null, and that null is passed on to the helper.
		 */
		final WeakReference<SearchByTime> weakRef_SearchByTime;

		ShowAlarmNotifyMsgHandler(SearchByTime searchByTime) {
			weakRef_SearchByTime = new WeakReference<SearchByTime>(searchByTime);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Every message triggers the same call; the message carries no data.
			ActivityCommonAction.showAlarmNotifyMsg(weakRef_SearchByTime.get(), UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	}
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//	No title bar
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//	Screen always on
            
        // The layout follows the current orientation; onConfigurationChanged repeats the same
        // choice when the device rotates.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        	setContentView(R.layout.searchbytime);
        else
        	setContentView(R.layout.searchbytime_land);

        Bundle bundle = this.getIntent().getExtras();
        nowSelectDevice = bundle.getInt("nowSelectDevice");
        dev_name = bundle.getString("dev_name");
        m_ch_bits = bundle.getIntArray("ch_bits");
        m_ch_bits32 = bundle.getIntArray("ch_bits32");
        Log.i("SearchByTime", "nowSelectDevice="+nowSelectDevice+" dev_name="+dev_name);
        // The fields start at the current local time; at 9:05 the display reads 09:05.
        final Calendar c = Calendar.getInstance(); 
        mYear = c.get(Calendar.YEAR); 
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
		// Must run before init_Controls, whose phone-size branches read ActivityCommonAction
		// values.
		ActivityCommonAction.AppInit(this);
		 
        // Runs after the date fields are set, because it seeds the pickers from them.
        init_Controls();
        
        // Set before the thread starts, or the loop would see false and exit at once.
        m_checking = true;
        checkStatus();
    }

    /**
     * Public entry that the shared helper is given by name; it just runs the normal back action.
     */
    public void reflection_back_Btn_Function() {
    	back_Btn_Function();
	}
    
	/**
	 * Each call starts a new thread that posts one message per second until m_checking is cleared
	 * or a later call starts a newer thread.
	 */
	private void checkStatus() {
		Thread t = new Thread() {
			public void run() {
				checkAlarmNotify();
			}
		};
		// Stored before start so the new thread's first loop check already sees itself as current.
		m_checkThread = t;
		t.start();
	}
 
	private void checkAlarmNotify() {
		// Stops when m_checking is cleared or a newer thread has been stored; the check runs once
		// a second, so stopping can lag by up to a second.
		while (m_checking && Thread.currentThread() == m_checkThread) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    private void back_Btn_Function() {
		// Clears the flag first so the polling loop ends before the activity finishes.
		m_checking = false;
    	
        setResult(RESULT_CANCELED);
		finish();          
    }

	private void ok_Btn_Function() {
		int _year = mYear;
		// Converts the zero-based month to a calendar month: a DatePicker month of 11 is sent as
		// 12.
		int _month = mMonth + 1;
		int _day = mDay;
		int _hour = mHour;
		int _minute = mMinute;
		System.out.println(_year + "/" + _month + "/" + _day + " " + _hour + ":" + _minute);

        Intent i = new Intent();; 
        Bundle bundle = new Bundle(); 
        bundle.putBoolean("isPlayBack", true);
        bundle.putIntArray("ch_bits", m_ch_bits);
        bundle.putIntArray("ch_bits32", m_ch_bits32);
        bundle.putInt("year", _year);
        bundle.putInt("month", _month);
        bundle.putInt("day", _day);
        bundle.putInt("hour", _hour);
        bundle.putInt("minute", _minute);
        // Any value other than "Main" becomes stream type 1.
        if(m_selected_stream.equals("Main"))
            bundle.putInt("StreamType", 0);
        else
            bundle.putInt("StreamType", 1);
        i.putExtras(bundle); 
        
		// Stops polling before returning the result, as the back path does.
		m_checking = false;
       
		setResult(RESULT_OK, i);
        finish(); 
        
	}
	
	private void updateDisplay() { 
       // Builds text such as "2/07  09:05" with tab then "Main Stream"; the year is not padded.
       tv.setText(
           new StringBuilder() 
                   .append(mYear)
                   .append("/") 
                   .append(format(mMonth + 1)).append("/")
                   .append(format(mDay)).append("  ")
                   .append(format(mHour)).append(":")
                   .append(format(mMinute))
                   .append("\t")
                   .append(m_selected_stream)
                   .append(" Stream ")); 
        
   } 
	
	/**
	 * Pads a one-character number with a leading zero, so 7 becomes "07" while 12 stays "12"; the
	 * result is appended as an Object via toString.
	 */
	private Object format(int x) 
    { 
        String s = "" + x; 
        if (s.length() == 1)  
            s = "0" + s; 
        return s; 
    } 
    
	/**
	 * Runs from onCreate and after every layout swap on rotation; it re-finds all views,
	 * re-attaches listeners and seeds the pickers from the fields, so the chosen date and time
	 * survive a rotation.
	 */
	private void init_Controls() {

		back_Btn = findViewById(R.id.SearchByTime_back_Btn);
		// On phones the buttons take fixed sizes from ActivityCommonAction; tablets keep the
		// layout's sizes.
		if(!ActivityCommonAction.isTablet) {
			back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
			back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		}
		back_Btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				back_Btn_Function();
			}
		});
		// The cast requires the back button's background to be a StateListDrawable, or it throws
		// ClassCastException.
		StateListDrawable bg = (StateListDrawable) back_Btn.getBackground();
		// SRC_ATOP tints only the drawable's own pixels, with alpha 200 of 255.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(200,73, 107, 154), PorterDuff.Mode.SRC_ATOP);
		bg.setColorFilter(colorFilter);
		
		ok_Btn = findViewById(R.id.SearchByTime_ok_Btn);
		if(!ActivityCommonAction.isTablet) {
			ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
			ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;
		}
		ok_Btn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				ok_Btn_Function();
			}
		});
		
        tv = (TextView) findViewById(R.id.SearchByTime_Date);
        
        updateDisplay();  
        
        datepicker = (DatePicker) findViewById(R.id.DatePicker01);
        datepicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() { 

           public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) 
            { 
               mYear = year; 
               mMonth = monthOfYear; 
               mDay = dayOfMonth; 
               updateDisplay(); 
                
            } 
            
        }); 
        
        timepicker = (TimePicker) findViewById(R.id.TimePicker01);
        timepicker.setCurrentHour(mHour);
        timepicker.setCurrentMinute(mMinute);
        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {   
              
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) { 
                mHour = hourOfDay;
                mMinute = minute;
                updateDisplay(); 
            }            
             
        });
        
        // Array order fixes the spinner positions, and ok_Btn_Function compares against the
        // literal "Main".
        final String[] streams = new String[]{"Main", "Sub"};
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streams);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_main_sub_stream_selector = (Spinner) findViewById(R.id.main_sub_stream_selector);
        m_main_sub_stream_selector.setAdapter(adapter);
        m_main_sub_stream_selector.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	m_selected_stream = m_main_sub_stream_selector.getSelectedItem().toString();
                updateDisplay(); 
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        
    } 
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("SearchByTime", "onKeyDown keyCode="+keyCode);
		
		// Only the back key is handled here; returning true consumes it so the default back
		// handling does not also run.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back_Btn_Function();    	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
     
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while paused; onResume restarts it.
		m_checking = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when the shared device view exists: a showing push-alarm dialog is cancelled (and
		// its notification too while the queue is CHECKING), the device view goes to its list, and
		// this screen closes as cancelled. Otherwise onStop does nothing more.
		if (ActivityCommonAction.m_deviceView != null) {
			AlertDialog pushAlarmDialog =  ActivityCommonAction.getPushAlarmDialog();
			if (pushAlarmDialog != null && pushAlarmDialog.isShowing()) {
				pushAlarmDialog.cancel();
				if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationService.cancelAlarmNotify(notificationManager);
				}
			}
			ActivityCommonAction.m_deviceView.gotoDeviceList();
			back_Btn_Function();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts polling only if it was stopped, for example by onPause.
		if (m_checking == false) {
			m_checking = true;
			checkStatus();
		}
	}
	
    @Override   
    public void onConfigurationChanged(Configuration newConfig) { 
    	super.onConfigurationChanged(newConfig);
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		setContentView(R.layout.searchbytime_land);
    		timepicker.setCurrentHour(mHour);
    		init_Controls();
    		// A fresh thread replaces m_checkThread, so the previous loop exits and only one keeps
    		// posting.
    		m_checking = true;
    		checkStatus();
    	} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		setContentView(R.layout.searchbytime);
    		init_Controls();
    		m_checking = true;
    		checkStatus();
    	}
	}

}//class END
