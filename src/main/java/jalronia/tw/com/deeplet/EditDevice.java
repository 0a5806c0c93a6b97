package jalronia.tw.com.deeplet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device form. A database index above 0 edits that device; any other index adds one. OK saves
 * and reports (R.id.ok_Btn, index, group id) to the host; cancel reports R.id.cancel_Btn. The
 * setters keep their values in the arguments, so they outlive a re-creation.
 */
public class EditDevice extends Fragment {

	public interface EditDeviceListener {
		void editDeviceClicked(int view_id, int a, int b);
	}

	private static final String[] DEV_TYPES = { "DVR", "CMS Server", "IPCAM" };
	private static final int IPCAM_TYPE = 2;
	private static final String[] VIDEO_STREAMS = { "Record", "Extra" };

	private String[] m_ipcam_models;
	private Spinner m_type, m_model, m_stream, m_view;
	private EditText m_name, m_address, m_ctrl_port, m_data_port, m_rtsp_port, m_onvif_port;
	private EditText m_username, m_password, m_qr_code, m_cameras;
	private CheckBox m_auto_connect, m_rtsp;
	/** The stored row, or null while adding. */
	private DeviceData m_device;

	public EditDevice() {
	}

	public void setDataBaseIndex(int index) {
		args().putInt("db_index", index);
	}

	public void setGroupId(int groupId) {
		args().putInt("group_id", groupId);
	}

	/** 0 add or 1 edit, as the tablet host passes it; the phone host never does, so the index decides. */
	public void setRequestCode(int requestCode) {
		args().putInt("request_code", requestCode);
	}

	private Bundle args() {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		return getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_edit_device, container, false);

		ArrayList<String> models = new ArrayList<String>(Arrays.asList(Config_H.STR_CONNTYPETYPE_ARR));
		models.add("RTSP");
		m_ipcam_models = models.toArray(new String[0]);
		String[] streams = { getString(R.string.STR_RECORD), getString(R.string.STR_EXTRA) };

		m_type = spinner(view, R.id.edit_dev_type, DEV_TYPES);
		m_model = spinner(view, R.id.edit_ipcam_model, m_ipcam_models);
		m_stream = spinner(view, R.id.edit_video_stream, streams);
		m_view = spinner(view, R.id.edit_default_view, ActivityCommonAction.STR_DEFAULT_VIEWS);
		m_name = (EditText) view.findViewById(R.id.edit_name);
		m_address = (EditText) view.findViewById(R.id.edit_address);
		m_ctrl_port = (EditText) view.findViewById(R.id.edit_ctrl_port);
		m_data_port = (EditText) view.findViewById(R.id.edit_data_port);
		m_rtsp_port = (EditText) view.findViewById(R.id.edit_rtsp_port);
		m_onvif_port = (EditText) view.findViewById(R.id.edit_onvif_port);
		m_username = (EditText) view.findViewById(R.id.edit_username);
		m_password = (EditText) view.findViewById(R.id.edit_password);
		m_qr_code = (EditText) view.findViewById(R.id.edit_qr_code);
		m_cameras = (EditText) view.findViewById(R.id.edit_number_of_cameras);
		m_auto_connect = (CheckBox) view.findViewById(R.id.edit_auto_connect);
		m_rtsp = (CheckBox) view.findViewById(R.id.edit_rtsp);

