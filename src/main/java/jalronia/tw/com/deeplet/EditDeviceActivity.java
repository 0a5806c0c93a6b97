/*
 * Phone host for the EditDevice fragment, set up from the launching intent's db_index and group
 * ID. OK sets RESULT_OK and finishes; cancel and back go back. While the screen is in front, a
 * background thread posts a message every second to a main-thread Handler. The Handler asks
 * ActivityCommonAction to show any pending alarm notification, passing UNREGISTER and the name of
 * this class's back-button method. Pausing or going back clears m_checking, which stops the
 * thread, and resuming starts a new one.
 */
package jalronia.tw.com.deeplet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class EditDeviceActivity extends FragmentActivity implements EditDevice.EditDeviceListener
{
    private boolean m_checking;
    /**
     * Holds the current poll thread, and each checkStatus overwrites it. An older thread therefore
     * stops at its next check even when m_checking is true again. Example: pause, then resume
     * within the one-second sleep; the old thread wakes, sees a different m_pollThread and exits,
     * which leaves a single poller.
     */
    private volatile Thread m_pollThread;
    private static final int UNREGISTER = 3;
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";

    /**
     * Static, so each onCreate replaces it and a running poller posts to the newest instance.
     */
    private static MessageHandle showAlarmNotifyMsgHandler;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_edit_device);

        //取得editdevice的設定值
        EditDevice editDevice = (EditDevice) getSupportFragmentManager().findFragmentById(R.id.editdevice);
        // The intent must carry extras, and a missing key reads as 0.
        Bundle par = getIntent().getExtras();
        editDevice.setDataBaseIndex(par.getInt("db_index"));
        editDevice.setGroupId(par.getInt("Multiple Device Group ID"));

        // Created on the main thread, so messages are handled there while the poller only sleeps
        // and posts.
        showAlarmNotifyMsgHandler = new MessageHandle(this);
        m_checking = true;
        checkStatus();
    }

    public void editDeviceClicked(int view_id, int result, int errcode) {
        switch (view_id) {
            case R.id.ok_Btn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel_Btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        m_checking = false;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_checking = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already started polling with m_checking set, so the first resume does not start
        // a second thread.
        if (!m_checking) {
            m_checking = true;
            checkStatus();
        }
    }

    public void reflection_back_Btn_Function()
    {
        onBackPressed();
    }

    private void checkStatus() {
        Thread thread = new Thread(){
            public void run() {
                checkAlarmNotify();
            }
        };
        m_pollThread = thread;
        thread.start();
    }

    // Polls once a second while the screen is active so pending alarm notifications get shown.
    private void checkAlarmNotify() {

        // The loop exits when m_checking is cleared or a newer poll thread has replaced this one.
        // An interrupt just logs and keeps looping.
        while(m_checking && m_pollThread == Thread.currentThread()) {

            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a finished activity alive. Once
     * the activity has been collected, messages are dropped.
     */
    private static class MessageHandle extends Handler
    {
        private final WeakReference<EditDeviceActivity> mActivity;

        MessageHandle(EditDeviceActivity activity)
        {
            mActivity = new WeakReference<EditDeviceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EditDeviceActivity activity = mActivity.get();
            if (activity != null) {
                ActivityCommonAction.showAlarmNotifyMsg(activity, UNREGISTER, REFLECTION_FUNCTION_NAME);
            }
        }
    }
}
