/*
 * Manages one device connection on two threads. Caller threads post connect and disconnect
 * requests into m_dcmd under COMMAND_LOCK. The control thread running CtrlRecv_Proc takes each
 * request, moves a two-state machine (0 disconnected, 1 connected), reads every control reply and
 * stores its result in shared fields. Request methods such as OpenPlayback or ShareMemAccess clear
 * an ack flag, send with SendMsg and poll that flag with WaitFlag, so they only succeed while the
 * control thread is dispatching replies. A second thread runs DATAConnect_LOOP, which finds the
 * stream start code, splits each packet into frame header and body, filters by channel mask,
 * queues video, decoded audio and GPS fixes, and acknowledges packets with command 2. m_dev_type
 * picks the transport: netStream for direct devices and servers, or the parent stream and
 * MessageQueueHelper queues for a child reached through a server.
 */
package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Connection state for one device. Control and data receiving run on the inner thread classes, and
 * replies are recorded in the bAck_* flags and the tag fields.
 * <p>
 * Keeps the live-view selection state and builds the command 60 messages that carry it. The last_*
 * fields mirror what was last sent successfully.
 * <p>
 * Commands that wait for an acknowledge go through m_ctrlMsg. Data acknowledges go through
 * m_dataMsg without waiting. Each sender clears its message before filling it.
 * <p>
 * Reads and writes DVR shared-memory blocks over the connection and decodes each reply into its
 * tag. Multi-byte fields are low byte first. Each access returns 1 on success and -1 otherwise.
 * <p>
 * The ShareMemAccess methods check the success flags after WaitFlag and read the reply buffers
 * share_mem_data and add_share_mem_data. None of these methods fill those buffers.
 * <p>
 * Control thread that builds command messages in m_ctrlMsg or m_ctrlMessage, sends them with
 * SendMsg and, for commands marked bAck, waits on a flag with WaitFlag.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{
	/**
	 * Values for m_zoomMode, set through setChannelIsRecordForZoomMode. With ZOOM, SetLiveChs
	 * writes true into every is_record slot of command 60 instead of the per-channel false values.
	 */
	public static final int NONE=0;
	public static final int ZOOM=1;
	/**
	 * Read by CtrlRecv_Proc when it sets up netStream, and by ConnectCtrlPort and ConnectDataPort,
	 * which skip the P2P query when it is true; set with setUseTuTk before connecting.
	 */
	boolean m_bUseTuTk= false;

	static {
		// Loads the native library behind Adpcm2PcmDecoder, G711ALaw2PcmDecoder and
		// G711uLaw2PcmDecoder, which DATAConnect_LOOP calls to turn audio frames into 16-bit PCM;
		// it runs once, when the class is first initialised.
		System.loadLibrary("MergeH264AndAdpcm");
	}
	/**
	 * Thread running the data loop; startRecvData replaces it with a new instance only when
	 * dataLoopIsFinish reports that the previous loop has ended.
	 */
	Java_DATAConnect_Thread_Create DATAConnect_Thread = null;
	/**
	 * Number of bytes copied into add_share_mem_data by the last successful reply 97, or 0 after a
	 * failed one.
	 */
	int add_share_mem_len;

	public static long iframeCounter_dvr = 0;
	public static long pframeCounter_dvr = 0;
	public static long bframeCounter_dvr = 0;
	/**
	 * Stream type sent as the first parameter byte of command 40 by ConfigLiveStream after each
	 * login; SwitchVideoStreamType treats a request for type 2 as this value.
	 */
	int m_videostream_Type;

	/**
	 * Control thread body: CtrlRecv_Proc only returns once m_CtrlRecv_Exit is set or a posted
	 * disconnect ends it, so this thread lives as long as the connection state machine.
	 */
	class Java_CtrlRecv_Thread_Create extends Thread {
		private Java_CtrlRecv_Thread_Create() {}

		@Override
		public void run() {
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+m_device_name);
		}
	}

	class Java_DATAConnect_Thread_Create extends Thread {
		private Java_DATAConnect_Thread_Create() {}

		@Override
		public void run() {
			// An IOException out of DATAConnect_LOOP skips the loop's own closing step, so
			// dataLoopIsFinish is set here as well; without it startRecvData would never start
			// another data loop.
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
				dataLoopIsFinish = true;
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}

	/**
	 * One playback frame timestamp in device seconds and milliseconds; DATAConnect_LOOP queues at
	 * most one per wall-clock second and calcPB_AvgTime averages the gaps between them.
	 */
	class PB_Time
	{
		int sec = 0;
		int msec = 0;
	}
	/**
	 * WaitFlag index that selects bAck_AlarmNotify; used by RegisterAlarmNotify.
	 */
	private static final short INDEX_FLAG_ALARM_NOTIFY = 9;
	/**
	 * Capacity of m_pbTimeQueue; when it is full DATAConnect_LOOP takes the oldest sample before
	 * adding a new one, so the average covers the last six samples at most.
	 */
	static final int MAX_TIME_QUEUE_SIZE = 6;
	char[][] m_serial = new char[4][7];
	char[][] m_pkey = new char[4][5];

	FrameHead_Tag m_lastFrameHead[] = new FrameHead_Tag[2];
	boolean[] m_check_i_frame = new boolean[16];
	long     m_iframe_last_100ns;
	int     m_stream_param;
	/**
	 * Size written for every selected channel in the width and height arrays of command 60; set by
	 * setChannelWidthHeight. m_last_channelWidth and m_last_channelHeight keep the size last sent,
	 * so SetLiveChs resends when only the size changed.
	 */
	int     m_channelHeight;
	int     m_channelWidth;
	int     m_last_channelHeight;

	int m_last_channelWidth;
	/**
	 * Stops the control loop and each blocking receive loop that checks it (Login, ServerLogin,
	 * the direct system-info reads, ConnectDataPort). setConnectCommand clears it again, so a
	 * torn-down loop keeps running in order to reconnect.
	 */
	boolean m_CtrlRecv_Exit;
	/**
	 * Checked by DATAConnect_LOOP between its steps; setting it ends the data loop after its
	 * current read returns. It also makes Is_Connect_Data report false.
	 */
	boolean m_DataRecv_Exit;
	/**
	 * Stored by setP2PConnectType and passed on to netStream, where CtrlRecv_Proc later reads the
	 * stream's own connect result.
	 */
	int     m_connect_result;
	String m_device_name; //Group device name
	/**
	 * Current control thread; Create_CtrlRecv_Thread starts a new one only if this is null or no
	 * longer alive and the previous loop has finished.
	 */
	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
	int WriteFile_Index = 0;
	boolean BOOL;
	byte BYTE;
	int INT;
	long LONG;
	short SHORT;
	/**
	 * Alarm-output state parsed from bytes 1 and 2 of reply 123; GetAlarmOut hands it to the
	 * caller after waiting on bAck_GetAlarmOState.
	 */
	short alarm_o;
	/**
	 * A request method clears its bAck_ flag before sending, and CtrlRecv_Proc sets it when the
	 * matching reply arrives. WaitFlag polls twelve of them by index: 0 close playback, 1 log, 2
	 * system info, 3 open playback, 4 playback command, 5 share memory, 6 alarm-out state, 7
	 * reboot, 8 audio broadcast, 9 alarm notify, 10 additional share memory, 11 update share
	 * memory.
	 */
	boolean bAck_AddShareMemsAccess = false;
	boolean bAck_AlarmNotify;
	boolean bAck_AudioBroadCast;
	boolean bAck_ClosePlayback = false;
	boolean bAck_GetAlarmOState;
	boolean bAck_GetInfoTable;

	boolean bAck_GetLog;
	boolean bAck_GetPtzInfo;
	boolean bAck_GetSPInfo;
	boolean bAck_GetSysInfo;
	boolean bAck_Login;
	boolean bAck_Logout;

	/** start of playback */
	boolean bAck_OpenPlayback = false;
	boolean bAck_OpenPtzCtrl;
	boolean bAck_PollStatus;
	boolean bAck_Reboot;
	boolean bAck_SendPtzKey;
	boolean bAck_SetLiveChannel;
	boolean bAck_SetPlaybackCmd;
	boolean bAck_SetPtzCmd;
	boolean bAck_ShareMemAccess = false;
	boolean bAck_ShareMemsAccess;
	boolean bAck_StreamConnect;
	boolean bAck_StreamDisconnect;
	boolean bAck_TriggerAlarmO;
	boolean bAck_UpdateShareMem;
	/**
	 * bGet_Ok, bSet_Ok and the additional-config variants hold the status byte of whichever reply
	 * of their kind arrived last, so a caller must read them right after its own WaitFlag returns;
	 * a later reply overwrites them.
	 */
	boolean bGet_Additional_Cfg_Ok = false;
	boolean bGet_Ok = false;
	/**
	 * Set from the status byte of replies 147 and 148; RegisterAlarmNotify returns it.
	 */
	boolean bRegister_Ok;
	boolean bSet_Additional_Cfg_Ok = false;

	/** result of the last acknowledged command */
	boolean bSet_Ok = false;
	boolean bUpdate_Additional_Cfg_Ok;
	Converter converter;
	/**
	 * Teardown paths check these flags before closing, so each port is closed once per connection;
	 * Is_Connect_Ctrl and Is_Connect_Data also require them besides the stream's own state.
	 */
	boolean ctrl_port_connected;
	boolean data_port_connected;
	/**
	 * Result code returned by is_ERROR; CtrlRecv_Proc resets it to 0 when it starts and stores a
	 * non-zero code when the connect, login, system-info check or data-port setup fails.
	 */
	int error_code = 0;
	/**
	 * True while a connect request is pending; Connect_Device and AutoConnect_Device return early
	 * while it is set, and CtrlRecv_Proc clears it when the attempt ends either way.
	 */
	boolean is_connect_in_progress;
	EventStatusTag m_EventStatus;
	/**
	 * Status byte of the last login reply, reset to -1 before each attempt; CtrlRecv_Proc ORs it
	 * into its login error code.
	 */
	byte m_Login_Err_Msg;
	boolean m_audio_support;
	/**
	 * Number of one-second idle ticks the control loop keeps the connection after m_keep_running
	 * turns false; setDisconnectionLatency stores at least 3, and 16383 or more means the
	 * countdown never runs.
	 */
	int m_disconnection_latency;

	/*-----------------------------------------------------------------------*/
	/* Define Variable
	/*-----------------------------------------------------------------------*/
	boolean m_open_google_map;
	int m_stream_defer_cnts;
	byte[] pData;
	Message_H.PB_ENUM pb_enum_var;
	/**
	 * Only the shared instance is stored here; every queue call goes through the static
	 * MessageQueueHelper methods.
	 */
	MessageQueueHelper queueHelper;
	VtGetSPInfoTag spinfo;
	ADPCM_STATE adpcm_state;
	/**
	 * Reply buffers filled by CtrlRecv_Proc from replies 84 and 97; their sizes match the limits
	 * ShareMemAccess checks for base blocks (16384) and additional blocks (4096).
	 */
	byte[] share_mem_data = null;
	byte[] add_share_mem_data = null;
	/**
	 * Level, video system and resolution from a login reply that reaches the dispatch switch
	 * (reply 82) rather than Login's own receive loop.
	 */
	AckVtLoginTag ack_login;
	/**
	 * True after Connect_Device; when a connection drops, CtrlRecv_Proc then notifies
	 * m_notifyDVR_disconnectedHandler and posts a new connect. AutoConnect_Device and
	 * Disconnect_Device clear it.
	 */
	boolean m_need_reconnect;
	/**
	 * Counts one-second idle passes in the disconnected state; on reaching 10 a connect is posted
	 * and it restarts at 1, so retries come about every ten seconds.
	 */
	int m_reconnect_time_count;
	/**
	 * Each handler is sent a message with what 0 and the device name as obj; Connect_Device and
	 * AutoConnect_Device reset them to null.
	 */
	Handler m_notifyDVR_disconnectedHandler;
	Handler m_reconnectSuccessHandler;
	Handler m_audioBroadcastEjectHandler;

	/*ALARM extern tag*/
	boolean isSupportMoreAlarm;
	/**
	 * Set from bit 0x8000 of dwAddFields2 in the system info; when true getDVRCharSet returns UTF8
	 * whatever the language code.
	 */
	boolean isSupportUnicode;
	/**
	 * True when dwAddFields2 has bit 0x1000 set and bit 0x2000 clear.
	 */
	boolean isIPCAM;
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue; //A queue for calculate the average time of Playback receiving video.
	/**
	 * Wall-clock seconds of the last playback timing sample; a new sample is only taken when the
	 * clock has moved on by exactly one second.
	 */
	long last_sys_time;
	long current_sys_time;
	/**
	 * Starts as GMT; getAuthAndSystem replaces it with the zone matching the device's time-zone
	 * index.
	 */
	private TimeZone m_tz;
	Handler serverDeviceChangeNotify_Handler;
	/**
	 * Wall-clock seconds when the last status reply (124) arrived; the idle tick polls again once
	 * this is more than 10 seconds old.
	 */
	long lastGetPollAckTime;
	NetStream netStream;
	/**
	 * Pending command for the control loop, written by callers and cleared by CtrlRecv_Proc under
	 * COMMAND_LOCK; d_id 0 means none. The loop's log texts name the ids: 16 and 19 connect, 17
	 * disconnect, 20 connect data, 21 disconnect data. Only the latest posted id survives until
	 * the loop takes it.
	 */
	_DCOMMAND_ m_dcmd;
	VtGetLog2Tag VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;
	_Log_ m_Log;

	/** release the data control acknowledge, polling data*/
	VtDataAckTag m_VtDataAck;
	/**
	 * Scratch copy of the newest status reply, compared bit by bit with event_status before
	 * event_status is overwritten.
	 */
	EventStatusTag2 m_EventStatus2;
	VtLoginTag VtLogin;
	_VtPtzModel_ m_ptz_model;
	_VtPtzInfo_ m_ptz_info;
	VtInfoTable1Tag m_info_table;

	/** get the status of smart recordings */
	GetStatusTag m_GetStatus;
	/**
	 * Shared by SetLiveChs and SetLiveAudio, which each refill it completely before serialising it
	 * into m_ctrlMsg.
	 */
	VtLiveChsParamTag3 m_VtLiveChsParam;
	VtChangePlayingChsTag m_VtChangePlayingChs;
	VtAudioBroadcastTag m_VtAudioBroadcast;
	VtSetPlaybackCmdTagEx m_VtSetPlaybackCmdEx;
	/**
	 * Latest device status; reply 124 rewrites it and reply 145 patches the changed groups, both
	 * under CtrlRecv_Lock. PB_State, GetAlarmIn and the alarm getters read it.
	 */
	EventStatusTag2 event_status;
	/**
	 * Single buffer reused for every control reply CtrlRecv_Proc reads; a forwarded server message
	 * (29) is rewritten in place before it is queued.
	 */
	Message_Tag m_ctrl_recv_msg_ptr;
	/**
	 * Used only for its size, which OpenPlayback, OpenPlaybackTs and openBackup add to param_len.
	 */
	my_tm my_tm_ClassSize;
	/**
	 * Target for decoding reply 132; GetLog replaces it with the caller's object before sending,
	 * so the control loop writes straight into that object.
	 */
	VtAckGetLogTag2 ack_log_ptr;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	_SystemInfo2_ sys_info;
	/**
	 * Alarm-input blocks cached by getAlarmData: m_alarmIns from block 11, m_alarmInsOv16 from 95,
	 * m_alarmInsOv32 from 112, m_alarmInsEx from 77 and m_alarmInSrcs from 97; the b-flags further
	 * down say which ones loaded.
	 */
	AlarmIns16_Tag m_alarmIns;
	AlarmIns16_Tag m_alarmInsOv16;
	AlarmIns32_Tag m_alarmInsOv32;
	AlarmIns16_Tag m_alarmInsEx;
	AlarmSrcs_Tag m_alarmInSrcs;
	Message_Tag m_ctrlMessage;

	Message_Small_Tag m_ctrlMsg;
	Message_Small_Tag m_dataMsg;
	_DCOMMAND_ m_ctrlCmd;
	/**
	 * Change masks are ORed in on every status reply that differs from the previous one; when any
	 * mask is non-zero the current values are copied in as well.
	 */
	EVENT_NOTIFY_P_ m_notifyParam;
	private EventNotify2tag m_event_notify;
	GpsData_Tag		m_lastGps_live; //GPS data for live
	GpsData_Tag		m_lastGps_pb;   //GPS data for playback
	/**
	 * Parameter sizes that choose the status layout in reply 124: a param_len of 69 or more is the
	 * extended form, 30 to 68 the 29-byte form, anything shorter the legacy form.
	 */
	int m_EventStatus2_01_Len;
	int m_EventStatus2_Len;
	int m_EventStatus_Len;
	/**
	 * Credentials sent by Login and ServerLogin; set with SetUser.
	 */
	String m_User;
	String m_Password;
	String m_cIp;
	/**
	 * Access level from the login reply; -1 until a login succeeds.
	 */
	int m_UserLevel;
	Message_H.VideoFormat m_VideoSystem;
	int m_Resolution;
	/**
	 * Alarm-notify registration bits: RegisterAlarmNotify sets bit 0x02 on register and keeps only
	 * bit 0x01 on unregister; SendGetAlarmNotifyStatusMsg sets 0xFF (-1) until reply 149 stores
	 * the device's value.
	 */
	byte m_Register_status;
	/**
	 * Remote control and data ports, 67 and 68 unless set; the local ports stay 0 unless
	 * setDeviceLocalPort sets them, and both kinds are passed to netStream when connecting.
	 */
	int m_CtrlPortNo;
	int m_DataPortNo;
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	/**
	 * When non-empty, connecting first runs the P2P query for this code, and a failed connect or
	 * login may be retried once.
	 */
	String m_QRCode;
	int m_nat_mapping;
	/**
	 * Allows one extra connect attempt for a QR-code device; the connect and login failure paths
	 * clear it after that attempt.
	 */
	boolean reConnectQRcode;

	/** 是否连接*/
	boolean is_connecting = false;
	/**
	 * Live video masks: bit n of m_live_chs selects channel n for n 0..31, bit n of m_live_chs32
	 * selects channel 32+n. DATAConnect_LOOP drops live frames of channels outside these masks.
	 */
	int m_live_chs;
	int m_live_auds;
	int m_pb_chs;
	int m_pb_auds;
	int m_live_chs32;
	int m_live_auds32;
	int m_pb_chs32;
	int m_pb_auds32;
	/**
	 * SetLiveChs stores the filters, sends them, saves them in last_live_data_filter and
	 * last_live_data_filter32, and resets the pending ones to 0; SetLiveAudio resends the saved
	 * values.
	 */
	int m_live_data_filter;
	int m_pb_data_filter;
	int last_live_data_filter;
	int m_live_data_filter32;
	int m_pb_data_filter32;
	int last_live_data_filter32;
	/**
	 * While true the control loop refreshes its latency countdown each tick;
	 * Disconnect_Device(true) clears it, after which the connection lasts only
	 * m_disconnection_latency idle ticks.
	 */
	boolean m_keep_running;
	/**
	 * Chooses which frames DATAConnect_LOOP keeps: only those whose token top bit matches it.
	 * OpenPlayback, OpenPlaybackTs and openBackup set it, ClosePlayback clears it.
	 */
	boolean m_is_playback = false;
	boolean m_is_audio_on;
	boolean m_is_graph_init;
	/**
	 * State of CtrlRecv_Proc: 0 disconnected, 1 connected and logged in.
	 */
	byte m_state;
	/**
	 * When RTSP is chosen, supported and not used for playback, a reconnect skips the data port
	 * and Connect_Device posts nothing.
	 */
	boolean m_is_rtsp;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback;
	/**
	 * Masks as last sent in command 60; SetLiveChs and SetLiveAudio skip sending when asked for
	 * the same values, and the connect paths reset them to 0 to force a resend.
	 */
	int last_live_auds;

	int last_live_chs;
	int last_live_auds32;
	int last_live_chs32;

	/** whether the event status has been checked */
	boolean is_event_checked = false;
	/**
	 * Caches the system-info request: set after the first fetch, cleared by DisconnectCtrlPort so
	 * each new login fetches again.
	 */
	boolean m_is_get_sys_info;
	boolean m_bSet_PKey;
	boolean m_bSet_Serial;
	/**
	 * Each loop sets its flag false on entry and true on exit; they start true so the first
	 * Create_CtrlRecv_Thread and startRecvData calls may start threads, and the teardown paths
	 * wait on dataLoopIsFinish for up to ten seconds.
	 */
	boolean dataLoopIsFinish;
	boolean ctrlLoopIsFinish;
	/**
	 * Tell which cached configuration blocks hold valid data; getCameraSaveToFileSecond and the
	 * alarm-switch getters only read blocks whose flag is set.
	 */
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;

	/** 是否已获得摄像机信息*/
	boolean bCameras;
	boolean bNetworkEx;
	boolean bAlarmIns;
	boolean bAlarmInsOv16;
	boolean bAlarmInsOv32;
	boolean bAlarmEx;
	boolean bAlarmInSrcs;
	/**
	 * During playback each non-legacy status reply copies bAck_SetPlaybackCmd here, so it tells
	 * whether that status came after the last playback command was acknowledged; ClosePlayback
	 * clears it.
	 */
	boolean m_is_status_after_sendpbcmd = false;
	/**
	 * Set by AudioBroadcast(true) before sending; a refused broadcast (reply 90) or reply 91
	 * clears it and notifies m_audioBroadcastEjectHandler.
	 */
	boolean can_play_remote_audio;
	/**
	 * Enables playback timing samples in DATAConnect_LOOP; set through setPlaybackFlags.
	 */
	boolean m_is_pb_normal_play;

	/** if true, then clear the data in the queue */
	boolean m_clear_pb_time_queue = false;
	/**
	 * Average gap between playback samples in milliseconds, 1000 until three samples exist;
	 * getPB_GoBack_Time builds on it.
	 */
	int pb_avg_time = 0;
	/**
	 * Name of the selected child, sent with every message a child device passes through its
	 * parent.
	 */
	char[] m_current_child_device;
	/**
	 * Parallel lists filled by ServerLogin: entry i of m_server_child_list holds address, ports
	 * and the "parent.child" name, entry i of m_child_name_list the bare child name.
	 */
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	/**
	 * 1 is a server with child devices (ServerLogin, ServerConnectDataPort, two-level stream
	 * headers), 2 a child reached through m_parent_netStream and MessageQueueHelper, any other
	 * value a device on netStream.
	 */
	int m_dev_type;
	/**
	 * Index of the selected child in the server's list, -1 until one is chosen; it tags messages
	 * sent to and received from that child.
	 */
	int m_current_magic_no;
	/**
	 * For type 2, the parent server's stream; SendMsg and SendData return -1 while it is null.
	 */
	NetStream m_parent_netStream;
	String m_parent_name;
	VtServerSendMsgTag ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag servDev;

	/** end of playback */
	boolean isHI353X = false;
	boolean isS7xx = false;
	/**
	 * Charset for camera names, set from the language byte of system block 10 through
	 * getDVRCharSet; empty until then.
	 */
	String m_dvrCharset;

	/** to verify the periodically received data, the flag indicating whether the checksum is valid */
	boolean is_strm_pkt_head_valid;

	/** the size of periodically received data from device */
	int ack_recv_data_count = 0;

	/** to verify the periodically received data, the time(sec) receiving the last data packet */
	long last_pkt_time = 0;
	int m_zoomMode;
	/**
	 * Stream type last sent by SwitchVideoStreamType, so it only sends on a change; starts at 2.
	 */
	int m_current_videostream_type;

	/**
	 * Allocates every message and tag object once so the loops can reuse them, and sets defaults;
	 * nothing is connected and no thread is started here.
	 */
	GraphCtrl()
	{
		adpcm_state = new ADPCM_STATE();
		// Reply buffers sized to the largest base block (16384) and additional block (4096) that
		// ShareMemAccess accepts.
		share_mem_data = new byte[16384];
		add_share_mem_data = new byte[4096];
		ack_login = new AckVtLoginTag();
		m_need_reconnect = false;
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
		// Status layout sizes compared with param_len - 1 in reply 124.
		m_EventStatus2_01_Len = 68;
		m_EventStatus2_Len = 29;
		m_EventStatus_Len = Sizeof.sizeof(m_EventStatus);
		m_User = "";
		m_Password = "";
		m_cIp = "";
		m_UserLevel = -1;
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;
		// Default remote ports until SetDevicePort changes them.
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
		// 1000 ms until calcPB_AvgTime has at least three samples to average.
		pb_avg_time = 1000;
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		// 81 characters, the width of a child device name in the server records.
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		m_dev_type = 0;
		// No child selected until ServerLogin picks the first or SetChildDevice is called.
		m_current_magic_no = -1;
		m_parent_netStream = null;
		m_parent_name = "";
		ssm_ptr = new VtServerSendMsgTag();
		sNotifyPtr = new VtServerNotifyTag();
		servDev = new VtServerDevTag();
		m_tz = TimeZone.getTimeZone("GMT");
		isHI353X = false;
		isS7xx = false;
		m_dvrCharset = "";
		is_strm_pkt_head_valid = false;
		ack_recv_data_count = 0;
		last_pkt_time = 0;
		m_zoomMode = NONE;
		m_current_videostream_type = 2;
	}

	/**
	 * Synchronous login on the control thread: sends command 3 and reads replies itself until
	 * reply 82, because it runs before CtrlRecv_Proc starts dispatching. On success it stores user
	 * level, video system and resolution and returns 1; otherwise -1.
	 */
	private long Login()
	{
		Log.i("GraphCtrl","Login");
		VtLoginTag2 loginTag = new VtLoginTag2();
		// Stays -1 unless a reply 82 arrives; the error code built from it after a timeout is then
		// 0xa000 | -1, which is -1.
		m_Login_Err_Msg = -1;
		loginTag.name = m_User.getBytes();
		loginTag.pwd = m_Password.getBytes();
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 3;
		m_ctrlMessage.bAck = true;
		// Length is the sum of the VtLogin name, password and level field sizes; the bytes go into
		// m_ctrlMessage.param at the fixed offsets below.
		m_ctrlMessage.param_len = Sizeof.sizeof(VtLogin.name) + Sizeof.sizeof(VtLogin.pwd) + Sizeof.sizeof(VtLogin.level);
		// name at offset 0, password at offset 15 of the login parameters
		System.arraycopy(loginTag.name, 0, m_ctrlMessage.param, 0, loginTag.name.length);
		System.arraycopy(loginTag.pwd, 0, m_ctrlMessage.param, 15, loginTag.pwd.length);
		boolean loginOk = false;
		// Set only when reply 82 arrives, which RebootThread uses to tell a completed login.
		bAck_Login = false;
		if (SendMsg(m_ctrlMessage) == 1L)
		{
			int retry = 0;
			// Replies other than 82 read here are discarded; the loop ends on reply 82, a receive
			// error, the exit flag, or the 22nd one-second timeout (retry counts 0 to 21).
			while (!m_CtrlRecv_Exit)
			{
				if (IsReadyToRecv(1000) != 1L)
				{
					Log.i("GraphCtrl","Login isReadyToRecv ERROR retry="+retry+" dev_name="+m_device_name);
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
						// Success needs status 0 and a level byte other than -1: status 0 with
						// level 2 succeeds, status 0 with level -1 fails.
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
			ackTag.byLevel = m_ctrlMessage.param[1];
			ackTag.bisNTSC = Converter.byteArray2Boolean(m_ctrlMessage.param, 2);
			ackTag.byRes = m_ctrlMessage.param[3];
			m_UserLevel = ackTag.byLevel;
			// The boolean at byte 2 picks NTSC when true and PAL otherwise.
			m_VideoSystem = ackTag.bisNTSC ? Message_H.VideoFormat.NTSC : Message_H.VideoFormat.PAL;
			m_Resolution = ackTag.byRes;
			return 1L;
		}
		Log.i("GraphCtrl","Login E_FAIL");
		return -1L;
	}

	/**
	 * Logs in to a server with command 22 and waits for reply 102, which also carries the child
	 * list; on success the two child lists are rebuilt and the first child becomes current.
	 * Returns 1 or -1.
	 */
	private long ServerLogin()
	{
		Log.i("GraphCtrl", "ServerLogin");
		VtServerDevListTag dev = new VtServerDevListTag();
		VtLoginTag2 loginTag = new VtLoginTag2();
		//clear
		m_Login_Err_Msg = -1;
		//copy
		loginTag.name  = m_User.getBytes();
		loginTag.pwd   = m_Password.getBytes();
		//set login message
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd       = 22;
		m_ctrlMessage.bAck      = true;
		int paramlen = Sizeof.sizeof(VtLogin.name) + Sizeof.sizeof(VtLogin.pwd) + Sizeof.sizeof(VtLogin.level);
		m_ctrlMessage.param_len = paramlen;
		System.arraycopy(loginTag.name, 0, m_ctrlMessage.param, 0, loginTag.name.length);
		System.arraycopy(loginTag.pwd, 0, m_ctrlMessage.param, 15, loginTag.pwd.length);
		//Login
		bAck_Login = false;
		// Up to 42 one-second timeouts (login_cnt 0..41) before giving up.
		int login_cnt = 0;
		boolean b_login_ok = false;
		if(SendMsg(m_ctrlMessage) == 1L)
		{
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000) == 1L)
				{
					if(RecvMsg(m_ctrlMessage) != 1L)
					{
						Log.i("GraphCtrl", "ServerLogin Login RecvMsg ERROR");
						break;
					}
					else if(m_ctrlMessage.cmd == 102)
					{
						m_Login_Err_Msg = m_ctrlMessage.param[0];
						// Only the status byte decides here; unlike Login there is no level check.
						b_login_ok = (m_Login_Err_Msg == 0);
						bAck_Login = true;
						break;
					}
					else
					{}
				}
				else
				{
					Log.i("GraphCtrl", "ServerLogin Login isReadyToRecv ERROR retry=" + login_cnt);
					if(login_cnt++ > 40)
					{
						break;
					}
				}
			}
		}
		if(b_login_ok == true)
		{
			Log.i("GraphCtrl", "ServerLogin OK");
			// Lists are cleared before the count check, so a reply with a bad count leaves them
			// empty.
			m_server_child_list.clear();
			m_child_name_list.clear();
			// Child count is the 4-byte value at offset 1, right after the status byte.
			dev.num = Converter.byteArray2Int(m_ctrlMessage.param, 1);
			// Rejects a count that would read past param: with a 4096-byte param, (4096 - 5) / 135
			// = 30 records at most.
			if(dev.num < 0 || dev.num > (m_ctrlMessage.param.length - 5) / 135)
			{
				Log.i("GraphCtrl", "ServerLogin invalid device count=" + dev.num);
				return -1L;
			}
			dev.sdev = new VtServerDevTag[dev.num];
			// each child device record is 135 bytes, starting at offset 5
			for(int num=0; num<dev.num; num++)
			{
				dev.sdev[num] = new VtServerDevTag();

				// Record n starts at 5 + 135 × n: address 4 bytes, control port at +4, data port
				// at +6, name of 81 at +8, user 15 at +89, password 15 at +104, 16 reserved bytes
				// at +119.
				System.arraycopy(m_ctrlMessage.param, (num*135)+5, dev.sdev[num].dev_ip_addr, 0, 4);
				dev.sdev[num].ctrl_port = Converter.byteArray2Short(m_ctrlMessage.param, (num*135)+9);
				dev.sdev[num].data_port = Converter.byteArray2Short(m_ctrlMessage.param, (num*135)+11);
				dev.sdev[num].dev_name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+13, 81);
				dev.sdev[num].name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+94, 15);
				dev.sdev[num].pwd = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+109, 15);
				dev.sdev[num].resecved = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+124, 16);
			}

			//copy
			for(int num=0; num<dev.num; num++)
			{
				VtServerDevTag serverdev = new VtServerDevTag();
				serverdev.ctrl_port = dev.sdev[num].ctrl_port;
				serverdev.data_port = dev.sdev[num].data_port;
				serverdev.dev_ip_addr = dev.sdev[num].dev_ip_addr;
				// Stored name is "parent.child", so GetChildIndexByName must be given that form,
				// while m_child_name_list keeps the bare name.
				serverdev.dev_name = (m_device_name+"."+(new String(dev.sdev[num].dev_name))).toCharArray();
				System.arraycopy(dev.sdev[num].name, 0, serverdev.name, 0, (new String(dev.sdev[num].name)).length());
				System.arraycopy(dev.sdev[num].pwd, 0, serverdev.pwd, 0, (new String(dev.sdev[num].pwd)).length());
				m_server_child_list.add(serverdev);
				String str = new String(dev.sdev[num].dev_name);
				m_child_name_list.add(str);
				// First child becomes the current one, with magic number 0.
				if(num==0)
				{
					m_current_magic_no = num;
					m_current_child_device = (new String(dev.sdev[num].dev_name)).toCharArray();
				}
			}

			return 1L;
		}
		else
		{
			Log.i("GraphCtrl", "ServerLogin E_FAIL");
			return -1L;
		}


	}

	/**
	 * Selects the child that SendMsg, RecvMsg and IsReadyToRecv use on a type-2 connection; the
	 * name bytes are decoded with the default charset.
	 */
	public void SetChildDevice(int no, byte[] name)
	{
		m_current_magic_no = no;
		String str = new String(name);
		m_current_child_device = str.toCharArray();
	}

	/**
	 * Linear search of m_server_child_list by the stored "parent.child" name; returns the index,
	 * or -1 when absent or the list is empty.
	 */
	public int GetChildIndexByName(String name)
	{
		if(this.m_server_child_list.size() > 0)
		{
		   for(int i=0; i<this.m_server_child_list.size(); i++)
		   {
			  String str = new String(this.m_server_child_list.get(i).dev_name);
			  if(name.equals(str))
			  {
				 return i;
			  }
		   }
		   return -1;
		}
		return -1;
	}

	/**
	 * Returns the bare child name at idx from m_child_name_list, or "" when idx is out of range;
	 * as a side effect servDev ends at the last entry scanned.
	 */
	public String GetChildDeviceNameByIndex(int idx)
	{
		String name = "";
		if(this.m_server_child_list.size() > 0)
		{
			for(int i=0; i<this.m_server_child_list.size(); i++)
			{
				servDev = this.m_server_child_list.get(i);
				if(i == idx) {
					name = m_child_name_list.get(i);
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Opens the data stream of a server: sends command 23 and waits for reply 103, opening the
	 * data socket on the first missed reply. The exchange is tried up to three times; after the
	 * third refusal a full disconnect (17) is posted. Returns 1 after starting the data thread,
	 * else -1.
	 */
	private long ServerConnectDataPort()
	{
		Message_Small_Tag msg = new Message_Small_Tag();
		int susflag = 0;
		int nosus_cnt = 0;

		// Held for the whole attempt so only one data-port setup runs at a time; released before
		// startRecvData on success and before the final return otherwise.
		DATAPORT_CONNECT_LOCK.lock();
		while(nosus_cnt < 3)
		{
			susflag = 0;
			//Header
			msg.cmd = 23;
			msg.bAck = true;
			msg.param_len = 0;
			//Send
			if(SendMsg(msg) == 1L)
			{
				//Receive
				int nr_cnt = 0;
				while(!m_CtrlRecv_Exit)
				{
					if( IsReadyToRecv(1000) == 1L)
					{
						if(RecvMsg(msg) != 1L) break;
						if(msg.cmd == 103)
						{
							// Accepted only after at least one missed reply, i.e. once the data
							// socket was opened; an early or refused reply disconnects and counts
							// as a refusal (susflag 2).
							if((msg.param[0] == 0) && (nr_cnt >= 1))
							{
								DATAPORT_CONNECT_LOCK.unlock();
								startRecvData();
								return 1L;
							}
							else
							{
								ServerDisconnectDataPort(true);
								Log.i("Alarmnotify", "Server CMD_DISCONNECT");
								susflag = 2;
							}
							break;
						}
					}
					else
					{
						nr_cnt++;
						// Gives up after 25 missed replies.
						if(nr_cnt > 25) break;

						// the data port is connected on the first missed reply
						if(nr_cnt == 1)
						{
							if(netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo) == -1L) break;
						}
					}
				}
			}
			else
				break;

			// Only a refusal retries; any other way out of the inner loop (send error, timeout,
			// socket failure) ends at once with -1.
			if(susflag == 2)
			{
				nosus_cnt++;
				if(nosus_cnt >= 3)
				{
					COMMAND_LOCK.lock();
					m_dcmd.d_id = 17;
					m_dcmd.ptr = 0;
					COMMAND_LOCK.unlock();
				}
			}
			else
				break;
		}
		DATAPORT_CONNECT_LOCK.unlock();
		return -1L;
	}

	/**
	 * Stops the data loop first, then, if status is true, tells the server with command 24 (the
	 * ack is not waited for) before closing the data socket; always returns 1.
	 */
	private long ServerDisconnectDataPort(boolean status)
	{
		m_DataRecv_Exit = true;

		if(status == true)
		{
			m_ctrlMsg.cmd   = 24;
			m_ctrlMsg.bAck  = true;
			m_ctrlMsg.param_len = 0;
			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1L;
	}

	/**
	 * Selects the stream type with command 40: 32 parameter bytes, the first holding
	 * m_videostream_Type; no acknowledge is awaited.
	 */
	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd   = 40;
		m_ctrlMsg.bAck  = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte)m_videostream_Type;

		SendMsg(m_ctrlMsg);
	}

	/**
	 * For a type-2 child, polls the parent's message queue once per millisecond sleep up to
	 * timeout polls, so it waits at least timeout ms; other types ask netStream. Returns 1 when a
	 * message is ready, -1 otherwise.
	 */
	long IsReadyToRecv (int timeout) {
		if (m_dev_type == 2) {
			boolean ready = false;
			int currentDealy = 0;
			queueHelper = MessageQueueHelper.sharedInstance();
			while (currentDealy < timeout) {
				ready = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (ready) {
					break;
				}
				else {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// current delay is in ms
					currentDealy += 1;

				}

			}
			return ready ? 1L : -1L;
		}
		else {
			return netStream.Is_Ready_To_Recv(timeout);
		}
	}

	long RecvMsg(Message_Small_Tag pkt) {
		// Type-2 reads always report 1; callers check IsReadyToRecv first, and the server's
		// control loop fills these queues from forwarded messages (29).
		if (m_dev_type == 2) {
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, pkt, m_current_magic_no);
			return 1L;
		}
		else {
			return netStream.Recv_Msg(pkt);
		}
	}

	long RecvMsg(Message_Tag pkt) {
		if (m_dev_type == 2) {
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, pkt, m_current_magic_no);
			return 1L;
		}
		else {
			return netStream.Recv_Msg(pkt);
		}
	}

	/**
	 * Type-2 messages go through the parent's stream tagged with the child's magic number and
	 * name, and fail with -1 without a parent; others go straight to netStream. The Message_Tag
	 * overload below follows the same rule.
	 */
	public long SendMsg(Message_Small_Tag pkt) {
		if (m_dev_type == 2) {
			if (m_parent_netStream == null) {
				return -1;
			}
			return this.m_parent_netStream.Send_Server_Msg(pkt, m_current_magic_no, m_current_child_device);
		}
		else {
			return netStream.Send_Msg(pkt);
		}
	}

	@Override
	public long SendMsg(Message_Tag packet)
	{
		if (m_dev_type == 2) {
			if (m_parent_netStream == null) {
				return -1;
			}
			return this.m_parent_netStream.Send_Server_Msg(packet, m_current_magic_no, m_current_child_device);
		}else
		{
			return netStream.Send_Msg(packet);
		}
	}

	/**
	 * Posts what 0 with the device name to the registered handler, if any; called when the server
	 * reports that its device list changed.
	 */
	void serverDeviceChangeNotify() {

		if (this.serverDeviceChangeNotify_Handler != null) {
			this.serverDeviceChangeNotify_Handler.sendMessage(this.serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}

	void setServerDeviceChangeNotifyHandler(Handler handler) {
		this.serverDeviceChangeNotify_Handler = handler;
	}

	// just set the device type
	public void setM_dev_type(int device_type) {
		this.m_dev_type = device_type;
	}

	@Override
	public void SetDevice(String Device_name, String cIp)
	{
		m_device_name = Device_name;
		m_cIp = cIp;
	}

	/**
	 * Narrows both port numbers to int.
	 */
	public void SetDevicePort(long CtrlPortNo, long DataPortNo)
	{
		m_CtrlPortNo = (int)CtrlPortNo;
		m_DataPortNo = (int)DataPortNo;
	}

	public void setDeviceLocalPort(long port, boolean isCtrl)
	{
		if(isCtrl) {
		   this.m_LocalCtrlPortNo = (int)port;
		}else {
		   this.m_LocalDataPortNo = (int)port;
		}
	}

	public void SetDevicePort(long Port, boolean isCtrl) {
		if(isCtrl) {
			m_CtrlPortNo = (int)Port;
		}else {
			m_DataPortNo = (int)Port;
		}
	}

	public void setDeviceQrcode(String qrcode)
	{
		m_QRCode = qrcode;
	}

	/**
	 * Stored here and passed to the existing netStream; CtrlRecv_Proc checks for values 2 to 4
	 * after a failed connect or login.
	 */
	public void setNatMapping(int nat_mapping)
	{
		m_nat_mapping = nat_mapping;
		if (netStream != null)
		{
			netStream.setNatMapping(nat_mapping);
		}
	}

	public void setP2PConnectType(int connect_result)
	{
		m_connect_result = connect_result;
		if (netStream != null)
		{
			netStream.setConnectResult(connect_result);
		}
	}

	public boolean getUseTuTk()
	{
		return m_bUseTuTk;
	}

	public void setUseTuTk(boolean use)
	{
		m_bUseTuTk = use;
	}

	public void SetUser(String User,String Password )
	{
		m_User = User ;
		m_Password = Password;
	}

	/**
	 * Selects live video channels with command 60 (no ack). The masks are remembered in the
	 * m_live_ fields even when not connected, in which case -1 is returned. When connected and
	 * nothing changed since the last send it returns 1 without sending; otherwise it rebuilds all
	 * 672 parameter bytes and updates the last_ values on success.
	 */
	public long SetLiveChs(int liveChs, int live_data_filter, int live_chs32, int live_data_filter32)
	{
		m_ctrlMsg.clear();

		// With the map view open every mask becomes -1, i.e. all channels and filters selected.
		if(m_open_google_map)
			liveChs = -1;
		m_live_chs = liveChs;

		if(m_open_google_map) {
			live_chs32 = -1;
		}
		m_live_chs32 = live_chs32;

		m_live_data_filter = live_data_filter;
		if(m_open_google_map)
			m_live_data_filter = -1;

		m_live_data_filter32 = live_data_filter32;
		if(m_open_google_map)
			m_live_data_filter32 = -1;

		if (is_connecting) {
			// treat the channel masks as unsigned 32-bit values
			long int_liveChs = liveChs;
			// Converts a negative mask to its unsigned value: -1 + 4294967296 = 4294967295, all 32
			// bits set. 0 becomes 4294967296, whose low 32 bits are clear, so the bit tests below
			// still see no channel.
			if (liveChs <= 0)
				int_liveChs = int_liveChs + 4294967296L;

			long int_liveChs32 = live_chs32;
			if (live_chs32 <= 0)
				int_liveChs32 = int_liveChs32 + 4294967296L;



			// Audio selection is carried over unchanged from the last send.
			m_live_auds = last_live_auds;
			m_live_auds32 = last_live_auds32;

			// Same masks and same channel size as last time: nothing to send.
			if ((liveChs == last_live_chs) && (live_chs32 == last_live_chs32) && (m_channelWidth == m_last_channelWidth) && (m_channelHeight == m_last_channelHeight)) {
				return 1;
			} else {
				m_VtLiveChsParam.liveChs = liveChs;
				m_VtLiveChsParam.liveAuds = last_live_auds;



				Log.i("GraphCtrl", "liveChs32=" + live_chs32);
				if(m_open_google_map) {
					m_VtLiveChsParam.liveChs32 = -1;
				}
				else
				{
					m_VtLiveChsParam.liveChs32 = live_chs32;
				}

				m_VtLiveChsParam.liveAuds32 = last_live_auds32;




				m_VtLiveChsParam.dataFilter = live_data_filter;
				if(m_open_google_map)
					m_VtLiveChsParam.dataFilter = -1;

				m_VtLiveChsParam.dataFilter32 = live_data_filter32;
				if(m_open_google_map)
					m_VtLiveChsParam.dataFilter32 = -1;

				m_VtLiveChsParam.ext_length = 0;
				// Low block: bit i (0..15) of the first mask gives channel i the current size;
				// unselected channels get 0 by 0.
				for (int i = 0; i < 16; i++) {
					m_VtLiveChsParam.is_record[i] = false;

					long int_live_chs = int_liveChs;
					if ((int_live_chs & ((long) 1 << i)) != 0) {
						m_VtLiveChsParam.ch_width[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width[i] = 0;
						m_VtLiveChsParam.ch_height[i] = 0;
					}
				}

				// ext_length ends at 444 = 144 + 300, the byte count after the ext_length field:
				// 144 for the channels 16–31 block and 300 for the 32-bit block. Only the final
				// value is serialised.
				m_VtLiveChsParam.ext_length = 144;
				// Channels 16–31 use bits 16..31 of the same first mask.
				for (int i = 0; i < 16; i++) {
					m_VtLiveChsParam.is_record_hi[i] = false;

					long int_live_chs = int_liveChs;
					if ((int_live_chs & ((long) 1 << (i + 16))) != 0) {
						m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width_hi[i] = 0;
						m_VtLiveChsParam.ch_height_hi[i] = 0;
					}
				}

				m_VtLiveChsParam.ext_length = 144 + 300;
				Log.e("SetLiveChs","chs_long32=" + int_liveChs32);
				// Channels 32–63 use bits 0..31 of the second mask.
				for (int i = 0; i < 32; i++) {
					m_VtLiveChsParam.is_record_32_hi[i] = false;

					long int_live_chs32 = int_liveChs32;
					if ((int_live_chs32 & ((long) 1 << i)) != 0) {
						m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width_32_hi[i] = 0;
						m_VtLiveChsParam.ch_height_32_hi[i] = 0;
					}
				}

				// Serialisation order, with 4-byte ints and 1-byte booleans: three ints (12), 16
				// flags, 16 widths, 16 heights (ending at 156), ext_length (160), the channels
				// 16–31 block (304), three 32-bit-group ints (316), 32 flags, widths and heights
				// (604), then 17 reserved ints, 672 bytes in all. Ints are written low byte first.
				int offset = 0;

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveChs));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveChs);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
				offset += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);

				for (int i = 0; i < 16; i++) {
					// Zoom mode sends a true recording flag for every channel; otherwise the false
					// values set above go out.
					if (m_zoomMode == ZOOM) {
						Boolean is_record = true;
						System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(is_record));
					} else {
						System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
					}
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
				}
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ext_length));
				offset += Sizeof.sizeof(m_VtLiveChsParam.ext_length);

				for (int i = 0; i < 16; i++) {
					if (m_zoomMode == ZOOM) {
						Boolean is_record = true;
						System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(is_record));
					} else {
						System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
					}
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
				}


				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);

				for (int i = 0; i < 32; i++) {
					if (m_zoomMode == ZOOM) {
						Boolean is_record = true;
						System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(is_record));
					} else {
						System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
					}
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
				}
				for (int i = 0; i < 32; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
				}
				for (int i = 0; i < 32; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
				}

				for (int i = 0; i < 17; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
				}



				m_ctrlMsg.cmd = 60;
				// Must match the 672 bytes laid out above.
				m_ctrlMsg.param_len = 672;
				m_ctrlMsg.bAck = false;
				if (SendMsg(m_ctrlMsg) == 1) {
					last_live_chs = liveChs;
					last_live_chs32 = live_chs32;

					// Data filters are sent once: the sent values move to the last_ fields and the
					// pending ones are reset to 0.
					last_live_data_filter = m_live_data_filter;
					m_live_data_filter = 0x00000000;
					last_live_data_filter32 = m_live_data_filter32;
					m_live_data_filter32 = 0x00000000;
					// Remembers the size sent, so a later call with the same masks but a new size
					// still sends.
					m_last_channelWidth = m_channelWidth;
					m_last_channelHeight = m_channelHeight;

					return 1;
				} else
					return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Changes the live audio masks with the same command 60 layout, keeping the last sent video
	 * channels and data filters. Returns 1 when not connected or unchanged, -1 only when the send
	 * fails.
	 */
	public long SetLiveAudio(int liveAudio, int liveAudio32) {



		m_ctrlMsg.clear();

		// Video masks come from the last send, not from pending values.
		m_live_chs = last_live_chs;
		m_live_auds = liveAudio;

		m_live_chs32 = last_live_chs32;
		m_live_auds32 = liveAudio32;

		if (is_connecting) {
			if ((liveAudio == last_live_auds) && (liveAudio32 == last_live_auds32)) {
				return 1;
			} else {
				m_VtLiveChsParam.liveChs = m_live_chs;
				m_VtLiveChsParam.liveAuds = liveAudio;

				m_VtLiveChsParam.liveChs32 = last_live_chs32;
				m_VtLiveChsParam.liveAuds32 = liveAudio32;

				m_VtLiveChsParam.dataFilter = last_live_data_filter;
				m_VtLiveChsParam.dataFilter32 = last_live_data_filter32;

				m_ctrlMsg.cmd = 60;
				// 144 + 300 + 228 = 672, where 228 is the 160 bytes up to and including ext_length
				// plus the 68 reserved bytes.
				m_ctrlMsg.param_len = 144+300+228;
				m_ctrlMsg.bAck = false;


				// Unlike SetLiveChs, the recording flags are always false here, even in zoom mode.
				m_VtLiveChsParam.ext_length = 0;
				for (int i = 0; i < 16; i++) {
					m_VtLiveChsParam.is_record[i] = false;

					// Widening an int to long keeps bits 0..31, so a negative mask tests the same
					// as its unsigned value.
					long int_live_chs = m_VtLiveChsParam.liveChs;
					if ((int_live_chs & ((long) 1 << i)) != 0) {
						m_VtLiveChsParam.ch_width[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width[i] = 0;
						m_VtLiveChsParam.ch_height[i] = 0;
					}
				}

				m_VtLiveChsParam.ext_length = 144;
				for (int i = 0; i < 16; i++) {
					m_VtLiveChsParam.is_record_hi[i] = false;

					long int_live_chs = m_VtLiveChsParam.liveChs;
					if ((int_live_chs & ((long) 1 << (i + 16))) != 0) {
						m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width_hi[i] = 0;
						m_VtLiveChsParam.ch_height_hi[i] = 0;
					}
				}

				m_VtLiveChsParam.ext_length = 144 + 300;
				for (int i = 0; i < 32; i++) {
					m_VtLiveChsParam.is_record_32_hi[i] = false;

					long int_live_chs32 = m_VtLiveChsParam.liveChs32;
					if ((int_live_chs32 & ((long) 1 << i)) != 0) {
						m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
						m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
					} else {
						m_VtLiveChsParam.ch_width_32_hi[i] = 0;
						m_VtLiveChsParam.ch_height_32_hi[i] = 0;
					}
				}

				int offset = 0;

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveChs));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveChs);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
				offset += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);

				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
				}
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ext_length));
				offset += Sizeof.sizeof(m_VtLiveChsParam.ext_length);

				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
				}
				for (int i = 0; i < 16; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
				}


				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);

				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
				offset += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);

				for (int i = 0; i < 32; i++) {
					System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
				}
				for (int i = 0; i < 32; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
				}
				for (int i = 0; i < 32; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
				}

				for (int i = 0; i < 17; i++) {
					System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
					offset += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
				}


				if (SendMsg(m_ctrlMsg) == 1) {
					// Stops the local audio player once both masks are cleared.
					if ((liveAudio == 0) && (liveAudio32 == 0))
						Audio_Struct.AudioThread_Player_Stop();

					last_live_auds = liveAudio;
					last_live_auds32 = liveAudio32;
					return 1;
				} else
					return -1;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Only meaningful during playback; false otherwise.
	 */
	public boolean IsStatusAfterSendPBCmd(){
		if (m_is_playback)
			return m_is_status_after_sendpbcmd;
		else
			return false;
	}

	/**
	 * Playback state from bytes 25..28 of the last non-legacy status reply, masked to 16 bits.
	 */
	public int PB_State(){
		return event_status.pb_state;
	}

	/**
	 * Requests a connection with auto-reconnect on. Makes sure the control thread runs, then posts
	 * connect (16) when disconnected or data-connect (20) when connected, and waits up to five
	 * seconds for the control loop to take the command.
	 */
	public void Connect_Device()
	{
		Log.i("Connect_Device", "GraphCtrl : Connect " + m_device_name + " " + m_cIp+" "+m_User+" is_connect_in_progress="+is_connect_in_progress+" m_state="+m_state);
		// Fresh reconnect state; the handlers are cleared, so callers register them again after
		// calling this.
		reConnectQRcode = true;
		m_need_reconnect = true;
		m_reconnect_time_count = 1;
		m_notifyDVR_disconnectedHandler = null;
		m_reconnectSuccessHandler = null;

		// Zero last_ values force the next SetLiveChs and SetLiveAudio to send.
		last_live_chs = 0;
		last_live_auds = 0;
		last_live_chs32 = 0;
		last_live_auds32 = 0;

		if (m_cIp.equals("") && m_QRCode.equals("")) {
			// no address and no QR code to connect with
			error_code = 2;
			return;
		 } //if

		 // The thread is started before the in-progress check, so a stopped loop is restarted even
		 // while a request is pending.
		 Create_CtrlRecv_Thread();

		 if (is_connect_in_progress)
			 return;

		 Connect_Device_Lock.lock();
		 is_connect_in_progress = true;
		 Connect_Device_Lock.unlock();

		 COMMAND_LOCK.lock();
		 if (m_state == 0){
			m_dcmd.d_id = 16;
		 } else {
			 // Connected over RTSP (supported, not in RTSP playback): no data port is needed, so
			 // nothing is posted and the request ends here.
			 if (m_is_rtsp && m_is_support_rtsp && !m_is_rtsp_playback) {
				 m_dcmd.d_id = 0;
				 is_connect_in_progress = false;
			 }else {
				 m_dcmd.d_id = 20;
			 }
		 }
		 m_dcmd.ptr = null;
		 COMMAND_LOCK.unlock();
		 m_keep_running = true;
		 // wait up to 5 seconds for the command to be taken up
		 for (int i=0; i<5 ; i++) {
			 // The loop clears d_id when it takes a command; returning then, or after five
			 // one-second sleeps, does not mean the connection is complete.
			 if (m_dcmd.d_id == 0) return;
			 try {
				 Thread.sleep(1000);
			 } catch (InterruptedException e) {
				 System.out.printf("sleep(1000) in method of Connect_Device() \n");
			 }
		}
	} //Connect_Device()

	/**
	 * Same request as Connect_Device but posts command 19 and turns auto-reconnect off, so a later
	 * drop is not retried; there is no check for an address or QR code.
	 */
	public void AutoConnect_Device()
	{
		Log.i("GraphCtrl", "GraphCtrl : AutoConnect " + m_device_name + " " + m_cIp+" "+m_User);

		last_live_chs = 0;
		last_live_auds = 0;
		last_live_chs32 = 0;
		last_live_auds32 = 0;

		Create_CtrlRecv_Thread();
		if (is_connect_in_progress)
			return;
		reConnectQRcode = true;
		Connect_Device_Lock.lock();
		is_connect_in_progress = true;
		Connect_Device_Lock.unlock();

		COMMAND_LOCK.lock();

		m_dcmd.d_id = 19;
		m_dcmd.ptr = null;
		COMMAND_LOCK.unlock();
		m_keep_running = true;
		m_need_reconnect = false;
		m_reconnect_time_count =1;
		m_notifyDVR_disconnectedHandler = null;
		m_reconnectSuccessHandler = null;
		for (int i = 0; i < 5; i++) {
			if (m_dcmd.d_id == 0)
				return;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("sleep(1000) in method of AutoConnect_Device()");
			}
		}
	}

	/**
	 * Changes playback channels with command 20 (no ack) only when a channel mask differs from the
	 * stored one; the new masks and filters are always stored and 1 is returned, connected or not.
	 */
	public long SetPBChs(int chs, int dataFilter, int chs32_hi, int dataFilter32_hi)
	{
		int lenOfParam = 0;
		m_ctrlMsg.clear();

		if (m_open_google_map) {
			chs = -1;
			dataFilter = -1;
			chs32_hi = -1;
			dataFilter32_hi = -1;
		}
		if(m_pb_chs != chs || m_pb_chs32 != chs32_hi) {
			m_VtChangePlayingChs.chs = chs;
			m_VtChangePlayingChs.dataFilter = dataFilter & ~0;
			m_VtChangePlayingChs.chs32_hi = chs32_hi;
			m_VtChangePlayingChs.dataFilter32_hi = dataFilter32_hi & ~0;

			m_ctrlMsg.cmd = 20;
			m_ctrlMsg.param_len = 24;
			m_ctrlMsg.bAck = false;

			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtChangePlayingChs.chs));
			lenOfParam += Sizeof.sizeof(m_VtChangePlayingChs.chs);

			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter), 0, m_ctrlMsg.param, lenOfParam, Sizeof.sizeof(m_VtChangePlayingChs.dataFilter));
			lenOfParam += Sizeof.sizeof(m_VtChangePlayingChs.dataFilter);

			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs32_hi), 0, m_ctrlMsg.param, lenOfParam, Sizeof.sizeof(m_VtChangePlayingChs.chs32_hi));
			lenOfParam += Sizeof.sizeof(m_VtChangePlayingChs.chs32_hi);

			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter32_hi), 0, m_ctrlMsg.param, lenOfParam, Sizeof.sizeof(m_VtChangePlayingChs.dataFilter32_hi));
			lenOfParam += Sizeof.sizeof(m_VtChangePlayingChs.dataFilter32_hi);
			SendMsg(m_ctrlMsg);

		}
		// Stored even when nothing was sent; DATAConnect_LOOP drops playback frames of channels
		// outside these masks.
		m_pb_chs = chs;
		m_pb_data_filter = dataFilter;
		m_pb_chs32 = chs32_hi;
		m_pb_data_filter32 = dataFilter32_hi;
		return 1;
	} //SetPBChs()

	/**
	 * Stores the playback audio masks used by DATAConnect_LOOP; nothing is sent. Clearing both
	 * stops the local player. Returns -1 when not connected.
	 */
	public long SetPBAudio(int chs, int chs32) {
		if (!is_connecting) return -1;
		if (chs == 0 && chs32 == 0) {
			Audio_Struct.AudioThread_Player_Stop();
		}
		m_pb_auds = chs;
		m_pb_auds32 = chs32;
		return 1;
	}

	public void setDisconnectionLatency(int latency) {
		// Lower bound 3: a latency of 1 is stored as 3.
		m_disconnection_latency = latency < 3 ? 3 : latency;
	}

	/**
	 * Posts a full disconnect (17) or, when is_final is false, a data-only disconnect (21), and
	 * tells the data loop to stop at once; the control loop does the closing. A final disconnect
	 * also clears the running and connecting flags.
	 */
	@Override
	public void Disconnect_Device(boolean is_final)
	{
		Log.i("GraphCtrl", "Disconnect_Device Start>"+is_final);
		// No auto-reconnect after a requested disconnect.
		m_need_reconnect = false;
		if (netStream != null) netStream.StopRetry();
		/** lock */
		COMMAND_LOCK.lock();
		if (is_final) m_dcmd.d_id = 17;
		else m_dcmd.d_id = 21;
		// A non-null ptr makes the connected-state handler of 17 return from CtrlRecv_Proc at
		// once.
		m_dcmd.ptr = 0;
		/** unlock */
		COMMAND_LOCK.unlock();

		Connect_Device_Lock.lock();
		m_DataRecv_Exit = true;
		Connect_Device_Lock.unlock();
		if (is_final) {
			m_keep_running = false;
			is_connecting = false;
			is_connect_in_progress = false;
		}
		Log.i("GraphCtrl", "Disconnect_Device end");
	} //Disconnect_Device()

	/**
	 * Starts a control thread only when none is alive and the old loop has finished; it resets the
	 * state to disconnected and clears any pending command, so a command posted before this is
	 * lost.
	 */
	private void Create_CtrlRecv_Thread() {
		Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish+" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);
		if (CtrlRecv_Thread == null || !CtrlRecv_Thread.isAlive()) {
			if (ctrlLoopIsFinish) {
				is_connect_in_progress = false;
				m_state = 0;
				m_dcmd.d_id = 0;
				m_CtrlRecv_Exit = false;
				CtrlRecv_Thread = new Java_CtrlRecv_Thread_Create();
				CtrlRecv_Thread.start();
			}
		}
	}

	/**
	 * Requires both the stream's view and this object's flag; for a child, the parent's stream is
	 * asked.
	 */
	@Override
	public boolean Is_Connect_Ctrl() {
		if (m_dev_type == 2) {
			if (m_parent_netStream == null)
				return false;
			else
				return m_parent_netStream.Is_Connect_Ctrl() && ctrl_port_connected;
		}
		else
			return netStream.Is_Connect_Ctrl() && ctrl_port_connected;
	}

	/**
	 * Data counts as connected only if the stream is, the loop has not been told to exit, and the
	 * port was marked connected.
	 */
	@Override
	public boolean Is_Connect_Data()
	{
		if (m_dev_type == 2) {
			if (m_parent_netStream == null) {
				return false;
			}
			else
				return m_parent_netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected;
		}
		else
			return netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected;
	}

	/**
	 * True only in state 1, i.e. after a completed login.
	 */
	@Override
	public boolean Is_Connect_State() {
		if (m_state == 1)
			return true;
		else
			return false;
	}

	boolean Is_Alarm_Ack_back() {
		return bAck_AlarmNotify;
	} //Is_Alarm_Ack_back()

	/**
	 * Decides whether the device may be used by mapping its customer code and the app's fixed code
	 * 61 to groups with check_CustomCode. It accepts equal groups, one particular group paired
	 * with an unknown code on either side, and a few listed device/app pairs from
	 * Message_H.CUSTOM_NUM. A false result makes CtrlRecv_Proc abort the connection with error -1.
	 */
	private boolean checkCustomCode(_SystemInfo2_ sys2) {
		int sdk_code = check_CustomCode(sys2.custCode);
		int app_code = check_CustomCode(61);

		boolean result = false;
		if (sdk_code == -1 && app_code == Message_H.CUSTOM_NUM.DEEPLET.get_value())
			result = true;
		else if (sdk_code == app_code)
			result = true;
		else if (sdk_code == Message_H.CUSTOM_NUM.DEEPLET.get_value() && app_code == -1)
			result = true;
		else if (sys2.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1] && app_code == Message_H.CUSTOM_NUM.GKB.get_value())
			result = true;
		else if (sys2.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1] && app_code == Message_H.CUSTOM_NUM.TWG.get_value())
			result = true;
		else if (sys2.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1] && app_code == Message_H.CUSTOM_NUM.KCA.get_value())
			result = true;
		else if (sdk_code == Message_H.CUSTOM_NUM.TWG.get_value() && app_code == Message_H.CUSTOM_NUM.DEEPLET.get_value())
			result = true;

		return result;
	}

	/**
	 * Looks up a raw code in each group list of Message_H.CUSTOM_NUM in a fixed order and returns
	 * the first group that contains it, or -1 if none does; a code listed twice resolves to the
	 * earlier group.
	 */
	int check_CustomCode(int code) {
		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_KCA.length; i++)
			if (code == Message_H.CUSTOM_NUM.KCA.get_list(Message_H.CUSTOM_NUM.KCA.get_value())[i])
				return Message_H.CUSTOM_NUM.KCA.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_GKB.length; i++)
			if (code == Message_H.CUSTOM_NUM.GKB.get_list(Message_H.CUSTOM_NUM.GKB.get_value())[i])
				return Message_H.CUSTOM_NUM.GKB.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_SNAPAV.length; i++)
			if (code == Message_H.CUSTOM_NUM.SNAPAV.get_list(Message_H.CUSTOM_NUM.SNAPAV.get_value())[i])
				return Message_H.CUSTOM_NUM.SNAPAV.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_DEEPLET.length; i++)
			if (code == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[i])
				return Message_H.CUSTOM_NUM.DEEPLET.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_AUVISS.length; i++)
			if (code == Message_H.CUSTOM_NUM.AUVISS.get_list(Message_H.CUSTOM_NUM.AUVISS.get_value())[i])
				return Message_H.CUSTOM_NUM.AUVISS.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_CHANNELVISION.length; i++)
			if (code == Message_H.CUSTOM_NUM.CHANNELVISION.get_list(Message_H.CUSTOM_NUM.CHANNELVISION.get_value())[i])
				return Message_H.CUSTOM_NUM.CHANNELVISION.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_TWG.length; i++)
			if (code == Message_H.CUSTOM_NUM.TWG.get_list(Message_H.CUSTOM_NUM.TWG.get_value())[i])
				return Message_H.CUSTOM_NUM.TWG.get_value();

		for (int i = 0; i < Message_H.CUSTOM_NUM.APP_CODE_ATEC.length; i++)
			if (code == Message_H.CUSTOM_NUM.ATEC.get_list(Message_H.CUSTOM_NUM.ATEC.get_value())[i])
				return Message_H.CUSTOM_NUM.ATEC.get_value();

		return -1;
	}

	/* Control channel loop: runs the connection state machine and dispatches the acks read from the ctrl port */
	long CtrlRecv_Proc()
	{
		// Marks the loop as running so Create_CtrlRecv_Thread will not start a second one.
		ctrlLoopIsFinish = false;
		// Countdown of idle ticks left after m_keep_running is cleared; refreshed from
		// m_disconnection_latency while running.
		int latency = m_disconnection_latency;
		if (netStream == null) {
			netStream = new NetStream();
		}
		netStream.setUseTuTk(m_bUseTuTk);
		// With the m_bUseTuTk flag the stream gets the QR code as its UID and NetStream.initIOTC
		// is called before any connect.
		if (m_bUseTuTk) {
			netStream.setTuTkUID(m_QRCode);
			NetStream.initIOTC();
		}
		ctrl_port_connected = false;
		data_port_connected = false;
		error_code = 0;

		Message_Tag msg = m_ctrl_recv_msg_ptr;
		if (msg == null) {
			ctrlLoopIsFinish = true;
			return 0L;
		}

		// recvTimeouts counts 333 ms receive timeouts, three making about one idle tick;
		// noAckCount counts idle ticks since the last reply and forces a reconnect above 60.
		int recvTimeouts = 0;
		int noAckCount = 0;
		while (!m_CtrlRecv_Exit) {
			// Set to -1 by a failed status poll to force the teardown below.
			long recvStatus = 1L;

			/* take the pending command */
			m_ctrlCmd.init();
			// Takes and clears the posted command under the lock, so each command runs once and
			// Connect_Device sees d_id return to 0.
			COMMAND_LOCK.lock();
			if (m_dcmd.d_id > 0) {
				m_ctrlCmd.d_id = m_dcmd.d_id;
				m_ctrlCmd.ptr = m_dcmd.ptr;
				m_dcmd.d_id = 0;
			}
			COMMAND_LOCK.unlock();

			// Snapshot of the state; handlers below may change m_state for the next pass.
			byte state = m_state;
			// Record size used by reply 132; reset to 16 on each pass.
			int logRecordSize = 16;

			if (state == 0) {
				/* disconnected */
				int cmdId = m_ctrlCmd.d_id;
				// Disconnect while disconnected: closes whatever is open and ends the loop.
				if (cmdId == 17) {
					Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DISCONNECT === name=" + m_device_name
							+ " data_port_connected=" + data_port_connected);
					m_DataRecv_Exit = true;
					if (data_port_connected) {
						if (m_dev_type == 1) {
							ServerDisconnectDataPort(true);
						} else {
							DisconnectDataPort(true);
						}
						data_port_connected = false;
					}
					if (ctrl_port_connected) {
						DisconnectCtrlPort();
						ctrl_port_connected = false;
					}
					m_CtrlRecv_Exit = true;
					bAck_PollStatus = true;
					is_connecting = false;
				} else if (cmdId == 21) {
					Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DATA_DISCONNECT ===name=" + m_device_name
							+ " data_port_connected=" + data_port_connected);
					m_DataRecv_Exit = true;
					if (data_port_connected) {
						if (m_dev_type == 1) {
							ServerDisconnectDataPort(true);
						} else {
							DisconnectDataPort(true);
						}
						data_port_connected = false;
					}
					bAck_PollStatus = true;
				} else if (cmdId == 16 || cmdId == 19) {
					// Connect (16) or auto-connect (19): open the control port, log in, check the
					// system info, then mark the state connected.
					Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_CONNECT ===");
					if (ConnectCtrlPort() != 1L) {
						boolean hasQRCode = !m_QRCode.equals("");
						if (hasQRCode && reConnectQRcode) {
							int connectResult = netStream.getConnectResult();
							Log.i("ConnectFail", "connectType=" + connectResult);
							// NAT mapping 2 to 4 records P2P connect type 256 for this device name
							// after a failure.
							if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
								StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
							}
							// Only connect results 5 and 6 get the extra attempt: the control
							// socket is closed and a new connect is posted. Any other result uses
							// up the retry.
							if (connectResult != 6 && connectResult != 5) {
								reConnectQRcode = false;
							} else {
								if (netStream != null) {
									netStream.DisconnectCtrlPort();
								}
								setConnectCommand();
							}
							// QR codes accepted by isQRCodeSupportTuTk keep the retry allowed for
							// this pass, though the check below still clears it before the next
							// one.
							if (ActivityCommonAction.isQRCodeSupportTuTk(m_QRCode)) {
								reConnectQRcode = true;
							}
						}
						// No extra attempt left: error 32768; without auto-reconnect the loop
						// ends.
						if (!hasQRCode || !reConnectQRcode) {
							error_code = 32768;
							if (!m_need_reconnect) {
								is_connect_in_progress = false;
								m_CtrlRecv_Exit = true;
							}
						}
						if (reConnectQRcode) {
							reConnectQRcode = false;
						}
						// Every failure returns to the top; a reposted connect is taken on the
						// next pass.
						continue;
					}
					ctrl_port_connected = true;

					// Server devices use ServerLogin. On failure the state is set to 1 so that the
					// disconnect posted by Disconnect_Device(true) is handled by the connected
					// branch, which closes the ports and returns.
					if (m_dev_type == 1) {
						if (ServerLogin() != 1L) {
							// 0xa000 ORed with the login status byte; a timeout leaves that byte
							// at -1, so the code becomes -1.
							error_code = 0xa000 | m_Login_Err_Msg;
							m_state = 1;
							is_connect_in_progress = false;
							Disconnect_Device(true);
							continue;
						}
					} else if (Login() != 1L) {
						// Same QR retry rule as for a failed connect.
						boolean hasQRCode = !m_QRCode.equals("");
						if (hasQRCode && reConnectQRcode) {
							int connectResult = netStream.getConnectResult();
							Log.i("LoginFail", "connectType=" + connectResult);
							if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
								StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
							}
							if (connectResult != 6 && connectResult != 5) {
								reConnectQRcode = false;
							} else {
								if (netStream != null) {
									netStream.DisconnectCtrlPort();
								}
								setConnectCommand();
							}
						}
						if (!hasQRCode || !reConnectQRcode) {
							error_code = 0xa000 | m_Login_Err_Msg;
							is_connect_in_progress = false;
							Log.i("GraphCtrl", "Login ERROR CODE>" + error_code);
							m_state = 1;
							Disconnect_Device(true);
						}
						if (reConnectQRcode) {
							reConnectQRcode = false;
						}
						continue;
					}

					// Set before ConfigLiveStream and isGotSysInfo, which only work while this is
					// true.
					is_connecting = true;
					if (m_dev_type != 1) {
						ConfigLiveStream();
					}
					// Direct devices must return system info and pass the customer-code check;
					// otherwise error -1 and a full disconnect.
					if (m_dev_type != 1 && error_code == 0) {
						Log.i("GraphCtrl", "CtrlRecv_proc Calling Got sys info ");
						// isGotSysInfo(true) reads the reply itself, as this loop is busy here and
						// cannot dispatch it.
						if (!isGotSysInfo(true) || !checkCustomCode(sys_info)) {
							error_code = -1;
							m_state = 1;
							is_connecting = false;
							is_connect_in_progress = false;
							Disconnect_Device(true);
							continue;
						}
					}
					// Makes the first idle tick send a status poll.
					bAck_PollStatus = true;
					m_state = 1;
					is_connect_in_progress = false;
					// RTSP support comes from bit 0x80 of dwAddFields.
					m_is_support_rtsp = IsDVRSupportRTSP(sys_info);
					boolean rtspSupported = m_is_support_rtsp;
					// Reconnect path: without RTSP the data port is requested next (20); with RTSP
					// there is no data port, so success is reported now.
					if (m_need_reconnect) {
						if (!m_is_rtsp || !rtspSupported) {
							/* ask for the data port */
							COMMAND_LOCK.lock();
							m_dcmd.d_id = 20;
							COMMAND_LOCK.unlock();
						}
						if (m_is_rtsp && m_is_support_rtsp) {
							Handler successHandler = m_reconnectSuccessHandler;
							if (successHandler != null) {
								successHandler.sendMessage(successHandler.obtainMessage(0, m_device_name));
							}
						}
					}
					Log.i("GraphCtrl", "=== STATE_CONNECTED ===");
					// Fresh connection: the one-minute no-reply counter restarts.
					noAckCount = 0;
					continue;
				} else {
					/* idle while disconnected: retry the connection every 10 seconds */
					try {
						// Idle in the disconnected state; the reconnect timer only runs when
						// auto-reconnect is on and a disconnect handler is registered.
						sleep(1000L);
						if (m_state == 0 && m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
							// Count starts at 1 and rises once per second, so the connect goes out
							// on the tenth idle second.
							if (m_reconnect_time_count == 10) {
								setConnectCommand();
								m_reconnect_time_count = 1;
							} else {
								m_reconnect_time_count++;
							}
						}
					} catch (InterruptedException e) {
						System.out.print("sleep(1000) in method of CtrlRecv_Proc() \n");
					}
					continue;
				}
			} else if (state == 1) {
				/* connected */
				int cmdId = m_ctrlCmd.d_id;
				// Full disconnect while connected: close both ports and end the loop.
				if (cmdId == 17) {
					Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DISCONNECT ===");
					m_DataRecv_Exit = true;
					if (data_port_connected) {
						if (m_dev_type == 1) {
							ServerDisconnectDataPort(true);
						} else {
							DisconnectDataPort(true);
						}
						data_port_connected = false;
					}
					if (ctrl_port_connected) {
						DisconnectCtrlPort();
						ctrl_port_connected = false;
					}
					m_CtrlRecv_Exit = true;
					is_connecting = false;
					m_state = 0;
					bAck_PollStatus = true;
					// A command posted with a non-null ptr, as Disconnect_Device does, returns at
					// once.
					if (m_ctrlCmd.ptr != null) {
						ctrlLoopIsFinish = true;
						return 1L;
					}
					continue;
				}
				// Connect data (20): opens the data port unless already open; a failure records
				// 36864 and keeps the control connection.
				if (cmdId == 20) {
					Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_CONNECTDATA ===");
					if (!data_port_connected) {
						if (m_dev_type == 1) {
							if (ServerConnectDataPort() != 1L) {
								error_code = 36864;
								ServerDisconnectDataPort(true);
								is_connect_in_progress = false;
								continue;
							}
						} else if (ConnectDataPort() != 1L) {
							error_code = 36864;
							DisconnectDataPort(true);
							data_port_connected = false;
							is_connect_in_progress = false;
							Log.i("GraphCtrl", "ConnectDataPort ERROR CODE>" + error_code);
							continue;
						}
						data_port_connected = true;
						// Only a reconnect announces success; a first connect does not call the
						// handler.
						if (m_need_reconnect) {
							Handler successHandler = m_reconnectSuccessHandler;
							if (successHandler != null) {
								successHandler.sendMessage(successHandler.obtainMessage(0, m_device_name));
							}
						}
						Log.i("GraphCtrl", "data_port_connected");
					}
					is_connect_in_progress = false;
					bAck_PollStatus = true;
					continue;
				}
				// Data-only disconnect keeps the control connection and state 1.
				if (cmdId == 21) {
					Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DATA_DISCONNECT ===");
					m_DataRecv_Exit = true;
					if (data_port_connected) {
						if (m_dev_type == 1) {
							ServerDisconnectDataPort(true);
						} else {
							DisconnectDataPort(true);
						}
						data_port_connected = false;
					}
					bAck_PollStatus = true;
					continue;
				}
			}

			// No command: wait up to 333 ms for a reply. This is reached in state 1, and in state
			// 0 only after a 17 or 21 handler.
			if (IsReadyToRecv(333) == 1L) {
				// Receive error: close everything and mark disconnected. With auto-reconnect, wait
				// up to ten seconds for the data loop, notify and post a connect;
				// setConnectCommand clears m_CtrlRecv_Exit, so this same loop continues.
				if (RecvMsg(msg) != 1L) {
					Log.i("GraphCtrl", "CtrlRecv Error recv msg name=" + m_device_name + " data_port_connected="
							+ data_port_connected);
					m_DataRecv_Exit = true;
					if (data_port_connected) {
						if (m_dev_type == 1) {
							ServerDisconnectDataPort(true);
						} else {
							DisconnectDataPort(true);
						}
						data_port_connected = false;
					}
					if (ctrl_port_connected) {
						DisconnectCtrlPort();
						ctrl_port_connected = false;
					}
					is_connecting = false;
					m_CtrlRecv_Exit = true;
					m_state = 0;
					if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
						/* give the data loop up to 10 seconds to finish */
						for (int wait = 0; !dataLoopIsFinish && wait < 10; wait++) {
							try {
								sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Handler disconnectedHandler = m_notifyDVR_disconnectedHandler;
						disconnectedHandler.sendMessage(disconnectedHandler.obtainMessage(0, m_device_name));
						setConnectCommand();
					}
					continue;
				}

				// Server connections carry only notices (30) and forwarded child messages (29);
				// they bypass the switch below.
				if (m_dev_type == 1) {
					/* server device: notifications and forwarded messages */
					short cmd = msg.cmd;
					if (cmd == 30) {
						if (sNotifyPtr != null) {
							// Notice layout: type is the int at 0 masked to 16 bits, address 4
							// bytes at 4, name 81 at 8, then 32 ints from 89 masked to 16 bits.
							sNotifyPtr.type = Converter.byteArray2Int(msg.param, 0) & 0xffff;
							sNotifyPtr.dev_ip_addr = Converter.convertByteArrayToCharArray(msg.param, 4, 4);
							sNotifyPtr.dev_name = Converter.convertByteArrayToCharArray(msg.param, 8, 81);
							for (int i = 0; i < 32; i++) {
								sNotifyPtr.reserved[i] = Converter.byteArray2Int(msg.param, i * 4 + 89) & 0xffff;
							}
							int type = sNotifyPtr.type;
							// Type 0: the server's device list changed, so the app is told and the
							// connection dropped. Type 1: a named child has a new address, copied
							// into the matching list entry.
							if (type == 0) {
								serverDeviceChangeNotify();
								Disconnect_Device(true);
							} else if (type == 1) {
								/* a child device changed its address */
								for (int i = 0; i < m_server_child_list.size(); i++) {
									servDev = m_server_child_list.get(i);
									if (Arrays.equals(servDev.dev_name, sNotifyPtr.dev_name)) {
										System.arraycopy(sNotifyPtr.dev_ip_addr, 0, servDev.dev_ip_addr, 0, 4);
									}
								}
							}
						}
					} else if (cmd == 29) {
						// Forward layout: magic number at 0, child name 81 at 4, ack bit in byte
						// 85, message id at 86, length at 88, data from 92.
						ssm_ptr.sd.magic_no = Converter.byteArray2Int(msg.param, 0) & 0xffff;
						ssm_ptr.sd.name = Converter.convertByteArrayToCharArray(msg.param, 4, 81);
						ssm_ptr.sd_msg.bAck = (msg.param[85] & 1) > 0;
						ssm_ptr.sd_msg.wMsgID = (short) (Converter.byteArray2Short(msg.param, 86) & 0xffff);
						ssm_ptr.sd_msg.wLength = Converter.byteArray2Int(msg.param, 88) & 0xffff;
						// The copy is clamped by copyLength to what param and byData hold; wLength
						// is then clamped to both sizes before it is used to rewrite msg.
						System.arraycopy(msg.param, 92, ssm_ptr.sd_msg.byData, 0,
								copyLength(msg.param_len, msg.param.length - 92, ssm_ptr.sd_msg.byData.length));
						ssm_ptr.sd_msg.wLength = copyLength(ssm_ptr.sd_msg.wLength, ssm_ptr.sd_msg.byData.length,
								msg.param.length);
						int magic_no = ssm_ptr.sd.magic_no;
						// msg is rewritten as the child's own reply and queued under this server's
						// name and the child's magic number, where the child's RecvMsg picks it
						// up.
						msg.cmd = ssm_ptr.sd_msg.wMsgID;
						msg.bAck = ssm_ptr.sd_msg.bAck;
						msg.param_len = ssm_ptr.sd_msg.wLength;
						System.arraycopy(ssm_ptr.sd_msg.byData, 0, msg.param, 0, ssm_ptr.sd_msg.wLength);
						if (magic_no >= 0) {
							queueHelper = MessageQueueHelper.sharedInstance();
							MessageQueueHelper.putRecvMessage(m_device_name, msg, magic_no);
						}
					}
					noAckCount = 0;
					continue;
				}

				// Each reply stores its status byte (param[0] == 0 means success) in a result
				// field and then sets its ack flag; the flag comes last so a waiting caller sees
				// the result.
				switch (msg.cmd) {
					case 16:
						bSet_Additional_Cfg_Ok = msg.param[0] == 0;
						bAck_AddShareMemsAccess = true;
						break;
					case 104:
						bSet_Ok = msg.param[0] == 0;
						bAck_StreamDisconnect = true;
						break;
					case 97: {
						boolean ok = msg.param[0] == 0;
						bGet_Additional_Cfg_Ok = ok;
						if (ok) {
							// Copies the data after the status byte, clamped: param_len 501 copies
							// 500 bytes, unless param or the 4096-byte buffer is shorter.
							add_share_mem_len = copyLength(msg.param_len - 1, msg.param.length - 1,
									add_share_mem_data.length);
							System.arraycopy(msg.param, 1, add_share_mem_data, 0, add_share_mem_len);
						} else {
							add_share_mem_len = 0;
						}
						bAck_AddShareMemsAccess = true;
						break;
					}
					case 98:
						bUpdate_Additional_Cfg_Ok = msg.param[0] == 0;
						bAck_UpdateShareMem = true;
						break;
					case 82:
						System.out.printf("VTS_ACK_LOGIN - [%x, %x, %x, %x]\n",
								msg.param[0], msg.param[1], msg.param[2], msg.param[3]);
						m_Login_Err_Msg = msg.param[0];
						// Same success rule as Login: status 0 and a level byte other than -1.
						bSet_Ok = msg.param[0] == 0 && msg.param[1] != -1;
						ack_login.byLevel = msg.param[1];
						ack_login.bisNTSC = Converter.byteArray2Boolean(msg.param, 2);
						ack_login.byRes = msg.param[3];
						bAck_Login = true;
						break;
					case 83:
						bSet_Ok = msg.param[0] == 0;
						bAck_ShareMemAccess = true;
						break;
					case 84:
						bGet_Ok = msg.param[0] == 0;
						// Block data from byte 1 into share_mem_data, clamped to the shortest of
						// the reply, param and the 16384-byte buffer.
						System.arraycopy(msg.param, 1, share_mem_data, 0,
								copyLength(msg.param_len - 1, msg.param.length - 1, share_mem_data.length));
						bAck_ShareMemAccess = true;
						break;
					case 85:
						bSet_Ok = msg.param[0] == 0;
						bAck_UpdateShareMem = true;
						break;
					case 90: {
						boolean ok = msg.param[0] == 0;
						bSet_Ok = ok;
						bAck_AudioBroadCast = true;
						// A refused broadcast while remote audio was on tells the eject handler;
						// either way remote audio is off afterwards.
						if (!ok) {
							if (can_play_remote_audio) {
								Handler ejectHandler = m_audioBroadcastEjectHandler;
								if (ejectHandler != null) {
									ejectHandler.sendMessage(ejectHandler.obtainMessage(0, m_device_name));
								}
							}
							can_play_remote_audio = false;
						}
						break;
					}
					// Unsolicited end of broadcast: remote audio off, and the eject handler is
					// told.
					case 91: {
						if (can_play_remote_audio) {
							can_play_remote_audio = false;
						}
						Handler ejectHandler = m_audioBroadcastEjectHandler;
						if (ejectHandler != null) {
							ejectHandler.sendMessage(ejectHandler.obtainMessage(0, m_device_name));
						}
						break;
					}
					case 92:
						bGet_Ok = msg.param[0] == 0;
						// Table sized from the reply: param_len - 1 bytes, never negative.
						m_info_table.data = new byte[Math.max(0, msg.param_len - 1)];
						System.arraycopy(msg.param, 1, m_info_table.data, 0, Sizeof.sizeof(m_info_table.data));
						bAck_GetInfoTable = true;
						break;
					case 93:
						bSet_Ok = msg.param[0] == 0;
						bAck_SendPtzKey = true;
						break;
					case 94:
						bGet_Ok = msg.param[0] == 0;
						System.arraycopy(msg.param[1], 0, spinfo, 0, Sizeof.sizeof(BOOL));
						bAck_GetSPInfo = true;
						break;
					case 122:
						System.out.print("VTS_ACK_GET_ALARM_O_STATE");
						bSet_Ok = msg.param[0] == 0;
						bAck_TriggerAlarmO = true;
						break;
					case 123:
						System.out.printf("VTS_ACK_GET_ALARM_O_STATE\n");
						bGet_Ok = msg.param[0] == 0;
						// Alarm-output state from bytes 1 and 2.
						alarm_o = Converter.byteArray2Short(msg.param, 1);
						bAck_GetAlarmOState = true;
						break;
					case 124:
						/* poll status ack */
						if (msg.param[0] == 0) {
							// Held so readers taking CtrlRecv_Lock never see a half-written
							// status.
							CtrlRecv_Lock.lock();
							try {
								// Layout by size: param_len 69 or more is the extended form
								// (sub_version 1), e.g. 40 uses the 29-byte form, and 20 reads
								// only the legacy fields.
								int paramLen = msg.param_len;
								int status2Len = m_EventStatus2_01_Len;
								int legacyLen;
								if (paramLen >= status2Len + 1) {
									event_status.sub_version = 1;
									legacyLen = 0;
								} else if (msg.param_len < m_EventStatus2_Len + 1
										|| msg.param_len >= m_EventStatus2_01_Len + 1) {
									legacyLen = m_EventStatus_Len;
									event_status.version = 0;
									status2Len = 0;
								} else {
									status2Len = m_EventStatus2_Len;
									event_status.sub_version = 0;
									legacyLen = 0;
								}

								// The first status only fills event_status; later ones are
								// compared with it.
								if (is_event_checked) {
									/* compare against the previous status and collect the changed bits */
									EventStatusTag2 previous = event_status;
									// previous is the same object as event_status, still holding
									// the old values because it is only rewritten further down;
									// the comparison must stay before that rewrite.
									m_EventStatus2.wVLoss = (short) (Converter.byteArray2Short(msg.param, 1) & 0xffff);
									m_EventStatus2.wMotion = (short) (Converter.byteArray2Short(msg.param, 3) & 0xffff);
									m_EventStatus2.wAI = (short) (Converter.byteArray2Short(msg.param, 5) & 0xffff);
									m_EventStatus2.wVLossHi = (short) (Converter.byteArray2Short(msg.param, 31) & 0xffff);
									m_EventStatus2.wMotionHi = (short) (Converter.byteArray2Short(msg.param, 33) & 0xffff);
									m_EventStatus2.ptzCamHi = (short) (Converter.byteArray2Short(msg.param, 35) & 0xffff);
									m_EventStatus2.wAIHi = (short) (Converter.byteArray2Short(msg.param, 37) & 0xffff);
									m_EventStatus2.wAOHi = (short) (Converter.byteArray2Short(msg.param, 39) & 0xffff);
									m_EventStatus2.dwAIHi2 = Converter.byteArray2Int(msg.param, 45) & 0xffffffff;
									m_EventStatus2.wVLossHi2 = Converter.byteArray2Int(msg.param, 49) & 0xffffffff;
									m_EventStatus2.wMotionHi2 = Converter.byteArray2Int(msg.param, 53) & 0xffffffff;
									m_EventStatus2.ptzCamHi2 = Converter.byteArray2Int(msg.param, 57) & 0xffffffff;
									if (event_status.sub_version > 0) {
										m_EventStatus2.wAIEx = (short) (Converter.byteArray2Short(msg.param, 67) & 0xffff);
									}
									// Each bit that differs between old and new is ORed into the
									// matching change mask: old wMotion 3 and new 5 add bits 1 and
									// 2 (value 6).
									for (int bit = 0; bit < 16; bit++) {
										int mask = 1 << bit;
										if ((m_EventStatus2.wVLoss & mask) != (previous.wVLoss & mask)) {
											m_notifyParam.vloss_changed_mask |= mask;
										}
										if ((m_EventStatus2.wMotion & mask) != (previous.wMotion & mask)) {
											m_notifyParam.motion_changed_mask |= mask;
										}
										if ((m_EventStatus2.wAI & mask) != (previous.wAI & mask)) {
											m_notifyParam.alarm_changed_mask |= mask;
										}
										if ((m_EventStatus2.wVLossHi & mask) != (previous.wVLossHi & mask)) {
											m_notifyParam.vloss_hi_changed_mask |= mask;
										}
										if ((m_EventStatus2.wMotionHi & mask) != (previous.wMotionHi & mask)) {
											m_notifyParam.motion_hi_changed_mask |= mask;
										}
										if ((m_EventStatus2.wAIHi & mask) != (previous.wAIHi & mask)) {
											m_notifyParam.alarm_hi_changed_mask |= mask;
										}
										if (event_status.sub_version > 0
												&& (m_EventStatus2.wAIEx & mask) != (previous.wAIEx & mask)) {
											m_notifyParam.alarmEx_changed_mask |= mask;
										}
									}
									for (int bit = 0; bit < 32; bit++) {
										int mask = 1 << bit;
										if ((m_EventStatus2.wVLossHi2 & mask) != (previous.wVLossHi2 & mask)) {
											m_notifyParam.vloss_3_changed_mask |= mask;
										}
										if ((m_EventStatus2.wMotionHi2 & mask) != (previous.wMotionHi2 & mask)) {
											m_notifyParam.motion_3_changed_mask |= mask;
										}
										if ((m_EventStatus2.dwAIHi2 & mask) != (previous.dwAIHi2 & mask)) {
											m_notifyParam.alarm_3_changed_mask |= mask;
										}
									}
									// When anything changed, the notify parameters get the full
									// current values; alarmEx only with the extended layout.
									if (event_status.sub_version > 0) {
										if (m_notifyParam.alarm_changed_mask > 0
												|| m_notifyParam.vloss_changed_mask > 0
												|| m_notifyParam.motion_changed_mask > 0
												|| m_notifyParam.alarmEx_changed_mask > 0
												|| m_notifyParam.vloss_hi_changed_mask > 0
												|| m_notifyParam.motion_hi_changed_mask > 0
												|| m_notifyParam.alarm_hi_changed_mask > 0
												|| m_notifyParam.alarm_3_changed_mask > 0
												|| m_notifyParam.vloss_3_changed_mask > 0
												|| m_notifyParam.motion_3_changed_mask > 0) {
											m_notifyParam.alarm = m_EventStatus2.wAI;
											m_notifyParam.vloss = m_EventStatus2.wVLoss;
											m_notifyParam.motion = m_EventStatus2.wMotion;
											m_notifyParam.alarmEx = m_EventStatus2.wAIEx;
											m_notifyParam.alarm_hi = m_EventStatus2.wAIHi;
											m_notifyParam.vloss_hi = m_EventStatus2.wVLossHi;
											m_notifyParam.motion_hi = m_EventStatus2.wMotionHi;
											m_notifyParam.alarm_3 = m_EventStatus2.dwAIHi2;
											m_notifyParam.vloss_3 = m_EventStatus2.wVLossHi2;
											m_notifyParam.motion_3 = m_EventStatus2.wMotionHi2;
											m_notifyParam.gc_ptr = getClass();
										}
									} else if (m_notifyParam.alarm_changed_mask > 0
											|| m_notifyParam.vloss_changed_mask > 0
											|| m_notifyParam.motion_changed_mask > 0
											|| m_notifyParam.vloss_hi_changed_mask > 0
											|| m_notifyParam.motion_hi_changed_mask > 0
											|| m_notifyParam.alarm_hi_changed_mask > 0
											|| m_notifyParam.alarm_3_changed_mask > 0
											|| m_notifyParam.vloss_3_changed_mask > 0
											|| m_notifyParam.motion_3_changed_mask > 0) {
										m_notifyParam.alarm = m_EventStatus2.wAI;
										m_notifyParam.vloss = m_EventStatus2.wVLoss;
										m_notifyParam.motion = m_EventStatus2.wMotion;
										m_notifyParam.alarm_hi = m_EventStatus2.wAIHi;
										m_notifyParam.vloss_hi = m_EventStatus2.wVLossHi;
										m_notifyParam.motion_hi = m_EventStatus2.wMotionHi;
										m_notifyParam.alarm_3 = m_EventStatus2.dwAIHi2;
										m_notifyParam.vloss_3 = m_EventStatus2.wVLossHi2;
										m_notifyParam.motion_3 = m_EventStatus2.wMotionHi2;
										m_notifyParam.gc_ptr = getClass();
									}
								}
								is_event_checked = true;

								// Both non-legacy layouts use the same offsets: base words at
								// 1..13, PTZ speed limits 15..20, capacity 21, playback state 25
								// and flag 29, high-channel words 31..39, 32-bit words 45..57, and
								// with sub_version 1 the alarm-extension bytes 66..68.
								if (status2Len != 0) {
									event_status.wVLoss = (short) (Converter.byteArray2Short(msg.param, 1) & 0xffff);
									event_status.wMotion = (short) (Converter.byteArray2Short(msg.param, 3) & 0xffff);
									event_status.wAI = (short) (Converter.byteArray2Short(msg.param, 5) & 0xffff);
									event_status.wAO = (short) (Converter.byteArray2Short(msg.param, 7) & 0xffff);
									event_status.wHDDStatus = (short) (Converter.byteArray2Short(msg.param, 9) & 0xffff);
									event_status.version = (short) (Converter.byteArray2Short(msg.param, 11) & 0xffff);
									event_status.ptzCam = (short) (Converter.byteArray2Short(msg.param, 13) & 0xffff);
									event_status.PanSpeedMin = msg.param[15];
									event_status.PanSpeedMax = msg.param[16];
									event_status.TiltSpeedMin = msg.param[17];
									event_status.TiltSpeedMax = msg.param[18];
									event_status.ApanSpeedMin = msg.param[19];
									event_status.ApanSpeedMax = msg.param[20];
									event_status.Capacity = (short) (Converter.byteArray2Short(msg.param, 21) & 0xffff);
									event_status.pb_state = Converter.byteArray2Int(msg.param, 25) & 0xffff;
									event_status.pb_flag = msg.param[29];
									event_status.wVLossHi = (short) (Converter.byteArray2Short(msg.param, 31) & 0xffff);
									event_status.wMotionHi = (short) (Converter.byteArray2Short(msg.param, 33) & 0xffff);
									event_status.ptzCamHi = (short) (Converter.byteArray2Short(msg.param, 35) & 0xffff);
									event_status.wAIHi = (short) (Converter.byteArray2Short(msg.param, 37) & 0xffff);
									event_status.wAOHi = (short) (Converter.byteArray2Short(msg.param, 39) & 0xffff);
									event_status.dwAIHi2 = Converter.byteArray2Int(msg.param, 45) & 0xffffffff;
									event_status.wVLossHi2 = Converter.byteArray2Int(msg.param, 49) & 0xffffffff;
									event_status.wMotionHi2 = Converter.byteArray2Int(msg.param, 53) & 0xffffffff;
									event_status.ptzCamHi2 = Converter.byteArray2Int(msg.param, 57) & 0xffffffff;
									if (event_status.sub_version > 0) {
										event_status.is_alarmEx_support = msg.param[66];
										event_status.wAIEx = (short) (Converter.byteArray2Short(msg.param, 67) & 0xffff);
									}
									// In playback, remembers whether the playback command had been
									// acknowledged when this status came in.
									if (m_is_playback) {
										m_is_status_after_sendpbcmd = bAck_SetPlaybackCmd;
									}
								}
								// Legacy layout: only the five base words at offsets 1 to 9.
								if (legacyLen != 0) {
									event_status.wVLoss = (short) (Converter.byteArray2Short(msg.param, 1) & 0xffff);
									event_status.wMotion = (short) (Converter.byteArray2Short(msg.param, 3) & 0xffff);
									event_status.wAI = (short) (Converter.byteArray2Short(msg.param, 5) & 0xffff);
									event_status.wAO = (short) (Converter.byteArray2Short(msg.param, 7) & 0xffff);
									event_status.wHDDStatus = (short) (Converter.byteArray2Short(msg.param, 9) & 0xffff);
								}
							} finally {
								CtrlRecv_Lock.unlock();
							}
						}
						// Time of the last status reply in seconds, updated even when the status
						// byte reports failure.
						lastGetPollAckTime = System.currentTimeMillis() / 1000L;
						bAck_PollStatus = true;
						break;
					case 125:
						bSet_Ok = msg.param[0] == 0;
						bAck_Logout = true;
						break;
					case 126:
						System.out.println("Message_H.VTS_ACK_REBOOT");
						bSet_Ok = msg.param[0] == 0;
						bAck_Reboot = true;
						break;
					case 127: {
						System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: ==");
						bGet_Ok = msg.param[0] == 0;
						// Layout: model 20 bytes at 1, serial 30 at 21, 16-bit hardware and
						// software versions at 51 and 53, six counts at 55..60, TV system 61,
						// customer code 62; from 140 bytes on, 32-bit fields at 63..78,
						// alarm-extension enables at 79, reserved from 81 and dwAddFields2 at 87.
						System.arraycopy(msg.param, 1, sys_info.cModel, 0, 20);
						System.arraycopy(msg.param, 21, sys_info.cSerial, 0, 30);
						sys_info.nHWVersion = (short) (msg.param[51] & 0xff | msg.param[52] << 8);
						sys_info.nSWVersion = (short) (msg.param[53] & 0xff | msg.param[54] << 8);
						sys_info.byNumOfCameras = msg.param[55];
						sys_info.byNumOfAudios = msg.param[56];
						sys_info.byNumOfAIs = msg.param[57];
						sys_info.byNumOfAOs = msg.param[58];
						sys_info.byNumOfEncoders = msg.param[59];
						sys_info.byNumOfDecoders = msg.param[60];
						sys_info.nTVSystem = msg.param[61];
						sys_info.custCode = msg.param[62];
						if (msg.param_len >= 140) {
							sys_info.nCustCode2 = msg.param[63] & 0xff
									| (msg.param[64] & 0xff) << 8
									| (msg.param[65] & 0xff) << 16
									| msg.param[66] << 24;
							sys_info.nHWVersion2 = msg.param[67] & 0xff
									| (msg.param[68] & 0xff) << 8
									| (msg.param[69] & 0xff) << 16
									| msg.param[70] << 24;
							sys_info.nSWVersion2 = msg.param[71] & 0xff
									| (msg.param[72] & 0xff) << 8
									| (msg.param[73] & 0xff) << 16
									| msg.param[74] << 24;
							sys_info.dwAddFields = msg.param[75] & 0xff
									| (msg.param[76] & 0xff) << 8
									| (msg.param[77] & 0xff) << 16
									| msg.param[78] << 24;
							sys_info.wAIExsEnable = (short) (msg.param[79] & 0xff | msg.param[80] << 8);
							sys_info.dwAddFields2 = msg.param[87] & 0xff
									| (msg.param[88] & 0xff) << 8
									| (msg.param[89] & 0xff) << 16
									| (msg.param[90] & 0xff) << 24;
							System.arraycopy(msg.param, 81, sys_info.reserved2, 0, 50);
							// Bit 0x2000000 of dwAddFields turns on the extra alarm blocks read by
							// getAlarmData.
							if ((sys_info.dwAddFields & 0x2000000) > 0) {
								isSupportMoreAlarm = true;
							}
							isSupportUnicode = (sys_info.dwAddFields2 & 0x8000) > 0;
							isIPCAM = (sys_info.dwAddFields2 & 0x1000) > 0 && (sys_info.dwAddFields2 & 0x2000) <= 0;
						}
						// Serial markers set the flags that lengthen getPB_GoBack_Time.
						String serial = new String(sys_info.cSerial);
						if (serial.contains("S7xx")) {
							isS7xx = true;
						}
						if (serial.contains("HIxx")) {
							isHI353X = true;
						}
						CheckSysInfoMsg(msg);
						bAck_GetSysInfo = true;
						System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: OVER==");
						break;
					}
					case 128:
						System.out.print("VTS_ACK_GET_PTZ_INFO");
						bGet_Ok = msg.param[0] == 0;
						m_ptz_info.NumOfPtz = msg.param[1];
						for (int i = 0; i < m_ptz_info.PtzModel.length; i++) {
							readPtzModel(m_ptz_info.PtzModel[i], msg.param, 2 + i * Sizeof.sizeof(m_ptz_info.PtzModel[i]));
						}
						bAck_GetPtzInfo = true;
						System.out.printf("================================================================\n\n\n\n\n");
						System.out.printf("ptz_models_info.NumOfPtz = %x ", m_ptz_info.NumOfPtz);
						for (int i = 0; i < 20; i++) {
							System.out.printf("\ni= %d", i);
							System.out.printf("Capacity %x", m_ptz_info.PtzModel[i].Capacity);
							System.out.printf("NumOfPreset %x", m_ptz_info.PtzModel[i].NumOfPreset);
							System.out.printf("Parity %x", m_ptz_info.PtzModel[i].Parity);
							System.out.printf("IdLen %x", m_ptz_info.PtzModel[i].IdLen);
							System.out.printf("IdMax %x", m_ptz_info.PtzModel[i].IdMax);
							System.out.printf("IdMin %x\n", m_ptz_info.PtzModel[i].IdMin);
						}
						break;
					case 129:
						bSet_Ok = msg.param[0] == 0;
						readPtzModel(m_ptz_model, msg.param, 1);
						bAck_OpenPtzCtrl = true;
						break;
					case 130:
						bSet_Ok = msg.param[0] == 0;
						bAck_SetPtzCmd = true;
						break;
					case 132: {
						System.out.println("== case Message_H.VTS_ACK_GET_LOG: ==");
						bGet_Ok = msg.param[0] == 0;
						ack_log_ptr.isEvent = msg.param[1] > 0;
						ack_log_ptr.readNumber = msg.param[2]
								| msg.param[3] << 8
								| msg.param[4] << 16
								| msg.param[5] << 24;
						System.out.printf("length %d\n", msg.param_len);
						/* event records are 16 bytes, system log records 8 */
						if (!ack_log_ptr.isEvent) {
							logRecordSize = 8;
						}
						if (bGet_Ok) {
							int offset = 6;
							int maxRecords = Math.min(ack_log_ptr.data.logListData.length,
									ack_log_ptr.data.sysLog.length);
							int recordCount = Math.min(ack_log_ptr.readNumber, maxRecords);
							int n = 0;
							for (; n < recordCount && offset + 16 <= msg.param.length; n++) {
								System.out.println("== case Message_H.VTS_ACK_GET_LOG: == " + n + " ptr_index_2 " + offset);
								ack_log_ptr.data.logListData[n].time = Converter.byteArray2Int(msg.param, offset);
								_LOG_LIST_DATA_ record = ack_log_ptr.data.logListData[n];
								int nodeOffset = offset + 4;
								record.node_id = Converter.byteArray2Int(msg.param, nodeOffset);
								ack_log_ptr.data.logListData[n].ch = Converter.byteArray2Short(msg.param, offset + 8);
								ack_log_ptr.data.logListData[n].event_type = msg.param[offset + 10];
								ack_log_ptr.data.logListData[n].source_id = msg.param[offset + 11];
								ack_log_ptr.data.logListData[n].hdd_id = msg.param[offset + 12];
								ack_log_ptr.data.logListData[n].prealarm_time = msg.param[offset + 13];
								ack_log_ptr.data.logListData[n].with_log = msg.param[offset + 14] > 0;
								ack_log_ptr.data.logListData[n].reserved = msg.param[offset + 15];
								ack_log_ptr.data.sysLog[n].Time = Converter.byteArray2Int(msg.param, offset);
								ack_log_ptr.data.sysLog[n].Type = Converter.byteArray2Short(msg.param, nodeOffset);
								ack_log_ptr.data.sysLog[n].reserved = Converter.byteArray2Short(msg.param, offset + 6);
								offset += logRecordSize;
							}
							if (n < ack_log_ptr.readNumber) {
								ack_log_ptr.readNumber = n;
							}
						} else {
							ack_log_ptr.readNumber = -1;
						}
						bAck_GetLog = true;
						System.out.println("== bAck_GetLog = true; ==");
						break;
					}
					case 133:
						bSet_Ok = msg.param[0] == 0;
						bAck_OpenPlayback = true;
						break;
					case 134:
						bSet_Ok = msg.param[0] == 0;
						bAck_ClosePlayback = true;
						break;
					case 135:
						bSet_Ok = msg.param[0] == 0;
						break;
					case 136:
						bSet_Ok = msg.param[0] == 0;
						bAck_SetPlaybackCmd = true;
						break;
					case 137:
						bSet_Ok = msg.param[0] == 0;
						bAck_StreamConnect = true;
						break;
					case 138:
						bSet_Ok = msg.param[0] == 0;
						bAck_StreamDisconnect = true;
						break;
					case 139:
						bSet_Ok = msg.param[0] == 0;
						bAck_SetLiveChannel = true;
						break;
					case 145: {
						/* event notify */
						m_event_notify.alarm_changed_mask = (short) (msg.param[0] & 0xff | msg.param[1] << 8 & 0xffff);
						m_event_notify.alarm_value = (short) (msg.param[2] & 0xff | msg.param[3] << 8 & 0xffff);
						m_event_notify.vloss_changed_mask = (short) (msg.param[4] & 0xff | msg.param[5] << 8 & 0xffff);
						m_event_notify.vloss_value = (short) (msg.param[6] & 0xff | msg.param[7] << 8 & 0xffff);
						m_event_notify.motion_changed_mask = (short) (msg.param[8] & 0xff | msg.param[9] << 8 & 0xffff);
						m_event_notify.motion_value = (short) (msg.param[10] & 0xff | msg.param[11] << 8);
						m_event_notify.hdds_fail_changed_mask = Converter.byteArray2Int(msg.param, 12) & 0xffffffff;
						m_event_notify.hdds_failed = Converter.byteArray2Int(msg.param, 16) & 0xffffffff;
						m_event_notify.year = (short) (msg.param[20] & 0xff | msg.param[21] << 8 & 0xffff);
						m_event_notify.mon = msg.param[22];
						m_event_notify.day = msg.param[23];
						m_event_notify.hour = msg.param[24];
						m_event_notify.min = msg.param[25];
						m_event_notify.sec = msg.param[26];
						m_event_notify.is_alarmEx_support = msg.param[27];
						m_event_notify.alarmEx_change_mask = (short) (msg.param[28] & 0xff | msg.param[29] << 8 & 0xffff);
						m_event_notify.alarmEx_value = (short) (msg.param[30] & 0xff | msg.param[31] << 8 & 0xffff);
						m_event_notify.vloss_2_changed_mask = (short) (msg.param[32] & 0xff | msg.param[33] << 8 & 0xffff);
						m_event_notify.vloss_2_value = (short) (msg.param[34] & 0xff | msg.param[35] << 8 & 0xffff);
						m_event_notify.motion_2_changed_mask = (short) (msg.param[36] & 0xff | msg.param[37] << 8 & 0xffff);
						m_event_notify.motion_2_value = (short) (msg.param[38] & 0xff | msg.param[39] << 8 & 0xffff);
						m_event_notify.fire_changed_mask = Converter.byteArray2Int(msg.param, 40) & 0xffffffff;
						m_event_notify.fire_value = Converter.byteArray2Int(msg.param, 44) & 0xffffffff;
						m_event_notify.smoke_changed_mask = Converter.byteArray2Int(msg.param, 48) & 0xffffffff;
						m_event_notify.smoke_value = Converter.byteArray2Int(msg.param, 52) & 0xffffffff;
						m_event_notify.alarm_2_changed_mask = (short) (msg.param[56] & 0xff | msg.param[57] << 8 & 0xffff);
						m_event_notify.alarm_2_value = (short) (msg.param[58] & 0xff | msg.param[59] << 8 & 0xffff);
						m_event_notify.vloss_3_changed_mask = Converter.byteArray2Int(msg.param, 60) & 0xffffffff;
						m_event_notify.vloss_3_value = Converter.byteArray2Int(msg.param, 64) & 0xffffffff;
						m_event_notify.motion_3_changed_mask = Converter.byteArray2Int(msg.param, 68) & 0xffffffff;
						m_event_notify.motion_3_value = Converter.byteArray2Int(msg.param, 72) & 0xffffffff;
						m_event_notify.alarm_3_changed_mask = Converter.byteArray2Int(msg.param, 76) & 0xffffffff;
						m_event_notify.alarm_3_value = Converter.byteArray2Int(msg.param, 80) & 0xffffffff;
						CtrlRecv_Lock.lock();
						try {
							if (m_event_notify.alarm_changed_mask > 0) {
								event_status.wAI = m_event_notify.alarm_value;
							}
							if (m_event_notify.vloss_changed_mask > 0) {
								event_status.wVLoss = m_event_notify.vloss_value;
							}
							if (m_event_notify.motion_changed_mask > 0) {
								event_status.wMotion = m_event_notify.motion_value;
							}
							if (m_event_notify.alarmEx_change_mask > 0) {
								event_status.wAIEx = m_event_notify.alarmEx_value;
							}
							if (m_event_notify.alarm_2_changed_mask > 0) {
								event_status.wAIHi = m_event_notify.alarm_2_value;
							}
							if (m_event_notify.vloss_2_changed_mask > 0) {
								event_status.wVLossHi = m_event_notify.vloss_2_value;
							}
							if (m_event_notify.motion_2_changed_mask > 0) {
								event_status.wMotionHi = m_event_notify.motion_2_value;
							}
							if (m_event_notify.vloss_3_changed_mask > 0) {
								event_status.wVLossHi2 = m_event_notify.vloss_3_value;
							}
							if (m_event_notify.motion_3_changed_mask > 0) {
								event_status.wMotionHi2 = m_event_notify.motion_3_value;
							}
							if (m_event_notify.alarm_3_changed_mask > 0) {
								event_status.dwAIHi2 = m_event_notify.alarm_3_value;
							}
						} finally {
							CtrlRecv_Lock.unlock();
						}
						EVENT_NOTIFY_P_ notifyParam = new EVENT_NOTIFY_P_();
						notifyParam.alarm_changed_mask = m_event_notify.alarm_changed_mask;
						notifyParam.alarm = m_event_notify.alarm_value;
						notifyParam.vloss_changed_mask = m_event_notify.vloss_changed_mask;
						notifyParam.vloss = m_event_notify.vloss_value;
						notifyParam.motion_changed_mask = m_event_notify.motion_changed_mask;
						notifyParam.motion = m_event_notify.motion_value;
						notifyParam.hdds_fail_changed_mask = m_event_notify.hdds_fail_changed_mask;
						notifyParam.hdds_failed = m_event_notify.hdds_failed;
						notifyParam.alarmEx_changed_mask = m_event_notify.alarmEx_change_mask;
						notifyParam.alarmEx = m_event_notify.alarmEx_value;
						notifyParam.alarm_hi_changed_mask = m_event_notify.alarm_2_changed_mask;
						notifyParam.alarm_hi = m_event_notify.alarm_2_value;
						notifyParam.vloss_hi_changed_mask = m_event_notify.vloss_2_changed_mask;
						notifyParam.vloss_hi = m_event_notify.vloss_2_value;
						notifyParam.motion_hi_changed_mask = m_event_notify.motion_2_changed_mask;
						notifyParam.motion_hi = m_event_notify.motion_2_value;
						notifyParam.vloss_3_changed_mask = m_event_notify.vloss_3_changed_mask;
						notifyParam.vloss_3 = m_event_notify.vloss_3_value;
						notifyParam.motion_3_changed_mask = m_event_notify.motion_3_changed_mask;
						notifyParam.motion_3 = m_event_notify.motion_3_value;
						notifyParam.alarm_3_changed_mask = m_event_notify.alarm_3_changed_mask;
						notifyParam.alarm_3 = m_event_notify.alarm_3_value;
						notifyParam.gc_ptr = getClass();
						break;
					}
					case 146: {
						/* GPS data */
						VtSendGPSData gpsMsg = new VtSendGPSData();
						gpsMsg.type = msg.param[0];
						gpsMsg.ch_id = msg.param[1];
						if (gpsMsg.type == 0 && !m_is_playback) {
							try {
								GpsCoordinate coordinate = new GpsCoordinate();
								byte[] gpsBytes = m_lastGps_live.data;
								System.arraycopy(msg.param, 2, gpsBytes, 0, 100);
								gpsBytes[99] = 0;
								if (GPS_Str2Deg(gpsBytes, coordinate)) {
									GPS_Str2Speedx10(gpsBytes, coordinate);
									coordinate.m_ch = gpsMsg.ch_id;
									coordinate.m_dev_name = m_device_name;
									GPSReceiveQueue.m_gpsQueue.put(coordinate);
									GPSReciver.GPSThread_Wakeup();
								}
							} catch (InterruptedException e) {
								Log.i("gps_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
							}
						}
						sendPollStatus(1, 0, false);
						break;
					}
					case 147:
						bRegister_Ok = msg.param[0] == 0;
						bAck_AlarmNotify = true;
						break;
					case 148:
						bRegister_Ok = msg.param[0] == 0;
						bAck_AlarmNotify = true;
						break;
					case 149:
						m_Register_status = msg.param[0];
						bAck_AlarmNotify = true;
						break;
					default:
						System.out.print("OutputDebugString : Other Ack by Ctrl Port !!!" + (int) msg.cmd);
						break;
				}
				noAckCount = 0;
			} else {
				/* nothing received: roughly once a second check the latency and poll the device */
				recvTimeouts++;
				int tick = recvTimeouts % 3;
				if (tick == 0) {
					boolean keepRunning = m_keep_running;
					if (keepRunning) {
						latency = m_disconnection_latency;
					} else {
						if (latency == 0) {
							Log.i("GraphCtrl", "OutputDebugString : !latency\n");
							m_DataRecv_Exit = true;
							if (data_port_connected) {
								if (m_dev_type == 1) {
									ServerDisconnectDataPort(true);
								} else {
									DisconnectDataPort(true);
								}
								data_port_connected = false;
							}
							if (ctrl_port_connected) {
								DisconnectCtrlPort();
								ctrl_port_connected = false;
							}
							is_connecting = false;
							m_state = 0;
							if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
								for (int wait = 0; !dataLoopIsFinish && wait < 10; wait++) {
									try {
										sleep(1000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Handler disconnectedHandler = m_notifyDVR_disconnectedHandler;
								disconnectedHandler.sendMessage(disconnectedHandler.obtainMessage(0, m_device_name));
								setConnectCommand();
							}
							recvTimeouts = tick;
							continue;
						}
						if (latency < 16383) {
							latency--;
							keepRunning = true;
						} else if (latency >= 16383) {
							keepRunning = true;
						}
					}
					if (keepRunning) {
						noAckCount++;
						if (bAck_PollStatus || lastGetPollAckTime != 0L
								&& Math.abs(System.currentTimeMillis() / 1000L - lastGetPollAckTime) > 10L) {
							bAck_PollStatus = false;
							long pollResult = sendPollStatus(2, 1, true);
							recvStatus = pollResult == -3L ? -1L : 1L;
							if (pollResult != 1L) {
								bAck_PollStatus = true;
							}
						}
						if (noAckCount > 60 || recvStatus == -1L) {
							Log.i("noAck", "dev_name=" + m_device_name
									+ " no ack 1 min OR socket fail! m_need_reconnect=" + m_need_reconnect
									+ " bAck_PollStatus=" + bAck_PollStatus + " nStatusOfIsReadyToRecv=" + recvStatus);
							m_DataRecv_Exit = true;
							if (data_port_connected) {
								if (m_dev_type == 1) {
									ServerDisconnectDataPort(true);
								} else {
									DisconnectDataPort(true);
								}
								data_port_connected = false;
							}
							if (ctrl_port_connected) {
								DisconnectCtrlPort();
								ctrl_port_connected = false;
							}
							is_connecting = false;
							m_CtrlRecv_Exit = true;
							m_state = 0;
							if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
								for (int wait = 0; !dataLoopIsFinish && wait < 10; wait++) {
									try {
										sleep(1000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Log.i("noAck", "dev_name=" + m_device_name + " waitTimeOut=10 dataLoopIsFinish="
										+ dataLoopIsFinish);
								Handler disconnectedHandler = m_notifyDVR_disconnectedHandler;
								if (disconnectedHandler != null) {
									disconnectedHandler.sendMessage(disconnectedHandler.obtainMessage(0, m_device_name));
								}
								setConnectCommand();
							}
							recvTimeouts = tick;
							continue;
						}
					}
					recvTimeouts = tick;
				}
			}

			try {
				sleep(0L);
			} catch (InterruptedException e) {
				System.out.println("sleep(0) in method of CtrlRecv_Proc()");
			}
		}
		ctrlLoopIsFinish = true;
		return 1L;
	}

	private static int copyLength(int length, int srcAvail, int dstAvail) {
		return Math.max(0, Math.min(length, Math.min(srcAvail, dstAvail)));
	}

	/** Reads a PTZ model's six bytes from b at off, in field order. */
	private static void readPtzModel(_VtPtzModel_ model, byte[] b, int off) {
		model.Capacity = b[off];
		model.NumOfPreset = b[off + 1];
		model.Parity = b[off + 2];
		model.IdLen = b[off + 3];
		model.IdMax = b[off + 4];
		model.IdMin = b[off + 5];
	}

	public void setReconnectSuccess_handler(Handler handler){
		m_reconnectSuccessHandler = handler;
	}

	public void setNotifyDisconnectDVR_handler(Handler handler){
		m_notifyDVR_disconnectedHandler = handler;
	}

	public void setAudioBroadcastEject_handler(Handler handler) { m_audioBroadcastEjectHandler = handler;}

	@Override
	public long ConnectCtrlPort()
	{
		Log.i("GraphCtrl", "ConnectCtrlPort");
		if (m_dev_type == 2) return 1; // local device
		if(!m_bUseTuTk){
			String dev_type = getDeviceType();

			boolean query_ok = true;
			if( m_QRCode != null && !m_QRCode.equals("") )
			{

				query_ok = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name,dev_type, m_QRCode, true);
			}

			if( query_ok == false )  return -1;
		}
		return netStream.ConnectCtrlPort(m_cIp, m_CtrlPortNo, m_LocalCtrlPortNo);
	}

	@Override
	public _SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce)
	{
		Log.i("GraphCtrl", "=============== GetSysInfoPtr() =============");
		if (is_connecting) {
			System.out.println("----- is_connecting");
		} else
			return null;

		if (m_is_get_sys_info) {
			System.out.println("----- m_is_get_sys_info");
			return sys_info;
		} else {
			System.out.println("---inverse of -- m_is_get_sys_info");
		}

		long ret;
		Message_Tag tag = new Message_Tag();
		tag.cmd = 48; // get system info
		tag.bAck = true;
		tag.param_len = 0;
		if (bRecvMsgAtOnce) // without callback
		{
			int retry = 0;
			System.out.println("------- bRecvMsgAtOnce");
			if (SendMsg(tag) != 1)
				return null;
			while (!m_CtrlRecv_Exit) {
				if (IsReadyToRecv(1000) != 1) {
					System.out.println("retry " + retry);
					if (retry++ > 20)
						break;
					else
						continue;
				}

				if (RecvMsg(tag) != 1)
					break;

				// system info acknowledged
				if (tag.cmd == 127 && tag.param[0] == 0) {

					Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");

					System.arraycopy(tag.param, 1, sys_info.cModel, 0, 20);

					System.arraycopy(tag.param, 21, sys_info.cSerial, 0, 30);

					sys_info.nHWVersion = (short) ((tag.param[51] & 0xff) | (tag.param[52] << 8));
					sys_info.nSWVersion = (short) ((tag.param[53] & 0xff) | (tag.param[54] << 8));

					sys_info.byNumOfCameras = tag.param[55];
					sys_info.byNumOfAudios = tag.param[56];
					sys_info.byNumOfAIs = tag.param[57];
					sys_info.byNumOfAOs = tag.param[58];
					sys_info.byNumOfEncoders = tag.param[59];
					sys_info.byNumOfDecoders = tag.param[60];

					sys_info.nTVSystem = tag.param[61];
					sys_info.custCode = tag.param[62];
					if (tag.param_len >= 0x8C) {

						sys_info.nCustCode2 = (tag.param[63] & 0xff) | ((tag.param[64] & 0xff) << 8) | ((tag.param[65] & 0xff) << 16) | (tag.param[66] << 24);
						sys_info.nHWVersion2 = (tag.param[67] & 0xff) | ((tag.param[68] & 0xff) << 8) | ((tag.param[69] & 0xff) << 16) | (tag.param[70] << 24);
						sys_info.nSWVersion2 = (tag.param[71] & 0xff) | ((tag.param[72] & 0xff) << 8) | ((tag.param[73] & 0xff) << 16) | (tag.param[74] << 24);
						sys_info.dwAddFields = (tag.param[75] & 0xff) | ((tag.param[76] & 0xff) << 8) | ((tag.param[77] & 0xff) << 16) | (tag.param[78] << 24);
						sys_info.wAIExsEnable = (short) ((tag.param[79] & 0xff) | (tag.param[80] << 8));
						sys_info.dwAddFields2 = (tag.param[87] & 0xff) | ((tag.param[88] & 0xff) << 8) | ((tag.param[89] & 0xff) << 16) | ((tag.param[90] & 0xff) << 24);
						System.arraycopy(tag.param, 81, sys_info.reserved2, 0, 50);
						if ((sys_info.dwAddFields & 0x02000000) > 0) {
							isSupportMoreAlarm = true;
						}
						isSupportUnicode = (sys_info.dwAddFields2 & 0x8000) > 0 ? true : false;
						isIPCAM = ((sys_info.dwAddFields2 & 0x1000) > 0 &&
								(sys_info.dwAddFields2 & 0x2000) <= 0) ? true : false;


					}
					String str_serial = new String(sys_info.cSerial);
					if (str_serial.contains("S7xx")) isS7xx = true;
					if (str_serial.contains("HIxx")) isHI353X = true;

					CheckSysInfoMsg(tag);
					m_is_get_sys_info = true;
					return sys_info;
				}
			}
			m_is_get_sys_info = true;
			return sys_info;
		} else {
			// with MsgProc
			bAck_GetSysInfo = false;
			ret = SendMsg(tag);
			if ((ret == 1) && (WaitFlag(2, 10) == true)) {
				m_is_get_sys_info = true;
				return sys_info;
			}
		}
		return null;
	}

	public boolean isGotSysInfo(boolean bRecvMsgAtOnce) {
		Log.i("GraphCtrl", "===============isGotSysInfoPtr() =============");
		if (is_connecting) {
			System.out.println("----- is_connecting");
		} else
			return false;

		if (m_is_get_sys_info) {
			System.out.println("----- m_is_get_sys_info");
			return true;
		} else {
			System.out.println("---inverse of -- m_is_get_sys_info");
		}

		long ret;
		Message_Tag tag = new Message_Tag();
		tag.cmd = 48; // get system info
		tag.bAck = true;
		tag.param_len = 0;
		if (bRecvMsgAtOnce) // without callback
		{
			int retry = 0;
			System.out.println("------- bRecvMsgAtOnce");
			if (SendMsg(tag) != 1)
				return false;
			while (!m_CtrlRecv_Exit) {
				if (IsReadyToRecv(1000) != 1) {
					System.out.println("retry " + retry);
					if (retry++ > 20)
						break;
					else
						continue;
				}

				if (RecvMsg(tag) != 1)
					break;

				// system info acknowledged
				if (tag.cmd == 127 && tag.param[0] == 0) {

					Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");

					System.arraycopy(tag.param, 1, sys_info.cModel, 0, 20);

					System.arraycopy(tag.param, 21, sys_info.cSerial, 0, 30);

					sys_info.nHWVersion = (short) ((tag.param[51] & 0xff) | (tag.param[52] << 8));
					sys_info.nSWVersion = (short) ((tag.param[53] & 0xff) | (tag.param[54] << 8));

					sys_info.byNumOfCameras = tag.param[55];
					sys_info.byNumOfAudios = tag.param[56];
					sys_info.byNumOfAIs = tag.param[57];
					sys_info.byNumOfAOs = tag.param[58];
					sys_info.byNumOfEncoders = tag.param[59];
					sys_info.byNumOfDecoders = tag.param[60];

					sys_info.nTVSystem = tag.param[61];
					sys_info.custCode = tag.param[62];
					if (tag.param_len >= 0x8C) {

						sys_info.nCustCode2 = (tag.param[63] & 0xff) | ((tag.param[64] & 0xff) << 8) | ((tag.param[65] & 0xff) << 16) | (tag.param[66] << 24);
						sys_info.nHWVersion2 = (tag.param[67] & 0xff) | ((tag.param[68] & 0xff) << 8) | ((tag.param[69] & 0xff) << 16) | (tag.param[70] << 24);
						sys_info.nSWVersion2 = (tag.param[71] & 0xff) | ((tag.param[72] & 0xff) << 8) | ((tag.param[73] & 0xff) << 16) | (tag.param[74] << 24);
						sys_info.dwAddFields = (tag.param[75] & 0xff) | ((tag.param[76] & 0xff) << 8) | ((tag.param[77] & 0xff) << 16) | (tag.param[78] << 24);
						sys_info.wAIExsEnable = (short) ((tag.param[79] & 0xff) | (tag.param[80] << 8));
						sys_info.dwAddFields2 = (tag.param[87] & 0xff) | ((tag.param[88] & 0xff) << 8) | ((tag.param[89] & 0xff) << 16) | ((tag.param[90] & 0xff) << 24);
						System.arraycopy(tag.param, 81, sys_info.reserved2, 0, 50);
						if ((sys_info.dwAddFields & 0x02000000) > 0) {
							isSupportMoreAlarm = true;
						}
						isSupportUnicode = (sys_info.dwAddFields2 & 0x8000) > 0 ? true : false;
						isIPCAM = ((sys_info.dwAddFields2 & 0x1000) > 0 &&
								(sys_info.dwAddFields2 & 0x2000) <= 0) ? true : false;


					}
					String str_serial = new String(sys_info.cSerial);
					if (str_serial.contains("S7xx")) isS7xx = true;
					if (str_serial.contains("HIxx")) isHI353X = true;

					CheckSysInfoMsg(tag);
					m_is_get_sys_info = true;
					return true;
				}
			}
			m_is_get_sys_info = true;
			return true;
		} else {
			// with MsgProc
			bAck_GetSysInfo = false;
			ret = SendMsg(tag);
			if ((ret == 1) && (WaitFlag(2, 10) == true)) {
				m_is_get_sys_info = true;
				return true;
			}
		}
		return false;
	}

	public _SystemInfo2_ getSysInfo(boolean bRecvMsgAtOnce){
		Log.i("GraphCtrl", "Call by getSysInfo~~~");
		if(isGotSysInfo(bRecvMsgAtOnce)){
			return sys_info;
		}else {
			return null;
		}
	}

	@Override
	public boolean WaitFlag(int e, int timeout_count) // timeout in seconds
	{
		System.out.printf("=============== WaitFlag( %d , %d) ===============\n", e, timeout_count);
		int loop2;
		boolean value = false;
		loop2 = 0;
		while (is_connecting && loop2++ < timeout_count * 40) {
			switch (e) {

				case 0:
					value = bAck_ClosePlayback;
					break;

				case 1:
					value = bAck_GetLog;
					break;

				case 2:
					value = bAck_GetSysInfo;
					break;

				case 3:
					value = bAck_OpenPlayback;
					break;

				case 4:
					value = bAck_SetPlaybackCmd;
					break;

				case 5:
					value = bAck_ShareMemAccess;
					break;

				case 6:
					value = bAck_GetAlarmOState;
					break;
				case 7:
					value = bAck_Reboot;
					break;
				case 8:
					value = bAck_AudioBroadCast;
					break;
				case INDEX_FLAG_ALARM_NOTIFY:
					value = bAck_AlarmNotify;
					break;
				case 10:
					value = bAck_AddShareMemsAccess;
					break;
				case 11:
					value = bAck_UpdateShareMem;
					break;
			} // switch

			if (value == true)
				return true;
			try {
				sleep(25);    // 40 polls per second
			} catch (InterruptedException exception) {
				System.out.println("sleep(1) in method of WaitFlag()");
			}
		}
		return false;
	}

	@Override
	public long DisconnectDataPort(boolean with_disconnect)
	{
		Log.i("DisconnectDataPort", "DisconnectDataPort>" + with_disconnect );
		m_DataRecv_Exit = true;
		Message_Small_Tag tag;
		tag = new Message_Small_Tag();

		SetLiveAudio(0, 0);

		SetLiveChs(0, 0, 0, 0);

		SetPBChs(0, 0, 0, 0);

		if (with_disconnect) {
			tag.cmd = 59; // stream disconnect
			tag.bAck = true;
			tag.param_len = 0;
			SendMsg(tag);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("sleep(1000) in method of DisconnectDataPort()");
			}
			netStream.DisconnectDataPort();
			data_port_connected = false;
		}
		return 1;
	}

	@Override
	public long ConnectDataPort()
	{
		Log.i("GraphCtrl", "ConnectDataPort dev_name="+m_device_name + " type="+m_dev_type);


		if(!m_bUseTuTk){
			String dev_type = getDeviceType();
			boolean query_ok = true;
			if( m_QRCode != null && !m_QRCode.equals("") )
			{
				query_ok = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name,dev_type, m_QRCode, false);
			}

			if( query_ok == false )  return -1;
		}


		DATAPORT_CONNECT_LOCK.lock();
		long ret = -1;
		int retry = 0;

		Message_Small_Tag tag = new Message_Small_Tag();

		retry_loop:
		while (true) {
			tag.cmd = 58; // stream connect
			tag.bAck = true;
			tag.param_len = 0;
			if (SendMsg(tag) != 1)
				break;
			int time;
			if(m_dev_type != 2){
				if(!netStream.m_bUseTuTk)
				{
					time = 0;
				}else {
					netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo);
					time = 1;
				}
			}else{
				ret = 1;
				time = 1;
			}
			Log.i("GraphCtrl", "Connect to Data Port");
			while (!m_CtrlRecv_Exit) {
				if (IsReadyToRecv(1000) != 1) {
					if (time++ >= 25) {
						break;
					}
					// the data port is opened on the first wait
					if (time == 1 && m_dev_type != 2
							&& netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo) == -1)
						break;
					continue;
				}

				if (RecvMsg(tag) != 1)
					break;
				if (tag.cmd == 137) { // stream connect acknowledged
					if (tag.param[0] == 0 && time>=1) {

						DATAPORT_CONNECT_LOCK.unlock();
						{
							if(m_dev_type == 2){
								m_DataRecv_Exit = false;
							}else{
								startRecvData();
							}
						}
						return 1;
					} else {
						Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");
						DisconnectDataPort(true);
						Log.i("Alarmnotify","Retry Times"+retry);
						if(++retry>=3){
							COMMAND_LOCK.lock();
							m_dcmd.d_id= 17;
							m_dcmd.ptr = 0;
							COMMAND_LOCK.unlock();
							DATAPORT_CONNECT_LOCK.unlock();
							return -1;
						}
						continue retry_loop;
					}
				}
			}
			break;
		}
		DATAPORT_CONNECT_LOCK.unlock();
		return ret;
	}

	@Override
	public long DisconnectCtrlPort()
	{
		Log.i("DisconnectCtrlPort", "DisconnectCtrlPort in");
		m_CtrlRecv_Exit = true;

		netStream.DisconnectCtrlPort();
		Log.i("DisconnectCtrlPort", " DisconnectCtrlPort OVER");
		m_is_get_sys_info = false;
		ctrl_port_connected = false;
		return 0;
	}

	@Override
	public void startRecvData() {

		Log.i("GraphCtrl", "=== startRecvData ===");
		if( dataLoopIsFinish == true )
		{
			m_DataRecv_Exit = false;
			DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
			DATAConnect_Thread.start();
			Log.i("GraphCtrl", "=== DATAConnect_Thread.start() ===");
		}
	}

	void CheckSysInfoMsg(Message_Small_Tag tag) {
		System.out.println("=============== CheckSysInfoMsg(Message_Small_Tag) =============");
		Arrays.fill(sys_info.cModel, 0, 20, (byte) 0);
		Arrays.fill(sys_info.cSerial, 0, 30, (byte) 0);
		sys_info.nSWVersion = 0;
		sys_info.nHWVersion = 0;
	}

	void CheckSysInfoMsg(Message_Tag tag) {
		System.out.println("=============== CheckSysInfoMsg(Message_Tag) =============");
		if (tag.param_len >= 140) {
			sys_info.nSWVersion += (sys_info.custCode % 100);
		} else if ((tag.param_len) >= (62 + 1)) {
			sys_info.nCustCode2 = (tag.param[62] & 0xff);
			sys_info.nHWVersion2 = sys_info.nHWVersion;
			sys_info.nSWVersion2 = sys_info.nSWVersion;
		} else {
			Arrays.fill(sys_info.cModel, 0, 20, (byte) 0);
			Arrays.fill(sys_info.cSerial, 0, 30, (byte) 0);
			sys_info.nSWVersion = 0;
			sys_info.nHWVersion = 0;
		}
	}

	/*
	 * Receives stream packets and dispatches video, audio and GPS frames
	 * until m_DataRecv_Exit is set.
	 *===========================================================*/
	void DATAConnect_LOOP() throws IOException {
		dataLoopIsFinish = false;
		StrmPktHead_Tag		strmData = new StrmPktHead_Tag();
		StrmPktHead_Tag		subStrmData = new StrmPktHead_Tag();
		StrmPktHead_Tag     ackHead = new StrmPktHead_Tag();
		byte realname[] = new byte[8];
		byte[] audio_buffer = new byte[4096];
		short adpcm_out[] = new short[4096];
		FrameData_Tag frameData = new FrameData_Tag();
		byte[] head_buffer = new byte[28];
		byte[] tmp_buffer = new byte[28];
		byte[] data_in = new byte[1024*1024];
		int head_lenRead, head_lenReadNum = 28;
		int buffer_Num = 0;
		boolean body_is_read = false;
		boolean HasSendAck = false;
		boolean pre_m_is_playback = false;
		int bodyOffset, firstSubToken = -1;

		for (;;) {
			if (m_DataRecv_Exit) break;

			// Header and body reading; a failed read leaves body_is_read false and
			// the loop goes on with the frame parsing without dispatching the frame.
			readHead: {
				head_lenRead = netStream.read_data(head_buffer, buffer_Num, head_lenReadNum);
				if(m_DataRecv_Exit) break;
				if (head_lenReadNum != head_lenRead) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						System.out.println("sleep(10) in method of DATAConnect_LOOP()");
					}
					body_is_read = false;
					continue;
				}

				/*--- find data grap start procedure ---*/
				boolean find_head = false;
				for (buffer_Num = 0; buffer_Num <= 20; buffer_Num++) {
					if (Converter.byteArray2Int(head_buffer, buffer_Num) == -11118849L) {
						find_head = true;
						head_lenReadNum = 28 - buffer_Num;
						break;
					}
				}

				if( !find_head ){
					System.arraycopy(head_buffer, buffer_Num, tmp_buffer, 0, 28 - buffer_Num);
					System.arraycopy(tmp_buffer, 0, head_buffer, 0, 28);
					buffer_Num = 28 - buffer_Num;
					body_is_read = false;
					head_lenReadNum = 28 - buffer_Num;
					continue;
				}

				if(buffer_Num != 0){
					if(m_DataRecv_Exit) 	break;
					System.arraycopy(head_buffer, buffer_Num, tmp_buffer, 0, 28 - buffer_Num);
					System.arraycopy(tmp_buffer, 0, head_buffer, 0, 28);
					int buffer_Num1 = netStream.read_data(head_buffer, head_lenReadNum, buffer_Num);
					if(buffer_Num != buffer_Num1){
						if(m_DataRecv_Exit) 	break;
						body_is_read = false;
						break readHead;
					}
					// The header is complete again, so the next one is read whole from the start.
					buffer_Num = 0;
					head_lenReadNum = 28;
				}

				/*--- copy head data ---*/
				strmData.dwStartCode = Converter.byteArray2Int(head_buffer, 0);
				strmData.dwLength = Converter.byteArray2Int(head_buffer, 4);
				strmData.dwToken = Converter.byteArray2Int(head_buffer, 8);
				strmData.dwSendNo = Converter.byteArray2Int(head_buffer, 12);
				System.arraycopy(head_buffer, 16, strmData.tp, 0, Sizeof.sizeof(strmData.tp));

				// === Has Ack
				HasSendAck = true;

				/*--- Invalid  data ---*/
				if (!(strmData.dwLength <= (1024*1024)) || m_DataRecv_Exit) {
					body_is_read = false;
					break readHead;
				}

				/*--- read body data ---*/
				head_lenRead = netStream.read_data(data_in, 0, strmData.dwLength);
				if(head_lenRead < strmData.dwLength) {
					body_is_read = false;
					break readHead;
				}

				if (m_dev_type == 1) {
					/*--- sub device stream header ---*/
					subStrmData.dwStartCode = Converter.byteArray2Int(head_buffer, 0);
					strmData.dwStartCode = Converter.byteArray2Int(data_in, 0);

					subStrmData.dwLength = Converter.byteArray2Int(head_buffer, 4);
					strmData.dwLength = Converter.byteArray2Int(data_in, 4);

					subStrmData.dwToken = Converter.byteArray2Int(head_buffer, 8);
					strmData.dwToken = Converter.byteArray2Int(data_in, 8);

					subStrmData.dwSendNo = Converter.byteArray2Int(head_buffer, 12);
					strmData.dwSendNo = Converter.byteArray2Int(data_in, 12);

					System.arraycopy(head_buffer, 16, subStrmData.tp, 0,
							Sizeof.sizeof(subStrmData.tp));
					System.arraycopy(data_in, 16, strmData.tp, 0, Sizeof.sizeof(strmData.tp));
				}

				if(m_DataRecv_Exit)	break;
				try {
					sleep(0);
				} catch (InterruptedException e) {
					System.out.println("sleep(0) in method of DATAConnect_LOOP()");
				}
				body_is_read = true;
			}

			if (m_DataRecv_Exit) break;

			// === SET FRAME HEADER
			// Sub device packets carry their own stream header before the frame header.
			int frameHeadOffset = (m_dev_type == 1) ? 28 : 0;
			System.arraycopy(data_in, frameHeadOffset, frameData.byID, 0,
					Sizeof.sizeof(frameData.byID));
			frameData.byVersion = data_in[frameHeadOffset + 8];
			frameData.byCh = data_in[frameHeadOffset + 9];
			frameData.byAudioCh = data_in[frameHeadOffset + 10];
			System.arraycopy(data_in, frameHeadOffset + 11, frameData.cTag, 0,
					Sizeof.sizeof(frameData.cTag));
			System.arraycopy(data_in, frameHeadOffset + 20, frameData.cTagReserved, 0,
					Sizeof.sizeof(frameData.cTagReserved));
			frameData.byStreamType = data_in[frameHeadOffset + 22];
			frameData.byFrameType = data_in[frameHeadOffset + 23];
			frameData.byEncStandard = data_in[frameHeadOffset + 24];
			frameData.byEncSize = data_in[frameHeadOffset + 25];
			frameData.byiIPS = data_in[frameHeadOffset + 26];
			frameData.byoIPS = data_in[frameHeadOffset + 27];
			frameData.dwLength = Converter.byteArray2Int(data_in, frameHeadOffset + 28);
			frameData.wTimeCode = Converter.byteArray2Short(data_in, frameHeadOffset + 32);
			frameData.byStatus = data_in[frameHeadOffset + 34];
			System.arraycopy(data_in, frameHeadOffset + 35, frameData.byReserved1, 0,
					Sizeof.sizeof(frameData.byReserved1));
			frameData.dwSec = Converter.byteArray2Int(data_in, frameHeadOffset + 40);
			frameData.dwMs = Converter.byteArray2Int(data_in, frameHeadOffset + 44);
			frameData.dwHiPTS = Converter.byteArray2Int(data_in, frameHeadOffset + 48);
			frameData.dwLoPTS = Converter.byteArray2Int(data_in, frameHeadOffset + 52);
			frameData.dwOffPrevGop = Converter.byteArray2Int(data_in, frameHeadOffset + 56);
			frameData.dwOffNextGop = Converter.byteArray2Int(data_in, frameHeadOffset + 60);
			frameData.dwChSeq = Converter.byteArray2Int(data_in, frameHeadOffset + 64);
			frameData.dwSequence = Converter.byteArray2Int(data_in, frameHeadOffset + 68);
			System.arraycopy(data_in, frameHeadOffset + 72, frameData.byReserved2, 0,
					Sizeof.sizeof(frameData.byReserved2));
			frameData.dwCheckSum = Converter.byteArray2Int(data_in, frameHeadOffset + 88);

			String device_chlInfo="";
			int copySize;
			if(frameData.dwLength == 100){
				bodyOffset = frameHeadOffset + 92;
				copySize = frameData.dwLength;
			} else {
				device_chlInfo = MapCtrl.getDVRCharset(this.m_device_name+"."+GetChildDeviceNameByIndex(subStrmData.dwToken));
				bodyOffset = frameHeadOffset + 92;
				byte bTmp = data_in[bodyOffset + 27];
				int byRealnameLen = (bTmp & 0x80)>0 ? (bTmp & 0x7F) : 0;
				Arrays.fill(realname, (byte)0);
				if(	byRealnameLen>0 && byRealnameLen<=8 ){
					System.arraycopy(data_in, bodyOffset + 19, realname, 0, byRealnameLen);
				}
				bodyOffset += 32;
				copySize = frameData.dwLength - 32;
			}

			try{
				System.arraycopy(data_in, bodyOffset, frameData.byData, 0, copySize);
			}catch(Exception e){
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

			if(m_DataRecv_Exit)	break;

			if (body_is_read) {
				String sub_device_name = "";
				if (m_dev_type == 1)
					sub_device_name = m_device_name+"."+GetChildDeviceNameByIndex(subStrmData.dwToken);

				boolean is_playback = (strmData.dwToken & 0x80000000) == 0x80000000 ? true : false;

				if (Backup.m_backup_stat) { // === Now are backup process opration.
					try {
						int dw_Seq = Converter.byteArray2Int(data_in, 64);
						FrameReceiveQueue.m_backupQueue.put(data_in.clone());
						Log.e("Backup00", "Put data seq =>"+dw_Seq);
						sleep(10);
						Backup.notify_BackupThread();
						Log.i("Backup00", "Call Notify ++++++++++++");
						Backup.wait_count = 0;
					} catch (InterruptedException e1) {
						Log.i("GraphCtrl", "Backup Data Queue Put error");
					}

					if(HasSendAck){
						SendDataRecvAck(ackHead, strmData);
					}

					continue;
				}

				if (m_is_playback == is_playback ) {
					String tmpTag = Converter.convertByteArrayToString(frameData.byID, Sizeof.sizeof(frameData.byID));
					if(tmpTag.equals("pteeeld") && frameData.dwLength < 1048576
							&& (frameData.byStreamType&0x7F)==2
							&& !
							((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& frameData.byEncSize == 1
							&& frameData.byFrameType == 3)
							){
						if(m_DataRecv_Exit)	break;

						if( m_dev_type != 1 ){
							int ch_mask = 0;
							int ch_mask32 = 0;
							if (frameData.byCh < 32){
								ch_mask = 1 << frameData.byCh;
								ch_mask32 = 0;
							}
							else if (frameData.byCh >= 32 && frameData.byCh < 64){
								ch_mask = 0;
								ch_mask32 = 1 << (frameData.byCh - 32);
							}
							if(!is_playback){ // Live
								if (((m_live_chs & ch_mask) != ch_mask) || ((m_live_chs32 & ch_mask32) != ch_mask32)) {
									FrameReceiveQueue.m_videoQueue.clear();

									if(HasSendAck && (m_dev_type==0)){
										SendDataRecvAck(ackHead, strmData);
									}

									continue;
								}
							}
							else{ // Playback
								if (((m_pb_chs & ch_mask) != ch_mask) || ((m_pb_chs32 & ch_mask32) != ch_mask32)) {
									FrameReceiveQueue.m_videoQueue.clear();

									if(HasSendAck && (m_dev_type==0)){
										SendDataRecvAck(ackHead, strmData);
									}

									continue;
								}
							}
						}

						Frame frame = new Frame(copySize);
						frame.m_bytesRead = copySize;
						frame.m_byEncSize = frameData.byEncSize;
						frame.m_ch = frameData.byCh;
						frame.m_nowTime = frameData.dwSec;
						frame.m_byEnc_std = frameData.byEncStandard;

						// === Get camera name
						byte[] tmpTakeStr = new byte[18];
						System.arraycopy(frameData.cTag, 0, tmpTakeStr, 0, 9);
						System.arraycopy(realname, 0, tmpTakeStr, 8, 8);
						frame.m_camName = Converter.convertByteArrayToString(tmpTakeStr, 18, (m_dev_type==1) ? device_chlInfo : m_dvrCharset);
						if(m_dev_type == 1)
							frame.m_devName = sub_device_name;
						else
							frame.m_devName = m_device_name;

						frame.m_videoFormat = m_VideoSystem;
						frame.m_byFrameType = frameData.byFrameType;
						if(m_dev_type == 1){
							frame.m_is_sdevice = true;
							frame.m_magic_no = subStrmData.dwToken;
						}
						else{
							frame.m_is_sdevice = false;
							frame.m_magic_no = -1;
						}
						System.arraycopy(frameData.byData, 0, frame.m_ch_buffer, 0, copySize);
						try {
							if (is_playback != pre_m_is_playback)
								FrameReceiveQueue.m_videoQueue.clear();

							FrameReceiveQueue.m_videoQueue.put(frame);
							H264Decoder.H264Thread_Wakeup();
						} catch (InterruptedException e) {
							Log.i("frame_DATAConnect_LOOP", e.getStackTrace()+" - "+e.getMessage());
						}
						pre_m_is_playback = is_playback;
						if (is_playback && m_is_pb_normal_play) {
							// === Get current system time
							current_sys_time = System.currentTimeMillis()/1000;

							if (firstSubToken < 0&&m_dev_type==1)
								firstSubToken = subStrmData.dwToken;

							if (m_pbTimeQueue.size() == MAX_TIME_QUEUE_SIZE) {
								try {
									m_pbTimeQueue.take();
								} catch (InterruptedException e4) {
									e4.printStackTrace();
								}
							}

							if (((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1)&&m_dev_type==0)
									|| ((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1)&&firstSubToken == subStrmData.dwToken&&m_dev_type==1)) {
								try {
									PB_Time pbTime = new PB_Time();
									pbTime.msec = frameData.dwMs;
									pbTime.sec = frameData.dwSec;

									if(m_pbTimeQueue.size() != 0)
									{
										int sz = m_pbTimeQueue.size();
										Object[] arr = m_pbTimeQueue.toArray();

										if(((PB_Time)arr[sz-1]).sec > frameData.dwSec ||
												(((PB_Time)arr[sz-1]).sec == frameData.dwSec &&
												((PB_Time)arr[sz-1]).msec >= frameData.dwMs)){
											m_pbTimeQueue.clear();
											firstSubToken = -1;
										}
									}

									m_pbTimeQueue.put(pbTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								last_sys_time = current_sys_time;
							}
							calcPB_AvgTime();
						}

						if(m_clear_pb_time_queue)
						{
							m_pbTimeQueue.clear();
							m_clear_pb_time_queue = false;
							firstSubToken = -1;
						}
					}

					if(frameData.byStreamType == 1){
						int audio_samplerate = frameData.byEncSize == 16 ?
								16000 : 8000;
						if (Audio_Struct.m_player == null) {
							Audio_Struct.AudioThread_Player_Init(audio_samplerate);
							Audio_Struct.AudioThread_Player_Start();
						} else if (Audio_Struct.m_player.getSampleRate() != audio_samplerate) {
							Audio_Struct.AudioThread_Player_Stop();
							Audio_Struct.AudioThread_Player_Init(audio_samplerate);
							Audio_Struct.AudioThread_Player_Start();
						}
					}

					boolean if_play_audio_2_channel = false;

					if(frameData.byCh < 32){
						if( ((m_pb_auds!=0) && ((m_pb_auds & (1<<frameData.byCh)) != 0))){
							if_play_audio_2_channel = true;
						}
					}
					else if (frameData.byCh >= 32&&frameData.byCh < 64){
						if(((m_pb_auds32!=0) && ((m_pb_auds32 & (1<<(frameData.byCh - 32))) != 0)))
							if_play_audio_2_channel = true;
					}

					/*--- get audio data ---*/
					if ( (Audio_Struct.m_player != null) && (frameData.byStreamType == 1) &&
							((m_live_auds!=0||m_live_auds32!=0||if_play_audio_2_channel) && (m_is_playback == is_playback)) && ((frameData.byVersion&8)>0)
							&& audioLengthFits(frameData.byEncStandard, copySize, audio_buffer.length, adpcm_out.length) )
					{
						if(frameData.byEncStandard == -127 ){ //PCM_U
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);
							G711uLaw2PcmDecoder(audio_buffer, adpcm_out, data_len);
							AudioFrame audioFrame = new AudioFrame((data_len<<1));
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}
						else if(frameData.byEncStandard == -126 ){ //PCM_A
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);
							G711ALaw2PcmDecoder(audio_buffer, adpcm_out, data_len);
							AudioFrame audioFrame = new AudioFrame((data_len<<1));
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}
						else if(frameData.byEncStandard == -125 ){ //raw
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);

							AudioFrame audioFrame = new AudioFrame(data_len);
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i] = (byte)(audio_buffer[i] & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}else {//--for ADPCM
							adpcm_state.valprev[0] = Converter.byteArray2Short(frameData.byData, 28);
							adpcm_state.index[0] = Converter.byteArray2Short(frameData.byData, 28+2);
							int data_len = copySize - 32;
							Log.i("audDATAConLOOP[A_PCMU]", "=== audio_len>"+data_len);
							System.arraycopy(frameData.byData, 32, audio_buffer, 0, data_len);
							Adpcm2PcmDecoder(audio_buffer, adpcm_out, data_len, adpcm_state.valprev, adpcm_state.index);
							AudioFrame audioFrame = new AudioFrame((data_len<<2));
							for( int i=0; i<(data_len*2); i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}
					}

					if ((tmpTag.equals("pteeeld") && frameData.dwLength < 1048576
							&& !((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& frameData.byEncSize == 1
							&& frameData.byFrameType == 3)
							&& frameData.byStreamType == 3
							&& frameData.byFrameType == 16)) {
						try {
							GpsCoordinate gpsCoordinate = new GpsCoordinate();
							byte[] p_GPS_Byte = is_playback ? m_lastGps_pb.data : m_lastGps_live.data;
							System.arraycopy(frameData.byData, 0, p_GPS_Byte, 0, 100);
							p_GPS_Byte[99] = 0;
							if (GPS_Str2Deg(p_GPS_Byte, gpsCoordinate) == true) {
								GPS_Str2Speedx10(p_GPS_Byte, gpsCoordinate);
								gpsCoordinate.m_ch = frameData.byCh;
								if(m_dev_type == 1)
									gpsCoordinate.m_dev_name = sub_device_name;
								else
									gpsCoordinate.m_dev_name = m_device_name;
								GPSReceiveQueue.m_gpsQueue.put(gpsCoordinate);
								GPSReciver.GPSThread_Wakeup();
							}
						} catch (InterruptedException e) {
							Log.i("gps_DATAConnect_LOOP", e.getMessage()+e.getStackTrace());
						}
					}
				}
			}

			try {
				sleep(0);
			} catch (InterruptedException e) {
				System.out.println("sleep(0) in method of CtrlRecv_Proc()");
			}

			if(m_DataRecv_Exit)	break;

			if(HasSendAck&&(m_dev_type==0)){
				SendDataRecvAck(ackHead, strmData);
			}

			if(m_DataRecv_Exit)	break;
		}

		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+m_device_name);
		dataLoopIsFinish = true;
	}

	private static boolean audioLengthFits(int encStandard, int copySize, int bufLen, int outLen) {
		if (encStandard == -127 || encStandard == -126)
			return copySize >= 0 && copySize <= bufLen && copySize <= outLen;
		if (encStandard == -125)
			return copySize >= 0 && copySize <= bufLen;
		int dataLen = copySize - 32;
		return dataLen >= 0 && dataLen <= bufLen && dataLen * 2 <= outLen;
	}

	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int value)
		{
			PbIdValue = value;
		}

		public int get_value()
		{
			return PbIdValue;
		}
	}

	public void setPlaybackFlags(int id, boolean is_enable)
	{
		if (id == PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value())
		{
			this.m_is_pb_normal_play = is_enable;
		}
		if (id == PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value())
		{
			this.m_clear_pb_time_queue = is_enable;
		}
	}

	/*****	end of mutual variables	***********************/
	/*****	start of mutual subroutines	*******************/
	/** average the intervals between the queued playback times, calculate the pb_avg_time */
	public void calcPB_AvgTime()
	{
		Object[] aDataList = m_pbTimeQueue.toArray();
		int len = m_pbTimeQueue.size();

		if(len>=3)
		{
			pb_avg_time = 0;
			for (int i = 1; i < len; i++)
			{
				pb_avg_time = (((PB_Time)aDataList[i]).sec*1000+((PB_Time)aDataList[i]).msec) -
						(((PB_Time)aDataList[i-1]).sec*1000+((PB_Time)aDataList[i-1]).msec) + pb_avg_time;
			}

			pb_avg_time = (pb_avg_time / (len-1));
			if(pb_avg_time<=0)
			{
				pb_avg_time = 1000;
			}
			else if(pb_avg_time < 200)
			{
				pb_avg_time = 200;
			}
		}
		else
		{
			if(pb_avg_time<=0)
			{ pb_avg_time = 1000; }
		}
	}

	public long getPB_GoBack_Time()
	{
		int wait_time = pb_avg_time;
		if(pb_avg_time<=0)
		{
			wait_time = 1000;
		}

		if(isHI353X || isS7xx)
		{
			wait_time = pb_avg_time + 400;
		}
		return wait_time;
	}

	/**
	 * @return true, if is HI353X or S7xx, false, otherwise
	 */
	public boolean isHI353X_S7xx()
	{
		if(isHI353X || isS7xx)
		{  return true;  }
		else
		{  return false;  }
	}

	/**
	 * Copies the received packet head into st_dst and acknowledges the packet.
	 *
	 * @param st_dst
	 * @param st_source
	 */
	void SendDataRecvAck(StrmPktHead_Tag st_dst, StrmPktHead_Tag st_source)
	{
		is_strm_pkt_head_valid = true;
		ack_recv_data_count = 0;
		st_dst.dwLength 	= st_source.dwLength;
		st_dst.dwSendNo 	= st_source.dwSendNo;
		st_dst.dwStartCode 	= st_source.dwStartCode;
		st_dst.dwToken 		= st_source.dwToken;
		System.arraycopy(st_source.tp, 0, st_dst.tp, 0, Sizeof.sizeof(st_dst.tp));

		this.DataRecvAck(st_source.dwSendNo, st_source.tp);
		last_pkt_time = (System.currentTimeMillis()/1000);
	}

	/**
	 * @param nSendNo send number of last received packet
	 * @param tp_Data receive status of last received packet
	 * @return result whether sending the ack_msg was done.
	 */
	boolean DataRecvAck(long nSendNo, byte[] tp_Data)
	{
		m_VtDataAck.dwSendNo = nSendNo;

		System.arraycopy(tp_Data, 0, m_VtDataAck.tp, 0, 12);

		m_dataMsg.clear();
		m_dataMsg.cmd = 2;
		m_dataMsg.bAck = false; //No need to wait ACK for polling data control
		m_dataMsg.param_len = 16 ;

		m_dataMsg.param[0] = (byte)(m_VtDataAck.dwSendNo & 0x000000FF); 			//send no Low
		m_dataMsg.param[1] = (byte)((m_VtDataAck.dwSendNo >> 8) & 0x000000FF);
		m_dataMsg.param[2] = (byte)((m_VtDataAck.dwSendNo >> 16) & 0x000000FF);
		m_dataMsg.param[3] = (byte)((m_VtDataAck.dwSendNo >> 24) & 0x000000FF);	//send no High

		System.arraycopy(tp_Data, 0, m_dataMsg.param, 4, 12);
		return (SendMsg(m_dataMsg)==1);
	}

	@Override
	public long is_ERROR(){
		return error_code;
	}

	/**
	 * Send command GET_STATUS
	 * @param version status version
	 * @param event_get_type sub version of the request
	 * @param bAck whether the device must acknowledge
	 * @return result of sending the message
	 */
	public long sendPollStatus(int version, int event_get_type, boolean bAck){
		Message_Tag msg = new Message_Tag();

		m_GetStatus.version = version;
		m_GetStatus.sub_version = (byte)event_get_type;

		int start = 0;//param plus 0
		int length = 0;

		length = Sizeof.sizeof(m_GetStatus.version);
		System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version),0,msg.param,start,length); //version, 4bytes
		start += length; //+4;

		length = Sizeof.sizeof(m_GetStatus.sub_version); //sub_version 1byte
		msg.param[start] = m_GetStatus.sub_version;
		start += length; //+1;

		length = Sizeof.sizeof(m_GetStatus.reserved);
		msg.param[start] = m_GetStatus.reserved; //reserved
		start += length;

		msg.bAck        = bAck;
		msg.cmd         = 45;
		msg.param_len   = Sizeof.sizeof(m_GetStatus);
		return SendMsg(msg);
	}

	public boolean getIsPollStatus(){
		return is_event_checked;
	}

	/**
	 * Returns the PTZ camera of the event status once it has been checked.
	 */
	@Override
	public int getPtz_Cam(){
		if (!is_event_checked)
		{ return 0;	} 							// the checked status is false, return 0
		else
		{ return event_status.ptzCam;   	} 		// return event status
	}

	@Override
	public long OpenPlayback(_VtOpenPlaybackTag param)
	{
		Log.i("GraphCtrl","======== OpenPlayback ========");
		if(param == null)
		{ return -1; }

		m_ctrlMsg.clear();				/**	Clear ctrlMsg */
		m_ctrlMsg.cmd = 0x36;			/**	write the command code */
		m_ctrlMsg.bAck = true;			/**	write bAck */
		m_ctrlMsg.param_len = 0;		/**	must initial this variable */

		if ((param.lld.event_type & 0x10) > 0 && (param.lld.event_type & 0x80) == 0)
		{
			VtOpenPlayback1Tag vt_hybrid_pb = new VtOpenPlayback1Tag();

			/** Set up of initial parameters to set up the log list data to be examined*/
			int param_len = 0;				/**	index for parameter length, offset to param[] */
			System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  param_len += Sizeof.sizeof(param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(param.lld.node_id), 0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.node_id));			  param_len += Sizeof.sizeof(param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));				  param_len += Sizeof.sizeof(param.lld.ch);

			m_ctrlMsg.param[param_len] = (byte)(param.lld.event_type & ~0x10); 							 param_len += Sizeof.sizeof(param.lld.event_type);
			m_ctrlMsg.param[param_len] = param.lld.source_id; 		  param_len += Sizeof.sizeof(param.lld.source_id);
			m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			  param_len += Sizeof.sizeof(param.lld.hdd_id);
			m_ctrlMsg.param[param_len] = param.lld.prealarm_time;     param_len += Sizeof.sizeof(param.lld.prealarm_time);
			m_ctrlMsg.param[param_len] = (byte) (param.lld.with_log == true ? 1:0);	 param_len += Sizeof.sizeof(param.lld.with_log);
			m_ctrlMsg.param[param_len] = param.lld.reserved;			  param_len += Sizeof.sizeof(param.lld.reserved);

			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);

			/** Hybrid Smart Record, Start */
			vt_hybrid_pb.pb_period = param.lld.time; /** pb_period = lld.time */
			System.arraycopy(Converter.Int2ByteLH(vt_hybrid_pb.pb_period),  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(vt_hybrid_pb.pb_period));   param_len += Sizeof.sizeof(vt_hybrid_pb.pb_period); 		//pb_period: 4

			for (int i = 0; i < 32 ; i++)
			{ m_ctrlMsg.param[param_len] = (byte) (0); param_len++;}	 //this is reserved[32]: 32, reserved

			int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize)+ 4 + 32; //this is: pb_period(4)+ reserved(32)
			m_ctrlMsg.param_len = send_size;
			/* 	-- Hybrid smart recording End	-- */
		}
		else
		{
			int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize);
			m_ctrlMsg.param_len = send_size;

			/** Set up of initial parameters to set up the log list data to be examined*/
			int param_len = 0;			/** index for parameter length */
			System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  param_len += Sizeof.sizeof(param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(param.lld.node_id), 0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.node_id));			  param_len += Sizeof.sizeof(param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));				  param_len += Sizeof.sizeof(param.lld.ch);

			m_ctrlMsg.param[param_len] = param.lld.event_type; 		  param_len += Sizeof.sizeof(param.lld.event_type);
			m_ctrlMsg.param[param_len] = param.lld.source_id; 		  param_len += Sizeof.sizeof(param.lld.source_id);
			m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			  param_len += Sizeof.sizeof(param.lld.hdd_id);
			m_ctrlMsg.param[param_len] = param.lld.prealarm_time;     param_len += Sizeof.sizeof(param.lld.prealarm_time);
			m_ctrlMsg.param[param_len] = (byte) (param.lld.with_log == true ? 1:0);   param_len += Sizeof.sizeof(param.lld.with_log);
			m_ctrlMsg.param[param_len] = param.lld.reserved;			  param_len += Sizeof.sizeof(param.lld.reserved);

			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);
		}

		/**	get Acknowledgment from the device */
		bAck_OpenPlayback = false;
		long ret = SendMsg(m_ctrlMsg);
		m_is_playback = true;

		if (ret == 1L && WaitFlag(3 , 10) && this.bSet_Ok == true)
		{
			Log.i("GraphCtrl","OpenPlayback No Error");
			return 1L;
		} else {
			return -1L; 			/** cannot open Playback*/
		}

	}

	@Override
	public long OpenPlaybackTs(_VtOpenPlaybackTsTag param) {
		Log.i("GraphCtrl","======== OpenPlaybackTs ========");
		if(param == null)
		{ return -1; }

		m_ctrlMsg.clear();				/**	Clear ctrlMsg */
		m_ctrlMsg.cmd = 0x36;			/**	write the command code */
		m_ctrlMsg.bAck = true;			/**	write bAck */
		m_ctrlMsg.param_len = 0;			/**	must initial this variable */

		{
			/** Set up of initial parameters to set up the log list data to be examined*/
			int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize);
			m_ctrlMsg.param_len = send_size;

			int param_len = 0;			/** index for parameter length */
			System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  			param_len += Sizeof.sizeof(param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(param.lld.chs32_hi),0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.chs32_hi));				param_len += Sizeof.sizeof(param.lld.chs32_hi);
			System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));			  			param_len += Sizeof.sizeof(param.lld.ch);

			m_ctrlMsg.param[param_len] = param.lld.event_type; 		param_len += Sizeof.sizeof(param.lld.event_type);
			m_ctrlMsg.param[param_len] = param.lld.source_id; 		param_len += Sizeof.sizeof(param.lld.source_id);
			m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			param_len += Sizeof.sizeof(param.lld.hdd_id);
			m_ctrlMsg.param[param_len] = param.lld.checksum; 		param_len += Sizeof.sizeof(param.lld.checksum);
			System.arraycopy(Converter.Short2ByteLH(param.lld.chs_hi),0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.chs_hi));				param_len += Sizeof.sizeof(param.lld.chs_hi);

			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);
		}

		/**	get Acknowledgment from the device */
		bAck_OpenPlayback = false;
		long ret = SendMsg(m_ctrlMsg);
		m_is_playback = true;

		if (ret == 1L && WaitFlag(3 , 10) && this.bSet_Ok == true)
		{
			Log.i("GraphCtrl","OpenPlaybackTs No Error");
			return 1L;
		} else {
			return -1L; 			/** cannot open Playback*/
		}
	}

	@Override
	public long ClosePlayback()
	{
		Log.i("GraphCtrl","======== ClosePlayback ========");
		if(is_connecting == false)
		{
			return -1L;
		}

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 0x37; /**	write the command code */
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len = 0;	/**	must initial this variable */
		bAck_ClosePlayback = false;

		m_is_playback = false;

		m_is_status_after_sendpbcmd = false;
		if (SendMsg(m_ctrlMsg)==1 && WaitFlag(0 , 10) && this.bSet_Ok == true)
		{
			return 1L;
		}
		else
		{
			return -1L;
		}
	}

	/**
	 * 取得摄像机画面保存时间阙值
	 */
	public int getCameraSaveToFileSecond(int nCh) {

		int saveToFileSecond = 0;
		int delay_tab[][] = null;

		if(bCameras==false)		return saveToFileSecond;

		if (m_cameras.chs[nCh].bHD == true) {
			//高画质
			if (m_cameras.chs[nCh].nHDSize == 1)
					delay_tab = Message_H.FHD_delay_tab;
				else
					delay_tab = Message_H.HD_delay_tab;

		}else{

			if ( m_cameras.chs[nCh].nSize == 1)
					delay_tab = Message_H.FD1_delay_tab;
			else if ( m_cameras.chs[nCh].nSize == 2)
					delay_tab = Message_H.HD1_delay_tab;
			else if ( m_cameras.chs[nCh].nSize == 3)
					delay_tab = Message_H.CIF_delay_tab;

			else if ( m_cameras.chs[nCh].nSize == 9)
					delay_tab = Message_H.FD1_960H_delay_tab;
				else if ( m_cameras.chs[nCh].nSize == 10)
					delay_tab = Message_H.HD1_960H_delay_tab;
				else if ( m_cameras.chs[nCh].nSize == 11)
					delay_tab = Message_H.CIF_960H_delay_tab;

			else
					delay_tab = Message_H.FD1_delay_tab;

		}

		if(delay_tab != null){

			try{
				if (m_cameras.chs[nCh].nPreIPS - 1 < 0)
					saveToFileSecond = delay_tab[ m_cameras.chs[nCh].nQuality][ m_cameras.chs[nCh].nPreIPS];
				else
					saveToFileSecond = delay_tab[ m_cameras.chs[nCh].nQuality][ m_cameras.chs[nCh].nPreIPS-1];

				Log.i("DeviceView", "saveToFileSecond="+saveToFileSecond);
			}catch(Exception exception){
				Log.i("DeviceView", "exception="+exception.getMessage());
				saveToFileSecond = delay_tab[4][15];
			}

		}

		return saveToFileSecond;

	}

	/** 备份*/
	public long openBackup(String ip, _VtOpenPlaybackTsTag tsInfo
			,int nAudioMask){

		Log.i("GraphCtrl", "======== OpenPlaybackTs ========");

		int i = 0;
		int offset = 0, size = 0;

		VtOpenPlayback1Tag tag1 = new VtOpenPlayback1Tag();

		if(null == tsInfo) 	return -1;

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd 		= 54;
		m_ctrlMsg.bAck		= true;
		m_ctrlMsg.param_len = 0;

		m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data)
									+Sizeof.sizeof(my_tm_ClassSize)
									+36;

		size = Sizeof.sizeof(tsInfo.lld.time);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.lld.time), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.chs32_hi);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.lld.chs32_hi), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.ch);
		System.arraycopy(Converter.Short2ByteLH(tsInfo.lld.ch), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;

		size = Sizeof.sizeof(tsInfo.lld.event_type);
		m_ctrlMsg.param[offset] = tsInfo.lld.event_type;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.source_id);
		m_ctrlMsg.param[offset] = tsInfo.lld.source_id;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.hdd_id);
		m_ctrlMsg.param[offset] = tsInfo.lld.hdd_id;
		offset+=size;

		size = Sizeof.sizeof(tsInfo.lld.checksum);
		m_ctrlMsg.param[offset] = tsInfo.lld.checksum;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.chs_hi);
		System.arraycopy(Converter.Short2ByteLH(tsInfo.lld.chs_hi), 0
				, m_ctrlMsg.param, offset, size);
		offset += size;

		size = Sizeof.sizeof(tsInfo.tm_play.tm_sec);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_sec), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_min);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_min), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_hour);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_hour), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_mday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_mday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_mon);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_mon), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_year);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_year), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_wday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_wday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_yday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_yday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_isdst);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_isdst), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;


		size = Sizeof.sizeof(nAudioMask);
		System.arraycopy(Converter.Int2ByteLH(nAudioMask), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;

		tag1.pb_flag = 1;
		size = Sizeof.sizeof(tag1.pb_flag);
		System.arraycopy(Converter.Int2ByteLH(tag1.pb_flag), 0
				, m_ctrlMsg.param, offset, size);
		offset +=size;

		size = Sizeof.sizeof(tag1.dataFilter);
		size += Sizeof.sizeof(tag1.dataFilter32_hi);
		size += Sizeof.sizeof(tag1.reserved);
		for (i=0;i<size;i++,offset++) m_ctrlMsg.param[offset] = 0;

		bAck_OpenPlayback = false;
		long result = SendMsg(m_ctrlMsg);
		m_is_playback = true;

		//Check the flag or set a maximum waiting time
		if (result == 1L && WaitFlag(3, 10)&&bSet_Ok) {
			Log.i("GraphCtrl", "OpenPlaybackTs No Error");
			return 1L;
		} else {
			return -1L;
		}

	}

	/** 备份*/
	public long setBackupCMD(int cmd, short wUnit, short wValue) {

		if (SetPlaybackCmd(cmd & 0xffff, wUnit, wValue) == 1L) {
			Log.i("GraphCtrl", "SetBackupCmd No Error");
			return 1L;
		} else {
			return -1L;
		}

	}

	/** 播戏*/
	@Override
	public long SetPlaybackCmd(int cmd, short wUnit, short wValue) {

		Log.i("GraphCtrl", "======== SetPlaybackCmd cmd=" + cmd + " unit=" + wUnit + " value=" + wValue);

		int offset = 0;
		int speed  = (cmd >> 16)	& 0xffff;
		int cmd1   =  cmd 			& 0xffff;

		m_VtSetPlaybackCmdEx.clear();

		m_VtSetPlaybackCmdEx.cmd = cmd1;

		pb_enum_var = Message_H.PB_ENUM.PB_PLAY;

		m_VtSetPlaybackCmdEx.nMedia = (cmd1 == pb_enum_var.get_value() ? 3 : 1);

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd 		= 57;
		m_ctrlMsg.bAck		= true;

		m_VtSetPlaybackCmdEx.speed = -1;

		if (speed >= 1 && speed <= 6)
			m_VtSetPlaybackCmdEx.speed = speed - 1;

			// 28 reserved bytes follow the command fields
			m_ctrlMsg.param_len	= Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue)
					+ 28;

			m_VtSetPlaybackCmdEx.wUnit = wUnit;
			m_VtSetPlaybackCmdEx.wValue = wValue;

			System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.cmd), 0
					, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd));
			offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd);
			System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.nMedia), 0
					, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia));
			offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia);
			System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.speed), 0
					, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed));
			offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed);


			if ((sys_info.dwAddFields & 0x20) > 0 && cmd1 == Message_H.PB_ENUM.PB_GO_BACK.get_value()) {

				System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0
						, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
				offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
				System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0
						, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
				offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);


			} else {

				offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
				offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);

			}

			for (int i = 0; i < 28; i++) {
				m_ctrlMsg.param[offset] = 0;
				offset++;
			}

			bAck_SetPlaybackCmd = false;
			if (SendMsg(m_ctrlMsg) == 1L && WaitFlag(4, 10)&&bSet_Ok) {
				Log.i("GraphCtrl", "SetPlaybackCmd No Error");
				return 1L;
			} else {
				return -1L;
			}

	}

	/** 取得LOG*/
	@Override
	public long GetLog(VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr) {

		System.out.println("============== GraphCtrl GetLog(2) ================");

		int nSize = 0, offset = 0, i = 0;
		boolean ret_tmp_2 = false;
		long ret_tmp = 0;

		m_ctrlMsg.clear();

		if((is_connecting) && (ack_log_ptr!=null) && (pGetLog !=null)){
			m_ctrlMsg.cmd 		= 53;
			m_ctrlMsg.bAck		= true;
			m_ctrlMsg.param_len	=  Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved) - 4;
			System.out.printf("set bAck_GetLog = false\n");
			bAck_GetLog = false;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isEvent ? 1 : 0);
			offset+=1;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isReset ? 1 : 0);
			offset +=1;
			System.arraycopy(Converter.Int2ByteLH(pGetLog.actType), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.actType));
			offset += Sizeof.sizeof(pGetLog.actType);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.readNumber), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.readNumber));
			offset += Sizeof.sizeof(pGetLog.readNumber);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId));
			offset += Sizeof.sizeof(pGetLog.srcId);
			m_ctrlMsg.param[offset] 			= pGetLog.eventType;
			offset +=  1;
			System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId));
			offset += Sizeof.sizeof(pGetLog.alarm_srcId);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId_hi));
			offset += Sizeof.sizeof(pGetLog.srcId_hi);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId_hi));
			offset += Sizeof.sizeof(pGetLog.alarm_srcId_hi);

			//保留
			System.arraycopy(pGetLog.reserved, 0, m_ctrlMsg.param, offset, Sizeof.sizeof(pGetLog.reserved));
			offset += Sizeof.sizeof(pGetLog.reserved);

			this.ack_log_ptr = ack_log_ptr;
			ret_tmp = SendMsg(m_ctrlMsg);
			if (ret_tmp == 1L) {
				ret_tmp_2 = WaitFlag(1, 20);
				if(ret_tmp_2 && bGet_Ok){
					ack_log_ptr.isEvent    = this.ack_log_ptr.isEvent;		// is event log
					ack_log_ptr.readNumber = this.ack_log_ptr.readNumber;		// read number
					nSize = Sizeof.sizeof(this.ack_log_ptr.isEvent ? (Object) m_Log_List_Data : (Object) m_Log);// define log data structure size
					System.out.printf("size =  %d\n",nSize );
					for (i = 0; i < this.ack_log_ptr.readNumber; i++) {// log data content
						ack_log_ptr.data.logListData[i].ch 		 = this.ack_log_ptr.data.logListData[i].ch;
						ack_log_ptr.data.logListData[i].event_type  = this.ack_log_ptr.data.logListData[i].event_type;
						ack_log_ptr.data.logListData[i].hdd_id 	 = this.ack_log_ptr.data.logListData[i].hdd_id;
						ack_log_ptr.data.logListData[i].node_id 	= this.ack_log_ptr.data.logListData[i].node_id;
						ack_log_ptr.data.logListData[i].prealarm_time  = this.ack_log_ptr.data.logListData[i].prealarm_time;
						ack_log_ptr.data.logListData[i].reserved 	 = this.ack_log_ptr.data.logListData[i].reserved;
						ack_log_ptr.data.logListData[i].source_id  = this.ack_log_ptr.data.logListData[i].source_id;
						ack_log_ptr.data.logListData[i].time 		 = this.ack_log_ptr.data.logListData[i].time;
						ack_log_ptr.data.logListData[i].with_log 	 = this.ack_log_ptr.data.logListData[i].with_log;
					}
					System.out.println("============== GraphCtrl GetLog(2) Finished! ================");
					return 1L;
				}

			}
			System.out.println("GraphCtrl GetLog(2)   return Config_H.E_FAIL;");
			System.out.printf("ret_tmp: %d \t ret_tmp_2: %s \t bGet_Ok: %s\n", ret_tmp, ret_tmp_2?"true":"false", !bGet_Ok?"false":"true");
			System.out.println("============== GraphCtrl GetLog(2) B ================");
			return -1;

		}else{

			System.out.println("============== GraphCtrl GetLog(2) C ================");
			return -1;

		}

	}

	/** 取得LOG*/
	@Override
	public long GetLog(String ip, VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr) {

		System.out.println("============== GraphCtrl GetLog(3) ================");

		int offset = 0;

		m_ctrlMsg.clear();

		if((is_connecting) && (ack_log_ptr!=null) && (pGetLog !=null)){
			m_ctrlMsg.cmd 		= 53;
			m_ctrlMsg.bAck		= true;
			m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved) - 4;
			System.out.printf("set bAck_GetLog = false\n");
			bAck_GetLog = false;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isEvent ? 1 : 0);
			offset+=1;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isReset ? 1 : 0);
			offset +=1;
			System.arraycopy(Converter.Int2ByteLH(pGetLog.actType), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.actType));
			offset += Sizeof.sizeof(pGetLog.actType);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.readNumber), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.readNumber));
			offset += Sizeof.sizeof(pGetLog.readNumber);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId));
			offset += Sizeof.sizeof(pGetLog.srcId);
			m_ctrlMsg.param[offset] 			= pGetLog.eventType;
			offset +=  1;
			System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId));
			offset += Sizeof.sizeof(pGetLog.alarm_srcId);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId_hi));
			offset += Sizeof.sizeof(pGetLog.srcId_hi);
			System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId_hi));
			offset += Sizeof.sizeof(pGetLog.alarm_srcId_hi);

			//保留
			System.arraycopy(pGetLog.reserved, 0, m_ctrlMsg.param, offset, Sizeof.sizeof(pGetLog.reserved));
			offset += Sizeof.sizeof(pGetLog.reserved);

			this.ack_log_ptr = ack_log_ptr;
			if (SendMsg(m_ctrlMsg) == 1L && WaitFlag(1, 10)&&bGet_Ok) {

				ack_log_ptr.isEvent = this.ack_log_ptr.isEvent;
				ack_log_ptr.readNumber = this.ack_log_ptr.readNumber;
				System.arraycopy(this.ack_log_ptr.data.logListData, 0, ack_log_ptr.data.logListData, 0, this.ack_log_ptr.readNumber);
				System.out.printf("ack_log_ptr.readNumber %d", this.ack_log_ptr.readNumber);

				return 1L;

			}

		}

		return -1;

	}

	@Override
	public void getSystem()
	{
		if(m_dev_type == 1)
			return;
		long ret = ShareMemAccess(10, m_sysData, m_sysData.SysData_Tag_Size, false);
		if(bSysData == false && ret ==1)
			bSysData = true;
	}

	@Override
	public void getAuth()
	{
		if(m_dev_type == 1)
			return;
		long ret = ShareMemAccess(5, m_authData, 559, false);
		if(bAuth == false && ret ==1)
			bAuth = true;
	}

	public void getAlarmInputActs(){
		long ret;
		if(bAlarmActs== false)
		{
				ret = ShareMemAccess(2, m_alarmActs, m_alarmActs.AlarmActs_Size);
				if(ret == 1)
					bAlarmActs = true;
		}
	}

	public void getCameras()
	{
		if(m_dev_type == 1)
			return;
		long ret;
		if(bCameras == false)
		{
			ret = ShareMemAccess(13, m_cameras, m_cameras.Cameras_Size);
			if(ret == 1)
				bCameras = true;
		}
	}

	public void getNetWorkEx(){
		if(m_dev_type == 1)
			return;
		long ret;
		if(bNetworkEx== false)
		{
			ret = ShareMemAccess(66, m_networkEx, m_networkEx.NetworkEx_Size);
			if(ret == 1)
				bNetworkEx = true;
		}
	}

	@Override
	public long ShareMemAccess(int share_mem_id,Auth_Tag data, int size, boolean flag){
		Message_Tag msg = new Message_Tag();
		VtShareMemSetTag set_data;
		int count_tag = 0;
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		if(share_mem_id >= 19)
			return -1;
		boolean bSet = flag;
		if(bSet == true)
			msg.cmd = (short)4;          // set shared memory
		else
			msg.cmd = (short)5;          // get shared memory
		if(is_connecting == false || size > 16384)
			return -1;

		msg.bAck = true;

		if(bSet == true)
		{
			set_data = new VtShareMemSetTag();
			set_data.auth_data = data;
			set_data.share_mem_id = share_mem_id;
			msg.param_len = size + Sizeof.sizeof(set_data.share_mem_id);
			System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id),0, msg.param, 0, Sizeof.sizeof(set_data.share_mem_id) );
			count_tag = Sizeof.sizeof(set_data.share_mem_id);
			// 18 accounts: 15 bytes user name, 15 bytes password, 1 byte level
			for(int i = 0; i < 18; i++)
			{
				System.arraycopy(set_data.auth_data.data[i].username, 0, msg.param, count_tag, 15);
				count_tag = count_tag+15;
				System.arraycopy(set_data.auth_data.data[i].password, 0, msg.param, count_tag, 15);
				count_tag = count_tag+15;
				msg.param[count_tag] = set_data.auth_data.data[i].level;
				count_tag++;
			}
			msg.param[count_tag] = set_data.auth_data.defaultLogin;

			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				return 1;
			}
		}
		else
		{
			msg.param_len = Sizeof.sizeof(share_mem_id);
			msg.param = Converter.Int2ByteLH(share_mem_id);
			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				for(int i = 0; i < 18; i++)
				{
					System.arraycopy(share_mem_data, count_tag, data.data[i].username, 0, 15);
					count_tag = count_tag+15;
					System.arraycopy(share_mem_data, count_tag, data.data[i].password, 0, 15);
					count_tag = count_tag+15;
					data.data[i].level = share_mem_data[count_tag];
					count_tag++;
				}
				data.defaultLogin = share_mem_data[count_tag];
				return 1;
			}
		}

		return -1;
	}

	@Override
	public long ShareMemAccess(int share_mem_id,SysData_Tag data, int size, boolean flag){
		Message_Tag msg = new Message_Tag();
		VtShareMemSetTag set_data;
		int count_tag = 0;
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		if(share_mem_id >= 19)
			return -1;
		boolean bSet = flag;
		if(bSet == true)
			msg.cmd = (short)4;          // set shared memory
		else
			msg.cmd = (short)5;          // get shared memory
		if(is_connecting == false || size > 16384)
			return -1;

		msg.bAck = true;

		if(bSet == true)
		{
			set_data = new VtShareMemSetTag();
			set_data.sysdata_data = data;
			set_data.share_mem_id = share_mem_id;
			msg.param_len = size + Sizeof.sizeof(set_data.share_mem_id);
			System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id),0, msg.param, 0, Sizeof.sizeof(set_data.share_mem_id) );
			count_tag = Sizeof.sizeof(set_data.share_mem_id);
			msg.param[count_tag] = (byte)(set_data.sysdata_data.tsync.isEnable ? 1 : 0);
			count_tag++;
			for(int i = 0; i < 65; i++)
			{
				msg.param[count_tag] = set_data.sysdata_data.tsync.TSP[i];
				count_tag++;
			}
			msg.param[count_tag] = set_data.sysdata_data.tzone.index;					//each count add 1
			count_tag++;
			System.arraycopy(Converter.Short2ByteLH(set_data.sysdata_data.tzone.offset_hour),0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.offset_hour) );
			count_tag = count_tag+Sizeof.sizeof(set_data.sysdata_data.tzone.offset_hour);				//each count add size
			System.arraycopy(Converter.Short2ByteLH(set_data.sysdata_data.tzone.offset_min),0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.offset_min) );
			count_tag = count_tag+Sizeof.sizeof(set_data.sysdata_data.tzone.offset_min);
			msg.param[count_tag] = (byte)(set_data.sysdata_data.tzone.isDSTEnable ? 1 : 0);			//bool one byte
			count_tag++;
			System.arraycopy(set_data.sysdata_data.tzone.dst,0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.dst) );
			count_tag = count_tag+ Sizeof.sizeof(set_data.sysdata_data.tzone.dst) ;
			msg.param[count_tag] = set_data.sysdata_data.tzone.dateTimeFormat;           //each count add 1
			count_tag++;
			msg.param[count_tag] = set_data.sysdata_data.language;
			count_tag++;
			for(int i = 0; i < 20; i++)
			{
				msg.param[count_tag] = 0;
				count_tag++;
			}

			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1)
			{
				if(this.WaitFlag(5,10) == true)
				{
					if(bGet_Ok == true)
					{
						return 1;
					}

				}
			}
		}
		else
		{
			msg.param_len = Sizeof.sizeof(share_mem_id);
			msg.param = Converter.Int2ByteLH(share_mem_id);
			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				data.tsync.isEnable = (share_mem_data[0] > 0 ? true : false);
				count_tag = 1;
				for(int i = 0; i < 65; i++)
				{
					data.tsync.TSP[i] = share_mem_data[count_tag];
					count_tag++;
				}//TSP
				data.tzone.index = share_mem_data[count_tag];
				count_tag++;                                          //each count add 1
				data.tzone.offset_hour = (short)(byte)((share_mem_data[count_tag+1] << 8 ) | share_mem_data[count_tag]);
				count_tag = count_tag+2;
				data.tzone.offset_min = (short)(byte)((share_mem_data[count_tag+1] << 8 ) | share_mem_data[count_tag]);
				count_tag = count_tag+2;
				data.tzone.isDSTEnable =(share_mem_data[count_tag]>0 ? true : false);//bool one byte
				count_tag++;
				data.tzone.dst.s_month = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.s_day = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.s_hour = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_month = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_day = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_hour = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dateTimeFormat = share_mem_data[count_tag];           //each count add 1
				count_tag++;
				data.language = share_mem_data[count_tag];
				m_dvrCharset = getDVRCharSet(data.language);
				count_tag++;
				for(int i = 0; i < 4; i++)
					for(int j = 0; j < 5; j++)
					{
						data.protectionKey[i][j] = share_mem_data[count_tag];
						count_tag++;
					}

				return 1;
			}
			if(bAck_ShareMemAccess == true)
			{
				// offset 79 holds the language byte of the reply
				m_dvrCharset = getDVRCharSet(share_mem_data[79]);
			}
		}

		return -1;
	}

	public long ShareMemAccess(int share_mem_id,AlarmActs data,int size)
	{
		Message_Tag msg = new Message_Tag();
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		if(share_mem_id >= 19)
			return -1;
		if(is_connecting == false || size > 16384)
			return -1;

		msg.cmd = (short)5;
		msg.bAck = true;
		msg.param_len = Sizeof.sizeof(share_mem_id);
		msg.param = Converter.Int2ByteLH(share_mem_id);
		bAck_ShareMemAccess = false;
		if(SendMsg(msg) != 1)
		{
			return -1;
		}
		if(WaitFlag(5,10) == true)
		{
			if(bGet_Ok == false)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
		int count_tag = 0;

		for(int i = 0; i < 64; i++)
		{
			data.data[i].nDuration = (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.data[i].bLog = (share_mem_data[count_tag] & 0x01) > 0 ? true : false;
			data.data[i].bBuzzer = (share_mem_data[count_tag] & 0x02) > 0 ? true : false;
			data.data[i].bMail = (share_mem_data[count_tag] & 0x04) > 0 ? true : false;
			data.data[i].bFtpOut = (share_mem_data[count_tag] & 0x08) > 0 ? true : false;
			data.data[i].bSMS = (share_mem_data[count_tag] & 0x10) > 0 ? true : false;
			data.data[i].bScrnMsg = (share_mem_data[count_tag] & 0x20) > 0 ? true : false;
			data.data[i].bResolved = (byte)(share_mem_data[count_tag] & 0xC0);
			count_tag++;
			data.data[i].nAlarmOut = share_mem_data[count_tag];
			count_tag++;
			data.data[i].nFocusCh= share_mem_data[count_tag];
			count_tag++;
			data.data[i].nGoToPreset= share_mem_data[count_tag];
			count_tag++;
			data.data[i].nPreRecord= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.data[i].nPostRecord= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
		}
		return 1;
	}

	public long ShareMemAccess(int share_mem_id,Cameras data,int size)
	{
		Message_Tag msg = new Message_Tag();
		if(share_mem_id >= 19)
			return -1;
		if(is_connecting == false || size > 16384)
			return -1;
		msg.cmd = (short)5;
		msg.bAck = true;
		msg.param_len = Sizeof.sizeof(share_mem_id);
		msg.param = Converter.Int2ByteLH(share_mem_id);
		bAck_ShareMemAccess = false;
		if(SendMsg(msg) != 1)
		{
			return -1;
		}
		if(WaitFlag(5,10) == true)
		{
			if(bGet_Ok == false)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
		int count_tag = 0;

		data.byBestRes = share_mem_data[count_tag];
		count_tag++;
		data.bWatermark = (share_mem_data[count_tag] > 0 ? true : false);
		count_tag++;
		data.byCompression = share_mem_data[count_tag];
		count_tag++;
		data.reserved = share_mem_data[count_tag];
		count_tag++;
		for(int i = 0; i < 64; i++)
		{
			data.chs[i].nId = share_mem_data[count_tag];
			count_tag++;
			for(int j = 0; j < 9; j++)
			{
				data.chs[i].strTitle[j] = (char)share_mem_data[count_tag];
				count_tag++;
			}
			data.chs[i].nSize = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nGroupId = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nStandard = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nQuality= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nPreIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nNormalIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nAlarmIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nAudioCh= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nPtzId= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.chs[i].nCallDispEvent0= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispDwell0= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispEvent1= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispDwell1= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].bInstalled = (share_mem_data[count_tag] & 0x01) > 0 ? true : false;
			data.chs[i].bCovered = (share_mem_data[count_tag] & 0x02) > 0 ? true : false;
			data.chs[i].bMotionAct = (share_mem_data[count_tag] & 0x04) > 0 ? true : false;
			data.chs[i].bVLossAct = (share_mem_data[count_tag] & 0x08) > 0 ? true : false;
			data.chs[i].nHDSize = (byte)((share_mem_data[count_tag] & 0x30)>>4);
			data.chs[i].bResolved = (share_mem_data[count_tag] & 0x40) > 0 ? true : false;
			data.chs[i].bHD = (share_mem_data[count_tag] & 0x80) > 0 ? true : false;
			count_tag++;
			System.arraycopy(share_mem_data, count_tag, data.chs[i].reserved, 0, data.chs[i].reserved.length);
			count_tag = count_tag + data.chs[i].reserved.length;
		}
		return 1;
	}

	public long ShareMemAccess(int share_mem_id,NetworkEx_Tag data,int size)
	{
		VtGetAddShareMemsTag addshmem = new VtGetAddShareMemsTag();
		VtAddShareMemsAccessTag tag = new VtAddShareMemsAccessTag();
		Message_Tag msg = new Message_Tag();
		Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
		if(share_mem_id <= 19)
			return -1;
		if(is_connecting == false || size > 4096)
			return -1;
		addshmem.counts = 1;
		addshmem.share_mem_id[0]= 17;
		msg.cmd=(short)17;
		msg.bAck = true;
		msg.param_len = Sizeof.sizeof(addshmem.counts)+Sizeof.sizeof(share_mem_id);
		System.arraycopy(Converter.Int2ByteLH(addshmem.counts), 0, msg.param, 0, Sizeof.sizeof(addshmem.counts));
		System.arraycopy(Converter.Int2ByteLH(share_mem_id), 0, msg.param,  Sizeof.sizeof(addshmem.counts), Sizeof.sizeof(share_mem_id));
		bAck_AddShareMemsAccess = false;
		if (SendMsg(msg) != 1)
			return -1;
		if (false == this.WaitFlag(10,10))
			return -1;
		if (false == bGet_Additional_Cfg_Ok)
			return -1;

		// reply header: counts, share_mem_id and length, 4 bytes each
		tag.counts =  add_share_mem_data[0] | add_share_mem_data[1] << 8 | add_share_mem_data[2] << 16 | add_share_mem_data[3] << 24;
		tag.mem.share_mem_id= add_share_mem_data[4] | add_share_mem_data[5] << 8 | add_share_mem_data[6] << 16 | add_share_mem_data[7] << 24;
		tag.mem.length= add_share_mem_data[8] | add_share_mem_data[9] << 8 | add_share_mem_data[10] << 16 | add_share_mem_data[11] << 24;
		data.dvr_name=  Converter.convertByteArrayToCharArray(add_share_mem_data,12,17);
		int count_tag = 29;
		for (int i=0;i <5;i++)
		{
			for(int j =0; j <81; j++)
			{
				data.cms_url[i][j] =  add_share_mem_data[count_tag];
				count_tag++;
			}
		}
		data.ftp_port = (short)((add_share_mem_data[count_tag+1] << 8 ) | (add_share_mem_data[count_tag ] & 0xFF));
		count_tag = count_tag + 2;
		data.smtp_port = (short)((add_share_mem_data[count_tag+1] << 8 ) | (add_share_mem_data[count_tag ] & 0xFF));
		count_tag = count_tag + 2;
		for (int i=0;i <4;i++)
		{
			for(int j =0; j <6; j++)
			{
				data.filter_ip_bcd[i][j] =  add_share_mem_data[count_tag];
				count_tag++;
			}
		}
		data.misc =  add_share_mem_data[count_tag];
		count_tag++;
		data.push_alarm =  add_share_mem_data[count_tag];
		count_tag++;
		data.dynamic_type =  add_share_mem_data[count_tag];
		count_tag++;
		data.reserved =  add_share_mem_data[count_tag];
		return 1;
	}

	/**
		 * Shared memory access for get&set.
		 *
		 * @param d_id the data id.
		 * @param data the share memory data.
		 * @param data_len the length of the data.
		 * @param isSet the action is set.
		 *
		 * @return -1:fail, 1:ok
		 */
	public long ShareMemAccess(int d_id, AlarmIns16_Tag data, int data_len, boolean isSet)
	{

		Message_Tag tag = new Message_Tag();
		long result = -2;

		// alarm in
		if(d_id < 19) {
			int cmd = 0;
			int data_size = data_len;

			// 4: set share memory, 5: get share memory
			if (isSet) {
				cmd = 4;
			} else {
				cmd = 5;
			}

			// check data size
			if ((is_connecting) && (data_size <= 16384)) {
				tag.cmd = (short)cmd;
				tag.bAck = true; // waits ACK

				if(isSet){ // SET
					VtShareMemSetTag set_data = new VtShareMemSetTag();
					{
						 set_data.alarmIn_data= data;
						 set_data.share_mem_id = d_id;
						tag.param_len = data_size + Sizeof.sizeof(set_data.share_mem_id);
					}
					System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 0, Sizeof.sizeof(set_data.share_mem_id));
					int index=0 + Sizeof.sizeof(set_data.share_mem_id);
					for(int i=0;i<16; i++)
					{
						tag.param[index]=(byte)(set_data.alarmIn_data.pin[i].bInstalled?1:0);
						index++;
						for(int j=0;j<9;j++)

						{
							tag.param[index]=(byte)set_data.alarmIn_data.pin[i].strTitle[j];
							index++;
						}
						tag.param[index]=set_data.alarmIn_data.pin[i].bNormalOpen;
						index++;
						tag.param[index]=(byte)((set_data.alarmIn_data.pin[i].bAIAct&0x01)|((set_data.alarmIn_data.pin[i].bDelay<<1)&0xFE));
						Log.d("AlarmIn","1.installed="+set_data.alarmIn_data.pin[i].bInstalled+" nAIAct="+tag.param[index]);
						index++;
					}
					bAck_ShareMemAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(5, 10)) && (bSet_Ok)){
						 return 1; // ok
					 }
				}else{ // GET
					tag.param_len = Sizeof.sizeof(d_id);
					tag.param = Converter.Int2ByteLH(d_id);

					bAck_ShareMemAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(5, 10)) && (bGet_Ok)){
						int index=0;
						for(int i=0;i<16; i++)
						{
							data.pin[i].bInstalled=(share_mem_data[index]>0?true:false);
							index++;
							for(int j=0;j<9;j++)

							{
								data.pin[i].strTitle[j]=(char)share_mem_data[index];
								index++;
							}
							data.pin[i].bNormalOpen=share_mem_data[index];
							index++;
							data.pin[i].bAIAct=(byte) (share_mem_data[index]&0x01);
							data.pin[i].bDelay=(byte) (share_mem_data[index]>>1);
							Log.e("AlarmIn","1~16 "+i+"bInstalled="+data.pin[i].bInstalled+" bAIAct="+data.pin[i].bAIAct+" delay="+data.pin[i].bDelay);
							index++;
						}


						return 1; // ok
					}
					Log.e("AlarmIn", "d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
				}
			}
		}else { // additional share memories access.

			int cmd;
			int data_size = data_len;

			// 16: set additional share memories, 17: get additional share memories
			if (isSet) {
				cmd = 16;
			} else {
				cmd = 17;
			}

			 //check data size
			if ((is_connecting) && (data_size <= 4096)) {
				tag.cmd = (short)cmd;
				tag.bAck = true; // waits ACK

				if(isSet){ // SET
					VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
					{
						set_data.alarmIn_data= data;
						set_data.counts = 1;
						set_data.share_mem_id = d_id;
						set_data.length = data_size;
						tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
					}
					System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
					int index=0 + Sizeof.sizeof(set_data.counts);
					System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
					index=index+Sizeof.sizeof(set_data.share_mem_id);
					System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
					index=index+Sizeof.sizeof(set_data.length);
					for(int i=0;i<16; i++)
					{
						tag.param[index]=(byte)(set_data.alarmIn_data.pin[i].bInstalled?1:0);
						index++;
						for(int j=0;j<9;j++)

						{
							tag.param[index]=(byte)set_data.alarmIn_data.pin[i].strTitle[j];
							index++;
						}
						tag.param[index]=set_data.alarmIn_data.pin[i].bNormalOpen;
						index++;
						tag.param[index]=(byte)((set_data.alarmIn_data.pin[i].bAIAct&0x01)|((set_data.alarmIn_data.pin[i].bDelay<<1)&0xFE));
						index++;
					}
					bAck_AddShareMemsAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
						 return 1; // ok
					 }
				}else{ // GET
					 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
					 {
						 get_data.counts = 1;
						 get_data.share_mem_id[0] = cmd;
						 tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
					 }
					 System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
					 System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));

					bAck_AddShareMemsAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
						VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
						access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
					   access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
					   access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
						int index=12;
					   for(int i=0;i<16; i++)
					   {
						data.pin[i].bInstalled=(add_share_mem_data[index]>0?true:false);
						index++;
						for(int j=0;j<9;j++)
						{
							data.pin[i].strTitle[j]=(char)add_share_mem_data[index];
							index++;
						}
						data.pin[i].bNormalOpen=add_share_mem_data[index];
						index++;
						data.pin[i].bAIAct=(byte) (add_share_mem_data[index]&0x01);
						data.pin[i].bDelay=(byte) (add_share_mem_data[index]>>1);
						index++;
						if(d_id==95)
							Log.e("AlarmIn","17~32 "+i+" bInstalled="+data.pin[i].bInstalled+" no="+data.pin[i].bNormalOpen+" delay="+data.pin[i].bDelay+" str="+String.valueOf(data.pin[i].strTitle));
					   }
						return 1; // ok
					}
					Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
				}
			}
		}
		return -1; // fail
	}

	public long ShareMemAccess(int d_id, AlarmIns32_Tag data, int data_len, boolean isSet){
		 long result = -2;
		 Log.i("ShareMemAccess","=== get AlarmIns32 ===");
		 Message_Tag tag = new Message_Tag();
			int cmd = 0;
			int data_size = data_len;
			// 16: set additional share memories, 17: get additional share memories
			if (isSet) {
				cmd = 16;
			} else {
				cmd = 17;
			}

			if ((is_connecting) && (data_size <= 4096)) {
				tag.cmd = (short)cmd;
				tag.bAck = true; // waits ACK
				if(isSet){ // SET
					VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
					{
						set_data.alarmIn32_data= data;
						set_data.counts = 1;
						set_data.share_mem_id = d_id;
						set_data.length = data_size;
						tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
					}
					System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
					int index=0 + Sizeof.sizeof(set_data.counts);
					System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
					index=index+Sizeof.sizeof(set_data.share_mem_id);
					System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
					index=index+Sizeof.sizeof(set_data.length);
					for(int i=0;i<32; i++)
					{
						tag.param[index]=(byte)(set_data.alarmIn32_data.pin[i].bInstalled?1:0);
						index++;
						for(int j=0;j<9;j++)

						{
							tag.param[index]=(byte)set_data.alarmIn32_data.pin[i].strTitle[j];
							index++;
						}
						tag.param[index]=set_data.alarmIn32_data.pin[i].bNormalOpen;
						index++;
						tag.param[index]=(byte)((set_data.alarmIn32_data.pin[i].bAIAct&0x01)|((set_data.alarmIn32_data.pin[i].bDelay<<1)&0xFE));
						index++;
					}
					bAck_AddShareMemsAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
						 return 1; // ok
					 }
				}else{ // GET
					 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
					{
						get_data.counts = 1;
						get_data.share_mem_id[0] = cmd;
						tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
					}
					System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
					System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));
					bAck_AddShareMemsAccess = false;
					result = SendMsg(tag);
					if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
						VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
						access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
					   access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
					   access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
					   int index=12;
					   for(int i=0;i<32; i++)
					   {
						data.pin[i].bInstalled=(add_share_mem_data[index]>0?true:false);
						index++;
						for(int j=0;j<9;j++)
						{
							data.pin[i].strTitle[j]=(char)add_share_mem_data[index];
							index++;
						}
						data.pin[i].bNormalOpen=add_share_mem_data[index];
						index++;
						data.pin[i].bAIAct=(byte) (add_share_mem_data[index]&0x01);
						data.pin[i].bDelay=(byte) (add_share_mem_data[index]>>1);
						index++;
						if(d_id==112)
							Log.e("AlarmIn","33~64 "+i+" bInstalled="+data.pin[i].bInstalled+" no="+data.pin[i].bNormalOpen+" delay="+data.pin[i].bDelay+" str="+String.valueOf(data.pin[i].strTitle));
					   }
						return 1; // ok
					}
					Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result=0x"+Long.toHexString(result));
				}
			}
		 return -1;
	}

	public long ShareMemAccess(int d_id, AlarmSrcs_Tag data, int data_len, boolean isSet){
		Message_Tag tag = new Message_Tag();
			long result = -2;
			if(d_id > 19) { // additional share memories access.

				int cmd = 0;
				int data_size = data_len;

				// 16: set additional share memories, 17: get additional share memories
				if (isSet) {
					cmd = 16;
				} else {
					cmd = 17;
				}

				 //check data size
				if ((is_connecting) && (data_size <= 4096)) {
					tag.cmd = (short)cmd;
					tag.bAck = true; // waits ACK

					if(isSet){ // SET
						VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
						{
							set_data.counts = 1;
							set_data.alarmSrcs_data= data;
							set_data.share_mem_id = d_id;
							set_data.length = data_size;
							tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
						}
						System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
						int index=0 + Sizeof.sizeof(set_data.counts);
						System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
						index=index+Sizeof.sizeof(set_data.share_mem_id);
						System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
						index=index+Sizeof.sizeof(set_data.length);
						for(int i=0;i<64; i++)
						{
							tag.param[index]=set_data.alarmSrcs_data.info[i].type;
							index++;
							tag.param[index]=set_data.alarmSrcs_data.info[i].id;
							index++;
							tag.param[index]=set_data.alarmSrcs_data.info[i].sub_id;
							index++;
							for(int j=0;j<5;j++)

							{
								tag.param[index]=set_data.alarmSrcs_data.info[i].reserved[j];
								index++;
							}
							if(i<32)
								Log.d("AlarmInSrcs",i+" type"+set_data.alarmSrcs_data.info[i].type+" id="+set_data.alarmSrcs_data.info[i].id+" sub_id="+set_data.alarmSrcs_data.info[i].sub_id);
						}
						bAck_AddShareMemsAccess = false;
						result = SendMsg(tag);
						if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
							 return 1; // ok
						 }
					}else{ // GET
						 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
						 {
							 get_data.counts = 1;
							 get_data.share_mem_id[0] = cmd;
							 tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
						 }
						 System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
						 System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));

						bAck_AddShareMemsAccess = false;
						result = SendMsg(tag);
						if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
							VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
							access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
						   access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
						   access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
							int index=12;
						   for(int i=0;i<64; i++)
						   {
							   data.info[i].type=add_share_mem_data[index];
							   index++;
							   data.info[i].id=add_share_mem_data[index];
							   index++;
							   data.info[i].sub_id=add_share_mem_data[index];
							   index++;
								for(int j=0;j<5;j++)

								{
									data.info[i].reserved[j]=add_share_mem_data[index];
									index++;
								}
								if(i<32)
									Log.e("AlarmInSrcs","1~32 "+i+"type="+data.info[i].type+" id="+data.info[i].id+" sub_id="+data.info[i].sub_id);
						   }
							return 1; // ok
						}
						Log.e("AlarmInSrcs", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
					}
				}
			}
			return -1; // fail
	}

	public long UpdateShareMem(){
		if (m_dev_type == 1) {
			return -1;
		}
		Log.d("UpdateShareMem","UpdateShareMem In");
		m_ctrlMsg.clear();
		if (is_connecting)
		{
			m_ctrlMsg.cmd = 18;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_UpdateShareMem = false;
			if (SendMsg(m_ctrlMsg) == 1)
			{
				Log.d("UpdateShareMem","bAck_UpdateShareMem VTC_UPDATE_ADDITIONAL_SHARE_MEMS OK");
				m_ctrlMsg.clear();
				m_ctrlMsg.cmd = 6;
				m_ctrlMsg.bAck = true;
				m_ctrlMsg.param_len = 0;
				bAck_UpdateShareMem = false;
				if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(11, 10))
				{
					if(bSet_Ok) {
						Log.d("UpdateShareMem","bAck_UpdateShareMem VTC_UPDATE_SHARE_MEMS OK");
						return 1;
					}
				}
			}
		}
		return -1;
	}

	public long SendPtzKey(VtSendPtzKeyTag tag){
		long ret = -1;

		m_ctrlMsg.clear();
		System.out.println("SendPtzKey ..." );
		if (is_connecting && tag !=null) {
			m_ctrlMsg.cmd = 13;
			m_ctrlMsg.bAck = false;

			int pos = 0;
			m_ctrlMsg.param[0] =  tag.keyState;
			pos +=  Sizeof.sizeof(tag.keyState);

			System.arraycopy(Converter.Short2ByteLH(tag.keyCode), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.keyCode));
			pos += Sizeof.sizeof(tag.keyCode);

			System.arraycopy(Converter.Short2ByteLH(tag.ch), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.ch));
			pos += Sizeof.sizeof(tag.ch);

			System.arraycopy(Converter.Int2ByteLH(tag.param), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.param));
			pos += Sizeof.sizeof(tag.param);

			for(int i=0;i<pos;i++){
				System.out.println(" "+ m_ctrlMsg.param[i]);
			}

			m_ctrlMsg.param_len = Sizeof.sizeof(tag);

			if (SendMsg(m_ctrlMsg) == 1) {
				System.out.printf("SendPtzKey msg.cmd : %d msg.bAck : %b msg.param_len : %d",m_ctrlMsg.cmd, m_ctrlMsg.bAck, m_ctrlMsg.param_len);
				ret = 1;
			}
		}
		return ret;

	}

	public boolean GetAlarmExtensionIsSupport(){
		if(event_status.is_alarmEx_support > 0){
			return true;
		}else{
			return false;
		}
	}

	public long GetAlarmExtension(Alarm_state alarm_state){
		alarm_state.alarmEx_State =  event_status.wAIEx;
		return 1;
	}

	public long GetAlarmExEnables(){
		return sys_info.wAIExsEnable;
	}

	public long GetAlarmIn(Alarm_state alarm_state) {
		alarm_state.alarmIn_State = Converter.IntLoHi2Long(event_status.dwAIHi2, event_status.wAI | event_status.wAIHi << 16);
		Log.i("GraphCtrl","GetAlarmIn alarmIn_State=0x"+Long.toHexString(alarm_state.alarmIn_State));
		return 1;
	}

	public long GetAlarmOut(Alarm_state alarm_state) {
		alarm_state.alarmOut_State = 0;
		m_ctrlMsg.clear();
		if (is_connecting)
		{
			m_ctrlMsg.cmd = 44;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_GetAlarmOState = false;
			if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(6, 10))
			{
				if (bGet_Ok) {
					System.out.println("bAck_GetAlarmOState OK");
					alarm_state.alarmOut_State = alarm_o;
					return 1;
				}
			}
		}
		return -1;
	}

	public long TriggerAlarmOut(long alarmOut) {
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 43;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = Sizeof.sizeof(alarmOut);
		System.arraycopy(Converter.Long2ByteLH(alarmOut), 0, m_ctrlMsg.param, 0, m_ctrlMsg.param_len);
		System.out.println("VTC_TRIGGER_ALARM_O send");
		if (SendMsg(m_ctrlMsg) == 1) {
			System.out.println("VTC_TRIGGER_ALARM_O send OK");
			return 1;
		}
		return -1;
	}

	public long getAlarmInSwitchState(Alarm_switch_state alarm_switch_state){
		boolean value=false;
		alarm_switch_state.alarmIn_switch_State = 0;
		for (int i = 0; i < 64; i++)
		{
			if(bAlarmIns){
				if(i < 16){
					value = (m_alarmIns.pin[i].bInstalled)?true:false;
					alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
				}
			}
			if(bAlarmInsOv16 && i >= 16 && i < 32){
				value =  (m_alarmInsOv16.pin[i-16].bInstalled)?true:false;
				alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
			}
			if(bAlarmInsOv32 && i >= 32){
				value =  (m_alarmInsOv32.pin[i-32].bInstalled)?true:false;
				alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
			}
		}
		return 1;
	}

	public long getAlarmExSwitchState(Alarm_switch_state alarm_switch_state){
		boolean value = false;
		alarm_switch_state.alarmEx_switch_State = 0;
		for (int i=0; i<2; i++){
			if(bAlarmEx){
				value = (m_alarmInsEx.pin[i].bInstalled)?true:false;
				alarm_switch_state.alarmEx_switch_State |= (value)?(1<<i):0;
			}
		}
		return 1;
	}

	public long setAlarmInSwitch(int index,boolean enable){
		if(index < 0 ){
			return -1;
		}else if(index < 16)	{
			m_alarmIns.pin[index].bInstalled =  enable;
		}else if(index >= 16 && index < 32){
			m_alarmInsOv16.pin[index-16].bInstalled =  enable;
		}else{
			m_alarmInsOv32.pin[index-32].bInstalled =  enable;
		}
		Log.e("setAlarmInSwitch","1.index="+index + " enable="+enable);
		if(index < 16){

			if(ShareMemAccess(11, m_alarmIns, m_alarmIns.AlarmIns16_Tag_Size, true) == 1){
				UpdateShareMem();
			}else{
				Log.e("setAlarmInSwitch","===Message_H.I_AIS_ATTR fail");
			}
		}else if(index >= 16 && index < 32){
			if(ShareMemAccess(95, m_alarmInsOv16, m_alarmInsOv16.AlarmIns16_Tag_Size, true) == 1){
				UpdateShareMem();
			}
		}else{
			if(ShareMemAccess(112, m_alarmInsOv32, m_alarmInsOv32.AlarmIns32_Tag_Size, true) == 1){
				UpdateShareMem();
			}
		}
		return 1;
	}

	public long getAlarmData(){
		if (m_dev_type == 1) {
			return 1;
		}
		bAlarmIns = false;
		bAlarmInsOv16 = false;
		bAlarmInsOv32 = false;
		bAlarmEx = false;
		bAlarmInSrcs = false;
		if(ShareMemAccess(11, m_alarmIns, m_alarmIns.AlarmIns16_Tag_Size, false) == 1) bAlarmIns = true;
		if(isSupportMoreAlarm && !bAlarmInsOv16){
			if(ShareMemAccess(95, m_alarmInsOv16, m_alarmInsOv16.AlarmIns16_Tag_Size, false) == 1)  bAlarmInsOv16 = true;
		}
		if(isSupportMoreAlarm && !bAlarmInsOv32 ){
			if(ShareMemAccess(112, m_alarmInsOv32, m_alarmInsOv32.AlarmIns32_Tag_Size, false) == 1)  bAlarmInsOv32 = true;
		}
		if(!bAlarmEx ){
			if(ShareMemAccess(77, m_alarmInsEx, m_alarmInsEx.AlarmIns16_Tag_Size, false) == 1){
				bAlarmEx = true;
			}
		}
		if(isSupportMoreAlarm && !bAlarmInSrcs){
			if(ShareMemAccess(97, m_alarmInSrcs, m_alarmInSrcs.AlarmSrcs_Tag_Size, false) == 1){
				bAlarmInSrcs = true;
			}
		}
		Log.e("AlarmIn","getAlarmData bAlarmIns="+bAlarmIns
				+ " bAlarmInsOv16="+bAlarmInsOv16
				+ " bAlarmInsOv32="+bAlarmInsOv32
				+ " bAlarmEx="+bAlarmEx
				+ " bAlarmInSrcs="+bAlarmInSrcs);

		return 1;
	}

	public long Reboot(){
		System.out.println("Reboot");
		System.out.println("Reboot ===   m_state :" + m_state);
		return RebootThread();
	}

	public long RebootThread(){
		int timeout = 60;
		// Wait up to 60 seconds for a logged-in connection before sending the reboot command
		do
		{
			if (is_connecting && bAck_Login)
			{
				System.out.println("Connect");
				m_ctrlMsg.clear();
				if (is_connecting)
				{
					System.out.println("Send Reboot");
					m_ctrlMsg.cmd = 47;
					m_ctrlMsg.bAck = true;
					m_ctrlMsg.param_len = 0;
					bAck_Reboot = false;
					if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(7, 20))
					{
						if (bSet_Ok)
						{
							return 1;
						}
					}
				}
				return -1;
			}
			System.out.println("TRY " + timeout);
			timeout--;
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (timeout != 0);
		return -1;
	}

	@Override
	public long AudioBroadcast(boolean bOn){
		System.out.println("=============== AudioBroadcast() ================\n");
		m_ctrlMsg.clear();
		if (m_dev_type == 1)
		{
			return -1;
		}
		if (bOn)
		{
			can_play_remote_audio = true;
			if (!is_connecting)
			{
				System.out.println("=====  !is_connecting ======");
				return -1;
			}
			System.out.println("===== is_connecting() =====");
			m_ctrlMsg.cmd = 11;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
			m_VtAudioBroadcast.icmd = 0;
			bAck_AudioBroadCast = false;
			System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
			System.out.println("===== SendMsg() WaitFlag(8, 20) bSet_Ok="+String.valueOf(bSet_Ok)+"=====");
			if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(8, 20))
			{
				if (bSet_Ok)
				{
					System.out.println("=== Config_H.NOERROR === ( bOn )");
					return 1;
				}

			}
			System.out.println("=== ERR === ( bOn  )");
			return -1;
		}
		can_play_remote_audio = false;
		m_ctrlMsg.cmd = 11;
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
		m_VtAudioBroadcast.icmd = 1;
		bAck_AudioBroadCast = false;
		System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
		if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(8, 20))
		{
			System.out.println("=== Config_H.NOERROR === ( !bOn )");
			return 1;
		}
		System.out.println("=== ERR === ( !bOn )");
		return -1;
	}

	public boolean RegisterAlarmNotify(boolean bRegister, Reg_AlarmNotify_Param params)
	{
		Log.i("GCM","=== RegisterAlarmNotify() === dvr_name="+params.dvr_name);
		if(params.token_length == 0) return false;
		m_ctrlMessage.clear();
		int j = 0;
		int msg_len = 0;

		// Fixed field widths: app name 33, DVR name 17, DVR URL 81, token 1024
		msg_len += Sizeof.sizeof(params.version);
		msg_len += Sizeof.sizeof(params.m_mobile_id);
		msg_len += 33 + 17 + 81;
		msg_len += Sizeof.sizeof(params.is_first_send);
		msg_len += Sizeof.sizeof(params.control_port);
		msg_len += Sizeof.sizeof(params.reserved);
		msg_len += Sizeof.sizeof(params.token_length);
		msg_len += 1024;
		if (bRegister)
		{
			m_ctrlMessage.cmd = 66;
		}
		else
		{
			m_ctrlMessage.cmd = 67;
		}
		m_ctrlMessage.param_len = msg_len;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		bRegister_Ok = false;

		System.arraycopy(Converter.Short2ByteLH(params.version), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.version));
		j += Sizeof.sizeof(params.version);
		System.arraycopy(Converter.Int2ByteLH(params.m_mobile_id), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.m_mobile_id));
		j += Sizeof.sizeof(params.m_mobile_id);
		System.arraycopy(params.app_name.getBytes(), 0, m_ctrlMessage.param, j, params.app_name.getBytes().length);
		j += (33);

		if (params.dvr_name.getBytes().length > 17)
		{
			System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, 17);
		}
		else
		{
			System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_name.getBytes().length);
		}
		j += 17;

		if (params.dvr_url.getBytes().length > 81)
		{
			System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, 81);
		}
		else
		{
			System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_url.getBytes().length);
		}
		j += 81;

		System.arraycopy(Converter.Bool2ByteLH(params.is_first_send), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.is_first_send));
		j += Sizeof.sizeof(params.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(params.control_port), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.control_port));
		j += Sizeof.sizeof(params.control_port);
		System.arraycopy(params.reserved, 0, m_ctrlMessage.param, j, params.reserved.length);
		j += params.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(params.token_length), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.token_length));
		j += Sizeof.sizeof(params.token_length);
		System.arraycopy(params.token.getBytes(), 0, m_ctrlMessage.param, j, params.token.getBytes().length);

		if (SendMsg(m_ctrlMessage) == 1 && WaitFlag(INDEX_FLAG_ALARM_NOTIFY, 10))
		{
			if (bRegister)
			{
				m_Register_status |= (byte)0x02;
			}
			else
			{
				m_Register_status &= 0x01;
			}
		}
		return bRegister_Ok;
	}

	public long SendGetAlarmNotifyStatusMsg(Reg_AlarmNotify_Param params){

		Log.i("SendGetAlarmNotifyStatusMsg","=== GetAlarmNotifyStatus() === dev_name="+ m_device_name);
		m_ctrlMessage.clear();
		int j = 0;
		int msg_len = 0;
		msg_len += Sizeof.sizeof(params.version);
		msg_len += Sizeof.sizeof(params.m_mobile_id);
		msg_len += 33 + 17 + 81;
		msg_len += Sizeof.sizeof(params.is_first_send);
		msg_len += Sizeof.sizeof(params.control_port);
		msg_len += Sizeof.sizeof(params.reserved);
		msg_len += Sizeof.sizeof(params.token_length);
		msg_len += 1024;
		m_ctrlMessage.cmd = 68;
		m_ctrlMessage.param_len = msg_len;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		m_Register_status = (byte)0xFF;

		System.arraycopy(Converter.Short2ByteLH(params.version), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.version));
		j += Sizeof.sizeof(params.version);
		System.arraycopy(Converter.Int2ByteLH(params.m_mobile_id), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.m_mobile_id));
		j += Sizeof.sizeof(params.m_mobile_id);
		System.arraycopy(params.app_name.getBytes(), 0, m_ctrlMessage.param, j, params.app_name.getBytes().length);
		j += (33);

		if (params.dvr_name.getBytes().length > 17)
		{
			System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, 17);
		}
		else
		{
			System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_name.getBytes().length);
		}
		j += 17;

		if (params.dvr_url.getBytes().length > 81)
		{
			System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, 81);
		}
		else
		{
			System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_url.getBytes().length);
		}
		j += 81;

		System.arraycopy(Converter.Bool2ByteLH(params.is_first_send), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.is_first_send));
		j += Sizeof.sizeof(params.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(params.control_port), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.control_port));
		j += Sizeof.sizeof(params.control_port);
		System.arraycopy(params.reserved, 0, m_ctrlMessage.param, j, params.reserved.length);
		j += params.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(params.token_length), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.token_length));
		j += Sizeof.sizeof(params.token_length);
		System.arraycopy(params.token.getBytes(), 0, m_ctrlMessage.param, j, params.token.getBytes().length);

		if (SendMsg(m_ctrlMessage) == 1)
		{
			return 1;
		}
		return -1;
	}

	public byte GetAlarmNotifyStatus(){
		if (m_dev_type == 2) return (byte)0xFF;
		return m_Register_status;
	}

	public long getTime() { return 0; }

	public void sendObjImage(Obj_UIImageView iv)
	{
	}

	public native void Adpcm2PcmDecoder(byte[] adpcm_buf, short[] pcm_buf, int adpcmsize, short[] valprev, short[] index);

	public native void G711ALaw2PcmDecoder(byte[] alaw_buf, short[] pcm_buf, int size);

	public native void G711uLaw2PcmDecoder(byte[] ulaw_buf, short[] pcm_buf, int size);

	public void SetIsRTSP(boolean bv)
	{
		m_is_rtsp = bv;
	}

	public boolean IsDVRSupportRTSP(_SystemInfo2_ msg)
	{
		if ((msg.dwAddFields & 0x80) > 0)
			return true;
		else
			return false;
	}

	public boolean GetIsSupportRTSP()
	{
		return m_is_support_rtsp;
	}

	public void SetRTSPPlaybackFlag(boolean flag)
	{
		m_is_rtsp_playback = flag;
	}

	public int GetVideoStreamType()
	{
		return m_videostream_Type;
	}

	public void SetVideoStreamType(int value)
	{
		m_videostream_Type = value;
	}

	public GpsCoordinate GetGpsCoordinate(boolean isPlayback)
	{
		GpsCoordinate GpsValue = new GpsCoordinate();

		byte[] string_gps;

		if (isPlayback)
			string_gps = m_lastGps_pb.data;
		else
			string_gps = m_lastGps_live.data;

		GPS_Str2Deg(string_gps, GpsValue);

		return GpsValue;
	}

	// Reads the speed of an NMEA sentence as km/h x 10 ($GPRMC carries knots, $GPVTG km/h)
	private void GPS_Str2Speedx10(byte[] sentence, GpsCoordinate coordinate)
	{
		byte[] value = new byte[32];
		double speedx10 = 0.0;
		try
		{
			String text = new String(sentence);
			if (text.substring(0, 6).equals("$GPRMC"))
			{
				gps_field(7, sentence, value);
				int len;
				for (len = 0; len < 32 && value[len] != 0; len++)
				{
				}
				speedx10 = Double.parseDouble(new String(value, 0, len)) * 1.852 * 10.0;
			} else if (text.substring(0, 6).equals("$GPVTG"))
			{
				gps_field(7, sentence, value);
				int len;
				for (len = 0; len < 32 && value[len] != 0; len++)
				{
				}
				speedx10 = Double.parseDouble(new String(value, 0, len)) * 10.0;
			}
		} catch (Exception e)
		{
		}
		coordinate.m_speedx10 = speedx10;
	}

	private boolean GPS_Str2Deg(byte[] sentence, GpsCoordinate coordinate)
	{
		return gps_coordinate(sentence, coordinate);
	}

	// Parses latitude/longitude of a $GPRMC, $GPGLL or $GPGGA sentence; south and west become negative
	private boolean gps_coordinate(byte[] sentence, GpsCoordinate coordinate)
	{
		byte[] value = new byte[100];
		byte[] hemisphere = new byte[100];
		String text = new String(sentence);
		String type = text.substring(0, 6);
		int latField, lonField;

		if (type.equals("$GPRMC"))
		{
			latField = 3;
			lonField = 5;
		} else if (type.equals("$GPGLL"))
		{
			latField = 1;
			lonField = 3;
		} else if (type.equals("$GPGGA"))
		{
			latField = 2;
			lonField = 4;
		} else
		{
			return false;
		}

		boolean isSouth = false;
		boolean isWest = false;

		if (gps_field(latField, sentence, value) && gps_field(latField + 1, sentence, hemisphere))
		{
			int len;
			for (len = 0; len < 100 && value[len] != 0; len++)
			{
			}
			try
			{
				coordinate.m_latitude = GPS2DEG(Double.parseDouble(new String(value, 0, len)));
			} catch (Exception e)
			{
				coordinate.m_latitude = 0.0;
				return false;
			}
			isSouth = hemisphere[0] == 'S';
		}

		if (gps_field(lonField, sentence, value) && gps_field(lonField + 1, sentence, hemisphere))
		{
			int len;
			for (len = 0; len < 100 && value[len] != 0; len++)
			{
			}
			try
			{
				coordinate.m_longitude = GPS2DEG(Double.parseDouble(new String(value, 0, len)));
			} catch (Exception e)
			{
				coordinate.m_longitude = 0.0;
				return false;
			}
			isWest = hemisphere[0] == 'W';
		}

		if (isSouth)
			coordinate.m_latitude *= -1.0;
		if (isWest)
			coordinate.m_longitude *= -1.0;
		return true;
	}

	// Copies field number 'index' of an NMEA sentence into 'out' as a zero-terminated byte string
	private boolean gps_field(int index, byte[] sentence, byte[] out)
	{
		out[0] = 0;
		int length = sentence.length;
		int found = 0;
		int pos;
		for (pos = 1; found < index && pos < length; pos++)
		{
			if (sentence[pos] == ',' || sentence[pos] == '*')
				found++;
		}
		if (found != index)
			return false;

		int n = 0;
		while (pos < length && sentence[pos] != ',' && sentence[pos] != '*' && sentence[pos] != '\r' && sentence[pos] != '\n')
		{
			out[n] = sentence[pos];
			pos++;
			n++;
		}
		out[n] = 0;
		return true;
	}

	// Converts NMEA (d)ddmm.mmmm to decimal degrees
	private double GPS2DEG(double value)
	{
		double degrees = (int) (value / 100.0);
		return (value - 100.0 * degrees) / 60.0 + degrees;
	}

	public void getAuthAndSystem()
	{
		getSystem();
		if (bSysData)
		{
			if (!m_sysData.tzone.isDSTEnable || m_sysData.tzone.index > 64)
			{
				m_tz.setRawOffset(m_sysData.tzone.offset_hour * 3600000 + m_sysData.tzone.offset_min * 60 * 1000);
			}
			// Map the DVR time zone index to a Java time zone
			switch (m_sysData.tzone.index)
			{
				case 0: m_tz = TimeZone.getTimeZone("Pacific/Samoa"); break;
				case 1: m_tz = TimeZone.getTimeZone("US/Hawaii"); break;
				case 2: m_tz = TimeZone.getTimeZone("America/Anchorage"); break;
				case 3: m_tz = TimeZone.getTimeZone("America/Dawson"); break;
				case 4: m_tz = TimeZone.getTimeZone("US/Arizona"); break;
				case 5: m_tz = TimeZone.getTimeZone("America/Mazatlan"); break;
				case 6: m_tz = TimeZone.getTimeZone("America/Denver"); break;
				case 7: m_tz = TimeZone.getTimeZone("Canada/Saskatchewan"); break;
				case 8: m_tz = TimeZone.getTimeZone("America/Rainy_River"); break;
				case 9:
					m_tz = TimeZone.getTimeZone("America/Bahia_Banderas");
					// Fall back when the zone is unknown on this device
					if (!m_tz.getID().equals("America/Bahia_Banderas"))
						m_tz = TimeZone.getTimeZone("America/Mexico_City");
					break;
				case 10: m_tz = TimeZone.getTimeZone("America/Bogota"); break;
				case 11: m_tz = TimeZone.getTimeZone("America/New_York"); break;
				case 12: m_tz = TimeZone.getTimeZone("America/Halifax"); break;
				case 13: m_tz = TimeZone.getTimeZone("America/Caracas"); break;
				case 14: m_tz = TimeZone.getTimeZone("America/Santiago"); break;
				case 15: m_tz = TimeZone.getTimeZone("America/St_Johns"); break;
				case 16: m_tz = TimeZone.getTimeZone("America/Sao_Paulo"); break;
				case 17: m_tz = TimeZone.getTimeZone("America/Argentina/Buenos_Aires"); break;
				case 18: m_tz = TimeZone.getTimeZone("America/Godthab"); break;
				case 19: m_tz = TimeZone.getTimeZone("America/Montevideo"); break;
				case 20: m_tz = TimeZone.getTimeZone("Atlantic/Azores"); break;
				case 21: m_tz = TimeZone.getTimeZone("Atlantic/Cape_Verde"); break;
				case 22: m_tz = TimeZone.getTimeZone("Africa/Casablanca"); break;
				case 23: m_tz = TimeZone.getTimeZone("Europe/London"); break;
				case 24: m_tz = TimeZone.getTimeZone("Europe/Paris"); break;
				case 25: m_tz = TimeZone.getTimeZone("Africa/Lagos"); break;
				case 26: m_tz = TimeZone.getTimeZone("Europe/Mariehamn"); break;
				case 27: m_tz = TimeZone.getTimeZone("Africa/Cairo"); break;
				case 28: m_tz = TimeZone.getTimeZone("Africa/Harare"); break;
				case 29: m_tz = TimeZone.getTimeZone("Europe/Tallinn"); break;
				case 30: m_tz = TimeZone.getTimeZone("Asia/Jerusalem"); break;
				case 31: m_tz = TimeZone.getTimeZone("Asia/Baghdad"); break;
				case 32: m_tz = TimeZone.getTimeZone("Asia/Kuwait"); break;
				case 33: m_tz = TimeZone.getTimeZone("Europe/Moscow"); break;
				case 34: m_tz = TimeZone.getTimeZone("Asia/Tehran"); break;
				case 35: m_tz = TimeZone.getTimeZone("Asia/Muscat"); break;
				case 36: m_tz = TimeZone.getTimeZone("Asia/Baku"); break;
				case 37: m_tz = TimeZone.getTimeZone("Asia/Kabul"); break;
				case 38: m_tz = TimeZone.getTimeZone("Asia/Yekaterinburg"); break;
				case 39: m_tz = TimeZone.getTimeZone("Asia/Karachi"); break;
				case 40: m_tz = TimeZone.getTimeZone("Asia/Calcutta"); break;
				case 41: m_tz = TimeZone.getTimeZone("Asia/Katmandu"); break;
				case 42: m_tz = TimeZone.getTimeZone("Asia/Almaty"); break;
				case 43: m_tz = TimeZone.getTimeZone("Asia/Dhaka"); break;
				case 44: m_tz = TimeZone.getTimeZone("Asia/Rangoon"); break;
				case 45: m_tz = TimeZone.getTimeZone("Asia/Bangkok"); break;
				case 46: m_tz = TimeZone.getTimeZone("Asia/Krasnoyarsk"); break;
				case 47: m_tz = TimeZone.getTimeZone("Asia/Irkutsk"); break;
				case 48: m_tz = TimeZone.getTimeZone("Asia/Hong_Kong"); break;
				case 49: m_tz = TimeZone.getTimeZone("Asia/Singapore"); break;
				case 50: m_tz = TimeZone.getTimeZone("Asia/Taipei"); break;
				case 51: m_tz = TimeZone.getTimeZone("Asia/Tokyo"); break;
				case 52: m_tz = TimeZone.getTimeZone("Asia/Yakutsk"); break;
				case 53: m_tz = TimeZone.getTimeZone("Australia/Adelaide"); break;
				case 54: m_tz = TimeZone.getTimeZone("Australia/Darwin"); break;
				case 55: m_tz = TimeZone.getTimeZone("Australia/Brisbane"); break;
				case 56: m_tz = TimeZone.getTimeZone("Australia/Sydney"); break;
				case 57: m_tz = TimeZone.getTimeZone("Australia/Hobart"); break;
				case 58: m_tz = TimeZone.getTimeZone("Asia/Vladivostok"); break;
				case 59: m_tz = TimeZone.getTimeZone("Asia/Magadan"); break;
				case 60: m_tz = TimeZone.getTimeZone("Pacific/Auckland"); break;
				case 61: m_tz = TimeZone.getTimeZone("Pacific/Fiji"); break;
				case 62: m_tz = TimeZone.getTimeZone("Asia/Kamchatka"); break;
				case 63: m_tz = TimeZone.getTimeZone("Asia/Anadyr"); break;
				case 64: m_tz = TimeZone.getTimeZone("Pacific/Tongatapu"); break;
				default: break;
			}
			bSysData = false;
		}
		getAuth();
	}

	public TimeZone getTimeZone()
	{
		return m_tz;
	}

	private void setConnectCommand()
	{
		m_CtrlRecv_Exit = false;
		last_live_chs = 0;
		last_live_auds = 0;
		String deviceType = getDeviceType();
		boolean canConnect = true;
		if (m_QRCode != null && !m_QRCode.equals(""))
			canConnect = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, deviceType, m_QRCode, true);
		if (canConnect)
		{
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 16;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();
		}
	}

	public boolean isSysInfo_IPCAM()
	{
		if (getSysInfo(true) == null)
		{
			Log.e("isSysInfo_IPCAM", "Get SysInfo Failed");
			return false;
		}
		boolean isIpcam = (sys_info.dwAddFields2 & 0x1000) > 0 && (sys_info.dwAddFields2 & 0x2000) == 0;
		Log.d("isSysInfo_IPCAM", "sys_info->dwAddFields2 is => " + sys_info.dwAddFields2);
		return isIpcam;
	}

	// Maps the DVR language code to the Java charset of its texts
	private String getDVRCharSet(int languageCode)
	{
		if (isSupportUnicode)
			return "UTF8";

		String charset;
		switch (languageCode)
		{
			case 1:
			case 9:
			case 33:
				charset = "Cp1250";
				break;
			case 5:
				charset = "Cp1251";
				break;
			case 13:
				charset = "Cp1254";
				break;
			case 14:
				charset = "Cp1253";
				break;
			case 15:
				charset = "Cp874";
				break;
			case 16:
				charset = "BIG5";
				break;
			case 17:
				charset = "GBK";
				break;
			case 18:
				charset = "EUC_KR";
				break;
			case 19:
				charset = "SJIS";
				break;
			case 32:
				charset = "Cp1255";
				break;
			case 34:
				charset = "CP1133";
				break;
			case 35:
			case 36:
				charset = "Cp1256";
				break;
			default:
				charset = "Cp1252";
				break;
		}
		Log.i("getDVRCharSet", "dvrCharset=" + charset + " languageCode=" + languageCode);
		return charset;
	}

	public boolean isDVRCharsetEqualUTF8()
	{
		return m_dvrCharset.equals("UTF8");
	}

	public String getDVRCharset()
	{
		return m_dvrCharset;
	}

	public void setChannelWidthHeight(int width, int height)
	{
		m_channelWidth = width;
		m_channelHeight = height;
	}

	public boolean isDynamicStreamResolution()
	{
		if ((sys_info.dwAddFields & 0x40) > 0)
			return m_networkEx.dynamic_type == 1 || m_networkEx.dynamic_type == 2;
		return false;
	}

	public void setChannelIsRecordForZoomMode(int zoomMode)
	{
		m_zoomMode = zoomMode;
	}

	private String getDeviceType()
	{
		if (m_dev_type == 1)
			return "CMS Server";
		else if (m_dev_type == 2)
			return "DVR/CMS Server";
		else
			return "DVR";
	}

	public void setGoogleMapFlags(boolean flag)
	{
		m_open_google_map = flag;
	}

	public void SwitchVideoStreamType(int type)
	{
		// 2 means: use the configured stream type
		if (type == 2)
			type = m_videostream_Type;
		if (type == m_current_videostream_type)
			return;
		m_current_videostream_type = type;
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 40;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte) m_current_videostream_type;
		SendMsg(m_ctrlMsg);
	}

	@Override
	public int SendData(byte[] buffer, int len)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
				return -1;
			else
				return m_parent_netStream.Send_Server_Data(buffer, len, m_current_magic_no);
		} else
		{
			return netStream.Send_Data(buffer, len);
		}
	}
}
