/*
 * Declares the controller operations for one device: the control and data port connections,
 * sending messages and raw data, shared memory access for auth and system data, audio broadcast,
 * playback, and log requests. Callers reach the locks through the interface, so every implementer
 * holds the same four lock objects.
 */
package jalronia.tw.com.deeplet;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Device control contract. As static interface fields, the locks are shared by every GraphCtrl
 * (the same design as NetStream_H). CtrlRecv_Proc takes COMMAND_LOCK while it holds
 * CtrlRecv_Lock.
 */
interface GraphCtrl_H {
	/**
	 * Being reentrant, each lock can be taken again by the thread that already holds it, and each
	 * lock call needs its own unlock.
	 */
	static final ReentrantLock COMMAND_LOCK = new ReentrantLock();
	static final ReentrantLock DATAPORT_CONNECT_LOCK = new ReentrantLock();
	/**
	 * Code that takes both locks should take CtrlRecv_Lock before COMMAND_LOCK, the same order
	 * CtrlRecv_Proc uses, so that two threads cannot deadlock on these two.
	 */
	static final ReentrantLock CtrlRecv_Lock = new ReentrantLock();
	static final ReentrantLock Connect_Device_Lock = new ReentrantLock();

	public void getSystem();
	public void getAuth();
	public long ShareMemAccess(int share_mem_id, Auth_Tag data, int size, boolean flag);
	public long ShareMemAccess(int share_mem_id, SysData_Tag data, int size, boolean flag);
	public long AudioBroadcast(boolean bOn);
	public int SendData(byte[] buffer, int len);
	public long SendMsg(Message_Tag packet);
	public void SetDevice(String Device_name, String cIp);
	public void Disconnect_Device(boolean is_final);
	public boolean Is_Connect_Ctrl();
	public boolean Is_Connect_Data();
	public boolean Is_Connect_State();
	public long ConnectCtrlPort();
	public _SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce);
	public boolean WaitFlag(int e, int timeout_count);
	public long DisconnectDataPort(boolean with_disconnect);
	public long ConnectDataPort();
	public long DisconnectCtrlPort();
	public void startRecvData();
	public long is_ERROR();
	public int getPtz_Cam();
	public long OpenPlayback(_VtOpenPlaybackTag param);
	public long OpenPlaybackTs(_VtOpenPlaybackTsTag param);
	public long ClosePlayback();
	public long SetPlaybackCmd(int cmd, short wUnit, short wValue);
	public long GetLog(VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr);
	public long GetLog(String ip, VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr);
}
