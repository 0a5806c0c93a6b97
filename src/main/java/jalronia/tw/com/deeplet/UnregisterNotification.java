/*
 * Shows a form for one device, filled from the launching intent's name, address, control port and
 * QR code, with editable defaults for data port, user name and password. OK reads the form into a
 * DeviceData, adds "_Unregister" to the name and passes it to
 * ActivityCommonAction.ConnectToRegisterAlarmNotify, then finishes with RESULT_OK. Cancel and the
 * Back key finish with RESULT_CANCELED. Init_Controls must bind the views before onCreate writes
 * the extras into them.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UnregisterNotification extends Activity {

	private TextView m_deviceName_textView;
	private EditText m_address_textField;
	private EditText m_controlPort_textField;
	private EditText m_dataPort_textField;
	private EditText m_userName_textField;
	private EditText m_password_textField;
	
	private Button m_cancel_Btn;
	private Button m_ok_Btn;
	/**
	 * Copied from the intent extras. m_qr_code goes into the DeviceData unchanged because the form
	 * has no field for it.
	 */
	private String m_device_name;
	private String m_device_url;
	private int    m_ctrl_port;
	private String m_qr_code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);             
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.unregisternotification);		
		ActivityCommonAction.AppInit(this);
		
		// Must follow setContentView because findViewById searches the inflated layout, and must
		// precede the setText calls below, which use the fields it assigns.
		Init_Controls();
		
		// The activity expects to be started with these extras; getInt gives 0 when ctrl_port is
		// absent.
		Bundle extras = this.getIntent().getExtras();
		m_device_name = extras.getString("dev_name");
		m_device_url = extras.getString("dev_url");
		m_ctrl_port = extras.getInt("ctrl_port");
		m_qr_code = extras.getString("qr_code");
		
		m_deviceName_textView.setText(m_device_name);
		m_address_textField.setText(m_device_url);
		m_controlPort_textField.setText(String.valueOf(m_ctrl_port));
		// Defaults the user can edit before pressing OK.
		m_dataPort_textField.setText("6800");
		m_userName_textField.setText("aa");
		m_password_textField.setText("11");
	}
	
	private void Init_Controls() {

		m_cancel_Btn = (Button) findViewById(R.id.cancel_Btn);
		// The width is changed on the button's existing layout params object, using sizes kept in
		// ActivityCommonAction.
		LayoutParams cancel_Btn_layoutParams = m_cancel_Btn.getLayoutParams();
		cancel_Btn_layoutParams.width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;

		m_ok_Btn = (Button) findViewById(R.id.ok_Btn);
		LayoutParams ok_Btn_layoutParams = m_ok_Btn.getLayoutParams();
		ok_Btn_layoutParams.width = ActivityCommonAction.EditDevice_ok_Btn_size;
		
		m_deviceName_textView = (TextView)this.findViewById(R.id.deviceName_textView);
		m_address_textField = (EditText)this.findViewById(R.id.address_textField);
		
		m_controlPort_textField = (EditText)this.findViewById(R.id.controlPort_textField);
		m_dataPort_textField = (EditText)this.findViewById(R.id.dataPort_textField);
		
		m_userName_textField = (EditText)this.findViewById(R.id.userName_textField);
		m_password_textField = (EditText)this.findViewById(R.id.password_textField);
		
		// The casts require both button backgrounds to be StateListDrawable, or a
		// ClassCastException is thrown here.
		StateListDrawable cancel_btn_stateDrawable = (StateListDrawable)m_cancel_Btn.getBackground();
		StateListDrawable ok_btn_stateDrawable = (StateListDrawable)m_ok_Btn.getBackground();
		
		// One filter is shared by both buttons; SRC_ATOP tints only the drawable's drawn pixels
		// with a translucent colour (alpha 200 of 255).
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(200,73,107,154), PorterDuff.Mode.SRC_ATOP);
		cancel_btn_stateDrawable.setColorFilter(colorFilter);
		ok_btn_stateDrawable.setColorFilter(colorFilter);
		
		m_cancel_Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
 
				cancel_Btn_Function();
			}
		});

		m_ok_Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ok_Btn_Function();
			}
		});
	}

	/**
	 * If either port field is not a whole number, for example "68a0", parseInt throws, nothing is
	 * sent and the activity stays open. A name of "Cam1" is sent as "Cam1_Unregister".
	 */
	private void ok_Btn_Function() {
		
		DeviceData device = new DeviceData();
		
		device.m_dev_name = m_device_name + "_Unregister";
		device.m_ip_addr = m_address_textField.getText().toString();
		try {
			device.m_ctrl_port = Integer.parseInt(m_controlPort_textField.getText().toString()); 
			device.m_data_port = Integer.parseInt(m_dataPort_textField.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		device.m_username = m_userName_textField.getText().toString();
		device.m_password = m_password_textField.getText().toString();
		device.m_qrcode_string = m_qr_code;
		ActivityCommonAction.ConnectToRegisterAlarmNotify(false, device);
		// Reached only after both ports parsed and the request call returned.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void cancel_Btn_Function() {
		
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is routed through cancel so the caller gets RESULT_CANCELED, and returning true
		// consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel_Btn_Function();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
