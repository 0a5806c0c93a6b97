/*
 * Exercises the device list screen through Robolectric: rows are added and edited via
 * EditDeviceActivity, deleted through a confirm dialog, auto-connected when the list resumes, and
 * a connected device is rebooted from its editor. The static helpers pass state in a fixed order:
 * openEditor saves the list's pending request in lastRequest, fill sets the form, and
 * returnFromEditor clicks OK and feeds the editor's result back against that saved intent, so each
 * openEditor must come before its returnFromEditor. A StandInDevice plays the DVR where one is
 * needed and is closed after each test.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;

import standin.StandInDevice;

/** The device list: add, edit and delete through the list and the editor, auto-connect on the list's resume, and reboot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** Add → editor → OK lists the row; the row's edit renames it; delete + confirm removes it. */
	@Test
	public void addEditDeleteThroughTheScreens() {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();

		list.findViewById(R.id.device_list_add_Btn).performClick();
		Activity editor = openEditor(list);
		fill(editor, "dvr-a", LOOPBACK, 6700, 6800, false);
		returnFromEditor(list, editor);
		assertEquals("dvr-a", rowName(list, 1));

		row(list, 1).findViewById(R.id.device_item_edit_Btn).performClick();
		editor = openEditor(list);
		assertEquals("the form shows the stored row", "dvr-a", text(editor, R.id.edit_name));
		((EditText) editor.findViewById(R.id.edit_name)).setText("dvr-b");
		returnFromEditor(list, editor);
		assertEquals("dvr-b", rowName(list, 1));
		// With a single device the database counts 2, so an edit that inserted a row instead of
		// updating one would make it 3.
		assertEquals("edited in place", 2, new DataBase(list).GetDevicesCount());

		row(list, 1).findViewById(R.id.device_item_delete_Btn).performClick();
		confirm();
		assertEquals(1, new DataBase(list).GetDevicesCount());
		// The database still counts 1 while the adapter lists no rows, so that remaining database
		// row is never shown as a device.
		assertEquals("no rows left", 0, ((ListView) list.findViewById(R.id.device_list_view)).getAdapter().getCount());
	}

	/** A device saved with auto-connect on is connected when the list resumes, and its row says so. */
	@Test
	public void autoConnectOnResume() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class).setup();
		DeviceActivity list = c.get();
		list.findViewById(R.id.device_list_add_Btn).performClick();
		// Pausing and stopping the list before the editor returns means the later restart and
		// resume run the list's resume path with the new row already stored.
		c.pause().stop();
		Activity editor = openEditor(list);
		fill(editor, "dvr-auto", LOOPBACK, device.ctrlPort(), device.dataPort(), true);
		returnFromEditor(list, editor);
		c.restart().resume();
		// Waits for the device to receive command 3, the login an auto-connect is expected to
		// send.
		assertTrue("login seen", device.await(3, 20000));
		// The connection completes off the test thread, so the state is polled while the main
		// looper runs.
		assertTrue("connected", AppHarness.waitFor(() -> MapCtrl.IsDeviceConnected("dvr-auto") > 0, 20000));
		// the row as the list draws it, while the list stays open
		ListView lv = list.findViewById(R.id.device_list_view);
		String connected = list.getString(R.string.STR_CONNECTED);
		// The row was added at position 1; getChildAt returns null until the list has laid that
		// child out, hence the null guard inside the poll.
		assertTrue("the row shows the connection", AppHarness.waitFor(() -> lv.getChildAt(1) != null
				&& ((TextView) lv.getChildAt(1).findViewById(R.id.device_item_state)).getText().toString()
						.contains(connected), 5000));
	}

	/** Reboot: the editor of a connected device offers reboot; confirming sends 47. */
	@Test
	public void rebootFromEditor() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// The "Y" value in this row makes the list connect as soon as it is created, which the
		// wait below relies on.
		db.insertObject(1, "DVR", "dvr-r", LOOPBACK, "" + device.ctrlPort(), "" + device.dataPort(), "aa", "11",
				"Y", "Record", "4", "4", "", "N", "554", "", "80", "", DataBase.DEF_MIRROR);
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		assertTrue(AppHarness.waitFor(() -> MapCtrl.IsDeviceConnected("dvr-r") > 0, 20000));

		row(list, 1).findViewById(R.id.device_item_edit_Btn).performClick();
		Activity editor = openEditor(list);
		View reboot = editor.findViewById(R.id.reboot_Btn);
		// Reboot is offered only for a connected device, hence the wait for the connection before
		// opening the editor.
		assertEquals(View.VISIBLE, reboot.getVisibility());
		reboot.performClick();
		confirm();
		assertTrue("reboot seen", device.await(47, 20000));
	}

	/**
	 * Shared by openEditor and returnFromEditor: the result has to be delivered against the same
	 * intent the list asked with.
	 */
	static IntentForResult lastRequest;

	/** Starts the editor with the intent the list asked for. */
	static Activity openEditor(DeviceActivity list) {
		// Consumes the list's pending request; with none pending it returns null and the next line
		// fails.
		lastRequest = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(EditDeviceActivity.class.getName(), lastRequest.intent.getComponent().getClassName());
		return Robolectric.buildActivity(EditDeviceActivity.class, lastRequest.intent).setup().get();
	}

	static void fill(Activity editor, String name, String address, int ctrl, int data, boolean auto) {
		((EditText) editor.findViewById(R.id.edit_name)).setText(name);
		((EditText) editor.findViewById(R.id.edit_address)).setText(address);
		((EditText) editor.findViewById(R.id.edit_ctrl_port)).setText("" + ctrl);
		((EditText) editor.findViewById(R.id.edit_data_port)).setText("" + data);
		((EditText) editor.findViewById(R.id.edit_username)).setText("aa");
		((EditText) editor.findViewById(R.id.edit_password)).setText("11");
		((CheckBox) editor.findViewById(R.id.edit_auto_connect)).setChecked(auto);
	}

	/** Clicks OK and hands the editor's result back to the list. */
	static void returnFromEditor(DeviceActivity list, Activity editor) {
		editor.findViewById(R.id.ok_Btn).performClick();
		assertTrue("the editor closes", editor.isFinishing());
		// OK must both finish the editor and set RESULT_OK before its result is handed back.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(list).receiveResult(lastRequest.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		// Running the main looper lets the list apply the result and redraw before rows are read.
		ShadowLooper.idleMainLooper();
	}

	static void confirm() {
		// Takes the newest dialog, so it must be called right after the click that shows it.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static View row(DeviceActivity list, int position) {
		ListView lv = list.findViewById(R.id.device_list_view);
		shadowOf(lv).populateItems();
		// The child index is the position minus the first visible one, so position 1 maps to child
		// 1 while the list is not scrolled.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String rowName(DeviceActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.device_item_name)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
