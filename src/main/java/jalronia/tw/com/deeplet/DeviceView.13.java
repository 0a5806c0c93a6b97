package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

	enum Rtsp_PB
	{
		SbT,
		SbE,
		PushAlarm
	}

	class DeviceContent
	{
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
	}

    public enum PB_FLAG_ID_ENUM
    {
    	IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);

    	private int PbIdValue ;

    	PB_FLAG_ID_ENUM( int value)
    	{
    		PbIdValue = value ;
        }

    	public int get_value()
    	{
    		return PbIdValue ;
    	}
    };

	public static boolean isPlayBack = false;

	static int m_stream_type = 0;

	private static boolean m_reset_event_page = false ;
	private boolean m_is_SbT = false ;
	private boolean m_is_pb_normal_play = false ;
	private boolean m_is_rtsp = false ;
	private boolean m_open_google_map = false ;

	private boolean is_disconnecting = false;

	private boolean isPlaying = false;

	static int[] m_ch_bits = new int[75];
	static int[] m_ch_bits32 = new int[75];


	private ImageButton playback_ForwardToEnd_Btn;
	private ImageButton playback_Forward_Btn;
	private ImageButton playback_PlayAndPause_Btn;
	private ImageButton playback_Stop_Btn;
	private ImageButton playback_Rewind_Btn;
	private ImageButton playback_GoBack_Btn;


	private int nowBarMode = 0;


	private TextView desLabel;

	private int nowSelectDevice;

	public static Boolean isMultipleDevice = false;

	public CurrentDevice[] currentDevices;

	private String lastFocusDvrName;

	private int lastFocusDvrIndex = 0;

	public static String dvr_Btn_title;

	private int splitPageNumber = 0;

	private int currentSplitViewCount = 0;

	public boolean m_return = false;

	public boolean m_is_SbT_MD = false ;

	static Obj_UIImageView []objArrayView = new Obj_UIImageView[75];

	public boolean isLocalPB = false;

	public boolean m_is_MD_to_1D = false ;

	boolean m_needResetEventPageforMDto1D = false ;

	static boolean isPortrait = true;


	private void SearchByTime_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_TIME);
		desLabel_anim();
		int[] ch_bits = new int[75];
		int[] ch_bits32 = new int[75];
		Arrays.fill(ch_bits, 0);
		Arrays.fill(ch_bits32, 0);
		if(isMultipleDevice==false)
		{
			// Screens 0 to 31 set bit i of ch_bits[0], and screens 32 and up set bit i-32 of
			// ch_bits32[0]. For example, screen 35 visible sets bit 3 of ch_bits32[0].
			for(int i=0;i<75;i++)
			{
				if(i<32)
				{
					ch_bits[0] |= (objArrayView[i].is_Show==true)?(1<<i):0;
				}
				else
				{
					ch_bits32[0] |= (objArrayView[i].is_Show==true)?(1<<(i-32)):0;
				}
			}

			// These bits are ORed on top of the visibility bits, so a screen on the current page
			// is searched even when it is hidden.
			if(m_open_google_map) // Set channel bits for every screen of the current page in google map mode.
			{
				// The current page covers screens from splitPageNumber*currentSplitViewCount, for
				// currentSplitViewCount screens. For example, page 2 of a 4-split covers screens 8
				// to 11.
				int focus_scrn_id = splitPageNumber*currentSplitViewCount ;
				int end_scrn_id = focus_scrn_id + currentSplitViewCount ;
				for(int i=focus_scrn_id;i<end_scrn_id;i++)
				{
					if(i<32)
					{
						ch_bits[0] |= (1<<i);
					}
					else
					{
						ch_bits32[0] |= (1<<(i-32));
					}
				}
			}
		}
		else
		{
			m_is_SbT_MD = true;
			int focus_scrn_id = splitPageNumber*currentSplitViewCount ;
			int end_scrn_id = focus_scrn_id + currentSplitViewCount ;
			ArrayList<String> dev_name_list = new ArrayList<String>();
			ArrayList<String> ch_name_list = new ArrayList<String>();
			dev_name_list.clear();
			// Device names are kept in order of first appearance on the page. Position i in
			// dev_name_list is the index i used in ch_bits and ch_bits32 below.
			for(int i=focus_scrn_id;i<end_scrn_id;i++)
			{
				if( ! dev_name_list.contains(currentDevices[i].dev_name) ) dev_name_list.add( currentDevices[i].dev_name );
			}

			for(int i=0;i<dev_name_list.size();i++)
			{
				ch_name_list.clear();
				for(int j=focus_scrn_id;j<end_scrn_id;j++)
				{
					if( ! currentDevices[j].dev_name.equals( dev_name_list.get(i) ) ) continue;
					String tempCh = String.valueOf( currentDevices[j].ch );
					// A channel shown on several screens of the same device is set only once.
					if( ch_name_list.contains( tempCh) ) continue;

					if (currentDevices[j].ch < 32)
					{
						ch_bits[i] |=  1<<currentDevices[j].ch ;
					}
					else
					{
						ch_bits32[i] |=  1<<(currentDevices[j].ch-32) ;
					}
					ch_name_list.add( tempCh );
				}
			}
			dev_name_list.clear();
			ch_name_list.clear();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if(isMultipleDevice){
			// In multi-device mode the first screen of the current page decides which device the
			// search opens for.
			int ch_startIndex = (currentSplitViewCount*splitPageNumber);

			bundle.putString("dev_name", currentDevices[ch_startIndex].dev_name);
			DataBase db = new DataBase(this);
			bundle.putInt("nowSelectDevice", db
					.getDeviceIndexByName(currentDevices[ch_startIndex].dev_name));
			db.close();
		}else{
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
		}
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		bundle.putIntArray("ch_bits", ch_bits  );
		bundle.putIntArray("ch_bits32", ch_bits32  );
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, SearchByTime.class);
		// Each child screen is started with its own request code: 1 here, 0 for event search, 2
		// for alarm I/O and 5 for backup.
		startActivityForResult(intent, 1);
	}


	private void SearchByEvent_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_EVENT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if(isMultipleDevice)
		{
			m_reset_event_page = true ;
			bundle.putString("dev_name",lastFocusDvrName);
		}
		else
		{
			// The event page is reset once after a switch from multi-device to single-device view,
			// and only if that switch asked for it.
			if( m_is_MD_to_1D == true && m_needResetEventPageforMDto1D == true )
			{
				m_reset_event_page = true ;
			}
			bundle.putString("dev_name", dvr_Btn_title);
		}
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		// The reset flag is copied into the bundle before both flags are cleared below. Clearing
		// them first would always send false.
		bundle.putBoolean("event_reset", m_reset_event_page );
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, SearchByEvent.class);
		m_reset_event_page = false ;
		m_needResetEventPageforMDto1D = false ;
		startActivityForResult(intent, 0);
	}

	private void alarmIO_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.ALARM_IN_OUT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		if(isMultipleDevice)
		{
			DataBase db = new DataBase(this);
			int device_index = db.getDeviceIndexByName(lastFocusDvrName);
			DeviceData device_data = db.getDeviceData(device_index);
			db.close();
			bundle.putString("dev_name", lastFocusDvrName);
			bundle.putInt("nowSelectDevice", lastFocusDvrIndex);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(device_data));
			bundle.putShort("ctrl_port", (short)ActivityCommonAction.getDVRCtrlPort(device_data));
		}
		else
		{
			DataBase db = new DataBase(this);
			int device_index = db.getDeviceIndexByName(dvr_Btn_title);
			DeviceData device_data = db.getDeviceData(device_index);
			db.close();
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(device_data));
			bundle.putShort("ctrl_port", (short)ActivityCommonAction.getDVRCtrlPort(device_data));
		}
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, AlarmIO.class);
		startActivityForResult(intent, 2);
	}

	private void backup_Btn_Funciton()
	{
		// Backup is only offered in single-device view.
		if(isMultipleDevice) return ;

		H264Decoder.H264Thread_StopUpdate();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		m_return = true;
		ActivityCommonAction.m_deviceView = this;

		if(m_is_rtsp)
		{
			closeRtspLiveVideo(dvr_Btn_title);
	        // When the status is 3, the reconnect is skipped and only the playback state below is
	        // set.
	        if(MapCtrl.IsDeviceConnected(dvr_Btn_title)!=3)
	        {
	        	// The connect and wait calls run on a worker thread so they stay off the UI
	        	// thread.
	        	new Thread()
		        {
		        	@Override
		        	public void run()
		        	{
		        		MapCtrl.SetRtspPlaybackFlag ( dvr_Btn_title , true ) ;
		                MapCtrl.ConnectToDevice ( dvr_Btn_title , true , true ) ;
		                // Both bit words of index 0 are combined into one long, taken from the
		                // static m_ch_bits arrays and not from any search bundle.
		                long bits = Converter.IntLoHi2Long(m_ch_bits32[0],m_ch_bits[0]);
		                WAIT_Data( dvr_Btn_title, Rtsp_PB.SbT,-1 , bits );
		        	}
		        }.start();
	        }
		}

		isPlayBack = true;
		isPlaying = true;
		m_is_SbT  = true;
        m_is_pb_normal_play = true ;
		setPlayBack(true);
        bundle.putString("dev_name", dvr_Btn_title);
        bundle.putInt("StreamType", m_stream_type);
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, Backup.class);
		startActivityForResult(intent, 5);
	}

	private void ptz_Btn_Function() {
		Log.i("DeviceView", "ptz_Btn_Function()");

        // PTZ toggles the bar. From bar 4 or 5 it goes back to 4, and from any other bar it goes
        // to 1.
        int bar = (nowBarMode==4 || nowBarMode==5)?4:1;
        selectBarMode(bar);
	}

	private void playback_gotoMain_Btn_Function() {
		selectBarMode(5);
	}

	private void playback_gotoSlider_Btn_Function() {
		selectBarMode(10);
	}

	private void slider_gotoPlayback_Btn_Function() {
		selectBarMode(4);
	}

	/**
	 * Restores every playback button to its normal image, then shows the pressed image only for
	 * the button that was called. isPlaying ends true only for PB_PLAY.
	 */
	private void ChangeAllPlayBackBtn(int calledBtn)
	{
	    // In landscape the view timer is restarted on every playback button press.
	    if(isPortrait==false){
	        resetViewTimeCount();
	    }
		playback_ForwardToEnd_Btn.setImageResource(R.drawable.singlestep);
		playback_Forward_Btn.setImageResource(R.drawable.fastforward);
		playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse);
		playback_Stop_Btn.setImageResource(R.drawable.playstop);
		playback_Rewind_Btn.setImageResource(R.drawable.fastbackward);
		playback_GoBack_Btn.setImageResource(R.drawable.fastgoback);

		isPlaying = false;
		if(calledBtn==PB_ENUM.PB_FB.get_value())
		{
			playback_Rewind_Btn.setImageResource(R.drawable.fastbackward_down);
		}
		if(calledBtn==PB_ENUM.PB_FF.get_value())
		{
			playback_Forward_Btn.setImageResource(R.drawable.fastforward_down);
		}
		if(calledBtn==PB_ENUM.PB_PLAY.get_value())
		{
			playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse_down);
			isPlaying = true;
		}
		if(calledBtn==PB_ENUM.PB_STOP.get_value())
		{
			playback_Stop_Btn.setImageResource(R.drawable.playstop_down);
		}

	}


	private void playback_PlayAndPause_Btn_Function() {

		// The same button toggles between play and pause, driven by isPlaying.
		if(isPlaying == false)
		{
			ChangeAllPlayBackBtn( PB_ENUM.PB_PLAY.get_value());

			if(isLocalPB == true)
			{
				// Local playback sends command 3 directly and leaves m_is_pb_normal_play
				// unchanged.
				sendPlayBackcmd(3, "Playback");
			}
			else
			{
			    m_is_pb_normal_play = true ;
				if(isMultipleDevice) playback_MultipleDevice_cmd( PB_ENUM.PB_PLAY.get_value() , (short)0 , (short)0 );
		        else
		        {
		            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value() , (short) 0, (short) 0);
		            DeviceContent devContent = getDeviceContent( dvr_Btn_title ) ;
			        // For a device reached through a "DVR/CMS Server", the normal-play flag is
			        // also set on the server entry. The device entry is always set afterwards.
			        if ( "DVR/CMS Server".equals( devContent.dev_type) )
		            {
			        	MapCtrl.setPlaybackFlags( devContent.server_name , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
		            }

		            MapCtrl.setPlaybackFlags( dvr_Btn_title , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
		        }
			}

		}
		else
		{
			ChangeAllPlayBackBtn( PB_ENUM.PB_PAUSE.get_value() );

            m_is_pb_normal_play = false ;
			if(isMultipleDevice) playback_MultipleDevice_cmd( PB_ENUM.PB_PAUSE.get_value() , (short)0 , (short)0 );
	        else
	        {
	            MapCtrl.SetPlaybackCmd(dvr_Btn_title , PB_ENUM.PB_PAUSE.get_value() , (short) 0 , (short) 0) ;
	            DeviceContent devContent = getDeviceContent( dvr_Btn_title ) ;
		        if ( "DVR/CMS Server".equals( devContent.dev_type) )
	            {
		        	MapCtrl.setPlaybackFlags( devContent.server_name , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
	            }
	            MapCtrl.setPlaybackFlags( dvr_Btn_title , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
	        }
		}
		
	}
}
