package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The device list of DeviceActivity. Position 0 of the device table is the multiple-device entry;
 * positions 1 and up are the devices. Clicks go to the host through DeviceListListener, with the
 * codes 0 add, 1 edit, 2 open in DeviceView, 4 Calculator and 5 About.
 */
public class DeviceList extends Fragment {
	private static final int UNREGISTER = 3;
	/**
	 * A public method of DeviceActivity; showAlarmNotifyMsg calls it once an alarm is accepted.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_connectThroughDeviceList";
	/** The multiple-device view uses group 0 only. */
	private static final int GROUP_ID = 0;

	public interface DeviceListListener {
		void deviceListClicked(int view_id, Bundle par);
	}

	private DeviceListListener m_listener;
	private final ArrayList<DeviceData> m_devices = new ArrayList<DeviceData>();
	private BaseAdapter m_adapter;
	private boolean m_checking;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a pending alarm once a second while the list is in front, and redraws the rows' connection
	 * state. An accepted alarm opens a device, which stops the polling from inside the call.
	 */
	private final Runnable m_checkAlarmNotify = new Runnable() {
		public void run() {
			m_adapter.notifyDataSetChanged();
			ActivityCommonAction.showAlarmNotifyMsg(getActivity(), UNREGISTER, REFLECTION_FUNCTION_NAME);
			if (m_checking) {
				m_handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		m_listener = (DeviceListListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_list, container, false);

		view.findViewById(R.id.device_list_add_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editDevice(0, -1);
			}
		});
		view.findViewById(R.id.device_list_calculator_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_listener.deviceListClicked(4, new Bundle());
			}
		});
		view.findViewById(R.id.device_list_about_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_listener.deviceListClicked(5, new Bundle());
			}
		});

		m_adapter = new DeviceAdapter();
		ListView list = (ListView) view.findViewById(R.id.device_list_view);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openDevice(position, false);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();

		// Back from a device view: auto-connect devices may connect again.
		final DeviceActivity activity = (DeviceActivity) getActivity();
		activity.stopRetryFlag = false;
		// ConnectToDevice opens connections only while MapCtrl runs: auto-connect and the push
		// unregistration start from here, before any DeviceView has set it.
		MapCtrl.SetRunningState();
		new Thread() {
			public void run() {
				ActivityCommonAction.autoConnect(activity);
			}
		}.start();

		m_checking = true;
		m_handler.post(m_checkAlarmNotify);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopChecking();
	}

	private void stopChecking() {
		m_checking = false;
		m_handler.removeCallbacks(m_checkAlarmNotify);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshList();
	}

	/**
	 * The tablet editor reports here. The editor leaves the screen and the list shows the change;
	 * a saved device that connects automatically is connected at once.
	 */
	void resultFromEditDevice(int view_id, int dbIndex, int groupId) {
		Fragment editor = getParentFragmentManager().findFragmentByTag("editFragment");
		if (editor != null) {
			getParentFragmentManager().beginTransaction().remove(editor).commit();
		}
		refreshList();
		if (view_id == R.id.ok_Btn && dbIndex > 0) {
			final Activity activity = getActivity();
			final int index = dbIndex;
			new Thread() {
				public void run() {
					ActivityCommonAction.autoConnectDevice(activity, index);
				}
			}.start();
		}
	}

	/**
	 * Called once an alarm for a known device is accepted: opens that device in DeviceView, which
	 * then plays the alarm.
	 */
	public void reflection_enter_dev_Btn_Function() {
		AlarmNotifyInfo alarm = AlarmNotifyReceiveQueue.m_current_alarm_notify;
		DataBase db = new DataBase(getActivity());
		int index = db.getDeviceIndexByAddress(alarm.m_device_url);
		if (index <= 0 && alarm.m_qr_code != null && !alarm.m_qr_code.equals("")) {
			index = db.getDeviceIndexByQRcode(alarm.m_qr_code);
		}
		db.close();

		if (index > 0) {
			openDevice(index, true);
		} else {
			// The device has gone meanwhile: drop the alarm instead of asking again each second.
			NotificationService.cancelAlarmNotify(
					(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
		}
	}

	private void refreshList() {
		DataBase db = new DataBase(getActivity());
		int count = db.GetDevicesCount();
		m_devices.clear();
		// Position 0 is listed only when there is a device to show in it.
		for (int i = 0; i < count && count > 1; i++) {
			m_devices.add(db.getDeviceData(i));
		}
		db.close();
		m_adapter.notifyDataSetChanged();
	}

	/** Position 0 opens the multiple-device view of group 0. */
	private void openDevice(int index, boolean isAlarmNotification) {
		Bundle par = new Bundle();
		par.putInt("ActivityFrom", 1);
		par.putBoolean("isMultipleDevice", index == 0);
		par.putBoolean("isAlarmNotification", isAlarmNotification);
		par.putInt("nowSelectDevice", index == 0 ? GROUP_ID : index);

		// The view connects the device itself, so pending auto-connects give way.
		stopChecking();
		((DeviceActivity) getActivity()).stopRetryFlag = true;
		m_listener.deviceListClicked(2, par);
	}

	/** Index -1 with code 0 adds a device; code 1 edits the device at the index. */
	private void editDevice(int view_id, int index) {
		Bundle par = new Bundle();
		par.putInt("db_index", index);
		par.putInt("Multiple Device Group ID", GROUP_ID);
		m_listener.deviceListClicked(view_id, par);
	}

	private void deleteDevice(final int index) {
		final DeviceData device = m_devices.get(index);
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.STR_DELETE_DEVICE_MSG, device.m_dev_name))
				.setNegativeButton(R.string.CANCEL, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (MapCtrl.IsDeviceConnected(device.m_dev_name) > 0) {
							new Thread() {
								public void run() {
									MapCtrl.ConnectToDevice(device.m_dev_name, false, false);
								}
							}.start();
						}
						DataBase db = new DataBase(getActivity());
						db.deleteObject(index);
						db.close();
						refreshList();
					}
				}).show();
	}

	private class DeviceAdapter extends BaseAdapter {
		public int getCount() {
			return m_devices.size();
		}

		public Object getItem(int position) {
			return m_devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
			}
			DeviceData device = m_devices.get(position);
			TextView name = (TextView) view.findViewById(R.id.device_item_name);
			TextView state = (TextView) view.findViewById(R.id.device_item_state);
			View edit = view.findViewById(R.id.device_item_edit_Btn);
			View delete = view.findViewById(R.id.device_item_delete_Btn);
			int buttons = (position == 0) ? View.GONE : View.VISIBLE;
			edit.setVisibility(buttons);
			delete.setVisibility(buttons);

			if (position == 0) {
				name.setText(R.string.STR_MULTIPLE_DEVICE_NAME);
				state.setText("");
				return view;
			}
			name.setText(device.m_dev_name);
			String address = device.m_qrcode_string.equals("") ? device.m_ip_addr : device.m_qrcode_string;
			String text = device.m_dev_type + "  " + address;
			if (MapCtrl.IsDeviceConnected(device.m_dev_name) > 0) {
				text += "  " + getString(R.string.STR_CONNECTED);
			}
			state.setText(text);
			edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editDevice(1, position);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteDevice(position);
				}
			});
			return view;
		}
	}
}
