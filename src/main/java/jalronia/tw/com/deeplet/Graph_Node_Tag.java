/*
 * Holds one device's connection data: name, address, login, channel counts, ports, audio flags,
 * log holders and P2P state. prev and next link nodes to each other, and parent_head and
 * parent_tail point to Parent_Node_Tag entries.
 */
package jalronia.tw.com.deeplet;

class Graph_Node_Tag{
	int connect_state;
	int live_chs;
	int playback_chs;
	String device_name;
	String ip_addr;
	String username;
	String password;
	int dev_type;
	int video_stream;
	boolean can_play_remote_audio;
	int live_chs32;
	int playback_chs32;
	boolean can_receive_audio;
	VtAckGetLogTag2 event_log_handle;
	VtAckGetLogTag2 sys_log_handle;
	boolean is_auto_connection;
	int disconnect_latency;
	int nat_mapping;
	boolean is_rtsp;
	
	long data_port;
	long ctrl_port;
	
	Parent_Node_Tag parent_head;
	Parent_Node_Tag parent_tail;
	Graph_Node_Tag prev;
	Graph_Node_Tag next;
	
	boolean need_prompt_disconnect;
	String qr_code;
	int p2p_result;
	int p2p_retryCount;
	GraphCtrl gc_ptr;
	long local_ctrl_port;
	long local_data_port;
	
	/**
	 * Strings start empty, not null. Two new log holders are made, p2p_result starts at NO_RESULT
	 * with three retries, and both local ports start at 0. All other fields keep Java defaults.
	 */
	Graph_Node_Tag(){
		event_log_handle = new VtAckGetLogTag2();
		sys_log_handle = new VtAckGetLogTag2();
		
		device_name = "";
		ip_addr = "";
		username = "";
		password = "";
		
		qr_code = "";
		
		p2p_result = StunClientP2P.NO_RESULT;
		p2p_retryCount = 3;
		
		prev = null;
		next = null;
		
		local_ctrl_port = 0;
		local_data_port = 0;
	}
}
