/*
 * Main device screen: hosts the device list fragment and sends its clicks to the edit, device
 * view, calculator and about screens. On a layout that has a fragment_container (a tablet),
 * editing happens in a fragment swapped into that container; otherwise EditDeviceActivity is
 * started. Results from started activities and from the edit fragment's OK or cancel go back to
 * the list fragment. The notification service runs from onCreate until onDestroy.
 */
package jalronia.tw.com.deeplet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class DeviceActivity extends FragmentActivity implements DeviceList.DeviceListListener, EditDevice.EditDeviceListener {

    DeviceList deviceListFragment;
    public boolean stopRetryFlag = false;

    /**
     * view_id is a request code from the list, not a view ID: 0 and 1 open the editor, 2 the
     * device view, 4 the calculator and 5 the about screen. Any other value is ignored. The same
     * code comes back in onActivityResult.
     */
    public void deviceListClicked(int view_id, Bundle par)
    {

        switch(view_id) {
            case 0:
            case 1:
                // On tablets the editor fragment gets db_index and the group ID directly, and a
                // missing key reads as 0. It returns early because no activity result follows; the
                // fragment reports back through editDeviceClicked.
                if (ActivityCommonAction.isTablet) {
                    EditDevice editDevice = new EditDevice();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    editDevice.setDataBaseIndex(par.getInt("db_index"));
                    editDevice.setGroupId(par.getInt("Multiple Device Group ID"));
                    editDevice.setRequestCode(view_id);
                    transaction.replace(R.id.fragment_container, editDevice, "editFragment");
                    transaction.commit();
                    return;

                } else {
                    Intent intent = new Intent(this, EditDeviceActivity.class);
                    intent.putExtras(par);
                    startActivityForResult(intent, view_id);
                }
                break;
            case 2:
                Intent intent = new Intent(this, DeviceView.class);
                intent.putExtras(par);
                startActivityForResult(intent, view_id);
                break;
            case 4:
                Intent Calculator = new Intent(this, Calculator.class);
                startActivityForResult(Calculator, view_id);
                break;
            case 5:
                Intent About = new Intent(this, About.class);
                startActivityForResult(About, view_id);
                break;
            default:
                break;
        }

    }

    /**
     * Passes every result to the list fragment, which matches it by the request code it chose.
     * deviceListFragment is null if the layout lacks R.id.deviceList.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deviceListFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void editDeviceClicked(int view_id, int dbIndex, int groupId) {
        // Only OK and cancel are passed on, with the edited record index and group.
        if(view_id == R.id.cancel_Btn || view_id == R.id.ok_Btn)
            deviceListFragment.resultFromEditDevice(view_id, dbIndex, groupId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_device);

        // Is deviceList Fragment exist ?
        deviceListFragment = (DeviceList) getSupportFragmentManager().findFragmentById(R.id.deviceList);

        // Started here and stopped in onDestroy, so the service lives as long as this activity.
        startAlarmNotificationService();

        // Only a layout that contains fragment_container sets the static tablet flag. Nothing here
        // clears it, and AppInit runs after it is set.
        if (findViewById(R.id.fragment_container) != null) {
            ActivityCommonAction.isTablet = true;
        }

        ActivityCommonAction.AppInit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i("DeviceActivity", "Activity On Resume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        stopAlarmNotificationService();

        super.onDestroy();
    }

    private void startAlarmNotificationService() {
        Intent intent = new Intent(DeviceActivity.this, NotificationService.class);
        startService(intent);
    }

    private void stopAlarmNotificationService() {
        Intent intent = new Intent(DeviceActivity.this, NotificationService.class);
        stopService(intent);
    }

    public void reflection_connectThroughDeviceList()
    {
        deviceListFragment.reflection_enter_dev_Btn_Function();
    }

}
