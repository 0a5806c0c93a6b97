/*
 * Keeps a static registry of remote devices in doubly linked lists and forwards most calls to the
 * GraphCtrl that each device owns. Graph nodes hold one device's connection settings and
 * controller. Device nodes hold the view objects added through AddObj, and parent nodes link a
 * graph node to the device nodes that refer to it. Nearly every public method walks the graph list
 * by name and forwards to that node's GraphCtrl, usually only when connect_state is 2, the value
 * ConnectToDevice sets after a connect call. Run and StopRunning rebuild channel masks from the
 * object lists, and UpdateChs pushes them to the controllers. The class also builds log requests
 * and formats log entries, builds playback-open parameters with a checksum, and packs
 * ADPCM-encoded microphone audio into a stream packet sent to devices with remote audio enabled.
 */
package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public class MapCtrl extends Thread implements MapCtrl_H {

	/**
	 * Head and tail of the graph node list, which SetDeviceAttr or AddObj fills with one node per
	 * device name. Every lookup below takes the first node whose device_name matches.
	 */
	private static Graph_Node_Tag m_graph_head;
	private static Graph_Node_Tag m_graph_tail;
	/**
	 * Head and tail of the device node list, built only by AddObj. Each device node owns an object
	 * list and points back to its graph node through graph_ptr.
	 */
	private static Device_Node_Tag m_device_head;
	private static Device_Node_Tag m_device_tail;
	/**
	 * Taken by the graph-list ADD_TO_TAIL and DEL_FROM_LIST and by StunClientAppResult while it
	 * updates a node. Being reentrant, a thread already holding it may relink nodes without
	 * deadlock.
	 */
	static final ReentrantLock Graph_Node_Lock = new ReentrantLock();
	/**
	 * Guards reads of p2p_init in IsP2PInit.
	 */
	static final ReentrantLock p2p_init_Lock = new ReentrantLock();
	static {
		// Both native libraries load when the class initialises, so Pcm2AdpcmEncoder is bound
		// before any audio call.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("MergeH264AndAdpcm");
	}
	/**
	 * Read only through IsP2PInit, under p2p_init_Lock.
	 */
	static boolean p2p_init;
	/**
	 * The valpre and index arrays carry the encoder's running predictor state in and out of the
	 * native call, so each packet continues from where the previous one ended.
	 */
	public native static void Pcm2AdpcmEncoder(byte[] pcm_data,
			byte[] adpcm_data, int size, short[] valpre, short[] index);
	/**
	 * Running ADPCM encoder state shared by every SendAudioToNetwork call. AudioDataInit resets
	 * it.
	 */
	private static ADPCM_STATE adpcm_state;
	private int Package_SendNo=0;

	/**
	 * Run state: -1 before any start, 1 running (set by SetRunningState and Run), 0 stopped (set
	 * by StopRunning), 3 closing. ConnectToDevice opens new connections only while it is 1.
	 */
	private static int m_state;
	private static SysData_Tag Tzone_date;
	private static boolean m_is_capturing_audio;

	/* Log */
	private static _LOG_LIST_DATA_ Log_List_Data;
	/**
	 * Scratch instances used only to size log structures for the row counts in GetEventLog and
	 * GetSysLog.
	 */
	private static VtAckGetLogHeadTag LogHeadTag_GetSize_Ptr;
	private static _Log_ Log_GetSize_Ptr;
	private static VtAckGetLogHeadTag VtAckGetLogHead;

	/* Audio packet */
	private static StrmPktHead_Tag m_strmpkthead;
	/**
	 * Reusable packet-building objects and buffers for SendAudioToNetwork. They are static, so
	 * concurrent audio sends share them.
	 */
	private static StrmPktData_Tag m_a_strm_ptr;
	private static _AUDIO_PES_HEADER_ m_a_pes_header;
	private static ADPCM_HEADER_TAG m_adpcm_header;
	/**
	 * m_pcm_data holds up to 4096 bytes of input PCM, m_adpcm_data receives the 1024 encoded
	 * bytes, and m_tmp_buf is the full packet sent to devices.
	 */
	private static byte[] m_pcm_data;
	private static byte[] m_adpcm_data;
	private static byte[] m_tmp_buf;

	/**
	 * Name of the last device passed to Connect_Device on the non-auto path of ConnectToDevice.
	 * Read by GetNowConnectDevice.
	 */
	private static String m_now_connect_device;
	/**
	 * Last playback command forwarded by SetPlaybackCmd. It starts as the stop command.
	 */
	static long playbackLastCmd;
	
	static {
		// Initial state: not yet running (-1), no audio capture, and no device connected yet
		// (empty name).
		adpcm_state = new ADPCM_STATE();
		m_state = -1;

		Tzone_date = new SysData_Tag();

		m_is_capturing_audio = false;
		

		Log_List_Data = new _LOG_LIST_DATA_();
		LogHeadTag_GetSize_Ptr = new VtAckGetLogHeadTag();
		Log_GetSize_Ptr = new _Log_();
		VtAckGetLogHead = new VtAckGetLogHeadTag();

		m_strmpkthead = new StrmPktHead_Tag();
		m_a_strm_ptr = new StrmPktData_Tag();
		m_a_pes_header = new _AUDIO_PES_HEADER_();
		m_adpcm_header = new ADPCM_HEADER_TAG();

		m_pcm_data = new byte[4096];
		m_adpcm_data = new byte[1024];
		m_tmp_buf = new byte[1116];
		
		m_now_connect_device="";
		playbackLastCmd = Message_H.PB_ENUM.PB_STOP.get_value();
	}

	private int m_EncCnts;
	private Byte m_pEncBuf;
	private long m_time_stamp;

	/**
	 * Because these fields are static, constructing an instance replaces the log scratch objects
	 * for every caller.
	 */
	private MapCtrl() {
		Log_List_Data = new _LOG_LIST_DATA_();
		LogHeadTag_GetSize_Ptr = new VtAckGetLogHeadTag();
		Log_GetSize_Ptr = new _Log_();
		VtAckGetLogHead = new VtAckGetLogHeadTag();
		m_is_capturing_audio = false;
	}

	/**
	 * Marks the registry as running, which lets ConnectToDevice open new connections.
	 */
	public static void SetRunningState() {
		m_state = 1;
	}

	/**
	 * True in every state except the initial -1, so a stopped (0) or closing (3) registry also
	 * reports running.
	 */
	public static boolean GetIsRunning() {
		return m_state != -1;
	}

	public static void SetCloseState() {
		m_state = 3;
	}

	public static boolean GetIsClosing() {
		return m_state == 3;
	}

	/**
	 * Acts only when the flag actually changes. Turning it on calls ConnectToDevice(name, true,
	 * false), which for an auto node starts AutoConnect_Device. Turning it off calls
	 * ConnectToDevice(name, false, false), which disconnects a connected node and unlinks it.
	 * Returns true only when no node has this name and auto connection was asked for, telling the
	 * caller the device must be registered first.
	 */
	public static boolean SetAutoConnect(boolean is_auto_connection,
			String device_name) {
		boolean b_need_reconnect = false;

		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			if (is_auto_connection && !graph_node_ptr.is_auto_connection) {
				graph_node_ptr.is_auto_connection = is_auto_connection;
				ConnectToDevice(device_name, true, false);
			} else if (!is_auto_connection && graph_node_ptr.is_auto_connection) {
				graph_node_ptr.is_auto_connection = is_auto_connection;
				ConnectToDevice(device_name, false, false);
			}
		} else {
			if (is_auto_connection) {
				b_need_reconnect = true;
			}
		}

		return b_need_reconnect;
	}


	/**
	 * Binding a server socket to port 0 lets the OS pick a free port. The socket is closed before
	 * the number is returned, and 0 comes back if binding throws.
	 */
	public static int getLocalPort() {
		int port=0 ;
		try {
			ServerSocket socket = new ServerSocket (0);
			port = socket.getLocalPort();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return port;
	}

	public static boolean IsP2PInit(){
		// The flag is copied while the lock is held and returned after release.
		p2p_init_Lock.lock();
		boolean init_local=p2p_init;
		p2p_init_Lock.unlock();
		return init_local;
	}


	

	/**
	 * Registers a STUN client for the device and stores a fresh local port on it. A listen thread
	 * is opened only when the NAT mapping is 2, the connect type is 256 and P2P is initialised.
	 * The return value is the P2P init flag in every case, even when no client could be found.
	 */
	public static boolean P2PQueryStart(String device_name, String dvr_uid,boolean isControlConnection){
		boolean b_p2p_init_local= IsP2PInit();
		StunClientP2P CurStunClientP2P;
		StunClientP2PList.createStunClient(device_name, dvr_uid,isControlConnection);
		CurStunClientP2P= StunClientP2PList.getStunClientP2PbyDVRName(device_name);

		int localPort=getLocalPort();

		// If createStunClient produced no client, the local port is discarded and nothing more is
		// set up.
		if (CurStunClientP2P==null){
			return b_p2p_init_local ;
		}
		int p2p_connect_tpype=CurStunClientP2P.getConnectType();
		CurStunClientP2P.setLocalPort(localPort,isControlConnection);
		int nat_mapping=CurStunClientP2P.getNatMapping();

		Log.i("P2PQueryStart","p2p_connect_tpype="+p2p_connect_tpype+" localPort="+localPort+" nat_mapping="+nat_mapping);

		// For other mappings no listener is opened here. StunClientAppResult opens one later for
		// mappings 3 and 4.
		if (nat_mapping==2 && p2p_connect_tpype==256 && b_p2p_init_local){
			if (isControlConnection){
				StunClientP2PList.openStunClientLitenThread(device_name, NetStream_H.ConnectType.CTRL, localPort);

			}else
			StunClientP2PList.openStunClientLitenThread(device_name, NetStream_H.ConnectType.DATA, localPort);
		}
		return b_p2p_init_local;

	}


	/**
	 * Handles the result of a STUN query: a result of 0 means the device's address and ports were
	 * obtained. The StunClientP2P entry is updated first, without the lock, then the matching
	 * graph node and its GraphCtrl are updated under Graph_Node_Lock.
	 */
	public static void StunClientAppResult(String device_name, String ip,
			int ctrl_port, int data_port, int result, int local_port,boolean isControlConnection,int nat_mapping){
		StunClientP2P GraphNode_STUN_Client_P2P;
		GraphNode_STUN_Client_P2P= StunClientP2PList.getStunClientP2PbyDVRName(device_name);
		if(GraphNode_STUN_Client_P2P != null){
			// The query for this client is marked finished whatever the result.
			GraphNode_STUN_Client_P2P.setIsCtrlQueryProgress(false);
			if (result==0){ // DVR info obtained
				if(isControlConnection){
					// For mappings 3 and 4 the listener opens only after the device address is
					// known, unlike mapping 2, which P2PQueryStart handles.
					if (nat_mapping==3 || nat_mapping==4)
						StunClientP2PList.openStunClientLitenThread(device_name, NetStream_H.ConnectType.CTRL, local_port);
					GraphNode_STUN_Client_P2P.setNatMapping(nat_mapping);
				}else
					if(nat_mapping==3 || nat_mapping==4)
						StunClientP2PList.openStunClientLitenThread(device_name, NetStream_H.ConnectType.DATA, local_port);


				// A control result carries both ports, so both are stored on the client. A data
				// result stores only the data port.
				if (isControlConnection){
					GraphNode_STUN_Client_P2P.setDVRInfo(ip, ctrl_port, result, isControlConnection);
					GraphNode_STUN_Client_P2P.setDVRInfo(ip, data_port, result, !isControlConnection);
				}else{

					GraphNode_STUN_Client_P2P.setDVRInfo(ip, data_port, result, isControlConnection);
				}
			}else{

				// On failure the local port is reset to 0 and the device info is cleared, so
				// ConnectToDevice will not pass a stale local port.
				GraphNode_STUN_Client_P2P.setLocalPort(0,isControlConnection);
				GraphNode_STUN_Client_P2P.setDVRInfo("", 0, result, isControlConnection);
			}
		}

		// The lock is held across the search and every field write, so add and delete of graph
		// nodes cannot relink the list mid-update.
		Graph_Node_Lock.lock();
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (device_name.equals(graph_node_ptr.device_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			// The raw result is stored on the node whether it succeeded or not.
			graph_node_ptr.p2p_result=result;
			if (result == 0) {
				graph_node_ptr.ctrl_port = ctrl_port;
				graph_node_ptr.data_port = data_port;
				if (isControlConnection){
					graph_node_ptr.ip_addr=ip;
					graph_node_ptr.local_ctrl_port=local_port;
					graph_node_ptr.nat_mapping=nat_mapping;
					// Connect type 6 is set on the controller only when this client's connect type
					// is 256 and a GraphCtrl exists.
					if (GraphNode_STUN_Client_P2P != null
							&& GraphNode_STUN_Client_P2P.getConnectType() == 256
							&& graph_node_ptr.gc_ptr != null)
						graph_node_ptr.gc_ptr.setP2PConnectType(6);
				}else{
					graph_node_ptr.local_data_port=local_port;

				}
				// With no GraphCtrl yet, the ports stay on the node, and ConnectToDevice copies
				// the nonzero local ports when it builds the controller.
				if (graph_node_ptr.gc_ptr != null) {

					graph_node_ptr.gc_ptr.setDeviceLocalPort(local_port, isControlConnection);
					if (isControlConnection){
						graph_node_ptr.gc_ptr.SetDevicePort(ctrl_port, isControlConnection);
						graph_node_ptr.gc_ptr.SetDevicePort(data_port, !isControlConnection);
						graph_node_ptr.gc_ptr.SetDevice(device_name, ip);
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);

					}else
						graph_node_ptr.gc_ptr.SetDevicePort(data_port, isControlConnection);
				}
			} else {
				// A failed control query clears the address and control ports but still records
				// the reported NAT mapping. A failed data query clears only the data ports.
				if (isControlConnection){
					graph_node_ptr.ip_addr="";
					graph_node_ptr.ctrl_port=0;
					graph_node_ptr.local_ctrl_port=0;
					graph_node_ptr.nat_mapping=nat_mapping;
				}else{
					graph_node_ptr.data_port=0;
					graph_node_ptr.local_data_port=0;
				}

				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.setDeviceLocalPort(0, isControlConnection);

					graph_node_ptr.gc_ptr.SetDevicePort(0, isControlConnection);
					if (isControlConnection){
						graph_node_ptr.gc_ptr.SetDevice(device_name, "");
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
					}
				}
			}
		}
		Graph_Node_Lock.unlock();
	}



	/*
	 *  attribute   - bit 0 : can receive audio
	 *                bit 1 : prompt on disconnection
	 *                bit 2 ~ 15 : disconnect latency
	 *  extend_attr - bit 0 : auto connection
	 *                bit 1 ~ 2 : device type
	 *                bit 3 : video stream
	 *                bit 4 : RTSP
	 */
	public static long SetDeviceAttr(String device_name, String ip_addr,
			int ctrl_port, int data_port, String username, String password,
			short attribute, short extend_attr, String qr_code) {
		/* check the graph */
		boolean b_need_reconnect = false;

		// Registers or updates one device's connection settings from the attribute words described
		// above. A changed address, credential or stream triggers a reconnect of a connected node.
		// Always returns 0.
		boolean has_qr_code;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		int video_stream;

		// Example: extend_attr 0x0D gives dev_type (0x0D & 0x6) >> 1 = 2, video_stream 1, and auto
		// connection on (bit 0).
		int dev_type = (extend_attr & 0x6) >> 1;

		video_stream = (extend_attr & 0x8) >> 3;
		
		while (graph_node_ptr != null) {
			if (device_name.equals(graph_node_ptr.device_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}

		// qr_code must not be null. An empty string means no QR code, and with one present the
		// address and ports passed in are ignored.
		has_qr_code = !qr_code.equals("");
		

		if (graph_node_ptr != null) {
			// Having a QR code counts as unchanged connection attributes, because the address and
			// ports are not used in that mode.
			boolean b_connection_attr_exist = (graph_node_ptr.ip_addr
			.equals(ip_addr) && graph_node_ptr.ctrl_port == ctrl_port && graph_node_ptr.data_port == data_port)
			|| has_qr_code;

			// A video stream change forces a reconnect only for dev_type 0. Dropping the cached
			// log handles makes the next GetEventLog or GetSysLog allocate fresh ones for the new
			// connection.
			if (!b_connection_attr_exist
					|| !graph_node_ptr.username.equals(username)
					|| !graph_node_ptr.password.equals(password) || (dev_type==0 && graph_node_ptr.video_stream!= video_stream )) {
				Log.i("MapCtrl", "MapCtrl : Graph Node Exist");
				if((graph_node_ptr.event_log_handle!=null))
					graph_node_ptr.event_log_handle = null;
				if((graph_node_ptr.sys_log_handle!=null))
					graph_node_ptr.sys_log_handle = null;

				// A node that was never connected (state 0) just takes the new settings and
				// connects later.
				if (graph_node_ptr.connect_state != 0)
					b_need_reconnect = true;
			}
		} else {
			Log.i("MapCtrl", "MapCtrl : New Graph Node");

			// A new node starts at state 0 and gets its settings below, after it is already linked
			// into the list.
			graph_node_ptr = new Graph_Node_Tag();

			/* init it */
			graph_node_ptr.connect_state = 0;
			graph_node_ptr.device_name = device_name;
			ADD_TO_TAIL(graph_node_ptr);
		}

		// With a QR code the previously stored address and ports are kept.
		if(!has_qr_code){
			graph_node_ptr.ip_addr = ip_addr;
			graph_node_ptr.ctrl_port = ctrl_port;
			graph_node_ptr.data_port = data_port;
		}
		graph_node_ptr.username = username;
		graph_node_ptr.password = password;

		// Example: attribute 0x0013 gives can_receive_audio true, need_prompt_disconnect true, and
		// disconnect_latency (0x13 & 0xfffc) >> 2 = 4.
		graph_node_ptr.can_receive_audio = (attribute & 0x1) == 1;
		graph_node_ptr.need_prompt_disconnect = ((attribute & 0x2) >> 1) == 1;
		graph_node_ptr.disconnect_latency = (attribute & 0xfffc) >> 2;
		graph_node_ptr.is_auto_connection = (extend_attr & 0x1) == 1;
		graph_node_ptr.video_stream = video_stream;
		graph_node_ptr.dev_type = dev_type;
		graph_node_ptr.is_rtsp = ((extend_attr & 0x10) >> 4) == 1;
		graph_node_ptr.qr_code = qr_code;

		// Clearing the address of a connected, non-QR node makes ConnectToDevice disconnect it and
		// unlink it from the list. On a reconnect, an auto node is only disconnected with
		// Disconnect_Device(false) and stays linked, while other nodes go through
		// ConnectToDevice(false) and are unlinked.
		if((!has_qr_code)&&(ip_addr.length()==0) && graph_node_ptr.connect_state != 0){
			ConnectToDevice(device_name, false, false);
		}else if (b_need_reconnect) {
			if (graph_node_ptr.is_auto_connection) {
				graph_node_ptr.gc_ptr.Disconnect_Device(false);
			} else
				ConnectToDevice(device_name, false, false);
		}
		Log.i("MapCtrl", "MapCtrl : ===================END  b_need_reconnect="+ b_need_reconnect);
		return 0;
	}

	/**
	 * Acts only on the first node named device_name and always returns 0. A connected node with
	 * is_on false is disconnected and unlinked. When a new connection is not allowed, only a
	 * dropped auto connection is restarted. Otherwise the node's GraphCtrl is created if needed,
	 * fully configured and started, and connect_state moves through 1 to 2.
	 */
	public static long ConnectToDevice(String device_name, boolean is_on,
			boolean change_auto_val) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (!device_name.equals(graph_node_ptr.device_name)) {
				graph_node_ptr = graph_node_ptr.next;
				continue;
			}

			// DEL_FROM_LIST leaves this node's next pointer intact, though the break below ends
			// the walk anyway.
			if (graph_node_ptr.connect_state != 0 && !is_on) {
				Log.i("MapCtrl", "MapCtrl : Disconnect Device="+device_name);
				graph_node_ptr.connect_state = 0;
				graph_node_ptr.gc_ptr.Disconnect_Device(true);
				graph_node_ptr.gc_ptr = null;
				DEL_FROM_LIST(graph_node_ptr);
			}
			else if ((graph_node_ptr.connect_state != 0 && !change_auto_val) || !is_on
					|| graph_node_ptr.device_name.length() == 0
					|| (graph_node_ptr.ip_addr.length() == 0 && graph_node_ptr.qr_code.equals(""))
					|| m_state != 1) {
				// no new connection: only restart an auto connection that has dropped
				if (graph_node_ptr.gc_ptr != null && !graph_node_ptr.gc_ptr.Is_Connect_State() && is_on
						&& graph_node_ptr.device_name.length() != 0 && graph_node_ptr.ip_addr.length() != 0
						&& m_state == 1 && graph_node_ptr.is_auto_connection) {
					graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
					if(graph_node_ptr.local_ctrl_port!=0)
						graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port,true);
					if(graph_node_ptr.local_data_port!=0)
						graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port, false);
					graph_node_ptr.gc_ptr.AutoConnect_Device();
				}
			}
			else {
				// State 1 marks the node as being set up until the connect call below returns.
				graph_node_ptr.connect_state = 1;

				if (graph_node_ptr.gc_ptr == null) {
					graph_node_ptr.gc_ptr = new GraphCtrl();

					graph_node_ptr.connect_state = 1;

					// A dev_type 2 node reuses the netStream and name of the connected dev_type 1
					// node that lists it as a child, plus that child's index and name. If no such
					// parent is found, the GraphCtrl is set up without them.
					if (graph_node_ptr.dev_type == 2) {
						Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
						if (parent_node_ptr != null) {
							int child_index = parent_node_ptr.gc_ptr.GetChildIndexByName(device_name);
							graph_node_ptr.gc_ptr.m_parent_netStream = parent_node_ptr.gc_ptr.netStream;
							graph_node_ptr.gc_ptr.m_parent_name = parent_node_ptr.device_name;
							String child_device_name = parent_node_ptr.gc_ptr.GetChildDeviceNameByIndex(child_index);
							graph_node_ptr.gc_ptr.SetChildDevice(child_index, child_device_name.getBytes());
						}
					}
				} // if

				graph_node_ptr.gc_ptr.SetDevice(graph_node_ptr.device_name, graph_node_ptr.ip_addr);
				graph_node_ptr.gc_ptr.SetDevicePort(graph_node_ptr.ctrl_port, graph_node_ptr.data_port);
				graph_node_ptr.gc_ptr.SetUser(graph_node_ptr.username, graph_node_ptr.password);
				graph_node_ptr.gc_ptr.setUseTuTk(ActivityCommonAction.isQRCodeSupportTuTk(graph_node_ptr.qr_code));
				// Live, playback and audio masks start at zero. UpdateChs later computes the real
				// channel masks from the object lists.
				graph_node_ptr.gc_ptr.SetLiveChs(0, 0, 0, 0);
				graph_node_ptr.gc_ptr.SetLiveAudio(0, 0);
				graph_node_ptr.gc_ptr.SetPBChs(0, 0, 0, 0);
				graph_node_ptr.gc_ptr.setDisconnectionLatency(graph_node_ptr.disconnect_latency);
				graph_node_ptr.gc_ptr.SetVideoStreamType(graph_node_ptr.video_stream);
				graph_node_ptr.gc_ptr.setM_dev_type(graph_node_ptr.dev_type);
				graph_node_ptr.gc_ptr.SetIsRTSP(graph_node_ptr.is_rtsp);
				
				Log.i("connecttodevice", "lcp="+graph_node_ptr.local_ctrl_port+" ldp="+graph_node_ptr.local_data_port);
				
				// Local ports recorded by StunClientAppResult are handed on only when nonzero, so
				// a failed query does not override the controller's own choice.
				if(graph_node_ptr.local_ctrl_port!=0)
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port,true);
				if(graph_node_ptr.local_data_port!=0)
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port, false);
		
				graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
				graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);

				// An auto node starts with AutoConnect_Device unless the call comes from changing
				// the auto flag. In that case, or for a manual node, Connect_Device is used and
				// the name is recorded for GetNowConnectDevice.
				if (graph_node_ptr.is_auto_connection && !change_auto_val) {
					graph_node_ptr.gc_ptr.AutoConnect_Device();
				} else {
					m_now_connect_device = graph_node_ptr.device_name;
					graph_node_ptr.gc_ptr.Connect_Device();
				}

				graph_node_ptr.connect_state = 2;
			} // else

			// Only the first matching node is processed.
			break;

		} // while

		return 0;
	}

	/**
	 * Auto-connected nodes are disconnected with Disconnect_Device(false) but keep their state and
	 * stay linked. Every other connected node is disconnected, loses its GraphCtrl and is
	 * unlinked. The walk goes on through graph_node_ptr.next, which DEL_FROM_LIST leaves set.
	 * Always returns 1.
	 */
	public static long DisconnectDeviceAll() {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		Log.i("MapCtrl", "DisconnectDeviceAll all");
		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0) {
				if (graph_node_ptr.is_auto_connection) {
					graph_node_ptr.gc_ptr.Disconnect_Device(false);
				} else {
					graph_node_ptr.connect_state = 0;
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
					DEL_FROM_LIST(graph_node_ptr);
				}
			} // if

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return 1;
	}

	/**
	 * Unlinks every node with this name, whatever its connect state, and disconnects any GraphCtrl
	 * first. Returns 1 even if no node matched.
	 */
	public static long DisconnectDevice(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				graph_node_ptr.connect_state = 0;

				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST(graph_node_ptr);
			} // if

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return 1;
	}

	/**
	 * Only the first matching node that has a GraphCtrl is used. Returns 1 whether or not one was
	 * found.
	 */
	public static long ConnectDevice_DataPort(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.ConnectDataPort();
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return 1;
	}

	public static long DisconnectDevice_DataPort(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.DisconnectDataPort(true);
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return 1;
	}

	/**
	 * Appends under Graph_Node_Lock. ptr.next is not reset, so the node passed in must not still
	 * point to other nodes.
	 */
	public static void ADD_TO_TAIL(Graph_Node_Tag ptr) {
		Graph_Node_Lock.lock();

		if (m_graph_tail != null)
			m_graph_tail.next = ptr;
		else
			m_graph_head = ptr;

		ptr.prev = m_graph_tail;

		m_graph_tail = ptr;
		ptr = m_graph_head;
		while (ptr != null) {
			ptr = ptr.next;
		}
		Graph_Node_Lock.unlock();
	}

	/**
	 * The device, parent and object lists use the same append logic as the graph list but take no
	 * lock.
	 */
	public static void ADD_TO_TAIL(Device_Node_Tag ptr) {
		if (m_device_tail != null)
			m_device_tail.next = ptr;
		else
			m_device_head = ptr;

		ptr.prev = m_device_tail;

		m_device_tail = ptr;
	}

	public static void ADD_TO_TAIL(Parent_Node_Tag ptr, Graph_Node_Tag list_ptr) {
		if (list_ptr.parent_tail != null)
			list_ptr.parent_tail.next = ptr;
		else
			list_ptr.parent_head = ptr;

		ptr.prev = list_ptr.parent_tail;

		list_ptr.parent_tail = ptr;
	}

	public static void ADD_TO_TAIL(Obj_Node_Tag ptr, Device_Node_Tag list_ptr) {
		if (list_ptr.obj_tail != null)
			list_ptr.obj_tail.next = ptr;
		else
			list_ptr.obj_head = ptr;

		ptr.prev = list_ptr.obj_tail;

		list_ptr.obj_tail = ptr;
	}

	/**
	 * Unlinks under Graph_Node_Lock, fixing the head or tail when ptr is at an end. ptr's own prev
	 * and next are left as they were, which lets callers that are walking the list step on to
	 * ptr.next afterwards.
	 */
	public static void DEL_FROM_LIST(Graph_Node_Tag ptr) {
		Graph_Node_Lock.lock();

		if (ptr.prev != null)
			ptr.prev.next = ptr.next;
		else
			m_graph_head = ptr.next;

		if (ptr.next != null)
			ptr.next.prev = ptr.prev;
		else
			m_graph_tail = ptr.prev;

		Graph_Node_Lock.unlock();
	}

	/**
	 * Unlink without a lock. The removed node keeps its links, the same as the graph variant.
	 */
	public static void DEL_FROM_LIST(Device_Node_Tag ptr) {
		if (ptr.prev != null)
			ptr.prev.next = ptr.next;
		else
			m_device_head = ptr.next;

		if (ptr.next != null)
			ptr.next.prev = ptr.prev;
		else
			m_device_tail = ptr.prev;
	}

	public static void DEL_FROM_LIST(Parent_Node_Tag ptr, Graph_Node_Tag list_ptr) {
		if (ptr.prev != null)
			ptr.prev.next = ptr.next;
		else
			list_ptr.parent_head = ptr.next;

		if (ptr.next != null)
			ptr.next.prev = ptr.prev;
		else
			list_ptr.parent_tail = ptr.prev;
	}

	public static void DEL_FROM_LIST(Obj_Node_Tag ptr, Device_Node_Tag list_ptr) {
		if (ptr.prev != null)
			ptr.prev.next = ptr.next;
		else
			list_ptr.obj_head = ptr.next;

		if (ptr.next != null)
			ptr.next.prev = ptr.prev;
		else
			list_ptr.obj_tail = ptr.prev;
	}

	/**
	 * Returns a bit mask: 0x01 when the control channel is connected and 0x02 when the data
	 * channel is. For example, both connected gives 3. Returns 0 for a null name, an unknown name,
	 * a node not in state 2, or a controller that reports no connection.
	 */
	public static long IsDeviceConnected(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		long r = 0;

		while (graph_node_ptr != null) {
			if (device_name != null
					&& device_name.equals(graph_node_ptr.device_name)) {
				if (graph_node_ptr.connect_state == 2
						&& graph_node_ptr.gc_ptr != null
						&& graph_node_ptr.gc_ptr.Is_Connect_State()) {
					if (graph_node_ptr.gc_ptr.Is_Connect_Ctrl()) {
						r = 0x01;
					}
					if (graph_node_ptr.gc_ptr.Is_Connect_Data()) {
						r = r | 0x02;
					}
				}
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return r;
	}

	/**
	 * A node in state 2 returns its GraphCtrl's is_ERROR value. Any other state, or an unknown
	 * name, returns 0.
	 */
	public static long IsERROR(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				return ((graph_node_ptr.connect_state == 2) ? (graph_node_ptr.gc_ptr
						.is_ERROR()) : 0);
			}

			graph_node_ptr = graph_node_ptr.next;
		}

		return 0;

	}
	
	/**
	 * The handler is installed only on a node in state 2. Otherwise the call does nothing.
	 */
	public static void setNotifyDisconnectDVR_handler(String device_name, Handler handler){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2) {
				if(graph_node_ptr.device_name.equals(device_name)){
					graph_node_ptr.gc_ptr.setNotifyDisconnectDVR_handler(handler);
					break;
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		}


	}
	
	public static void setReconnectSuccess_handler(String device_name, Handler handler){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2) {
				if(graph_node_ptr.device_name.equals(device_name)){
					graph_node_ptr.gc_ptr.setReconnectSuccess_handler(handler);
					break;
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Unlike the two handler setters above, this one needs only a GraphCtrl, not connect state 2.
	 */
	public static void setAudioBroadcastEject_handler(String device_name, Handler handler){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null){
				if(graph_node_ptr.device_name.equals(device_name)){
					graph_node_ptr.gc_ptr.setAudioBroadcastEject_handler(handler);
					break;
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void sendObjImage(String device_name, Obj_UIImageView[] obj_array) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0) {
				if (graph_node_ptr.device_name.equals(device_name)) {
					break;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Returns 0 when the device is unknown or not in state 2. Otherwise it returns
	 * GraphCtrl.getTime.
	 */
	public static long getTime(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2) {
					return 0;
				}
				return graph_node_ptr.gc_ptr.getTime();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return 0;
	}
	
	/**
	 * Returns false unless the device is found in state 2.
	 */
	public static boolean IsStatusAfterSendPBCmd(String device_name)
	{
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2) {
					return false;
				}
				
				return graph_node_ptr.gc_ptr.IsStatusAfterSendPBCmd();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return false;
	}
	

	/**
	 * Returns -1 when the device is unknown or not in state 2. Otherwise it returns the
	 * controller's playback state.
	 */
	public static int PB_State(String device_name) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2) {
					return -1;
				}

				return graph_node_ptr.gc_ptr.PB_State();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

	/**
	 * Every DeleteObj call unlinks the current head object, so the inner loop ends once the
	 * device's object list is empty. When the last object goes, the device node is unlinked too,
	 * but it keeps its next pointer, so the outer walk still advances.
	 */
	public static long DeleteDeviceObj(String device_name, boolean disconnect) {
		/* check the graph */
		Device_Node_Tag device_node_ptr = m_device_head;

		while (device_node_ptr != null) {
			if (device_node_ptr.device_name.equals(device_name)) {
				while (device_node_ptr.obj_head != null) {
					DeleteObj(device_node_ptr.obj_head, disconnect);
				}
			}
			device_node_ptr = device_node_ptr.next;
		}
		return 0;
	}

	/**
	 * Each call removes the first object of the head device. When that empties the device,
	 * DeleteObj unlinks the device node, which moves m_device_head forward until the list is
	 * empty.
	 */
	public static long DeleteObjAll() {
		while (m_device_head != null)
			DeleteObj(m_device_head.obj_head, true);

		return 0;
	}

	/**
	 * Removes one object. When its device has no objects left, the device's parent link is removed
	 * from the graph node. If that graph node then has no parents and disconnect is true, the
	 * graph node is disconnected and unlinked as well. Returns -1 for null and 0 otherwise.
	 */
	public static long DeleteObj(Obj_Node_Tag obj_node_ptr, boolean disconnect) {
		Log.i("MapCtrl", "DeleteObj disconnect=" + disconnect + " obj_node_ptr="+ obj_node_ptr);
		if (obj_node_ptr == null)
			return -1;

		Device_Node_Tag device_node_ptr = obj_node_ptr.parent_ptr;
		Graph_Node_Tag graph_node_ptr = device_node_ptr.graph_ptr;

		DEL_FROM_LIST(obj_node_ptr, device_node_ptr);

		if (device_node_ptr.obj_head == null) {
			// If the graph node has no parent list, the method returns before unlinking the device
			// node.
			Parent_Node_Tag parent_node_ptr = graph_node_ptr.parent_head;

			if (parent_node_ptr == null)
				return 0;

			// The device node is expected to appear in its graph node's parent list. AddObj
			// creates that link together with the device node.
			while (parent_node_ptr.device_ptr != device_node_ptr)
				parent_node_ptr = parent_node_ptr.next;

			DEL_FROM_LIST(parent_node_ptr, graph_node_ptr);

			if (graph_node_ptr.parent_head == null && disconnect) {
				if (graph_node_ptr.connect_state != 0) {
					graph_node_ptr.connect_state = 0;

					if (graph_node_ptr.gc_ptr != null) {
						graph_node_ptr.gc_ptr.Disconnect_Device(true);
						graph_node_ptr.gc_ptr = null;
					}
				}

				DEL_FROM_LIST(graph_node_ptr);
			} // if

			DEL_FROM_LIST(device_node_ptr);
		} // if

		return 0;
	}

	/**
	 * Disconnects and unlinks every node with a nonzero state. Nodes in state 0 stay in the list.
	 * The walk continues through the unlinked node's next pointer.
	 */
	public static long DisconnectAllGraph() {
		Graph_Node_Tag this_graph_ptr;

		System.out.printf("DisconnectAllGraph\n");
		this_graph_ptr = m_graph_head;

		while (this_graph_ptr != null) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n",
					this_graph_ptr.device_name);

			if (this_graph_ptr.connect_state != 0) {
				this_graph_ptr.connect_state = 0;

				if (this_graph_ptr.gc_ptr != null) {
					this_graph_ptr.gc_ptr.Disconnect_Device(true);
					this_graph_ptr.gc_ptr = null;
				}

				DEL_FROM_LIST(this_graph_ptr);
			}

			this_graph_ptr = this_graph_ptr.next;
		}

		return 1;
	}


	/**
	 * Same as DisconnectAllGraph, except that devices named in exclude_dvrAry are left connected.
	 * The list must not be null.
	 */
	public static long DisconnectAllGraph(ArrayList<String> exclude_dvrAry) {
		Graph_Node_Tag this_graph_ptr;

		System.out.printf("DisconnectAllGraph\n");
		this_graph_ptr = m_graph_head;

		while (this_graph_ptr != null) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n",
					this_graph_ptr.device_name);

			if (this_graph_ptr.connect_state != 0
					&& !exclude_dvrAry.contains(this_graph_ptr.device_name)) {
				this_graph_ptr.connect_state = 0;

				if (this_graph_ptr.gc_ptr != null) {
					this_graph_ptr.gc_ptr.Disconnect_Device(true);
					this_graph_ptr.gc_ptr = null;
				}

				DEL_FROM_LIST(this_graph_ptr);
			}

			this_graph_ptr = this_graph_ptr.next;
		}

		return 1;
	}

	/**
	 * Resets state to 0 for every matching node in state 1 or 2 and stops the stream's retries.
	 * The node and its GraphCtrl stay in the list, so a later ConnectToDevice reuses that
	 * controller.
	 */
	public static long DisconnectDeviceGraph(String device_name) {
		Graph_Node_Tag graph_node_ptr;

		graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)
					&& (graph_node_ptr.connect_state == 2 || graph_node_ptr.connect_state == 1)) {
				graph_node_ptr.connect_state = 0;

				if (graph_node_ptr.gc_ptr != null) {
					graph_node_ptr.gc_ptr.netStream.StopRetry();
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while

		return 1;
	}

	/**
	 * Returns -1 when no node matches. It returns 1 even when the node is unconnected and no
	 * reboot was sent.
	 */
	public static long Reboot(String device_name) {
		Graph_Node_Tag graph_node_ptr;

		graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr == null)
			return -1;

		if (graph_node_ptr.connect_state != 0)
			graph_node_ptr.gc_ptr.Reboot();

		return 1;
	}

	/**
	 * The incoming obj_node_ptr is ignored and a new object node is always returned. A missing
	 * device node is created together with its parent link in the graph node, and the graph node
	 * itself is created if no SetDeviceAttr has run for the name. An existing device node gets no
	 * new parent link.
	 */
	public static Obj_Node_Tag AddObj(
			Obj_Node_Tag obj_node_ptr, String device_name, short type,
			short obj_id) {
		Log.i("MapCtrl", "MapCtrl : AddObj dev_name="+device_name+" obj_id="+obj_id);

		Device_Node_Tag device_node_ptr;
		Graph_Node_Tag graph_node_ptr;
		Parent_Node_Tag parent_node_ptr;

		/* Get the Device ptr */
		device_node_ptr = m_device_head;

		while (device_node_ptr != null) {
			if (device_node_ptr.device_name.equals(device_name))
				break;

			device_node_ptr = device_node_ptr.next;
		}

		if (device_node_ptr == null) {
			device_node_ptr = new Device_Node_Tag();
			device_node_ptr.device_name = device_name;
			ADD_TO_TAIL(device_node_ptr);

			graph_node_ptr = m_graph_head;

			while (graph_node_ptr != null) {
				if (graph_node_ptr.device_name.equals(device_name))
					break;
				graph_node_ptr = graph_node_ptr.next;
			}

			if (graph_node_ptr == null) {
				graph_node_ptr = new Graph_Node_Tag();

				graph_node_ptr.connect_state = 0;
				graph_node_ptr.device_name = device_name;
				ADD_TO_TAIL(graph_node_ptr);
			} // if

			device_node_ptr.graph_ptr = graph_node_ptr;
			parent_node_ptr = new Parent_Node_Tag();
			parent_node_ptr.device_ptr = device_node_ptr;
			ADD_TO_TAIL(parent_node_ptr, graph_node_ptr);
		} // if

		/* allocate a new node, and create the relation */
		obj_node_ptr = new Obj_Node_Tag();
		obj_node_ptr.type = type;
		obj_node_ptr.obj_id = obj_id;
		obj_node_ptr.parent_ptr = device_node_ptr;
		ADD_TO_TAIL(obj_node_ptr, device_node_ptr);
		// State 1 marks the device as active, which is what UpdateChs and Run look for when they
		// collect channels.
		device_node_ptr.state = 1;

		return obj_node_ptr;
	}

	/**
	 * Returns -1 for a null node and 0 otherwise. Channel masks are not recomputed here, so the
	 * new id takes effect at the next UpdateChs.
	 */
	public static long SetObjId(Obj_Node_Tag obj_node_ptr, short obj_id) {
		if (obj_node_ptr == null) {
			return -1;
		}

		if (obj_node_ptr.obj_id == obj_id) {
			return 0;
		}

		obj_node_ptr.obj_id = obj_id;

		if (obj_node_ptr.type == 101) {
			System.out.printf("obj_node_ptr.type == CAMERA\n");
		}

		return 0;
	}

	/**
	 * Starts the registry: sets state 1, connects every unconnected graph node that has a name and
	 * address and is reached through the device list, marks every device node active, then
	 * recomputes channels for each graph node. The return value is always 0.
	 */
	public static long Run(boolean b_continue) {
		Device_Node_Tag device_node_ptr;
		Graph_Node_Tag graph_node_ptr;

		device_node_ptr = m_device_head;
		m_state = 1;

		/* according to the graph, check the device status */
		while (device_node_ptr != null) {
			graph_node_ptr = device_node_ptr.graph_ptr;

			// ConnectToDevice is called here only now that m_state is 1, since it refuses new
			// connections otherwise.
			if (graph_node_ptr.connect_state == 0
					&& graph_node_ptr.device_name.length() != 0
					&& graph_node_ptr.ip_addr.length() != 0) {
				ConnectToDevice(graph_node_ptr.device_name, true, false);
			}

			device_node_ptr = device_node_ptr.next;
		}

		// Renew Device data
		device_node_ptr = m_device_head;

		while (device_node_ptr != null) {
			graph_node_ptr = device_node_ptr.graph_ptr;
			// Every listed device is set to state 1 in this pass. The inner walks only step
			// through the objects and change nothing.
			device_node_ptr.state = 1;
			Parent_Node_Tag parent_node_ptr = graph_node_ptr.parent_head;
			Device_Node_Tag parent_device_node_ptr;
			Obj_Node_Tag obj_node_ptr;

			while (parent_node_ptr != null) {
				parent_device_node_ptr = parent_node_ptr.device_ptr;
				obj_node_ptr = parent_device_node_ptr.obj_head;

				if (parent_device_node_ptr.state == 1
						&& parent_device_node_ptr == device_node_ptr) {
					while (obj_node_ptr != null)
						obj_node_ptr = obj_node_ptr.next;
				} else if (parent_device_node_ptr.state == 2) {
					while (obj_node_ptr != null)
						obj_node_ptr = obj_node_ptr.next;
				}

				parent_node_ptr = parent_node_ptr.next;
			} // while

			device_node_ptr = device_node_ptr.next;
		} // while

		// renew live chs
		graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			// UpdateChs runs for every graph node, but it sends masks only to connected nodes.
			UpdateChs(graph_node_ptr);

			if (graph_node_ptr.device_name.length() != 0
					&& graph_node_ptr.ip_addr.length() != 0) {
				Parent_Node_Tag parent_node_ptr = graph_node_ptr.parent_head;
				while (parent_node_ptr != null) {
					if (parent_node_ptr.device_ptr.state == 1)
						break;
					parent_node_ptr = parent_node_ptr.next;
				}
				if (graph_node_ptr.is_auto_connection) {
					if (graph_node_ptr.connect_state == 0)
						ConnectToDevice(graph_node_ptr.device_name, true, false);
				} else {
					// Since the previous pass set every device to state 1, only graph nodes with
					// no parent links reach this disconnect. Their connect state drops to 0, but
					// gc_ptr is kept.
					if ((parent_node_ptr == null)
							&& (graph_node_ptr.connect_state != 0)) {
						graph_node_ptr.gc_ptr.Disconnect_Device(true);
						graph_node_ptr.connect_state = 0;
					}
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while

		P2PStunClientInit();

		return 0;
	}
	
	public static void P2PStunClientInit(){
    }

    public static void P2PStunClientExit(){
    }


	public static long StartRunning() {
		return Run(false);
	}

	/**
	 * Stops the registry once: a second call while already stopped returns 0 at once. Each device
	 * node is set to 0 and per-graph masks are recomputed. Every non-auto graph node with no
	 * active device is then disconnected and loses its GraphCtrl but stays in the list.
	 */
	public static long StopRunning() {
		boolean have_new;

		P2PStunClientExit();

		System.out.printf("MapCtrl : StopRunning\n");

		if (m_state == 0)
		{
			return 0;
		}

		Device_Node_Tag device_node_ptr = m_device_head;
		m_state = 0;

		// Set Live Chs
		while (device_node_ptr != null) {
			Graph_Node_Tag new_graph_head = device_node_ptr.graph_ptr;

			// Each device is set to 0 as it is reached, so the masks below count only objects of
			// device nodes later in the list that are still at state 1.
			device_node_ptr.state = 0;
			Parent_Node_Tag parent_node_ptr = new_graph_head.parent_head;
			Device_Node_Tag parent_device_node_ptr;
			Obj_Node_Tag obj_node_ptr;
			int live_chs = 0;
			int playback_chs = 0;
			int live_chs32 = 0;
			int playback_chs32 = 0;

			while (parent_node_ptr != null) {
				parent_device_node_ptr = parent_node_ptr.device_ptr;
				obj_node_ptr = parent_device_node_ptr.obj_head;

				/* check the connection */
				if (parent_device_node_ptr.state == 0
						&& parent_device_node_ptr == device_node_ptr) {
					while (obj_node_ptr != null) {
						if (obj_node_ptr.type == 101) {
							// Objects of this device that are type 101 have their PTZ flag cleared
							// on stop.
							obj_node_ptr.is_PTZ = false;
						}

						obj_node_ptr = obj_node_ptr.next;
					} // while
				} // if
				else if (parent_device_node_ptr.state == 1)
				{

					while (obj_node_ptr != null) {
						if (obj_node_ptr.type == 101) {

							if (obj_node_ptr.is_playback == true) {
								if (obj_node_ptr.obj_id < 32) {
									// Ids below 32 go into the low mask and 32 to 63 into the *32
									// mask. For example, a playback object with id 35 sets bit 3
									// (0x8) of playback_chs32. Ids of 64 and up are ignored.
									playback_chs |= 0x01 << (obj_node_ptr.obj_id);
								}
								if (obj_node_ptr.obj_id >= 32
										&& obj_node_ptr.obj_id < 64) {
									playback_chs32 |= (0x01 << (obj_node_ptr.obj_id - 32));
								}
							} else {
								if (obj_node_ptr.obj_id < 32) {
									live_chs |= 0x01 << (obj_node_ptr.obj_id);
								}
								if (obj_node_ptr.obj_id >= 32
										&& obj_node_ptr.obj_id < 64) {
									live_chs32 |= (0x01 << (obj_node_ptr.obj_id - 32));
								}
							}

						}
						obj_node_ptr = obj_node_ptr.next;
					}
				} // else if

				parent_node_ptr = parent_node_ptr.next;
			} // while

			// These masks are only stored on the node. Nothing here sends them to the GraphCtrl.
			new_graph_head.playback_chs = playback_chs;
			new_graph_head.live_chs = live_chs;
			new_graph_head.playback_chs32 = playback_chs32;
			new_graph_head.live_chs32 = live_chs32;
			device_node_ptr = device_node_ptr.next;
		} // while

		// Disconnect Device
		Graph_Node_Tag new_graph_head = m_graph_head;
		while (new_graph_head != null) {
			have_new = false;

			Parent_Node_Tag parent_node_ptr = new_graph_head.parent_head;
			Device_Node_Tag parent_device_node_ptr;

			while (parent_node_ptr != null) {
				parent_device_node_ptr = parent_node_ptr.device_ptr;

				if (parent_device_node_ptr.state == 1)
				{
					have_new = true;
					break;
				} // if

				parent_node_ptr = parent_node_ptr.next;
			} // while

			// After the first pass no listed device is still at state 1, so this disconnects every
			// non-auto node that has a GraphCtrl.
			if (!have_new && !new_graph_head.is_auto_connection) {
				new_graph_head.connect_state = 0;
				System.out.printf("MapCtrl : Disconnect  Device %s",
						new_graph_head.device_name);

				if (new_graph_head.gc_ptr != null) {
					new_graph_head.gc_ptr.Disconnect_Device(true);
					new_graph_head.gc_ptr = null;
				}
			} // if

			new_graph_head = new_graph_head.next;
		} // while
		return 0;
	}

	/**
	 * Recomputes and pushes channels only for matching nodes with a nonzero state.
	 */
	public static void UpdateChs(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0
					&& graph_node_ptr.device_name.equals(device_name)) {
				UpdateChs(graph_node_ptr);
			} // if

			graph_node_ptr = graph_node_ptr.next;
		} // while
	}

	public static void UpdateAllChs() {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			UpdateChs(graph_node_ptr);

			graph_node_ptr = graph_node_ptr.next;
		} // while
	}

	/**
	 * Rebuilds the node's live and playback masks from the type 101 objects of every active device
	 * linked to it. For example, live objects with ids 0 and 5 give live_chs 0x21, and id 40 sets
	 * bit 8 (0x100) of live_chs32. The local masks start at zero and only ever have bits cleared,
	 * so the second and fourth arguments passed to the controller are always 0.
	 */
	public static void UpdateChs(Graph_Node_Tag graph_node_ptr) {
		if (graph_node_ptr == null)
			return;

		Parent_Node_Tag parent_node_ptr = graph_node_ptr.parent_head;
		Device_Node_Tag device_node_ptr;
		Obj_Node_Tag obj_node_ptr;
		int live_chs, playback_chs;
		int ch_mask = 0;
		int live_chs32, playback_chs32;
		int ch_mask32 = 0;

		playback_chs = 0;
		live_chs = 0;
		playback_chs32 = 0;
		live_chs32 = 0;
		// The stored masks are cleared first, so objects that were removed or deactivated drop out
		// of the result.
		graph_node_ptr.playback_chs = 0;
		graph_node_ptr.live_chs = 0;
		graph_node_ptr.playback_chs32 = 0;
		graph_node_ptr.live_chs32 = 0;

		while (parent_node_ptr != null) {
			device_node_ptr = parent_node_ptr.device_ptr;
			/* check the connection */
			if (device_node_ptr.state == 1) {
				obj_node_ptr = device_node_ptr.obj_head;
			} else {
				parent_node_ptr = parent_node_ptr.next;
				continue;
			}

			while (obj_node_ptr != null) {
				if (obj_node_ptr.type == 101) {

					// ch_mask and ch_mask32 are set only for ids in their range and otherwise keep
					// the value from the previous object.
					if (obj_node_ptr.obj_id < 32)
						ch_mask = (0x01 << (obj_node_ptr.obj_id));

					if (obj_node_ptr.obj_id >= 32 && obj_node_ptr.obj_id < 64)
						ch_mask32 = (0x01 << (obj_node_ptr.obj_id - 32));

					if (obj_node_ptr.is_playback == true) {
						if (obj_node_ptr.obj_id < 32)
							graph_node_ptr.playback_chs |= 0x01 << (obj_node_ptr.obj_id);

						if (obj_node_ptr.obj_id >= 32
								&& obj_node_ptr.obj_id < 64)
							graph_node_ptr.playback_chs32 |= (0x01 << (obj_node_ptr.obj_id - 32));

						playback_chs &= ~ch_mask;
						playback_chs32 &= ~ch_mask32;
					} else {
						if (obj_node_ptr.obj_id < 32)
							graph_node_ptr.live_chs |= 0x01 << (obj_node_ptr.obj_id);

						if (obj_node_ptr.obj_id >= 32
								&& obj_node_ptr.obj_id < 64)
							graph_node_ptr.live_chs32 |= (0x01 << (obj_node_ptr.obj_id - 32));

						live_chs &= ~ch_mask;
						live_chs32 &= ~ch_mask32;
					} // else
				} // if

				obj_node_ptr = obj_node_ptr.next;
			} // while

			parent_node_ptr = parent_node_ptr.next;
		} // while

		/* Set Chs to the network stream */
		if ((graph_node_ptr.connect_state != 0)
				&& (graph_node_ptr.gc_ptr != null) &&
				!(graph_node_ptr.gc_ptr.m_is_rtsp && graph_node_ptr.gc_ptr.m_is_support_rtsp && !graph_node_ptr.gc_ptr.m_is_rtsp_playback)){
			graph_node_ptr.gc_ptr.SetLiveChs(graph_node_ptr.live_chs,
					live_chs, graph_node_ptr.live_chs32, live_chs32);
			graph_node_ptr.gc_ptr.SetPBChs(graph_node_ptr.playback_chs,
					playback_chs, graph_node_ptr.playback_chs32, playback_chs32);
		} // if

	}

	/**
	 * Uses the first node with this name and a nonzero state, and returns -1 if there is none. For
	 * a dev_type 2 child, the parent's GraphCtrl gets the child's m_is_playback flag, so audio
	 * calls that check the parent see the same mode.
	 */
	public static long OpenPlayback(String device_name, _VtOpenPlaybackTag open_param) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			Log.i("MapCtrl", "OpenPlayback dev_name="+device_name+" open_param.lld.ch="+open_param.lld.ch);
			long result = graph_node_ptr.gc_ptr.OpenPlayback(open_param);
			if (graph_node_ptr.dev_type == 2) {
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				Log.i("MapCtrl", "parent_node_ptr="+parent_node_ptr);
				if (parent_node_ptr != null) {
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			
			return result;
		}

		return -1;
	}
	
	/**
	 * Same flow as OpenPlayback, using the time-based parameter block.
	 */
	public static long OpenPlaybackTs(String device_name, _VtOpenPlaybackTsTag open_param) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			Log.i("MapCtrl", "OpenPlayback dev_name="+device_name+" open_param.lld.ch="+open_param.lld.ch);
			long result = graph_node_ptr.gc_ptr.OpenPlaybackTs(open_param);
			if (graph_node_ptr.dev_type == 2) {
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				Log.i("MapCtrl", "parent_node_ptr="+parent_node_ptr);
				if (parent_node_ptr != null) {
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			
			return result;
		}

		return -1;
	}
	
	/**
	 * After closing, the child's updated m_is_playback is copied to the parent as in OpenPlayback.
	 */
	public static long ClosePlayback(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			long result = graph_node_ptr.gc_ptr.ClosePlayback();
			
			if (graph_node_ptr.dev_type == 2) {
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				if (parent_node_ptr != null) {
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			return result;
		}

		return -1;
	}
	
	/**
	 * The command is recorded before it is forwarded, even if the controller then rejects it. The
	 * long is narrowed to int for the call.
	 */
	public static long SetPlaybackCmd(String device_name, long cmd, short step, short source) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			playbackLastCmd = cmd;
			return graph_node_ptr.gc_ptr.SetPlaybackCmd((int) cmd, step, source);
		}


		return -1;
	}
	
	/**
	 * Builds playback parameters from entry index of the device's cached event log and opens
	 * playback with them. Returns -1 when the node is unconnected, there is no event log, the log
	 * is not an event log, or index is past readNumber.
	 */
	public static long PlaybackOpenByEvent(String device_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}
		
		if (graph_node_ptr.connect_state == 0)
			return -1;
		
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		
		if (ptr != null)
			System.out.printf("==== ptr.isEvent : %s \t ptr.readNumber : %d \n", ptr.isEvent, ptr.readNumber);
		
		if ((ptr != null) && ptr.isEvent && index < ptr.readNumber) {
			System.out.println("Inn if((ptr != null) && ptr.isEvent && index < ptr.readNumber )");
			_VtOpenPlaybackTag open_param = new _VtOpenPlaybackTag();
			open_param.lld.time = ptr.data.logListData[index].time;
			open_param.lld.node_id = ptr.data.logListData[index].node_id;
			open_param.lld.ch = ptr.data.logListData[index].ch;
			open_param.lld.event_type = ptr.data.logListData[index].event_type;
			open_param.lld.source_id = ptr.data.logListData[index].source_id;
			open_param.lld.hdd_id = ptr.data.logListData[index].hdd_id;
			open_param.lld.prealarm_time = ptr.data.logListData[index].prealarm_time;
			open_param.lld.with_log = ptr.data.logListData[index].with_log;
			open_param.lld.reserved = ptr.data.logListData[index].reserved;
			// Bit 7 is set on the copied event type, so for example 0x04 becomes 0x84 before the
			// request is sent.
			open_param.lld.event_type = (byte) (open_param.lld.event_type | 0x80);
			
			return OpenPlayback(device_name, open_param);
		}
		return -1;
	}
	
	/**
	 * Builds a time-based playback request and opens it through OpenPlaybackTs.
	 */
	public static long PlaybackOpenByTime(String device_name, long channel, long channel32,
		byte event_type,short year, short mon, short mday, short hour, short min, short sec, int source_id) {
		_VtOpenPlaybackTsTag open_param = new _VtOpenPlaybackTsTag();

		// Converts to the struct tm convention: years counted from 1900 and months 0 to 11.
		open_param.tm_play.tm_year = year - 1900;
		open_param.tm_play.tm_mon = mon - 1;
		open_param.tm_play.tm_mday = mday;
		open_param.tm_play.tm_hour = hour;
		open_param.tm_play.tm_min = min;
		open_param.tm_play.tm_sec = sec;
		
		// The 32-bit channel mask is split into two 16-bit halves. For example, channel 0x12345
		// gives ch 0x2345 and chs_hi 0x0001. Channels 32 to 63 come from the low 32 bits of
		// channel32.
		open_param.lld.ch = (short)(channel & 0xFFFF);
	    open_param.lld.event_type = event_type;
	    open_param.lld.chs_hi = (short) ((channel >> 16) & 0xFFFF);
	    open_param.lld.source_id = (byte) source_id;
	    open_param.lld.chs32_hi = (int)(channel32 & 0xFFFFFFFFL);
	    
	    Log.e("MapCtrl", "[PlaybackOpenByTime] chs=0x" +Long.toHexString(channel)+
	    		" chs32=" +Long.toHexString(channel32)+
	    		" lld.ch=" +open_param.lld.ch +
	    		" lld.chs_hi=" + open_param.lld.chs_hi +
	    		" lld.chs32_hi=0x" + Integer.toHexString(open_param.lld.chs32_hi));

		// The checksum is filled in only when high channels are used. Otherwise the checksum field
		// is left untouched.
		if (open_param.lld.chs32_hi != 0) {
			open_param.lld.checksum = OpenPlayback_Checksum(open_param);
		}
	    return OpenPlaybackTs(device_name, open_param);
	}
	
	// Checksum byte that makes the byte sum of the serialized lld come out to zero
	public static byte OpenPlayback_Checksum(_VtOpenPlaybackTsTag open_param){
	    // The lld fields are serialized little-endian in a fixed order: time, chs32_hi, ch,
	    // event_type, source_id, hdd_id, checksum, chs_hi. Bytes of lld not written here stay
	    // zero. The current checksum field is included, so it is expected to be zero when this
	    // runs.
	    byte buffer[] = new byte[Sizeof.sizeof(open_param.lld)];
	    
	    int offset = 0;

	    System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, buffer, offset, Sizeof.sizeof(open_param.lld.time));
	    offset += Sizeof.sizeof(open_param.lld.time);
	    System.arraycopy(Converter.Int2ByteLH(open_param.lld.chs32_hi), 0, buffer, offset, Sizeof.sizeof(open_param.lld.chs32_hi));
	    offset += Sizeof.sizeof(open_param.lld.chs32_hi);
	    System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, buffer, offset, Sizeof.sizeof(open_param.lld.ch));
	    offset += Sizeof.sizeof(open_param.lld.ch);
	    buffer[offset] = open_param.lld.event_type;
	    offset += Sizeof.sizeof(open_param.lld.event_type);
	    buffer[offset] = open_param.lld.source_id;
	    offset += Sizeof.sizeof(open_param.lld.source_id);
	    buffer[offset] = open_param.lld.hdd_id;
	    offset += Sizeof.sizeof(open_param.lld.hdd_id);
	    buffer[offset] = open_param.lld.checksum;
	    offset += Sizeof.sizeof(open_param.lld.checksum);
	    System.arraycopy(Converter.Short2ByteLH(open_param.lld.chs_hi), 0, buffer, offset, Sizeof.sizeof(open_param.lld.chs_hi));
	    offset += Sizeof.sizeof(open_param.lld.chs_hi);

	    // Example: a byte sum of 5 gives 251, stored as the byte -5. A sum of -3 gives 259, which
	    // narrows to 3. Either way, sum plus checksum is 0 modulo 256.
	    return (byte)(256 - OpenPlayback_Byte_Checksum(buffer, buffer.length));
	}
	
	/**
	 * Builds a backup request with event type 15 and splits one 64-bit channel mask into three
	 * parts. For example, channel 0x100000003 gives ch 3, chs_hi 0 and chs32_hi 1.
	 */
	public static long setBackupCmdParam(String device_name, my_tm time,
			int flag, long channel, int source) {
	    _VtOpenPlaybackTsTag open_param = new _VtOpenPlaybackTsTag();
	    open_param.tm_play = time;
	    open_param.lld.event_type = 15;
		open_param.lld.source_id = (byte) source;

		open_param.lld.ch = (short) (channel & 0xFFFF);
	    open_param.lld.chs_hi = (short) ((channel >> 16) & 0xFFFF);
	    open_param.lld.source_id = (byte) source;
	    open_param.lld.chs32_hi = (int) ((channel >> 32) & 0xFFFFFFFFL);

	    if (open_param.lld.chs32_hi != 0) {
			open_param.lld.checksum = OpenPlayback_Checksum(open_param);
	    }
	    return openBackup(device_name, open_param, flag);
	}
	
	/**
	 * Same lookup and parent mirroring as OpenPlayback, forwarding to openBackup with the flag.
	 */
	public static long openBackup(String device_name, _VtOpenPlaybackTsTag open_param, int flag) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			long result = graph_node_ptr.gc_ptr.openBackup(device_name,
					open_param, flag);
			if (graph_node_ptr.dev_type == 2) {
				Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
				Log.i("MapCtrl", "parent_node_ptr="+parent_node_ptr);
				if (parent_node_ptr != null) {
					parent_node_ptr.gc_ptr.m_is_playback = graph_node_ptr.gc_ptr.m_is_playback;
				}
			}
			
			return result;
		}

		return -1;
	}
	
	/**
	 * The byte accumulator wraps, so the result is a signed value from -128 to 127. For example,
	 * bytes 200 (stored as -56) and 100 sum to 44.
	 */
	public static int OpenPlayback_Byte_Checksum(byte buffer[], int len){
		byte checksum = 0;
		for(int i=0; i < len; i++)
			checksum += buffer[i];
		
		return checksum;
	}

	/**
	 * Only type 101 objects can be marked for playback. Others return -1. The flag is used at the
	 * next channel recomputation.
	 */
	public static long SetObjPlayback(Obj_Node_Tag obj_node_ptr, boolean is_play) {
		if((obj_node_ptr == null) || (obj_node_ptr.type != 101))
			return -1;
		
		obj_node_ptr.is_playback = is_play;
		
		return 0;
	}

	/**
	 * Uses the first connected node with this name. The global capture flag and the node's remote
	 * audio flag are set before the broadcast request and stay set even if it fails. Returns 1 on
	 * success and -1 when the node is missing or the broadcast does not return 1.
	 */
	public static long SetAudioInput(String device_name, boolean is_on) {
		/* check the graph */
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		Log.i("AudioINTest", "===== SetAudioInput()  =====" + "dev_name="+ device_name +" is_on=" + is_on);

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0
					&& graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		} // while

		if (graph_node_ptr == null)
			return -1;
		
		m_is_capturing_audio = is_on;
		
		graph_node_ptr.can_play_remote_audio = is_on;
		long returnValue = graph_node_ptr.gc_ptr.AudioBroadcast(is_on);

		if (returnValue == 1) {
			System.out.println("returnValue == Config_H.NOERROR ");
			if(is_on) {
				// The recorder thread is started only if neither encoder nor recorder exists, so a
				// second device turning audio on reuses the running capture.
				if((Audio_Struct.m_encoder == null) && (Audio_Struct.m_recorder == null)) {
					Audio_Struct.AudioThread_Rec_Init();
					Audio_Struct.AudioThread_Rec_Start();
				}
			} else {
				Audio_Struct.AudioThread_Rec_Stop();
				Log.i("AudioINTest", "===== Stop : SendSoundToServer =====");
			}
		} else {
			System.out.println("!(returnValue == Config_H.NOERROR) ");
			return -1;
		}

			
		return 1;
	}

	/**
	 * Turns audio for one channel on or off. obj_id becomes a one-bit mask, for example 3 gives
	 * 0x8 and 33 gives 0x2 in live_chs32. Off sends zero masks. Returns -1 when the device is
	 * unknown, unconnected or has no GraphCtrl.
	 */
	public static long SetAudioOutput(boolean is_on, String device_name,
			int obj_id) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		/* Get the identifier associated with device */
		int live_chs = 0;
		int live_chs32 = 0;

		if (obj_id < 32)
			live_chs = 0x01 << (obj_id);

		if (obj_id >= 32 && obj_id < 64)
			live_chs32 = (0x01 << (obj_id - 32));

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		} // while

		if (graph_node_ptr == null)
			return -1;

		if (graph_node_ptr.connect_state == 0)
			return -1;

		if (!is_on) {
			live_chs = 0;
			live_chs32 = 0;
		}
		
		// For a dev_type 2 child the parent GraphCtrl gets the same mask. Whether it is set as
		// playback or live audio follows the child's mode.
		if (graph_node_ptr.dev_type == 2) {
			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
			if ((parent_node_ptr != null) && (graph_node_ptr.gc_ptr != null)) {
				if (graph_node_ptr.gc_ptr.m_is_playback){
					parent_node_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
				}
				else {
					parent_node_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
				}
			}

		}
		
		if (graph_node_ptr.gc_ptr != null) {
			if (graph_node_ptr.gc_ptr.m_is_playback) {
				return graph_node_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
			} else {
				return graph_node_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
			}
		}

		return -1;
	}

	/**
	 * Sends zero audio masks to every connected node and, for dev_type 2 children, to their
	 * parents as well, choosing playback or live audio by each node's mode.
	 */
	public static void CloseAllAudioOutput() {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while (graph_node_ptr != null) {

			if (graph_node_ptr.connect_state != 0) {
				
				if (graph_node_ptr.dev_type == 2) {
					Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
					if ((parent_node_ptr != null) && (graph_node_ptr.gc_ptr != null)) {
						if (graph_node_ptr.gc_ptr.m_is_playback){
							parent_node_ptr.gc_ptr.SetPBAudio(0, 0);
						}
						else {
							parent_node_ptr.gc_ptr.SetLiveAudio(0, 0);
						}
					}

				}
				
				if (graph_node_ptr.gc_ptr != null) {
					if (graph_node_ptr.gc_ptr.m_is_playback)
						graph_node_ptr.gc_ptr.SetPBAudio(0, 0);
					else
						graph_node_ptr.gc_ptr.SetLiveAudio(0, 0);
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Returns null when no connected node has this name. Otherwise it returns the controller's
	 * system info.
	 */
	public static _SystemInfo2_ GetDeviceInfo(String device_name) {
		System.out.println("=============== GetDeviceInfo() =============");
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.connect_state != 0)
					&& (graph_node_ptr.device_name.equals(device_name)))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			System.out.printf("GetDeviceInfo return\n");
			return graph_node_ptr.gc_ptr.getSysInfo(true);
		}

		return null;
	}
	
	/**
	 * Reads the GraphCtrl's own remote audio flag, not the node's, and only when the data channel
	 * is connected.
	 */
	public static boolean getAudioInCanPlayFlag(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)
					&& (graph_node_ptr.connect_state != 0)
					&& graph_node_ptr.gc_ptr.Is_Connect_Data())
				return graph_node_ptr.gc_ptr.can_play_remote_audio;

			graph_node_ptr = graph_node_ptr.next;
		}
		
		return false;
		
	}

	/**
	 * Returns -1 as a byte when the device is unknown or not in state 2.
	 */
	public static byte GetAlarmNotifyStatus(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2) {

				return graph_node_ptr.gc_ptr
						.GetAlarmNotifyStatus();
			}		
		}

		return -1;
	}
	public static long SendGetAlarmNotifyStatusMsg(String device_name,
												   Reg_AlarmNotify_Param param) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2) {
				return graph_node_ptr.gc_ptr
						.SendGetAlarmNotifyStatusMsg(param);
			}
			else
				return -1;
		}

		return -1;
	}
	/**
	 * Checks no connect state before asking the controller.
	 */
	public static boolean Is_AlarmNotifyGetAck(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {

			return graph_node_ptr.gc_ptr
					.Is_Alarm_Ack_back();

		}

		return false;
	}

	public static boolean RegisterAlarmNotify(boolean enable,
											  String device_name,
											  Reg_AlarmNotify_Param param) {

		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null) {

			if (graph_node_ptr.connect_state == 2) {

				return graph_node_ptr.gc_ptr.RegisterAlarmNotify(enable, param);

			} else
				return false;
		}

		return false;
	}

	public static String GetNowConnectDevice() {
		return m_now_connect_device;
	}

	/**
	 * Requests up to number event log rows for the device into a reusable buffer and returns
	 * GetLog's result. Returns -1 for an unknown device or when system info is unavailable. A new
	 * buffer is stored on the node before the system info check.
	 */
	static long GetEventLog(VtAckGetLogTag2 event_log_handle, String device_name, long event_type, long source_id, int number, long clear) {
		Log.i("GetEventLOG", "=============GetEventLog()=============");
		_SystemInfo2_ sys_info = GetDeviceInfo(device_name);
		
		Log.i("GetEventLOG", "===GetDeviceInfo() OK===");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		VtAckGetLogTag2 ptr = null;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr == null) {
			return -1;
		}

		// reuse the caller's buffer only if it is still this device's event log and is large enough
		if((graph_node_ptr.event_log_handle == null) || (graph_node_ptr.event_log_handle != event_log_handle) || (number > event_log_handle.readNumber))
			ptr = null;
		else
			ptr = event_log_handle;

		// Rows per request are capped so one reply fits 16384 bytes after the header. Devices
		// reporting software version 0 are capped at 100 instead.
		int BufferSize = 16384;

		if (ptr == null) {
			ptr = new VtAckGetLogTag2();
			graph_node_ptr.event_log_handle = ptr;
		}

		if (sys_info == null)
			return -1;

		int row_size;

		if (sys_info.nSWVersion == 0)
			row_size = 100;
		else {
			row_size = (BufferSize - Sizeof.sizeof(VtAckGetLogHead) - 1)
					/ Sizeof.sizeof(Log_List_Data);
		} // else

		VtGetLog2Tag get_log;
		get_log = new VtGetLog2Tag();
		get_log.isEvent = true;
		// clear packs the reset flag in bit 15 and the action in the low 15 bits. For example,
		// 0x8001 gives isReset true and actType 1.
		get_log.isReset = (clear & 0x8000) >= 1;
		get_log.actType = (int) (clear & 0x7FFF);
		// The requested count is clamped to the row cap computed above.
		get_log.readNumber = number > row_size ? row_size : number;
		get_log.srcId = (int) source_id;
		// source_id is split into low and high 32 bits. For example, the -1 passed by
		// GetEventLog_init sets both halves to -1. Only the low byte of event_type is sent.
		get_log.eventType = (byte) (event_type & 0xFF);
		get_log.alarm_srcId = -1;
		get_log.srcId_hi = (int) ((source_id >> 32) & 0xFFFFFFFFL);
		get_log.alarm_srcId_hi = -1;

		System.out.printf("get_log.eventType %x\n",get_log.eventType);

		System.out.println("============= GetEventLog() return GetLog(dev_name, get_log, ackPtr); =========================");
		return GetLog(device_name, get_log, ptr);
	}

	/* log */
	static long GetLog(String device_name, VtGetLog2Tag log_param,VtAckGetLogTag2 vt_get_log_data) {
	
		System.out.println("=============== MapCtrl GetLog() =============");
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (device_name.equals(graph_node_ptr.device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr == null) {
			return -1;
		}
		if (graph_node_ptr.connect_state != 2) {
			return -1;
		} else {
			return graph_node_ptr.gc_ptr.GetLog(log_param, vt_get_log_data);
		}
	}

	/**
	 * Requests up to number system log rows and returns GetLog's result. The system info is copied
	 * field by field into a fresh object, so when it is unavailable nSWVersion stays 0 and the
	 * 100-row cap applies.
	 */
	public static long GetSysLog(VtAckGetLogTag2 ackPtr, String device_name, int number,long clear) {
		Log.i("EventLOG", "=========GetSysLog()==========");
		_SystemInfo2_ sys_info = GetDeviceInfo(device_name);
		_SystemInfo2_ tmp_info = new _SystemInfo2_();

		if (sys_info != null) {
			System.arraycopy(sys_info.cModel, 0, tmp_info.cModel, 0, 20);
			System.arraycopy(sys_info.cSerial, 0, tmp_info.cSerial, 0, 30);
			tmp_info.nHWVersion = sys_info.nHWVersion;
			tmp_info.nSWVersion = sys_info.nSWVersion;
			tmp_info.byNumOfCameras = sys_info.byNumOfCameras;
			tmp_info.byNumOfAudios = sys_info.byNumOfAudios;
			tmp_info.byNumOfAIs = sys_info.byNumOfAIs;
			tmp_info.byNumOfAOs = sys_info.byNumOfAOs;
			tmp_info.byNumOfEncoders = sys_info.byNumOfEncoders;
			tmp_info.byNumOfDecoders = sys_info.byNumOfDecoders;
			tmp_info.nTVSystem = sys_info.nTVSystem;
			tmp_info.custCode = sys_info.custCode;
			tmp_info.nCustCode2 = sys_info.nCustCode2;
			tmp_info.nHWVersion2 = sys_info.nHWVersion2;
			tmp_info.nSWVersion2 = sys_info.nSWVersion2;
			tmp_info.dwAddFields = sys_info.dwAddFields;
			tmp_info.wAIExsEnable = sys_info.wAIExsEnable;
			tmp_info.dwAddFields2 = sys_info.dwAddFields2;

			System.arraycopy(sys_info.reserved2, 0, tmp_info.reserved2, 0, 50);
		}

		Graph_Node_Tag graph_node_ptr = m_graph_head;
		VtAckGetLogTag2 vt_get_log_data = null;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr == null) {
			return -1;
		}

		// reuse the caller's buffer only if it is still this device's system log and is large enough
		if ((graph_node_ptr.sys_log_handle == null)
				|| (graph_node_ptr.sys_log_handle != ackPtr)) {
			vt_get_log_data = null;
		} else if (number > ackPtr.readNumber) {
			System.out.println("(number > ackPtr.readNumber)");
			vt_get_log_data = null;
		} else {
			vt_get_log_data = ackPtr;
		}

		if (vt_get_log_data == null) {
			vt_get_log_data = new VtAckGetLogTag2();
			graph_node_ptr.sys_log_handle = vt_get_log_data;
		}

		int BufferSize = 16384;
		int row_size;

		if (tmp_info.nSWVersion == 0) {
			row_size = 100;
		} else {
			// Here the header size minus one is subtracted from the 16384-byte buffer before
			// dividing by the row size.
			row_size = (BufferSize - (Sizeof.sizeof(LogHeadTag_GetSize_Ptr) - 1))
					/ Sizeof.sizeof(Log_GetSize_Ptr);
		}

		VtGetLog2Tag get_log;
		get_log = new VtGetLog2Tag();
		get_log.isEvent = false;
		// Same clear encoding as GetEventLog: bit 15 requests a reset and bits 0 to 14 give the
		// action.
		get_log.isReset = (clear & 0x8000) > 0;
		get_log.actType = (int) (clear & 0x7FFF);
		get_log.readNumber = number > row_size ? row_size : number;
		get_log.srcId = 0;
		get_log.eventType = 0;

		return GetLog(device_name, get_log, vt_get_log_data);
	}

	/**************************************************
	 * GetSystemLog_init() return readNumber.
	 *********************************************************************************/

	public static long GetSystemLog_init(String device_name, int type) {
		Log.i("GetEventLOG", "GetSystemLog_init()" );
		long clear = 0;

		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if ((graph_node_ptr == null)
				|| (graph_node_ptr.connect_state != 2)) {
			System.out.println("if ((graph_node_ptr == null) ||  graph_node_ptr.connect_state != CONN_ON)  ==> return 0;");
			return 0;
		}

		// bit 15 of clear requests a reset
		switch (type) {
		// Types 0 to 3 each request 11 rows with a different clear value. Any other type sends
		// nothing and returns the count of the existing buffer.
		case 0:
			clear = 0x8001;
			GetSysLog(graph_node_ptr.sys_log_handle, device_name, 11, clear);
			break;
		case 1:
			clear = 0x0001;
			GetSysLog(graph_node_ptr.sys_log_handle, device_name, 11, clear);
			break;
		case 2:
			clear = 0x0004;
			GetSysLog(graph_node_ptr.sys_log_handle, device_name, 11, clear);
			break;
		case 3:
			clear = 0x0002;
			GetSysLog(graph_node_ptr.sys_log_handle, device_name, 11, clear);
			break;
		}

		return graph_node_ptr.sys_log_handle.readNumber;
	}

	/**
	 * Same flow as GetSystemLog_init for the event log, with source id -1 and the given event
	 * type. Returns 0 when the device is not in state 2.
	 */
	public static long GetEventLog_init(String device_name, int event_type,
			int type) {
		Log.i("GetEventLOG", "GetEventLog_init()");
		long rtn_val = 0;
		long clear = 0;
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name))
				break;

			graph_node_ptr = graph_node_ptr.next;
		}

		if ((graph_node_ptr == null)
				|| (graph_node_ptr.connect_state != 2)) {
			return rtn_val;
		}

		// bit 15 of clear requests a reset
		switch (type) {
		case 0:
			clear = 0x8001;
			GetEventLog(graph_node_ptr.event_log_handle, device_name, event_type,
					-1, 11, clear);
			break;
		case 1:
			clear = 0x0001;
			GetEventLog(graph_node_ptr.event_log_handle, device_name, event_type,
					-1, 11, clear);
			break;
		case 2:
			clear = 0x0004;
			GetEventLog(graph_node_ptr.event_log_handle, device_name, event_type,
					-1, 11, clear);
			break;
		case 3:
			clear = 0x0002;
			GetEventLog(graph_node_ptr.event_log_handle, device_name, event_type,
					-1, 11, clear);
			break;
		}

		rtn_val = graph_node_ptr.event_log_handle.readNumber;

		return rtn_val;
	}
	
	/**
	 * Turns system log entry index into display text. Fixed codes map to single strings. Ranges
	 * map to a user slot, for example type 41 formats the login string with auth.data[41 - 39].
	 * Returns "" for a null buffer, an event log or an index past readNumber, and "" for codes not
	 * handled.
	 */
	public static String SysLogType(VtAckGetLogTag2 ptr, short index, Auth_Tag auth, String dvrcharset) {
		String returnString = "";

		if (ptr == null || ptr.isEvent || index >= ptr.readNumber)
			return returnString;

		int type = ptr.data.sysLog[index].Type;
		short reserved = ptr.data.sysLog[index].reserved;
		System.out.printf("now Type %d\n", type);

		switch (type) {
		case 0:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_NORMAL_HDDS_ARE_FULL);
			break;

		case 1:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_HDDS_ARE_FULL);
			break;

		case 2:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_POWER_ON);
			break;

		case 3:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_POWER_OFF);
			break;

		case 4:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_EMAIL_ERROR);
			break;

		case 6:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_FAN_ERROR);
			break;

		case 93:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_CONNECT_FAILED);
			break;

		case 94:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_USER_ERROR);
			break;

		case 95:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_TRANSMISSION_FAILED);
			break;

		case 96:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_BUSY);
			break;

		case 153:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
			break;

		case 179:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_SMS_ERROR);
			break;

		case 180:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_WRITE_SD_FAILED);
			break;

		case 181:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_SD_BUSY);
			break;

		case 182:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_WRITE_USB_FAILED);
			break;

		case 183:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_USB_BUSY);
			break;

		case 184:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_SET);
			break;

		case 185:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_UNSET);
			break;

		case 187:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_PANIC_SET);
			break;

		case 188:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT);
			break;

		case 189:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT_FAIL);
			break;

		case 190:
			returnString = ActivityCommonAction.getResString(R.string.TYPE_PUSH_ALARM_ERROR);
			break;

		default:
			if (type >= 39 && type <= 56) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN),
						Converter.convertByteArrayToString(
								auth.data[type - 39].username, 15, dvrcharset));
			} else if (type >= 97 && type <= 114) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT),
						Converter.convertByteArrayToString(
								auth.data[type - 97].username, 15, dvrcharset));
			} else if (type >= 57 && type <= 74) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN),
						Converter.convertByteArrayToString(
								auth.data[type - 57].username, 15, dvrcharset));
			} else if (type >= 75 && type <= 92) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT),
						Converter.convertByteArrayToString(
								auth.data[type - 75].username, 15, dvrcharset));
			} else if (type >= 7 && type <= 38) {
				// HDD failure codes number disks from 1: type 7 is disk 1 and type 38 is disk 32.
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_HDD_FAILED), type - 6);
			} else if (type == 115) {
				// Sub_Type reads bits 12 to 15 of reserved. Subtype 0 is a guest backup, and any
				// other value shows setup with item number Sub_Data + 1.
				long subtype = Sub_Type(reserved);
				if (subtype == 0)
					returnString = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
				else
					returnString = String.format(
							ActivityCommonAction.getResString(R.string.TYPE_SETUP) + "-%02d:%s",
							(Sub_Data(reserved) + 1),
							ActivityCommonAction.getResString(R.string.TYPE_GUEST));
			} else if (type >= 116 && type <= 133) {
				// Types 116 to 133 select a user slot, and reserved's subtype picks format (1),
				// clear (2) or setup text. Format and clear also show Sub_Data + 1.
				int pType = type - 116;
				long subtype = Sub_Type(reserved);
				switch ((int) subtype) {
				case 1:
					returnString = String.format(
							ActivityCommonAction.getResString(R.string.TYPE_FORMAT) + "-%02d:%s",
							(Sub_Data(reserved) + 1),
							Converter.convertByteArrayToString(
									auth.data[pType].username, 15, dvrcharset));
					break;
				case 2:
					returnString = String.format(
							ActivityCommonAction.getResString(R.string.TYPE_CLEAR) + "-%02d:%s",
							(Sub_Data(reserved) + 1),
							Converter.convertByteArrayToString(
									auth.data[pType].username, 15, dvrcharset));
					break;
				default:
					returnString = String.format(
							ActivityCommonAction.getResString(R.string.TYPE_SETUP) + ":%s",
							Converter.convertByteArrayToString(
									auth.data[pType].username, 15, dvrcharset));
					break;
				}
			} else if (type >= 134 && type <= 151) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP) + ":%s",
						Converter.convertByteArrayToString(
								auth.data[type - 134].username, 15, dvrcharset));
			} else if (type == 152) {
				// reserved is read as a decimal version, for example 10203 prints 01.02.
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE)
						+ ":%02d.%02d", reserved / 10000,
						(reserved % 10000) / 100);
			} else if (type == 175) {
				// Here reserved carries only major and minor, for example 102 becomes 10200 and
				// prints 01.02.
				int version = reserved * 100;
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE)
						+ ":%02d.%02d", version / 10000,
						(version % 10000) / 100);
			} else if (type >= 154 && type <= 171) {
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_BACKUP) + ":%s",
						Converter.convertByteArrayToString(
								auth.data[type - 154].username, 15, dvrcharset));
			} else if (type == 174 || (type > 175 && type <= 178)) {
				// Type 174 is RAID 1 and types 176 to 178 are RAID 2 to 4.
				int raid = (type == 174) ? 1 : (type - 174);
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_RAID_FAILED), raid,
						ptr.data.sysLog[index].reserved);
			} else if (type == 186) {
				// high byte: channel, low byte: duration in units of two minutes
				int ch = reserved >> 8;
				// Example: reserved 0x0205 is channel 3 as shown and 10 minutes. 0x0041 gives 130
				// minutes, shown as 2.1 hours since (130 % 60) / 6 is 1. A zero duration is shown
				// as 1 minute.
				int endTime = (reserved & 0xFF) << 1;
				String strendTime;

				if (endTime < 1)
					endTime = 1;

				if (endTime < 60) {
					strendTime = String.format("%d " + ActivityCommonAction.getResString(R.string.MINUTE),
							endTime);
				} else {
					int m = (endTime % 60) / 6;
					if (m > 0)
						strendTime = String.format("%d.%d "
								+ ActivityCommonAction.getResString(R.string.HOUR), (endTime / 60), m);
					else
						strendTime = String.format("%d " + ActivityCommonAction.getResString(R.string.HOUR),
								(endTime / 60));
				}
				returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_CH_NO_RECORD),
						(ch + 1), strendTime);
			}
			break;
		}
		
		System.out.printf("returnString %s\n",returnString);
		
		return returnString;

	}
	
	/**
	 * Log times are seconds since the epoch, converted to milliseconds and formatted as yyyy-MM-dd
	 * HH:mm:ss in the device's time zone. Returns "" for an event log or an index out of range.
	 */
	public static String SysLogTime(final TimeZone timeZone, final VtAckGetLogTag2 ptr,
			final short index) {
		String str = "";

		if (ptr == null || ptr.isEvent || index >= ptr.readNumber)
			return str;

		Date date = new Date((long) ptr.data.sysLog[index].Time * 1000);
		return getSimpleDateFormat(timeZone).format(date);
	}

	/**
	 * These event log accessors return 0 for a null buffer, a system log or an index past
	 * readNumber.
	 */
	static short EventLogEventType(final VtAckGetLogTag2 ptr, final short index) {
		return ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) ? (short) ptr.data.logListData[index].event_type
				: 0;
	}

	static short EventLogChannel(final VtAckGetLogTag2 ptr, final short index) {
		return ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) ? ptr.data.logListData[index].ch
				: 0;
	}

	/**
	 * Only an event log buffer is formatted here. Its time is read through the sysLog view of the
	 * same data.
	 */
	static String EventLogTime(final TimeZone timeZone,
			final VtAckGetLogTag2 ptr, final short index) {
		String str = "";

		if (ptr == null || !ptr.isEvent || index >= ptr.readNumber)
			return str;

		Date date = new Date((long) ptr.data.sysLog[index].Time * 1000);
		return getSimpleDateFormat(timeZone).format(date);
	}

	static short EventLogSourceId(final VtAckGetLogTag2 ptr, final short index) {
		return ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) ? (short) ptr.data.logListData[index].source_id
				: 0;
	}

	static short EventLogHddId(final VtAckGetLogTag2 ptr, final short index) {
		return ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) ? (short) ptr.data.logListData[index].hdd_id
				: 0;
	}

	short EventLogPrealarmTime(final VtAckGetLogTag2 ptr, final short index) {
		return ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) ? (short) ptr.data.logListData[index].prealarm_time
				: 0;
	}
	
	/**
	 * Joins the time and type text of one system log row with two spaces, using the device's
	 * charset for user names.
	 */
	public static String GetSystemLogByString(String device_name, int i) {
		String V = "";
		String dvrcharset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				dvrcharset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		}
		
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if ((ptr == null) || (i >= ptr.readNumber))
			return V;

		V = String.format("%s  %s",
				SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
						ptr, (short) i),
				SysLogType(ptr, (short) i,
						graph_node_ptr.gc_ptr.m_authData,
						dvrcharset));
		return V;
	}

	public static String GetSystemLogTimeByString(String device_name, int i) {
		String V = "";
		String dvrcharset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				dvrcharset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if ((ptr == null) || (i >= ptr.readNumber))
			return V;

		V = String.format("%s",
				SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(),
						ptr, (short) i));

		return V;
	}

	public static String GetSystemLogTypeByString(String device_name, int i) {
		String V = "";
		String dvrcharset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name)) {
				dvrcharset = graph_node_ptr.gc_ptr.getDVRCharset();
				break;
			}

			graph_node_ptr = graph_node_ptr.next;
		}
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if ((ptr == null) || (i >= ptr.readNumber))
			return V;

		V = String.format("%s",
				SysLogType(ptr, (short) i,
						graph_node_ptr.gc_ptr.m_authData,
						dvrcharset));

		return V;
	}

	/**
	 * Formats one event log row as channel, source and disk numbered from 1, then time and type.
	 * For example, ch 0, source 1, hdd 0 gives 01-02-01. Event types other than 0x02, 0x04, 0x08,
	 * 0x10 and 0x20 give an empty type. Returns "" when the index is past readNumber or the device
	 * is not in state 2.
	 */
	public static String GetEventLogByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;

		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		String returnString = "";

		if (i >= ptr.readNumber) {
			return returnString;
		}

		if (!(graphPtr.connect_state == 2))
			return returnString;

		short type = EventLogEventType(ptr, i);

		returnString = String.format(
				"%02d-%02d-%02d  %s  %s",
				EventLogChannel(ptr, i) + 1,
				EventLogSourceId(ptr, i) + 1,
				EventLogHddId(ptr, i) + 1,
				EventLogTime(
						graphPtr.gc_ptr.getTimeZone(),
						ptr, i),
				((type == 0x02) ? (ActivityCommonAction.getResString(R.string.TYPE_ALARM))
						: ((type == 0x04) ? (ActivityCommonAction.getResString(R.string.TYPE_MOTION))
								: ((type == 0x08) ? (ActivityCommonAction.getResString(R.string.TYPE_LOSS))
										: ((type == 0x10) ? (ActivityCommonAction.getResString(R.string.TYPE_FIRE))
												: ((type == 0x20) ? (ActivityCommonAction.getResString(R.string.TYPE_SMOKE))
														: "")))))

		);

		return returnString;
	}

	public static String GetEventLogInfoByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;

		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		String returnString = "";

		if (i >= ptr.readNumber) {
			return returnString;
		}

		if (!(graphPtr.connect_state == 2))
			return returnString;

		returnString = String.format("%02d-%02d-%02d  %s",
				EventLogChannel(ptr, i) + 1, EventLogSourceId(ptr, i) + 1,
				EventLogHddId(ptr, i) + 1,
				EventLogTime(graphPtr.gc_ptr.getTimeZone(), ptr, i));

		return returnString;
	}
	
	/**
	 * The formatted time is split on its single space, so the first part is the date and the
	 * second is the clock time.
	 */
	public static String GetSysLogDateByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;

		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name)) {
				graphPtr.gc_ptr.getDVRCharset();
				break;
			}
			
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.sys_log_handle;
		
		if ((ptr == null) || (i >= ptr.readNumber))
			return "";
		
		String[] dateTime = SysLogTime(graphPtr.gc_ptr.getTimeZone(), ptr, i).split(" ");
		
		return dateTime[0];
	}
	
	public static String GetSysLogTimeByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;

		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name)) {
				graphPtr.gc_ptr.getDVRCharset();
				break;
			}
			
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.sys_log_handle;
		
		if ((ptr == null) || (i >= ptr.readNumber))
			return "";
		
		String[] dateTime = SysLogTime(graphPtr.gc_ptr.getTimeZone(), ptr, i).split(" ");
		
		return dateTime[1];
	}
	
	public static String GetEventLogCHInfoByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;
		
		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		String returnString = "";

		if (i >= ptr.readNumber)
			return returnString;

		if (!(graphPtr.connect_state == 2))
			return returnString;

		returnString = String.format("%02d-%02d-%02d",
				EventLogChannel(ptr, i) + 1, EventLogSourceId(ptr, i) + 1,
				EventLogHddId(ptr, i) + 1);
		return returnString;
	}
	
	public static String GetEventLogDateByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;
		
		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		
		// Date and time come from the yyyy-MM-dd HH:mm:ss string split on the space, and only for
		// a device in state 2.
		if (i < ptr.readNumber && graphPtr.connect_state == 2){
			String[] dateTime = EventLogTime(graphPtr.gc_ptr.getTimeZone(), ptr, i).split(" ");
			
			return dateTime[0];
		}
		
		return "";
	}
	
	public static String GetEventLogTimeByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;
		
		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		
		if (i < ptr.readNumber && graphPtr.connect_state == 2) {
			String[] dateTime = EventLogTime(graphPtr.gc_ptr.getTimeZone(), ptr, i).split(" ");
			
			return dateTime[1];
		}
		
		return "";
	}
	
	public static String GetEventLogTypeByString(String device_name, short i) {
		Graph_Node_Tag graphPtr = m_graph_head;
		
		while (graphPtr != null) {
			if (graphPtr.device_name.equals(device_name))
				break;
			graphPtr = graphPtr.next;
		}
		
		VtAckGetLogTag2 ptr = graphPtr.event_log_handle;
		
		if (i < ptr.readNumber && graphPtr.connect_state == 2) {
			short type = EventLogEventType(ptr, i);
			return ((type == 0x02) ? (ActivityCommonAction.getResString(R.string.TYPE_ALARM))
					: ((type == 0x04) ? (ActivityCommonAction.getResString(R.string.TYPE_MOTION))
							: ((type == 0x08) ? (ActivityCommonAction.getResString(R.string.TYPE_LOSS))
									: ((type == 0x10) ? (ActivityCommonAction.getResString(R.string.TYPE_FIRE))
											: ((type == 0x20) ? (ActivityCommonAction.getResString(R.string.TYPE_SMOKE))
													: "")))));
		}
		return "";
	}

	/**
	 * Returns 1 once the first connected matching node has been asked to fetch its data, and -1
	 * when none exists.
	 */
	public static long getAuthAndSystem(String device_name) {

		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.getAuthAndSystem();
				return 1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

	public static TimeZone getDVRTimeZone(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.getTimeZone();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return null;
	}
	
	public static int getCameraSaveToFileSecond(String device_name, int ch) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.gc_ptr!=null) {
				return graph_node_ptr.gc_ptr.getCameraSaveToFileSecond(ch);	
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return 0;
	}

	/**
	 * These requests check no connect state before forwarding, and return 1 once sent.
	 */
	public static long getCameras(String device_name) {

		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				graph_node_ptr.gc_ptr.getCameras();
				return 1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

	public static long getAlarmInputActs(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				graph_node_ptr.gc_ptr.getAlarmInputActs();
				return 1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

	public static long getNetworkEx(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				graph_node_ptr.gc_ptr.getNetWorkEx();
				return 1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

	/**
	 * Returns at the first matching node not in state 2. Otherwise it sends the poll to each
	 * matching node, since the walk does not stop on a match.
	 */
	public static void sendPollStatus(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2)
					return;

				graph_node_ptr.gc_ptr.sendPollStatus(0x02, 0x01, true);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static boolean getIsPollStatus(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2)
					return false;

				return graph_node_ptr.gc_ptr.getIsPollStatus();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return false;
	}
	
	public static int getPtzCam(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2)
					return 0;

				return graph_node_ptr.gc_ptr.getPtz_Cam();
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return 0;
	}
	
	/**
	 * is_back is sent as key state 1 and wait_millis travels in param. Returns -1 when the device
	 * is unknown or not in state 2.
	 */
	public static long SendPTZKeyCode(String device_name, short ch, boolean is_back, int key, int wait_millis){
		System.out.print("SendPTZKeyCode");
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state != 2)
					return -1;

				VtSendPtzKeyTag ptr = new VtSendPtzKeyTag();
				ptr.keyState = (byte) ( is_back?1:0);
				ptr.keyCode = (short) (key);
				ptr.ch = ch;
				ptr.param = wait_millis;
			    System.out.printf("keyState = %d keyCode = %d keyCh = %d keyParam %d \n", ptr.keyState,ptr.keyCode, ptr.ch , ptr.param);
				return graph_node_ptr.gc_ptr.SendPtzKey(ptr);
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}
	
	public static boolean GetAlarmExIsSupport(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2)
					return graph_node_ptr.gc_ptr.GetAlarmExtensionIsSupport();
				else
					return false;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return false;
	}
	
	public static long GetAlarmExState(String device_name, Alarm_state state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2){
					
					return graph_node_ptr.gc_ptr.GetAlarmExtension(state);
				}
				else
					return -1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}
	
	public static long GetAlarmExEnables(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2)
					return graph_node_ptr.gc_ptr.GetAlarmExEnables();
				else
					return -1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}
	
	public static long GetAlarmInState(String device_name, Alarm_state state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2)
					return graph_node_ptr.gc_ptr.GetAlarmIn(state);
				else
					return -1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}
	
	public static long GetAlarmOutState(String device_name, Alarm_state state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2){
					
					return graph_node_ptr.gc_ptr.GetAlarmOut(state);
				}
				else
					return -1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;		
	}
	
	public static long TriggerAlarmOut(String device_name, long channel){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {

			if (graph_node_ptr.device_name.equals(device_name)) {
				if (graph_node_ptr.connect_state == 2){
					
					return graph_node_ptr.gc_ptr.TriggerAlarmOut(channel);
				}
				else
					return -1;
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return -1;
	}

    /**
     * Sub_Type takes bits 12 to 15 and Sub_Data the low 12 bits. For example, 0x2005 gives subtype
     * 2 and data 5.
     */
    public static long Sub_Type(long src) {
        return (src >> 12) & 0xF;
    }

    public static long Sub_Data(long src) {
        return src & 0xFFF;
    }
    
    /**
     * Swaps each pair of adjacent bytes, turning 16-bit values from one byte order into the other.
     * size must be even and no larger than the array.
     */
    public static void byteSwap(byte arr[], int size) {
        byte bb;
        for (int i = 0; i < size; i += 2) {
            bb = arr[i];
            arr[i] = arr[i + 1];
            arr[i + 1] = bb;
        }
    }
    
    /**
     * Encodes one block of captured PCM to ADPCM, wraps it in a stream header, PES header and
     * ADPCM header inside m_tmp_buf, and sends the whole buffer to every connected node with
     * remote audio on. data must be no longer than 4096 bytes. Always returns 1.
     */
    public static long SendAudioToNetwork(byte[] data, int size)
    {
    	System.arraycopy(data, 0, m_pcm_data, 0, data.length);

		m_strmpkthead.Init();
		m_a_strm_ptr.Init();
		m_a_pes_header.Init();
		m_adpcm_header.Init();

		/* Encode PCM to ADPCM */

		long ts_pt = 0;
		
		// The encoder state is saved before encoding, so the ADPCM header below carries the state
		// this packet's encoding started from.
		System.arraycopy(adpcm_state.valprev, 0, adpcm_state.EncodePrevPkt_valpre, 0, adpcm_state.EncodePrevPkt_valpre.length);
		System.arraycopy(adpcm_state.index, 0, adpcm_state.EncodePrevPkt_index, 0, adpcm_state.EncodePrevPkt_index.length);
		
		Pcm2AdpcmEncoder(m_pcm_data, m_adpcm_data, 1024, adpcm_state.valprev, adpcm_state.index);
		
		/* Packet ADPCM data */

		/* Fill Stream Length */
		m_a_strm_ptr.dwLength = 1088;
		m_a_strm_ptr.dwStartCode = 0xFF5656FF;
		
		int fill_pos = 0;
				
		System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwStartCode), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_strm_ptr.dwStartCode));
		fill_pos += Sizeof.sizeof(m_a_strm_ptr.dwStartCode);
		
		System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwLength), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_strm_ptr.dwLength));
		fill_pos += Sizeof.sizeof(m_a_strm_ptr.dwLength);
		
		System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwToken), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_strm_ptr.dwToken));
		fill_pos += Sizeof.sizeof(m_a_strm_ptr.dwToken);
		
		System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwSendNo), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_strm_ptr.dwSendNo));
		fill_pos += Sizeof.sizeof(m_a_strm_ptr.dwSendNo);
		
		System.arraycopy(m_a_strm_ptr.tp, 0, m_tmp_buf, fill_pos, m_a_strm_ptr.tp.length);
		fill_pos += m_a_strm_ptr.tp.length;
		
		/* FILL PES     */
	
		m_a_pes_header.strm_len = (short) (m_a_strm_ptr.dwLength - 6);

		short tmp_strm_len = m_a_pes_header.strm_len;
		m_a_pes_header.strm_len = (short) ((tmp_strm_len << 8) | (tmp_strm_len >> 8));

		// ts_pt is 0 on every call, so pts_32_30 is 0x31, dts_32_30 is 0x11, and both 15-bit
		// timestamp fields carry only the low bit 1.
		m_a_pes_header.pts_32_30 = (byte) (0x31 | ((byte)((ts_pt >> 28) & 0x0e)));
		m_a_pes_header.dts_32_30 = (byte) (0x11 | ((byte)((ts_pt >> 28) & 0x0e)));

		byte[] pts_29_15 = Converter.Int2ByteLH((int) (((ts_pt >> 13) & 0x0000fffe) | 1));
		byteSwap(pts_29_15, 2);
		m_a_pes_header.pts_29_15 = m_a_pes_header.dts_29_15 = Converter.byteArray2Short(pts_29_15, 0);
		
		byte[] pts_14_0 = Converter.Int2ByteLH((int) ((((ts_pt << 2) & 0x0000fffe) | 1 )));
		byteSwap(pts_14_0, 2);
		m_a_pes_header.pts_14_0 = m_a_pes_header.dts_14_0 = Converter.byteArray2Short(pts_14_0, 0);
		
		ts_pt += 11584;
		
		System.arraycopy(m_a_pes_header.prefix, 0, m_tmp_buf, fill_pos, m_a_pes_header.prefix.length);
		fill_pos += m_a_pes_header.prefix.length;
		
		m_tmp_buf[fill_pos] = m_a_pes_header.strm_id;
		fill_pos += 1;	
		
		System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.strm_len), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_pes_header.strm_len));
		fill_pos += Sizeof.sizeof(m_a_pes_header.strm_len);
		
		System.arraycopy(m_a_pes_header.reserved1, 0, m_tmp_buf, fill_pos, m_a_pes_header.reserved1.length);
		fill_pos += m_a_pes_header.reserved1.length;
		
		m_tmp_buf[fill_pos] = m_a_pes_header.pts_32_30;
		fill_pos += 1;
		
		System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_29_15), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_pes_header.pts_29_15));
		fill_pos += Sizeof.sizeof(m_a_pes_header.pts_29_15);
		
		System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_14_0), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_pes_header.pts_14_0));
		fill_pos += Sizeof.sizeof(m_a_pes_header.pts_14_0);
		
		m_tmp_buf[fill_pos] = m_a_pes_header.dts_32_30;
		fill_pos += 1;
		
		System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_29_15), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_pes_header.dts_29_15));
		fill_pos += Sizeof.sizeof(m_a_pes_header.dts_29_15);
		
		System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_14_0), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(m_a_pes_header.dts_14_0));
		fill_pos += Sizeof.sizeof(m_a_pes_header.dts_14_0);
		
		System.arraycopy(m_a_pes_header.reserved2, 0, m_tmp_buf, fill_pos, m_a_pes_header.reserved2.length);
		fill_pos += m_a_pes_header.reserved2.length;
		
		m_tmp_buf[fill_pos] = m_a_pes_header.format_tag;
		fill_pos += 1;
		
		m_tmp_buf[fill_pos] = m_a_pes_header.channels;
		fill_pos += 1;
		
		System.arraycopy(m_a_pes_header.reserved3, 0, m_tmp_buf, fill_pos, m_a_pes_header.reserved3.length);
		fill_pos += m_a_pes_header.reserved3.length;
		
		/* FILL ADPCM HEADER */
		System.arraycopy(m_adpcm_header.reserved, 0, m_tmp_buf, fill_pos, m_adpcm_header.reserved.length);
		// The position advances by a fixed 28 bytes, so the reserved field is expected to be 28
		// bytes long.
		fill_pos += 28;
		
		System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_valpre[0]), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]));
		fill_pos += Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]);
		
		System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_index[0]), 0, m_tmp_buf, fill_pos, Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]));
		fill_pos += Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]);
		
		System.arraycopy(m_adpcm_data, 0, m_tmp_buf, fill_pos, 1024);
		fill_pos += 1024;
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while(graph_node_ptr != null){
			// A packet is sent only when both the node and its GraphCtrl have remote audio enabled
			// and the node is connected.
			if(graph_node_ptr.can_play_remote_audio && graph_node_ptr.gc_ptr != null && graph_node_ptr.gc_ptr.can_play_remote_audio) {
				if(graph_node_ptr.connect_state != 0) {
					graph_node_ptr.gc_ptr.SendData(m_tmp_buf, m_tmp_buf.length);
				}
			}
	
			graph_node_ptr = graph_node_ptr.next;
		}

		return 1;
    }
    
    public static void AudioDataInit() {
    	adpcm_state.Init();
    }
    	
    /**
     * Sets the global capture flag and forwards the broadcast state to every connected node.
     */
    public static void setAudioBroadcast(boolean is_on) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
	
		while(graph_node_ptr != null){
			if(graph_node_ptr.connect_state != 0) {
				m_is_capturing_audio = is_on;
				
				graph_node_ptr.gc_ptr.AudioBroadcast(is_on);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
    }

	/**
	 * Returns null when no connected node gives a time zone. Otherwise it returns a yyyy-MM-dd
	 * HH:mm:ss formatter in the device's time zone.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String device_name) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (getDVRTimeZone(device_name) == null)
			return null;
		format.setTimeZone(getDVRTimeZone(device_name));
		return format;
	}

	public static SimpleDateFormat getSimpleDateFormat(TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(timeZone);
		return format;
	}

	/**
	 * A null pattern, or one that SimpleDateFormat rejects, falls back to yyyy-MM-dd HH:mm:ss.
	 * Returns null when the device has no time zone.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String device_name, String pattern) {
		SimpleDateFormat format;
		try {
			if (pattern != null)
				format = new SimpleDateFormat(pattern);
			else
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		if (getDVRTimeZone(device_name) == null)
			return null;
		format.setTimeZone(getDVRTimeZone(device_name));
		return format;
	}

	public static SimpleDateFormat getSimpleDateFormatByPhoneTimeZone(String device_name, String pattern) {
		SimpleDateFormat format;
		try {
			if (pattern != null)
				format = new SimpleDateFormat(pattern);
			else
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		// The phone's default time zone is used instead of the device's.
		format.setTimeZone(TimeZone.getDefault());
		return format;
	}

	public static void setPlaybackFlags(String device_name, int flags, boolean enable) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2 && graph_node_ptr.device_name.equals(device_name)) {
				graph_node_ptr.gc_ptr.setPlaybackFlags(flags, enable);
				break;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Scales the controller's go-back time by 5/1000, for example 2000 becomes 10. Returns 5 when
	 * no matching node is in state 2.
	 */
	public static int getGoBackPlaybackTime(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2 && graph_node_ptr.device_name.equals(device_name)) {
				return (int) (graph_node_ptr.gc_ptr.getPB_GoBack_Time() * 5L / 1000L);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return 5;
	}

	public static boolean IsSupportPB_GoBack(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == 2 && graph_node_ptr.device_name.equals(device_name)) {
				// Go-back support is read from bit 0x20 of the device's dwAddFields.
				return (graph_node_ptr.gc_ptr.sys_info.dwAddFields & 0x20) > 0;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return false;
	}
	
	public static void SetRtspPlaybackFlag(String device_name, boolean isPlayback){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if((graph_node_ptr.device_name.equals(device_name)) && (graph_node_ptr.connect_state != 0))
			{
				graph_node_ptr.gc_ptr.SetRTSPPlaybackFlag(isPlayback);
			}

			graph_node_ptr = graph_node_ptr.next;
		}
	}
	
	public static boolean IsDeviceSupportRtsp(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if ((graph_node_ptr.device_name.equals(device_name)) && (graph_node_ptr.gc_ptr != null) && (graph_node_ptr.connect_state != 0)) {
				return graph_node_ptr.gc_ptr.GetIsSupportRTSP();
			}

			graph_node_ptr = graph_node_ptr.next;
		}

		return false;
	}
	
	public static boolean isDVR_HI353X_S7xx(String device_name){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if((graph_node_ptr.connect_state == 2) && (graph_node_ptr.device_name.equals(device_name))){
				return graph_node_ptr.gc_ptr.isHI353X_S7xx();
			}

			graph_node_ptr = graph_node_ptr.next;
		} // while
		return false;
	}

	/**
	 * Finds the first connected dev_type 1 node whose controller lists device_name as a child,
	 * that is, returns an index of 0 or more. Returns null when none does.
	 */
	private static Graph_Node_Tag findParentGraphNode(String device_name) {
		Graph_Node_Tag neededNode = null;
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		int idx = -1;
		while (graph_node_ptr != null) {
			if(graph_node_ptr.dev_type == 1 && 
			   graph_node_ptr.connect_state == 2) {			
				idx = graph_node_ptr.gc_ptr.GetChildIndexByName(device_name);
				if (idx >= 0) {
					neededNode = graph_node_ptr;
					break;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return neededNode;
	}

	/**
	 * Returns the child list of the first dev_type 1 node with this name, whatever its state, or
	 * null when none exists.
	 */
	public static ArrayList<VtServerDevTag> getServerChildList(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		while (graph_node_ptr != null) {
			if(graph_node_ptr.device_name.equals(device_name) &&
			   graph_node_ptr.dev_type == 1) {			
				return graph_node_ptr.gc_ptr.m_server_child_list;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return null;
	}
	
	public static void setServerDeviceChangeNotifyHandler(String device_name, Handler handler){
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null) {
				if(graph_node_ptr.device_name.equals(device_name) &&
						graph_node_ptr.dev_type == 1) {
				graph_node_ptr.gc_ptr.setServerDeviceChangeNotifyHandler(handler);
				break;
				}
			}

			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Returns true when no connected node has this name.
	 */
	public static boolean isdvrCharsetEqualUTF8(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.isDVRCharsetEqualUTF8();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return true;
	}

	public static String getDVRCharset(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.getDVRCharset();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return "";
	}

	public static void setChannelWidthHeight(int width, int height) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.setChannelWidthHeight(width, height);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static boolean isDynamicStreamResolution(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.device_name.equals(device_name)
					&& graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.isDynamicStreamResolution();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return false;
	}

	public static boolean IsDeviceLoginAck(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.bAck_Login;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return false;
	}

	/**
	 * Returns NTSC when no connected node has this name.
	 */
	public static Message_H.VideoFormat getDeviceVideoStream(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		Message_H.VideoFormat format = Message_H.VideoFormat.NTSC;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.m_VideoSystem;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return format;
	}

	/**
	 * Every matching connected node is checked, and the last one decides the result.
	 */
	public static boolean isSysInfo_IPCAM(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean is_ipcam = false;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0 && graph_node_ptr.device_name.equals(device_name)) {
				is_ipcam = graph_node_ptr.gc_ptr.isSysInfo_IPCAM();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return is_ipcam;
	}

	public static void setChannelIsRecordForZoomMode(int ch) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.setChannelIsRecordForZoomMode(ch);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void setGoogleMapFlag(boolean enable) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state != 0 && graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.setGoogleMapFlags(enable);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void GetAlarmInSwitchState(String device_name, Alarm_switch_state state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.getAlarmInSwitchState(state);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void SetAlarmInSwitch(String device_name, int ch, boolean enable) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.setAlarmInSwitch(ch, enable);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void GetAlarmExSwitchState(String device_name, Alarm_switch_state state) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.getAlarmExSwitchState(state);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void GetAlarmData(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.getAlarmData();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	/**
	 * Returns 1 when no connected node matches. Otherwise the last matching node's stream type
	 * wins.
	 */
	public static int GetVideoStreamType(String device_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		int stream_type = 1;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				stream_type = graph_node_ptr.gc_ptr.GetVideoStreamType();
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return stream_type;
	}

	public static void SwitchVideoStreamType(String device_name, int stream_type) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(device_name) && graph_node_ptr.connect_state != 0
					&& graph_node_ptr.gc_ptr != null) {
				graph_node_ptr.gc_ptr.SwitchVideoStreamType(stream_type);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}
	
}
