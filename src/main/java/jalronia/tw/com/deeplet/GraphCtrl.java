package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Connection state for one device. Control and data receiving run on the inner thread classes, and
 * replies are recorded in the bAck_* flags and the tag fields.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{
	public static final int NONE=0;
	public static final int ZOOM=1;

    boolean m_bUseTuTk= false;
	
    static {  
        // The library is loaded when the class is initialized, before any instance exists. If
        // loading fails, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("MergeH264AndAdpcm"); 
    } 
    
    Java_DATAConnect_Thread_Create DATAConnect_Thread = null;
    int add_share_mem_len;
    
    /**
     * Static, so these counts are shared by every GraphCtrl instance.
     */
    public static long iframeCounter_dvr = 0;
    public static long pframeCounter_dvr = 0;
    public static long bframeCounter_dvr = 0;
	
    int m_videostream_Type;

	class Java_CtrlRecv_Thread_Create extends Thread {
		private Java_CtrlRecv_Thread_Create() {}
		
		@Override
		public void run() { 
			// The thread ends as soon as CtrlRecv_Proc returns.
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+m_device_name);
		}
	}	
	class Java_DATAConnect_Thread_Create extends Thread {
		private Java_DATAConnect_Thread_Create() {}

		@Override
		public void run() { 
			 try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>"+e.getMessage()+e.getStackTrace());
			}
			 Log.i("GraphCtrl","===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}

	class PB_Time {
		int msec;
		int sec;
	}
	
	private static final short INDEX_FLAG_ALARM_NOTIFY = 9;
	static final int MAX_TIME_QUEUE_SIZE = 6;

	char[][] m_serial = new char[4][7];
	char[][] m_pkey = new char[4][5];
	/**
	 * One slot per entry; the array starts with both slots null.
	 */
	FrameHead_Tag m_lastFrameHead[] = new FrameHead_Tag[2];

	boolean[] m_check_i_frame = new boolean[16];

	long     m_iframe_last_100ns;
	int     m_stream_param;
	
	int     m_channelHeight;
	int     m_channelWidth;
	int     m_last_channelHeight;
	int     m_last_channelWidth;
	
	boolean m_CtrlRecv_Exit;
	boolean m_DataRecv_Exit;
	int     m_connect_result;
	
	String  m_device_name;

	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;

	int WriteFile_Index = 0;

	boolean BOOL;
	byte BYTE;
	int INT;
	long LONG;
	short SHORT;
	short alarm_o;
	boolean bAck_AddShareMemsAccess;
	boolean bAck_AlarmNotify;
	boolean bAck_AudioBroadCast;
	boolean bAck_ClosePlayback;
	boolean bAck_GetAlarmOState;
	boolean bAck_GetInfoTable;
	boolean bAck_GetLog;
	boolean bAck_GetPtzInfo;
	boolean bAck_GetSPInfo;
	boolean bAck_GetSysInfo;
	boolean bAck_Login;
	boolean bAck_Logout;
	boolean bAck_OpenPlayback;
	boolean bAck_OpenPtzCtrl;
	boolean bAck_PollStatus;
	boolean bAck_Reboot;
	boolean bAck_SendPtzKey;
	boolean bAck_SetLiveChannel;
	boolean bAck_SetPlaybackCmd;
	boolean bAck_SetPtzCmd;
	boolean bAck_ShareMemAccess;
	boolean bAck_ShareMemsAccess;
	boolean bAck_StreamConnect;
	boolean bAck_StreamDisconnect;
	boolean bAck_TriggerAlarmO;
	boolean bAck_UpdateShareMem;
	boolean bGet_Additional_Cfg_Ok;
	boolean bGet_Ok;
	boolean bRegister_Ok;
	boolean bSet_Additional_Cfg_Ok;
	boolean bSet_Ok;
	boolean bUpdate_Additional_Cfg_Ok;
	Converter converter;
	boolean ctrl_port_connected;
	boolean data_port_connected;
	int error_code;
	boolean is_connect_in_progress;
	EventStatusTag m_EventStatus;
	byte m_Login_Err_Msg;
	boolean m_audio_support;
	int m_disconnection_latency;
	boolean m_open_google_map;
	int m_stream_defer_cnts;
	byte[] pData;
	Message_H.PB_ENUM pb_enum_var;
	MessageQueueHelper queueHelper;
	VtGetSPInfoTag spinfo;
	ADPCM_STATE adpcm_state;
	byte[] share_mem_data;
	byte[] add_share_mem_data;
	AckVtLoginTag ack_login;
	boolean m_need_reconnect;
	int m_reconnect_time_count;
	Handler m_notifyDVR_disconnectedHandler;
	Handler m_reconnectSuccessHandler;
	Handler m_audioBroadcastEjectHandler;
	boolean isSupportMoreAlarm;
	boolean isSupportUnicode;
	boolean isIPCAM;
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;
	long last_sys_time;
	long current_sys_time;
	private TimeZone m_tz;
	Handler serverDeviceChangeNotify_Handler;
	long lastGetPollAckTime;
	NetStream netStream;
	_DCOMMAND_ m_dcmd;
	VtGetLog2Tag VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;
	_Log_ m_Log;
	VtDataAckTag m_VtDataAck;
	EventStatusTag2 m_EventStatus2;
	VtLoginTag VtLogin;
	_VtPtzModel_ m_ptz_model;
	_VtPtzInfo_ m_ptz_info;
	VtInfoTable1Tag m_info_table;
	GetStatusTag m_GetStatus;
	VtLiveChsParamTag3 m_VtLiveChsParam;
	VtChangePlayingChsTag m_VtChangePlayingChs;
	VtAudioBroadcastTag m_VtAudioBroadcast;
	VtSetPlaybackCmdTagEx m_VtSetPlaybackCmdEx;
	EventStatusTag2 event_status;
	Message_Tag m_ctrl_recv_msg_ptr;
	my_tm my_tm_ClassSize;
	VtAckGetLogTag2 ack_log_ptr;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	_SystemInfo2_ sys_info;
	AlarmIns16_Tag m_alarmIns;
	AlarmIns16_Tag m_alarmInsOv16;
	AlarmIns32_Tag m_alarmInsOv32;
	AlarmIns16_Tag m_alarmInsEx;
	AlarmSrcs_Tag m_alarmInSrcs;
	Message_Tag m_ctrlMessage;
	Message_Small_Tag m_ctrlMsg;
	Message_Small_Tag m_dataMsg;
	_DCOMMAND_ m_ctrlCmd;
	EVENT_NOTIFY_P_ m_notifyParam;
	private EventNotify2tag m_event_notify;
	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;
	int m_EventStatus2_01_Len;
	int m_EventStatus2_Len;
	int m_EventStatus_Len;
	String m_User;
	String m_Password;
	String m_cIp;
	int m_UserLevel;
	Message_H.VideoFormat m_VideoSystem;
	int m_Resolution;
	byte m_Register_status;
	int m_CtrlPortNo;
	int m_DataPortNo;
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	String m_QRCode;
	int m_nat_mapping;
	boolean reConnectQRcode;
	boolean is_connecting;
	int m_live_chs;
	int m_live_auds;
	int m_pb_chs;
	int m_pb_auds;
	int m_live_chs32;
	int m_live_auds32;
	int m_pb_chs32;
	int m_pb_auds32;
	int m_live_data_filter;
	int m_pb_data_filter;
	int last_live_data_filter;
	int m_live_data_filter32;
	int m_pb_data_filter32;
	int last_live_data_filter32;
	boolean m_keep_running;
	boolean m_is_playback;
	boolean m_is_audio_on;
	boolean m_is_graph_init;
	byte m_state;
	boolean m_is_rtsp;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback;
	int last_live_auds;
	int last_live_chs;
	int last_live_auds32;
	int last_live_chs32;
	boolean is_event_checked;
	boolean m_is_get_sys_info;
	boolean m_bSet_PKey;
	boolean m_bSet_Serial;
	boolean dataLoopIsFinish;
	boolean ctrlLoopIsFinish;
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;
	boolean bCameras;
	boolean bNetworkEx;
	boolean bAlarmIns;
	boolean bAlarmInsOv16;
	boolean bAlarmInsOv32;
	boolean bAlarmEx;
	boolean bAlarmInSrcs;
	boolean m_is_status_after_sendpbcmd;
	boolean can_play_remote_audio;
	boolean m_is_pb_normal_play;
	boolean m_clear_pb_time_queue;
	int pb_avg_time;
	char[] m_current_child_device;
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	int m_dev_type;
	int m_current_magic_no;
	NetStream m_parent_netStream;
	String m_parent_name;
	VtServerSendMsgTag ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag servDev;
	boolean isHI353X;
	boolean isS7xx;
	String m_dvrCharset;
	boolean is_strm_pkt_head_valid;
	int ack_recv_data_count;
	long last_pkt_time;
	int m_zoomMode;
	int m_isVideoStreamRecord_current;

	GraphCtrl()
	{
		adpcm_state = new ADPCM_STATE();
		share_mem_data = new byte[16384];
		add_share_mem_data = new byte[4096];
		ack_login = new AckVtLoginTag();
		m_need_reconnect = false;
		// The reconnect count starts at 1, not 0.
		m_reconnect_time_count = 1;
		m_notifyDVR_disconnectedHandler = null;
		m_reconnectSuccessHandler = null;
		m_audioBroadcastEjectHandler = null;
		isSupportMoreAlarm = false;
		isSupportUnicode = false;
		isIPCAM = false;
		m_pbTimeQueue = null;
		last_sys_time = 0;
		current_sys_time = 0;
		m_tz = null;
		serverDeviceChangeNotify_Handler = null;
		lastGetPollAckTime = 0;
		System.out.println("GraphCtrl Init");
		netStream = new NetStream();
		m_dcmd = new _DCOMMAND_();
		VtGetLog2 = new VtGetLog2Tag();
		VtAckGetLogHead = new VtAckGetLogHeadTag();
		m_Log_List_Data = new _LOG_LIST_DATA_();
		m_Log = new _Log_();
		m_VtDataAck = new VtDataAckTag();
		m_EventStatus2 = new EventStatusTag2();
		VtLogin = new VtLoginTag();
		m_ptz_model = new _VtPtzModel_();
		m_ptz_info = new _VtPtzInfo_();
		m_info_table = new VtInfoTable1Tag();
		m_GetStatus = new GetStatusTag();
		m_VtLiveChsParam = new VtLiveChsParamTag3();
		m_VtChangePlayingChs = new VtChangePlayingChsTag();
		m_VtAudioBroadcast = new VtAudioBroadcastTag();
		m_VtSetPlaybackCmdEx = new VtSetPlaybackCmdTagEx();
		event_status = new EventStatusTag2();
		m_ctrl_recv_msg_ptr = new Message_Tag();
		my_tm_ClassSize = new my_tm();
		ack_log_ptr = new VtAckGetLogTag2();
		m_sysData = new SysData_Tag();
		m_authData = new Auth_Tag();
		m_alarmActs = new AlarmActs();
		m_cameras = new Cameras();
		m_networkEx = new NetworkEx_Tag();
		sys_info = new _SystemInfo2_();
		m_alarmIns = new AlarmIns16_Tag();
		m_alarmInsOv16 = new AlarmIns16_Tag();
		m_alarmInsOv32 = new AlarmIns32_Tag();
		m_alarmInsEx = new AlarmIns16_Tag();
		m_alarmInSrcs = new AlarmSrcs_Tag();
		m_ctrlMessage = new Message_Tag();
		m_ctrlMsg = new Message_Small_Tag();
		m_dataMsg = new Message_Small_Tag();
		m_ctrlCmd = new _DCOMMAND_();
		m_notifyParam = new EVENT_NOTIFY_P_();
		m_event_notify = new EventNotify2tag();
		m_lastGps_live = new GpsData_Tag();
		m_lastGps_pb = new GpsData_Tag();
		// Fixed byte lengths for the two EventStatusTag2 layouts: 68 and 29.
		m_EventStatus2_01_Len = 68;
		m_EventStatus2_Len = 29;
		m_EventStatus_Len = Sizeof.sizeof(m_EventStatus);
		m_User = "";
		m_Password = "";
		m_cIp = "";
		// Stays -1 until a login is accepted.
		m_UserLevel = -1;
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;
		// Default remote control and data ports; the local ports stay 0 until set.
		m_CtrlPortNo = 67;
		m_DataPortNo = 68;
		m_LocalCtrlPortNo = 0;
		m_LocalDataPortNo = 0;
		m_QRCode = "";
		m_nat_mapping = 0;
		reConnectQRcode = true;
		is_connecting = false;
		m_live_chs = 0;
		m_live_auds = 0;
		m_pb_chs = 0;
		m_pb_auds = 0;
		m_live_chs32 = 0;
		m_live_auds32 = 0;
		m_pb_chs32 = 0;
		m_pb_auds32 = 0;
		m_live_data_filter = 0;
		m_pb_data_filter = 0;
		last_live_data_filter = 0;
		m_live_data_filter32 = 0;
		m_pb_data_filter32 = 0;
		last_live_data_filter32 = 0;
		m_keep_running = false;
		m_is_playback = false;
		m_is_audio_on = false;
		m_is_graph_init = false;
		m_state = 0;
		m_is_rtsp = false;
		m_is_support_rtsp = false;
		m_is_rtsp_playback = false;
		last_live_auds = 0;
		last_live_chs = 0;
		last_live_auds32 = 0;
		last_live_chs32 = 0;
		is_event_checked = false;
		m_is_get_sys_info = false;
		m_bSet_PKey = false;
		m_bSet_Serial = false;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 7; j++) {
				m_serial[i][j] = '\0';
			}
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				m_pkey[i][j] = '\0';
			}
		}
		// True while no receive loop is running.
		dataLoopIsFinish = true;
		ctrlLoopIsFinish = true;
		bSysData = false;
		bAuth = false;
		bAlarmActs = false;
		bCameras = false;
		bNetworkEx = false;
		bAlarmIns = false;
		bAlarmInsOv16 = false;
		bAlarmInsOv32 = false;
		bAlarmEx = false;
		bAlarmInSrcs = false;
		m_is_status_after_sendpbcmd = false;
		can_play_remote_audio = false;
		m_is_pb_normal_play = false;
		m_clear_pb_time_queue = false;
		pb_avg_time = 1000;
		// Holds at most 6 entries. When the queue is full, add throws and offer returns false.
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		m_dev_type = 0;
		m_current_magic_no = -1;
		m_parent_netStream = null;
		m_parent_name = "";
		ssm_ptr = new VtServerSendMsgTag();
		sNotifyPtr = new VtServerNotifyTag();
		servDev = new VtServerDevTag();
		// Times converted through m_tz use GMT, which has no daylight-saving offset.
		m_tz = TimeZone.getTimeZone("GMT");
		isHI353X = false;
		isS7xx = false;
		m_dvrCharset = "";
		is_strm_pkt_head_valid = false;
		ack_recv_data_count = 0;
		last_pkt_time = 0;
		// Starts as NONE.
		m_zoomMode = 0;
		m_isVideoStreamRecord_current = 2;
	}

	/**
	 * Returns 1 when the login is accepted. Returns -1 on a send failure, exhausted waits, a
	 * receive error, a rejection or an exit request. m_UserLevel, m_VideoSystem and m_Resolution
	 * change only on success; otherwise they keep their previous values.
	 */
	private long Login()
	{
		Log.i("GraphCtrl","Login");
		VtLoginTag2 loginTag = new VtLoginTag2();
		// Stays -1 when no 82 reply arrives; otherwise it holds the reply's status byte.
		m_Login_Err_Msg = -1;
		loginTag.name = m_User.getBytes();
		loginTag.pwd = m_Password.getBytes();
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 3;
		m_ctrlMessage.bAck = true;
		// The length is the sum of the VtLogin field sizes, not the lengths of the strings
		// actually sent.
		m_ctrlMessage.param_len = Sizeof.sizeof(VtLogin.name) + Sizeof.sizeof(VtLogin.pwd) + Sizeof.sizeof(VtLogin.level);
		// name at offset 0, password at offset 15 of the login parameters
		System.arraycopy(loginTag.name, 0, m_ctrlMessage.param, 0, loginTag.name.length);
		// Both arrays are copied whole, so the name must be at most 15 bytes to stay clear of the
		// password field.
		System.arraycopy(loginTag.pwd, 0, m_ctrlMessage.param, 15, loginTag.pwd.length);
		boolean loginOk = false;
		bAck_Login = false;
		// Login sends command 3 and waits for a command 82 reply. Any other message read while
		// waiting is dropped and does not count against the retry limit.
		if (SendMsg(m_ctrlMessage) == 1L)
		{
			int retry = 0;
			while (!m_CtrlRecv_Exit)
			{
				if (IsReadyToRecv(1000) != 1L)
				{
					Log.i("GraphCtrl","Login isReadyToRecv ERROR retry="+retry+" dev_name="+m_device_name);
					// Only failed waits are counted and the count is never reset, so the 22nd
					// failed wait ends the loop (retry values 0 through 21). The loop also ends as
					// soon as m_CtrlRecv_Exit is set.
					if (retry++ > 20)
						break;
				}
				else
				{
					if (RecvMsg(m_ctrlMessage) != 1L)
					{
						Log.i("GraphCtrl","Login RecvMsg ERROR");
						break;
					}
					if (m_ctrlMessage.cmd == 82)
					{
						m_Login_Err_Msg = m_ctrlMessage.param[0];
						// A login is accepted only when the status byte is 0 and the level byte is
						// not -1. Any 82 reply sets bAck_Login, accepted or not, so a rejection
						// can be told apart from no reply at all.
						if (m_ctrlMessage.param[0] == 0 && m_ctrlMessage.param[1] != -1)
						{
							loginOk = true;
						}
						bAck_Login = true;
						break;
					}
				}
			}
		}
		if (loginOk)
		{
			Log.i("GraphCtrl","Login OK");
			AckVtLoginTag ackTag = new AckVtLoginTag();
			// Reply layout: param[1] is the user level, param[2] the NTSC flag (false selects
			// PAL), and param[3] the resolution.
			ackTag.byLevel = m_ctrlMessage.param[1];
			ackTag.bisNTSC = Converter.byteArray2Boolean(m_ctrlMessage.param, 2);
			ackTag.byRes = m_ctrlMessage.param[3];
			m_UserLevel = ackTag.byLevel;
			m_VideoSystem = ackTag.bisNTSC ? Message_H.VideoFormat.NTSC : Message_H.VideoFormat.PAL;
			m_Resolution = ackTag.byRes;
			return 1L;
		}
		Log.i("GraphCtrl","Login E_FAIL");
		return -1L;
	}
}