		// The camera model matters for IP cameras only.
		m_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				view.findViewById(R.id.edit_ipcam_model_row).setVisibility(
						position == IPCAM_TYPE ? View.VISIBLE : View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		view.findViewById(R.id.ok_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (save()) {
					report(R.id.ok_Btn);
				}
			}
		});
		view.findViewById(R.id.cancel_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				report(R.id.cancel_Btn);
			}
		});
		view.findViewById(R.id.reboot_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reboot();
			}
		});
		return view;
	}

	/**
	 * Fills the form once the host has set the index: the phone host sets it only after the
	 * layout made this view. A restored view keeps what the user typed.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		int index = args().getInt("db_index");
		if (index > 0) {
			DataBase db = new DataBase(getActivity());
			m_device = db.getDeviceData(index);
			db.close();
		}
		if (savedInstanceState == null) {
			load(m_device);
		}
		boolean connected = m_device != null && MapCtrl.IsDeviceConnected(m_device.m_dev_name) > 0;
		getView().findViewById(R.id.reboot_Btn).setVisibility(connected ? View.VISIBLE : View.GONE);
	}

	private Spinner spinner(View view, int id, String[] items) {
		Spinner spinner = (Spinner) view.findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/** A new device starts as a DVR on ports 67 and 68 with a 4-split view. */
	private void load(DeviceData d) {
		if (d == null) {
			d = new DeviceData();
			d.m_dev_type = DEV_TYPES[0];
			d.m_ipcam_model = m_ipcam_models[0];
			d.m_video_stream = VIDEO_STREAMS[0];
			d.m_dev_name = d.m_ip_addr = d.m_username = d.m_password = d.m_qrcode_string = "";
			d.m_ctrl_port = 67;
			d.m_data_port = 68;
			d.m_rtsp_port = 554;
			d.m_onvif_port = 80;
			d.m_number_of_cameras = 16;
			d.m_default_view = 4;
		}
		m_type.setSelection(Math.max(0, Arrays.asList(DEV_TYPES).indexOf(d.m_dev_type)));
		m_model.setSelection(Math.max(0, Arrays.asList(m_ipcam_models).indexOf(d.m_ipcam_model)));
		m_stream.setSelection("Extra".equals(d.m_video_stream) ? 1 : 0);
		int view = (d.m_default_view == -1) ? ActivityCommonAction.DEFAULT_VIEW_GPS_INDEX
				: Arrays.asList(ActivityCommonAction.STR_DEFAULT_VIEWS).indexOf(String.valueOf(d.m_default_view));
		m_view.setSelection(view < 0 ? 1 : view);
		m_name.setText(d.m_dev_name);
		m_address.setText(d.m_ip_addr);
		m_ctrl_port.setText(String.valueOf(d.m_ctrl_port));
		m_data_port.setText(String.valueOf(d.m_data_port));
		m_rtsp_port.setText(String.valueOf(d.m_rtsp_port));
		m_onvif_port.setText(String.valueOf(d.m_onvif_port));
		m_username.setText(d.m_username);
		m_password.setText(d.m_password);
		m_qr_code.setText(d.m_qrcode_string);
		m_cameras.setText(String.valueOf(d.m_number_of_cameras));
		m_auto_connect.setChecked(d.m_auto_connnect);
		m_rtsp.setChecked(d.m_rtsp);
	}

	/**
	 * Checks the form and writes the row. A missing name, an address missing with no QR code to
	 * find the device by, or a name another device has, is refused with a message and nothing is
	 * saved.
	 */
	private boolean save() {
		String name = m_name.getText().toString().trim();
		String address = m_address.getText().toString().trim();
		String qr_code = m_qr_code.getText().toString().trim();
		int index = args().getInt("db_index");
		if (name.equals("")) {
			return refuse(R.string.STR_NAME_EMPTY_MSG);
		}
		if (address.equals("") && qr_code.equals("")) {
			return refuse(R.string.STR_ADDRESS_EMPTY_MSG);
		}

		DataBase db = new DataBase(getActivity());
		int count = db.GetDevicesCount();
		// Row 0 takes part too: a device named as the multiple-device entry could not be found by name.
		for (int i = 0; i < count; i++) {
			if ((m_device == null || i != index) && name.equals(db.getDeviceData(i).m_dev_name)) {
				db.close();
				return refuse(R.string.STR_NAME_EXIST_MSG);
			}
		}

		String type = DEV_TYPES[m_type.getSelectedItemPosition()];
		// The view streams every IP camera over RTSP (its URL from the model's template or ONVIF).
		String rtsp = m_rtsp.isChecked() || type.equals("IPCAM") ? "Y" : "N";
		String server = "";
		String mirror = DataBase.DEF_MIRROR;
		if (m_device != null) {
			server = m_device.m_server_name;
			mirror = m_device.m_mirror_64ch_string;
			// The multiple-device view finds its devices by name and type.
			db.UpdateMDG_DevType_DevName_ServerName(args().getInt("group_id"), m_device.m_dev_type,
					m_device.m_dev_name, m_device.m_server_name, type, name, server);
			// A connection with the old settings is dropped; the next connect uses the new ones.
			final String old_name = m_device.m_dev_name;
			if (MapCtrl.IsDeviceConnected(old_name) > 0) {
				new Thread() {
					public void run() {
						MapCtrl.ConnectToDevice(old_name, false, false);
					}
				}.start();
			}
		} else {
			// insertObject appends a row at the position past the end.
			index = count;
		}
		db.insertObject(index, type, name, address, port(m_ctrl_port), port(m_data_port),
				m_username.getText().toString(), m_password.getText().toString(),
				m_auto_connect.isChecked() ? "Y" : "N", VIDEO_STREAMS[m_stream.getSelectedItemPosition()],
				port(m_cameras), ActivityCommonAction.STR_DEFAULT_VIEWS[m_view.getSelectedItemPosition()],
				server, rtsp, port(m_rtsp_port), m_ipcam_models[m_model.getSelectedItemPosition()],
				port(m_onvif_port), qr_code, mirror);
		db.close();
		args().putInt("db_index", index);
		return true;
	}

	/** The digits typed, or "0" for an empty field. */
	private static String port(EditText field) {
		String text = field.getText().toString().trim();
		return text.equals("") ? "0" : text;
	}

	private boolean refuse(int message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.ALERT)
				.setMessage(message)
				.setPositiveButton(R.string.OK, null)
				.show();
		return false;
	}

	private void report(int view_id) {
		((EditDeviceListener) getActivity()).editDeviceClicked(view_id, args().getInt("db_index"),
				args().getInt("group_id"));
	}

	private void reboot() {
		final String name = m_device.m_dev_name;
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.STR_REBOOT_MSG, name))
				.setNegativeButton(R.string.CANCEL, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							public void run() {
								MapCtrl.Reboot(name);
							}
						}.start();
					}
				}).show();
	}
}
