/*
 * Runs a background polling thread while the service is started and offers static helpers that
 * move alarm notifications through the queue, current alarm and check state held in
 * AlarmNotifyReceiveQueue. putAlarmNotify queues incoming alarms. The polling loop calls
 * checkAlarmNotify once a second, which takes the next alarm and marks it NEED_TO_CHECK whenever
 * the state is NOT_CHECK. startAppFromAlarmNotify also takes an alarm, but picks CHECKED or
 * NEED_TO_CHECK from a database lookup. cancelAlarmNotify removes the shown notification and
 * resets the state to NOT_CHECK, which lets the next queued alarm be taken.
 */
package jalronia.tw.com.deeplet;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {
	
	private Thread m_thread;
	/**
	 * Volatile so that the worker thread's loop sees onDestroy clearing the flag.
	 */
	private volatile boolean m_start;
	
	
	@Override
    public void onCreate() {
		
		m_thread = null;		
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		m_start = true;
		// One polling thread per service instance; later start commands only set the flag again.
		if (m_thread == null) {
			
			m_thread = new Thread(checkAlarmNotify);
			m_thread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	 @Override
	 public void onDestroy() {
		 
		 m_start = false;
		 super.onDestroy();
	 }

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	private Runnable checkAlarmNotify = new Runnable() {

		@Override
		public void run() {
			
			// The flag is tested only after each sleep, so the loop ends up to about a second
			// after onDestroy.
			while (m_start) {
				
				NotificationService.checkAlarmNotify();
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	//Put the alarm notify to receive queue
	public static void putAlarmNotify(AlarmNotifyInfo alarmNotifyInfo) {
		
		try {
			
			// At most 32 alarms wait in the queue; an alarm arriving when it is full is dropped
			// instead of blocking the caller.
			if (AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() < 32) {
				
				AlarmNotifyReceiveQueue.m_alarmNotifyQueue.put(alarmNotifyInfo);
			}			 
		} catch (InterruptedException e) {	
			 Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
		}
	}
	
	//Check if there are alarm notify need to show in the top level of screen
	public static synchronized void checkAlarmNotify() {
		
		if (AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() > 0) {
			
			// The synchronized static methods share the class lock, so this check and the take
			// cannot interleave with startAppFromAlarmNotify.
			if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK) {
			
				try {
					
					AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK;
					AlarmNotifyReceiveQueue.m_current_alarm_notify = AlarmNotifyReceiveQueue.m_alarmNotifyQueue.take();
				} catch (InterruptedException e) {	
					 Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
				}
			}
		}
	}
	
	//Need to open the top level of screen
	public static synchronized boolean startAppFromAlarmNotify(Context context) {
		
		boolean is_result = false;
		
		if (AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() > 0) {
			
			if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK) {
				
				boolean is_dev_exist = false;
				boolean is_qrcode_exist = false;
												
				try {
					AlarmNotifyReceiveQueue.m_current_alarm_notify = AlarmNotifyReceiveQueue.m_alarmNotifyQueue.take();
				} catch (InterruptedException e) {	
					 Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
				}
				
				DataBase db = new DataBase(context);
				is_dev_exist = db.IsDeviceAddressExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
				is_qrcode_exist = db.IsDeviceQRCodeExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
				db.close();		
				
				Log.e("startAppFromAlarmNotify","is_dev_exist="+is_dev_exist+" is_qrcode_exist="+is_qrcode_exist);				
				
				// Either match is enough: an unknown address with a known QR code still gives
				// CHECKED.
				if (is_dev_exist == true || is_qrcode_exist == true)  {
					AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED;
				} else {
					AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK;
				}				
				
				// True whenever an alarm was taken, whatever state was set; false when the queue
				// is empty or an alarm is still pending.
				is_result = true;				
			}
		}
		
		return is_result;
	}
	
	//Set checked state and cancel the notify from top level of screen
	public static void cancelAlarmNotify(NotificationManager notificationManager) {
		
		if (AlarmNotifyReceiveQueue.m_current_alarm_notify != null) {
			
			notificationManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);			
		}
		
		// Resetting to NOT_CHECK lets the next poll take the next queued alarm.
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
	}
	
}
