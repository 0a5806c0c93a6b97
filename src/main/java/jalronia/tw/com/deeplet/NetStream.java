/*
 * Carries a framed control protocol and a separate raw data stream to a remote device, over either
 * two TCP sockets or two TuTk RDT channels in one IOTC session, chosen by m_bUseTuTk.
 * ConnectCtrlPort and ConnectDataPort set up each link; on the socket path the NAT type and the
 * previous connect result decide between a direct connect, a hole punch with a wait for the device
 * to connect back, and a counted retry loop. Control messages are an ack, a message ID and a
 * length followed by the payload. Each Send_* hands its message to a short-lived worker thread and
 * polls for completion while holding CTRL_SOCKET_WRITE_LOCK, and Recv_Msg reads the header and
 * then the payload under CTRL_SOCKET_READ_LOCK. Data reads go through a shared staging buffer
 * whose position survives between calls, and initIOTC must succeed before any TuTk session can
 * start.
 */
package jalronia.tw.com.deeplet;

import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

/**
 * Unqualified sleep calls below resolve to the inherited static Thread.sleep, which pauses
 * whichever thread is running the method, not a thread belonging to this object.
 */
class NetStream extends Thread implements NetStream_H  {

    final int SOCKET_ERROR = -1;
    /**
     * Inclusive bounds for port checks: a remote port outside them is stored as 0, and a local
     * port outside them turns off local binding and P2P handling.
     */
    private final int MIN_SOCKET_PORT = 0;
    private final int MAX_SOCKET_PORT = 65535;
    /**
     * Plain-socket links. Each is replaced on every reconnect attempt, and set to null on
     * disconnect or when a connect ends without a connected socket.
     */
    Socket m_ctrlSocket;
    Socket m_dataSocket;
    int m_ctrl_port;
    int m_data_port;
    /**
     * Local ports for P2P links. 0 means no local bind, which also sends OpenConnectSocket down
     * its direct branch when no bind is requested.
     */
    int m_local_ctrl_port;
    int m_local_data_port;
    /**
     * Remote host, written by the socket-path connect methods only and reused by every later
     * reopen and hole punch.
     */
    String m_ip_address;
    /**
     * Link-up flags checked by the send, receive and read paths. They become true only at the end
     * of a successful connect and are cleared when a connect attempt starts and on disconnect.
     */
    boolean m_b_Connect_Ctrl;
    boolean m_b_Connect_Data;
    /**
     * Staging buffer for read_data and TuTkread_data. Bytes are fetched into it in bulk and handed
     * out across calls.
     */
    byte[] m_Buffer = new byte[MAXSIZE_RECVBUF];
    /**
     * Hand-off slots: a Send_* caller stores its message here before starting a worker runnable,
     * which reads it back. The write lock keeps two senders from overwriting each other's slot.
     */
    Message_Tag m_msg;
    Message_Small_Tag m_msg_small;
    Message_Tag m_server_msg;
    Message_Small_Tag m_server_msg_small;
    /**
     * Field initializers and the instance block run in textual order, so the three field sizes and
     * m_MsgHeadlen are computed before the block below discards this object.
     */
    private MsgHead_Tag m_recvMsg = new MsgHead_Tag();
    private int m_MsgHeadAck_len = Sizeof.sizeof(m_recvMsg.bAck);
    private int m_MsgHeadID_len = Sizeof.sizeof(m_recvMsg.wMsgID);
    private int m_MsgHeadLen_len = Sizeof.sizeof(m_recvMsg.wLength);
    /**
     * Reused header holder for every Recv_Msg call: byData receives the raw header bytes, and the
     * three fields are decoded from it.
     */
    MsgHead_Tag m_recvMsgHead = new MsgHead_Tag();
    /**
     * Header length on the wire: ack, then message ID, then payload length. Recv_Msg decodes these
     * at byte offsets 0, 1 and 3, which fits a one-byte ack and a two-byte ID.
     */
    private int m_MsgHeadlen = m_MsgHeadAck_len + m_MsgHeadID_len + m_MsgHeadLen_len;
    /**
     * m_b_index is the next unread byte in m_Buffer and m_b_remains is the number of unread bytes.
     * DisconnectDataPort zeroes both, so bytes left over from an old data link are never served
     * after a reconnect.
     */
    int m_b_index, m_b_remains;
    private static final String TAG = ActivityCommonAction.class.getSimpleName();

    {
        // the header instance is only needed to size the header fields
        m_recvMsg = null;
    }

    /**
     * Arguments for the server-message worker runnables, stored by Send_Server_Msg before it
     * starts the worker.
     */
    int m_current_magic_no;
    char[] m_current_child_device;
    /**
     * Set false before a worker starts and true when it finishes. It is volatile so that the
     * polling caller sees the worker's write.
     */
    volatile boolean m_is_send_done;
    /**
     * Result of the last worker send. The caller reads it only after m_is_send_done turns true,
     * because the worker stores it before raising that flag.
     */
    long m_sm_result;
    /**
     * Retry gate shared by every connect loop. StopRetry and DisconnectCtrlPort clear it so that
     * another thread can end a running loop at its next check.
     */
    boolean m_connect_retry = true;
    /**
     * Result of the last control connect on the socket path: 0 reset, 1 or 2 unbound first attempt
     * failed or succeeded, 3 or 4 second-to-last retry failed or succeeded, 5 or 6 final bound
     * retry failed or succeeded. A stored 5 or 6 makes the next connect bind its local port.
     */
    int m_p2p_connect_result;
    /**
     * NAT type supplied through setNatMapping. 0 turns off P2P handling, 2 enables the counted
     * retries with a bound last attempt, 3 and 4 go straight to hole punching, and any value above
     * 1 selects the longer connect timeout.
     */
    int m_nat_mapping = 0;
    /**
     * Chooses TuTk RDT over plain sockets. Every connect, send and receive method branches on it,
     * so it has to be set before connecting.
     */
    boolean m_bUseTuTk = false;

    public boolean getUseTuTk() {
        return m_bUseTuTk;
    }
    public void setUseTuTk(boolean bUseTuTk) {
        m_bUseTuTk = bUseTuTk;
    }

    /**
     * UID passed to IOTC_Connect_ByUID each time TuTkStartSession opens a session.
     */
    String m_strTuTkUID = "";
    public String getTuTkUID() {
        return m_strTuTkUID;
    }
    public void setTuTkUID(String strTuTkUID) {
        m_strTuTkUID = strTuTkUID;
    }


    /**
     * Process-wide flag that is true only after IOTC initialised. It gates TuTkStartSession and
     * stops initIOTC from running twice.
     */
    static boolean m_bIsIOTC_init = false;
    /**
     * Initialises IOTC on TUTK_UDP_PORT and then RDT, once per process. If IOTC fails the flag
     * stays false, so a later call tries again; an RDT failure is only logged and the flag is
     * still set.
     */
    public static void initIOTC() {
        if (m_bIsIOTC_init == false) {
            int ret = IOTCAPIs.IOTC_Initialize2(TUTK_UDP_PORT);
            if (ret < 0) {
                Log.e(TAG, "IOTC_Initialize2() failed ret =" + ret);
                return;
            }
            IOTCAPIs.IOTC_Set_Log_Path(null, 0);

            ret = RDTAPIs.RDT_Initialize();
            if (ret < 0) {
                Log.e(TAG, "RDT_Initialize() failed ret =" + ret);
            }
            RDTAPIs.RDT_Set_Log_Path(null, 0);

            m_bIsIOTC_init = true;
        }
    }

    /**
     * Tears down RDT before IOTC, the reverse of initIOTC, and only if initIOTC completed. It then
     * clears the flag so that initIOTC can run again.
     */
    public static void unInitIOTC() {
        if (m_bIsIOTC_init) {
            RDTAPIs.RDT_DeInitialize();
            IOTCAPIs.IOTC_DeInitialize();
            m_bIsIOTC_init = false;
            Log.e(TAG, "unInitIOTC()");
        }
    }

    /**
     * A negative ID counts as invalid (see TuTkIs*Valid). Both channels share the one session, and
     * each channel is created by its own connect method.
     */
    int m_TuTkSessionID = TUTK_INVALID_ID;
    int m_TuTkCtrlChannel = TUTK_INVALID_ID;
    int m_TuTkDataChannel = TUTK_INVALID_ID;

    /**
     * Reusable status holders for WaitingForData, one per channel kind. They are always filled and
     * read under TUTK_CHECK_STATUS_LOCK.
     */
    St_RDT_Status m_ctrl_status = new St_RDT_Status();
    St_RDT_Status m_data_status = new St_RDT_Status();
    /**
     * Opens an IOTC session to m_strTuTkUID only when IOTC is initialised and no session is held;
     * otherwise it returns -1. The caller stores the result, so a negative ID leaves the session
     * invalid and the connect loop tries again on its next pass.
     */
    public int TuTkStartSession() {
        int nSID = -1;
        if (m_bIsIOTC_init && m_TuTkSessionID == TUTK_INVALID_ID) {
            nSID = IOTCAPIs.IOTC_Connect_ByUID(m_strTuTkUID);
            Log.e(TAG, "TuTkStartSession IOTC_Connect_ByUID() sid =" + nSID + ", UID =" + m_strTuTkUID);
        }
        return nSID;
    }

    /**
     * Stops the connection for the held session but leaves m_TuTkSessionID as it is.
     */
    public void TuTkStopSession() {
        if (m_bIsIOTC_init && m_TuTkSessionID != TUTK_INVALID_ID) {
            IOTCAPIs.IOTC_Connect_Stop_BySID(m_TuTkSessionID);
        }
    }

    /**
     * Creates the control or data RDT channel on session nSID. A negative session returns -1 and
     * changes nothing. A failed create closes the whole session and marks it invalid, so the next
     * connect pass opens a fresh session before retrying the channel.
     */
    public int TuTkConnectChannel(int nSID, boolean bIsCtrl) {
        Log.e(TAG, "TuTkConnectChannel nSID=" + nSID + ", isCtrl=" + bIsCtrl);
        if (nSID < 0) {
            return -1;
        }

        //Create RDT channel
        int nChannelID = RDTAPIs.RDT_Create(nSID, TUTK_TIMEOUT, (bIsCtrl) ? TUTK_CONTROL_CHANNEL : TUTK_DATA_CHANNEL);
        Log.e(TAG, "TuTkConnectChannel() nRDT_ID =" + nChannelID);

        if (nChannelID < 0) {
            //Close IOTC SESSION
            IOTCAPIs.IOTC_Session_Close(nSID);
            m_TuTkSessionID = TUTK_INVALID_ID;
        }

        return nChannelID;
    }

    /**
     * Destroys one RDT channel and returns RDT_Destroy's code. The session stays open, so the
     * other channel keeps working. Returns -1 if either ID is negative.
     */
    public int TuTkDisconnectChannel(int nSID, int nChannelID) {
        if (nSID < 0 || nChannelID < 0) {
            return -1;
        }
        Log.e(TAG, "TuTkDisconnectChannel() nRDT_ID =" + nChannelID);
        return RDTAPIs.RDT_Destroy(nChannelID);
    }

    /**
     * Writes the whole array to the control or data channel and returns RDT_Write's result, where
     * a non-negative value means success. Null input returns -1.
     */
    public int TuTkWriteData(byte[] pbyBuf, boolean bIsCtrl) {
        if (pbyBuf == null)
            return -1;
        int nRet = -1;
        int nLen = pbyBuf.length;
                {
                    int nChannelID = (bIsCtrl) ? m_TuTkCtrlChannel : m_TuTkDataChannel;
                    nRet = RDTAPIs.RDT_Write(nChannelID, pbyBuf, nLen);
                    // The flush runs only after a successful write.
                    if (nRet >= 0) {
                        int nFlush = RDTAPIs.RDT_Flush(nChannelID);
                    }
                    if (nRet < 0) {
                        Log.e(TAG, "TuTkWriteData() failed, ret=" + nRet + ", RDT_ID=" + nChannelID);
                    }
                }

        return nRet;
    }

    /**
     * Returns -1 for a negative channel or a failed status check, otherwise the queued byte count.
     * The lock is released on both exits, and the same lock serialises status checks done by _read
     * and WaitingForData.
     */
    public int TuTkCheckRDTReceiveStatus(int nChannelID, boolean bIsCtrl) {
        if (nChannelID < 0) {
            return -1;
        }

        // number of bytes waiting in the channel's RDT receive queue
        TUTK_CHECK_STATUS_LOCK.lock();
        St_RDT_Status tRDTStatus = new St_RDT_Status();
        int nRet = RDTAPIs.RDT_Status_Check(nChannelID, tRDTStatus);
        if (nRet < 0) {
            TUTK_CHECK_STATUS_LOCK.unlock();
            return -1;
        }
        TUTK_CHECK_STATUS_LOCK.unlock();
        return tRDTStatus.BufSizeInRecvQueue;
    }
    /**
     * Always returns a new Socket object, even when connecting fails, because IOExceptions are
     * caught here; callers must test isConnected. Only the connect flag for the chosen type is
     * updated.
     */
    @Override
    // Opens the control or data socket, binding the local port first when requested
    public Socket OpenConnectSocket(ConnectType connecttype, boolean needToBindLocalPort, int time_out) {
        Socket protocolSocket;

        // ===Non P2P Connection===
        if (((connecttype.equals(ConnectType.CTRL) && m_local_ctrl_port == 0) || (connecttype.equals(ConnectType.DATA) && m_local_data_port == 0)) && !needToBindLocalPort) {
            // Direct branch, taken when the local port for this type is 0 and no bind is
            // requested. It connects with CONNECT_TIMEOUT whatever time_out says.
            protocolSocket = new Socket();
            boolean isCtrl = connecttype.equals(ConnectType.CTRL) ? true : false;
            // If connect throws, control jumps to the empty catch and skips both flag updates, so
            // m_b_Connect_Ctrl or m_b_Connect_Data keeps its earlier value.
            try {
                if (isCtrl) {
                    protocolSocket.connect(new InetSocketAddress(InetAddress.getByName(m_ip_address), m_ctrl_port), CONNECT_TIMEOUT);// 超時設萬1秒
                    protocolSocket.setSoTimeout(1000);// 超時設萬1秒‘
                    protocolSocket.setReuseAddress(true);

                    if (protocolSocket.isConnected()) {
                        m_b_Connect_Ctrl = true;
                        Log.i("NetStream", "!needToBindLocalPort create m_ctrlSocket SUCCESS"+ " " + " m_ip_address=" + m_ip_address);
                    } else {
                        m_b_Connect_Ctrl = false;
                        Log.i("NetStream", "!needToBindLocalPort create m_ctrlSocket FAIL"+ " " + " m_ip_address=" + m_ip_address);
                    }
                } else {
                    protocolSocket.connect(new InetSocketAddress(InetAddress.getByName(m_ip_address), m_data_port), CONNECT_TIMEOUT);// 超時設萬1秒
                    protocolSocket.setSoTimeout(1000);// 超時設萬1秒
                    protocolSocket.setReuseAddress(true);
                    protocolSocket.setReceiveBufferSize(2097152); //2MB

                    if (protocolSocket.isConnected()) {
                        m_b_Connect_Data = true;
                        Log.i("NetStream", "!needToBindLocalPort create m_dataSocket SUCCESS"+ " " + " m_ip_address=" + m_ip_address);
                    } else {
                        m_b_Connect_Data = false;
                        Log.i("NetStream", "!needToBindLocalPort create m_dataSocket FAIL"+ " " + " m_ip_address=" + m_ip_address);
                    }
                }
            } catch (IOException e) {

            }
        }
        // ===P2P Connection===
        else {
            // P2P branch, used whenever a bind is requested or a local port is recorded. It
            // connects with the caller's time_out, and binds first only when needToBindLocalPort
            // is true.
            protocolSocket = new Socket();
            String localip;
                localip = ActivityCommonAction.getLocalIpAddress();

            if (connecttype.equals(ConnectType.CTRL)) {

                try {
                    if (needToBindLocalPort) {
                        // Binds to this device's local IP and m_local_ctrl_port, so the outgoing
                        // connection starts from that recorded port.
                        protocolSocket.bind(new InetSocketAddress(InetAddress.getByName(localip), m_local_ctrl_port));
                    }

                    InetSocketAddress remote_address1 = new InetSocketAddress(InetAddress.getByName(m_ip_address), m_ctrl_port);

                    protocolSocket.setReuseAddress(true);

                    // A timeout is caught and dropped without a trace, and other IOExceptions
                    // print a stack trace. In both cases the unconnected socket is still returned.
                    protocolSocket.connect(remote_address1, time_out);

                    protocolSocket.setSoTimeout(1000);// 超時設萬1秒
                    if (protocolSocket.isConnected()) {

                        m_b_Connect_Ctrl = true;
                        Log.i("NetStream", "create m_ctrlSocket SUCCESS"+ " " + " m_ip_address=" + m_ip_address);
                    } else {
                        m_b_Connect_Ctrl = false;
                        Log.i("NetStream", "create m_ctrlSocket FAIL"+ " " + " m_ip_address=" + m_ip_address);
                    }
                } catch (java.net.SocketTimeoutException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            else {
                try {
                    if (needToBindLocalPort)
                    {
                        // Same bind as the control branch, using m_local_data_port.
                        protocolSocket.bind(new InetSocketAddress(InetAddress.getByName(ActivityCommonAction.getLocalIpAddress()),
                                m_local_data_port));
                    }
                     InetSocketAddress remote_address1 = new InetSocketAddress(InetAddress.getByName(m_ip_address), m_data_port);

                    protocolSocket.setReuseAddress(true);

                    protocolSocket.connect(remote_address1, time_out);
                    protocolSocket.setSoTimeout(1000);// 超時設萬1秒

                    // The receive buffer is enlarged only for data sockets, on both the direct and
                    // the P2P branch.
                    protocolSocket.setReceiveBufferSize(2097152); //2MB

                    if (protocolSocket.isConnected()) {
                        m_b_Connect_Data = true;
                        Log.i("NetStream", "create m_dataSocket SUCCESS"+ " " + " m_ip_address=" + m_ip_address);
                    } else {
                        m_b_Connect_Data = false;
                        Log.i("NetStream", "create m_dataSocket FAIL"+ " " + " m_ip_address=" + m_ip_address);
                    }
                } catch (java.net.SocketTimeoutException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return protocolSocket;
    }

    /**
     * Brings up the control link and returns 1 on success or -1. A link that is already up returns
     * 1 at once. Success is judged at the end from the TuTk IDs or the socket's state, because
     * m_b_Connect_Ctrl is set true only there.
     */
    @Override
    public long ConnectCtrlPort(String ip_address, int ctrl_port, int local_ctrl_port) {
        boolean need_bind_local_port = true;
        boolean set_p2p_info = false;

        if (m_bUseTuTk) {
            if (m_TuTkSessionID != TUTK_INVALID_ID && m_b_Connect_Ctrl == true)
                return 1;
        }
        else {
            if (m_ctrlSocket != null && m_ctrlSocket.isConnected() && m_b_Connect_Ctrl == true) {
                return 1;
            }
        }

        // Held while the port fields and the first socket are set up, so senders on the same lock
        // never write to a socket being replaced. It is released before the long retry and
        // hole-punch waits.
        CTRL_SOCKET_WRITE_LOCK.lock();

        // An out-of-range port is stored as 0 rather than rejected.
        if(ctrl_port < MIN_SOCKET_PORT || ctrl_port > MAX_SOCKET_PORT)
            m_ctrl_port = 0;
        else
            m_ctrl_port = ctrl_port;

        int max_connect_timeout = P2P_CONNECT_TIMEOUT;
        int connect_timeout = CONNECT_TIMEOUT;
        int connect_retry_counts = 0;

        if (m_bUseTuTk) {
            // m_b_Connect_Ctrl is cleared here and never set inside this loop, so the loop ends
            // only when the countdown reaches zero or StopRetry clears m_connect_retry.
            m_b_Connect_Ctrl = false;
            m_connect_retry = true;
            connect_retry_counts = CONNECT_RETRY_COUNT;
            while(m_b_Connect_Ctrl == false && m_connect_retry)
            {
                if (TuTkIsSessionIDValid(m_TuTkSessionID) == false) {
                    m_TuTkSessionID = TuTkStartSession();
                }

                if (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false) {
                    m_TuTkCtrlChannel = TuTkConnectChannel(m_TuTkSessionID, true);
                }

                // Once both IDs are valid the counter is forced to 1, so the decrement below ends
                // the loop after this pass; until then it counts down from CONNECT_RETRY_COUNT.
                // Example: if the channel first becomes valid on the third pass, the counter is
                // set to 1 and then drops to 0.
                connect_retry_counts = (( TuTkIsSessionIDValid(m_TuTkSessionID) ) && ( TuTkIsChannelIDValid(m_TuTkCtrlChannel) ))? 1 : connect_retry_counts;

                // up to 60 retries, 333ms apart
                try {
                    sleep(333);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(--connect_retry_counts == 0)
                    m_connect_retry = false;
            }
        }
        else {
            // ＝＝＝set p2p info＝＝＝
            if (local_ctrl_port < MIN_SOCKET_PORT || local_ctrl_port > MAX_SOCKET_PORT || m_nat_mapping == 0) {
                // No P2P: an invalid local port or NAT type 0 means an unbound connect and no hole
                // punch.
                m_local_ctrl_port = 0;
                need_bind_local_port = false;
            } else {
                // Binding follows the previous attempt, since a stored result of 5 or 6 means the
                // final bound retry already ran. NAT 2 enables the retry countdown, and NAT 3 or 4
                // always binds and takes the hole-punch branch below.
                m_local_ctrl_port = local_ctrl_port;
                if (m_p2p_connect_result == 5 || m_p2p_connect_result == 6)
                    need_bind_local_port = true;
                else
                    need_bind_local_port = false;
                if (m_nat_mapping == 2) {
                    connect_retry_counts = 1;
                } else {
                    connect_retry_counts = 0;
                }
                if (m_nat_mapping == 3 || m_nat_mapping == 4) {
                    need_bind_local_port = true;
                    connect_retry_counts = 1;
                }
                set_p2p_info = true;
            }
            // ============================================

            m_ip_address = ip_address;
            // Reset before the attempt so that the checks after the lock reflect this call only.
            m_b_Connect_Ctrl = false;
            m_connect_retry = true;

            // ==connection without local bind==
            if (!need_bind_local_port) {
                // The first attempt, made without a bind, records 2 on success or 1 on failure.
                // NAT types above 1 get the longer P2P_CONNECT_TIMEOUT.
                m_p2p_connect_result = 0;
                if (m_nat_mapping <= 1)
                {
                    m_ctrlSocket = OpenConnectSocket(ConnectType.CTRL, need_bind_local_port, connect_timeout);
                } else {
                    m_ctrlSocket = OpenConnectSocket(ConnectType.CTRL, need_bind_local_port, max_connect_timeout);
                }
                if (m_ctrlSocket != null && m_ctrlSocket.isConnected()) {
                    m_p2p_connect_result = 2;
                } else {
                    m_p2p_connect_result = 1;
                }
            }
        }

        CTRL_SOCKET_WRITE_LOCK.unlock();

        if (!m_bUseTuTk) {
            // Hole-punch branch: NAT 3 or 4, a previous final-retry success (6), or a previous
            // final-retry failure (5) on NAT 2. Every other case, including non-P2P, falls through
            // to the retry loop.
            if (set_p2p_info && (m_nat_mapping == 3 || m_nat_mapping == 4 || m_p2p_connect_result == 6
                    || (m_p2p_connect_result == 5 && m_nat_mapping == 2))) {
                // punch a hole towards the device, then wait for it to connect back
                if (m_local_ctrl_port != 0) {
                    m_connect_retry = true;
                    m_b_Connect_Ctrl = false;
                    // Returns the client registered for this link type and local port. A null
                    // client skips both the punch and the wait loop, leaving whatever m_ctrlSocket
                    // already holds.
                    StunClientP2P stunClient = StunClientP2PList.getStunClient(ConnectType.CTRL, m_local_ctrl_port);
                    StunClientP2P.ListenThread listenThread = null;
                    if (stunClient != null) {
                        Socket holePunchSocket = stunClient.getHolePunchSocket(ConnectType.CTRL);
                        listenThread = stunClient.getListenThread(ConnectType.CTRL);
                        if (holePunchSocket != null) {
                            try {
                                // An outbound connect from the hole-punch socket to the device's
                                // control port. The socket is shut down and closed straight after,
                                // and a timeout is dropped silently.
                                holePunchSocket.connect(new InetSocketAddress(InetAddress.getByName(m_ip_address), m_ctrl_port), CONNECT_TIMEOUT);
                                holePunchSocket.shutdownInput();
                                holePunchSocket.shutdownOutput();
                                holePunchSocket.close();
                            } catch (SocketTimeoutException e) {

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Polls once a second for at most 18 seconds while the listen thread is alive.
                    // When the STUN client reports the device's socket has arrived, the listen
                    // thread's client socket becomes m_ctrlSocket under the write lock.
                    int wait_counts = 18;
                    while (stunClient != null && listenThread != null && m_connect_retry && listenThread.isAlive()) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (stunClient.IsRecvStunDVRSocket(ConnectType.CTRL)) {
                            CTRL_SOCKET_WRITE_LOCK.lock();
                            m_ctrlSocket = listenThread.getClientSocket();
                            CTRL_SOCKET_WRITE_LOCK.unlock();
                            m_connect_retry = false;
                        }

                        if (--wait_counts == 0)
                            m_connect_retry = false;
                    }
                }
            }
            else {
                int loop_counts;
                if (set_p2p_info) {
                    // Pass count: NAT 2 uses P2P_CONNECT_RETRY_COUNT, other P2P types above 1 get
                    // 15, and everything else gets CONNECT_RETRY_COUNT. NAT types above 1 also
                    // switch to the longer timeout.
                    if (connect_retry_counts != 0)
                        loop_counts = P2P_CONNECT_RETRY_COUNT;
                    else if (m_nat_mapping > 1)
                        loop_counts = 15;
                    else
                        loop_counts = CONNECT_RETRY_COUNT;
                    if (m_nat_mapping > 1)
                        connect_timeout = max_connect_timeout;
                } else {
                    loop_counts = CONNECT_RETRY_COUNT;
                }

                while (m_b_Connect_Ctrl == false && m_connect_retry) {
                    // Only an unconnected socket is reopened, so passes after a successful connect
                    // just sleep until the count reaches zero or StopRetry ends the loop.
                    if (!m_ctrlSocket.isConnected()) {
                        m_ctrlSocket = null;
                        m_ctrlSocket = OpenConnectSocket(ConnectType.CTRL, need_bind_local_port, connect_timeout);
                        // On NAT 2 the last two attempts are recorded: with loop_counts at 2 the
                        // result is 3 or 4, and at 1 it is 5 or 6 (failure code before success
                        // code). The next call reads this code to decide on binding and hole
                        // punching.
                        if (set_p2p_info && connect_retry_counts != 0) {
                            if (m_ctrlSocket != null && m_ctrlSocket.isConnected()) {
                                if (loop_counts == 2)
                                    m_p2p_connect_result = 4;
                                if (loop_counts == 1)
                                    m_p2p_connect_result = 6;
                            } else {
                                if (loop_counts == 2)
                                    m_p2p_connect_result = 3;
                                if (loop_counts == 1)
                                    m_p2p_connect_result = 5;
                            }
                        }
                    }

                    try {
                        sleep(333);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loop_counts--;
                    // last attempt binds the local port
                    if (set_p2p_info && loop_counts == 1 && connect_retry_counts != 0)
                        need_bind_local_port = true;
                    // Example with a starting count of 3: passes run at 3, 2 and 1. After the
                    // second pass the count is 1, so the third attempt binds, and reaching 0 ends
                    // the loop.
                    if (loop_counts == 0)
                        m_connect_retry = false;
                }
            }
        }

        if (m_bUseTuTk) {
            // TuTk success needs both a valid session and a valid control channel.
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
        }
        else {
            if(m_ctrlSocket == null)
                return -1;
            // An unconnected socket is dropped so that the next call starts from a clean state.
            if(m_ctrlSocket.isConnected() == false) {
                m_ctrlSocket = null;
                return -1;
            }
        }

        m_b_Connect_Ctrl = true;
        return 1;
    }

    /**
     * Clears m_connect_retry before taking the lock, so a connect loop running on another thread
     * stops at its next check. TuTk destroys only the control channel and keeps the session. The
     * socket path shuts down both directions, closes the socket and nulls it. Returns 1 even when
     * there is no socket.
     */
    @Override
    public long DisconnectCtrlPort() {
        if (m_bUseTuTk) {
            m_connect_retry = false;
            CTRL_SOCKET_WRITE_LOCK.lock();

            m_b_Connect_Ctrl = false;
            TuTkDisconnectChannel(m_TuTkSessionID, m_TuTkCtrlChannel);
            m_TuTkCtrlChannel = TUTK_INVALID_ID;

            CTRL_SOCKET_WRITE_LOCK.unlock();
        }
        else {
            if (m_ctrlSocket == null) {
                return 1;
            }

            m_connect_retry = false;

            CTRL_SOCKET_WRITE_LOCK.lock();

            m_b_Connect_Ctrl = false;
            try {
                m_ctrlSocket.shutdownInput();
                m_ctrlSocket.shutdownOutput();
                m_ctrlSocket.close();
            } catch (IOException e) {
                Log.i("NetStream", "m_ctrlSocket close exception" + e.getMessage());
            }
            m_ctrlSocket = null;

            CTRL_SOCKET_WRITE_LOCK.unlock();
        }
        return 1;
    }

    /**
     * Same shape as ConnectCtrlPort for the data link, under DATA_SOCKET_READ_LOCK, returning 1 or
     * -1. It reuses the m_p2p_connect_result left by the control connect to decide binding and
     * records no result of its own. Its hole-punch wait checks the listen thread's remote-socket
     * info, and its retries run every 67 ms.
     */
    public long ConnectDataPort(String ip_address, int data_port, int local_data_port) {
        boolean need_bind_local_port = true;
        boolean set_p2p_info = false;

        if (m_bUseTuTk) {
            if (TuTkIsSessionIDValid(m_TuTkSessionID) == true && m_b_Connect_Data == true)
                return 1;
        }
        else {
            if (m_dataSocket != null && m_dataSocket.isConnected() && m_b_Connect_Data == true) {
                return 1;
            }
        }

        // Held while the data socket is being replaced; DisconnectDataPort holds the same lock
        // while closing it.
        DATA_SOCKET_READ_LOCK.lock();

        if (data_port < MIN_SOCKET_PORT || data_port > MAX_SOCKET_PORT)
            m_data_port = 0;
        else
            m_data_port = data_port;

        int max_connect_timeout = P2P_CONNECT_TIMEOUT;
        int connect_timeout = CONNECT_TIMEOUT;
        int connect_retry_counts = 0;

        if (m_bUseTuTk) {
            m_connect_retry = true;
            connect_retry_counts = CONNECT_RETRY_COUNT;
            m_b_Connect_Data = false;
            while(m_b_Connect_Data == false && m_connect_retry)
            {
                if (TuTkIsSessionIDValid(m_TuTkSessionID) == false) {
                    m_TuTkSessionID = TuTkStartSession();
                }

                if (TuTkIsChannelIDValid(m_TuTkDataChannel) == false) {
                    m_TuTkDataChannel = TuTkConnectChannel(m_TuTkSessionID, false);
                }

                // Forcing the counter to 1 once session and data channel are both valid ends the
                // loop after this pass.
                connect_retry_counts = (( TuTkIsSessionIDValid(m_TuTkSessionID) ) && ( TuTkIsChannelIDValid(m_TuTkDataChannel)))? 1:connect_retry_counts ;

                // up to 60 retries, 333ms apart
                try {
                    sleep(333);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(--connect_retry_counts == 0)
                    m_connect_retry = false;
            }
        }
        else {
            // ＝＝＝set p2p info＝＝＝

            if (local_data_port < MIN_SOCKET_PORT || local_data_port > MAX_SOCKET_PORT || m_nat_mapping == 0) {
                // No P2P: no bind, no countdown, and no hole punch.
                m_local_data_port = 0;
                need_bind_local_port = false;
                connect_retry_counts = 0;
            } else {
                m_local_data_port = local_data_port;
                // The binding decision comes from the control link's last result code, not from
                // anything the data link records.
                if (m_p2p_connect_result == 5 || m_p2p_connect_result == 6)
                    need_bind_local_port = true;
                else
                    need_bind_local_port = false;
                if (m_nat_mapping == 2) {
                    connect_retry_counts = 1;
                } else {
                    connect_retry_counts = 0;
                }

                if (m_nat_mapping == 3 || m_nat_mapping == 4) {
                    need_bind_local_port = true;
                    connect_retry_counts = 1;
                }
                set_p2p_info = true;
            }
            // ============================================

            m_ip_address = ip_address;
            m_b_Connect_Data = false;

            // connection without local bind
            if (!need_bind_local_port) {
                // Unbound first attempt. Unlike the control path, it leaves m_p2p_connect_result
                // untouched.
                m_dataSocket = OpenConnectSocket(ConnectType.DATA, need_bind_local_port, connect_timeout);
            }
        }

        DATA_SOCKET_READ_LOCK.unlock();

        if (!m_bUseTuTk) {
            // Same hole-punch condition as the control link, using the NAT type and the control
            // result code.
            if (set_p2p_info && (m_nat_mapping == 3 || m_nat_mapping == 4 || m_p2p_connect_result == 6
                    || (m_nat_mapping == 2 && m_p2p_connect_result == 5))) {
                // punch a hole towards the device, then wait for it to connect back
                if (m_local_data_port != 0) {
                    StunClientP2P stunClient = StunClientP2PList.getStunClient(ConnectType.DATA, m_local_data_port);
                    StunClientP2P.ListenThread listenThread = null;
                    if (stunClient != null) {
                        Socket holePunchSocket = stunClient.getHolePunchSocket(ConnectType.DATA);
                        listenThread = stunClient.getListenThread(ConnectType.DATA);
                        if (holePunchSocket != null) {
                            try {
                                holePunchSocket.connect(new InetSocketAddress(InetAddress.getByName(m_ip_address), m_data_port), CONNECT_TIMEOUT);
                                holePunchSocket.shutdownInput();
                                holePunchSocket.shutdownOutput();
                                holePunchSocket.close();
                            } catch (SocketTimeoutException e) {

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Waits up to 18 one-second polls. Once the listen thread has remote socket
                    // info, its client socket replaces m_dataSocket under the read lock.
                    m_connect_retry = true;
                    m_b_Connect_Data = false;
                    int wait_counts = 18;
                    while (stunClient != null && listenThread != null && m_connect_retry && listenThread.isAlive()) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (listenThread.getRemoteSocketInfo()) {
                            DATA_SOCKET_READ_LOCK.lock();
                            m_dataSocket = listenThread.getClientSocket();
                            DATA_SOCKET_READ_LOCK.unlock();
                            m_connect_retry = false;
                        }

                        if (--wait_counts == 0)
                            m_connect_retry = false;
                    }
                }
            }
            else {
                // Pass count: 15 for P2P without the NAT 2 countdown, P2P_CONNECT_RETRY_COUNT for
                // NAT 2, and CONNECT_RETRY_COUNT when not P2P.
                int loop_counts = P2P_CONNECT_RETRY_COUNT;
                if (set_p2p_info) {
                    if (connect_retry_counts == 0)
                        loop_counts = 15;
                    if (m_nat_mapping > 1)
                        connect_timeout = max_connect_timeout;
                } else {
                    loop_counts = CONNECT_RETRY_COUNT;
                }

                while (m_b_Connect_Data == false && m_connect_retry) {
                    // Reopens only while unconnected. need_bind_local_port keeps the value chosen
                    // before the loop, so unlike the control path no final attempt switches to
                    // binding.
                    if (!m_dataSocket.isConnected()) {
                        m_dataSocket = null;
                        m_dataSocket = OpenConnectSocket(ConnectType.DATA, need_bind_local_port, connect_timeout);
                    }

                    try {
                        Log.i("NetStream", "Connect Data retry " + loop_counts);
                        sleep(67);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (--loop_counts == 0)
                        m_connect_retry = false;
                }
            }
        }

        if (m_bUseTuTk) {
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkDataChannel) == false)) {
                return -1;
            }
        }
        else {
            // Same final judgement as the control link; an unconnected socket is dropped and -1
            // returned.
            if(m_dataSocket == null)
                return -1;
            if(m_dataSocket.isConnected() == false) {
                m_dataSocket = null;
                return -1;
            }
        }

        m_b_Connect_Data = true;
        return 1;
    }

    /**
     * Resets the staging counters so that read_data never serves bytes from the old link. It then
     * destroys the TuTk data channel, or shuts down and closes the socket. Unlike
     * DisconnectCtrlPort, it leaves m_connect_retry alone. Returns 1 even when there is no socket.
     */
    public long DisconnectDataPort() {
        if (m_bUseTuTk) {
            DATA_SOCKET_READ_LOCK.lock();

            m_b_Connect_Data = false;
            m_b_index = 0;
            m_b_remains = 0;
            TuTkDisconnectChannel(m_TuTkSessionID, m_TuTkDataChannel);
            m_TuTkDataChannel = TUTK_INVALID_ID;

            DATA_SOCKET_READ_LOCK.unlock();
        }
        else {
            if (m_dataSocket == null) {
                return 1;
            }

            DATA_SOCKET_READ_LOCK.lock();

            m_b_Connect_Data = false;
            m_b_index = 0;
            m_b_remains = 0;
            try {
                m_dataSocket.shutdownInput();
                m_dataSocket.shutdownOutput();
                m_dataSocket.close();
            } catch (IOException e) {
                Log.i("NetStream", "m_dataSocket close exception" + e.getMessage());
            }
            m_dataSocket = null;

            m_b_index = 0;
            m_b_remains = 0;

            DATA_SOCKET_READ_LOCK.unlock();
        }
        return 1;
    }


    /**
     * Worker body for Send_Msg. It sends the message left in m_msg and stores the result before
     * raising m_is_send_done, so the waiting caller always reads a finished result.
     */
    private  Runnable SendMsgThread = new Runnable() {
        @Override
        public void run() {
            m_sm_result = __Send_Msg(m_msg);
            m_is_send_done = true;
        }
    };

    /**
     * Sends one control message and returns __Send_Msg's code: 1 for sent, -1 for not connected,
     * -3 for a write failure. The send runs on a new thread while the caller polls every 10 ms.
     * The write lock is held throughout, so the shared slot, done flag and result belong to one
     * send at a time.
     */
    @Override
    public long Send_Msg(Message_Tag msg) {
        CTRL_SOCKET_WRITE_LOCK.lock();

        m_msg = msg;
        Thread t = new Thread(SendMsgThread);
        m_is_send_done = false;
        t.start();

        // If the worker throws before setting the done flag, this wait never ends.
        while (!m_is_send_done) {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                System.out.printf("sleep(10) in SendMsgThread \n");
            }
        }

        long result = m_sm_result;

        CTRL_SOCKET_WRITE_LOCK.unlock();

        return result;
    }

    /**
     * Packs the header with the Converter *LH helpers, then appends param_len payload bytes.
     * Example: a 10-byte payload gives a buffer of m_MsgHeadlen plus 10 bytes, with the payload
     * starting at m_MsgHeadlen. Returns -1 if the link is down, and -3 on a TuTk write failure, an
     * IOException, or a param array shorter than param_len.
     */
    private long __Send_Msg(Message_Tag msg) {
        if (m_bUseTuTk) {
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
        }
        else {
            if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
                return -1;
        }

        byte[] msg_buffer = null;
        MsgData_Tag pData = new MsgData_Tag();
        pData.bAck = msg.bAck;
        pData.wMsgID = msg.cmd;
        pData.wLength = msg.param_len;
        try {
            msg_buffer = new byte[m_MsgHeadlen + pData.wLength];

            System.arraycopy(Converter.Bool2ByteLH(pData.bAck), 0, msg_buffer, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(pData.wMsgID), 0, msg_buffer, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(pData.wLength), 0, msg_buffer, m_MsgHeadAck_len + m_MsgHeadID_len, m_MsgHeadLen_len);
            // Copies exactly param_len bytes. A param array shorter than that raises
            // ArrayIndexOutOfBoundsException, which is caught below and becomes -3.
            System.arraycopy(msg.param, 0, msg_buffer, m_MsgHeadlen, msg.param_len);

            if (m_bUseTuTk) {
                if (TuTkWriteData(msg_buffer, true) < 0)
                    return -3;
            }
            else {
                OutputStream out = m_ctrlSocket.getOutputStream();
                out.write(msg_buffer);
                out.flush();
            }

            return 1;
        } catch (IOException e) {
            Log.e("Array_OOB",
                    "Message_Tag exception>" + e.getMessage() + e.getStackTrace() + " ip=" + m_ip_address);
        } catch (ArrayIndexOutOfBoundsException e0) {
            Log.e("Array_OOB",
                    "Message_Tag exception>" + e0.getMessage() + e0.getStackTrace() + " ip=" + m_ip_address);
        }

        return -3;
    }

    /**
     * Reads one control message, first a full header and then exactly wLength payload bytes into
     * msg.param. Returns 1 on success. Returns -1 if the link is down, the header is short, the
     * length is negative or larger than msg.param, the payload is short, or anything throws. The
     * read lock is released on every exit, and msg.cmd is set as soon as the header is decoded,
     * even if the payload later fails.
     */
    @Override
    public long Recv_Msg(Message_Tag msg) {
        if (m_bUseTuTk) {
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
        }
        else {
            if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
                return -1;
        }
        int ret_len = 0;

        CTRL_SOCKET_READ_LOCK.lock();

        m_recvMsgHead.init();

        try {
            if (m_bUseTuTk) {
                ret_len = _read(m_TuTkCtrlChannel, m_recvMsgHead.byData, m_MsgHeadlen,true);
                // _read returns a short count after a stall and -1 on error, so any count other
                // than the header length is treated as failure.
                if (ret_len != m_MsgHeadlen) {
                    CTRL_SOCKET_READ_LOCK.unlock();
                    Log.i("NetStream", "!_read");
                    Log.i("NetStream", "ret_len : " + ret_len + "\t MsgHeadlen : "+ m_MsgHeadlen + "\n");
                    Log.i("NetStream", "m_b_Connect_Ctrl : %s \n" + m_b_Connect_Ctrl);
                    Log.i("NetStream", "============== return Config_H.E_FAIL; C ==========================");
                    return -1;
                }

                m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
                m_recvMsgHead.wMsgID = Converter.byteArray2Short(m_recvMsgHead.byData, 1);
                m_recvMsgHead.wLength = Converter.byteArray2Int(m_recvMsgHead.byData, 3);
                msg.cmd = m_recvMsgHead.wMsgID;

                // Example: a header announcing 300 bytes when msg.param holds 256 is rejected
                // before any payload is read, so those 300 bytes stay unread on the channel.
                if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                ret_len = _read(m_TuTkCtrlChannel, msg.param, m_recvMsgHead.wLength, true);

                if (ret_len != m_recvMsgHead.wLength) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();

                    Log.i("NetStream", "============== return Config_H.E_FAIL; B ==========================");
                    return -1;
                }

                // param_len is set only after the full payload has arrived; on every failure path
                // it is set to 0.
                msg.param_len = m_recvMsgHead.wLength;
            }
            else {
                // Socket path: same steps as the TuTk branch, using the socket overload of _read.
                ret_len = _read(m_ctrlSocket, m_recvMsgHead.byData, m_MsgHeadlen);
                if (ret_len != m_MsgHeadlen) {
                    CTRL_SOCKET_READ_LOCK.unlock();
                    Log.i("NetStream", "!_read");
                    Log.i("NetStream", "ret_len : " + ret_len + "\t MsgHeadlen : "+ m_MsgHeadlen + "\n");
                    Log.i("NetStream", "m_b_Connect_Ctrl : %s \n" + m_b_Connect_Ctrl);
                    Log.i("NetStream", "============== return Config_H.E_FAIL; C ==========================");
                    return -1;
                }

                m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
                m_recvMsgHead.wMsgID = Converter.byteArray2Short(m_recvMsgHead.byData, 1);
                m_recvMsgHead.wLength = Converter.byteArray2Int(m_recvMsgHead.byData, 3);
                msg.cmd = m_recvMsgHead.wMsgID;

                if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                ret_len = _read(m_ctrlSocket, msg.param, m_recvMsgHead.wLength);

                if (ret_len != m_recvMsgHead.wLength) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();

                    Log.i("NetStream", "============== return Config_H.E_FAIL; B ==========================");
                    return -1;
                }
                msg.param_len = m_recvMsgHead.wLength;
            }
        } catch (Exception e) {
            CTRL_SOCKET_READ_LOCK.unlock();
            Log.i("NetStream", "Recv_Msg exception>" + e.getMessage() + e.getStackTrace());
            return -1;
        }

        CTRL_SOCKET_READ_LOCK.unlock();
        return 1;
    }

    /**
     * Wraps buffer in a 28-byte header and sends it on the data link through Send_Data, returning
     * that method's 1 or -1. Example: 100 data bytes make a 128-byte frame, with the data starting
     * at offset 28.
     */
    public int Send_Server_Data(byte[] buffer, int buffer_len, int info) {
        // magic_number(4) data_len(4) info(4) reserved(16) data(buffer_len)
        int total_len = 28 + buffer_len;
        // The 16 reserved bytes at offsets 12 to 27 keep the zeros the new array starts with.
        byte[] serverdata = new byte[total_len];
        // A fixed magic value fills bytes 0 to 3; only the first four bytes of the converted long
        // are copied.
        System.arraycopy(Converter.Long2ByteLH(-11118849L), 0, serverdata, 0, 4);
        System.arraycopy(Converter.Int2ByteLH(buffer_len), 0, serverdata, 4, 4);
        System.arraycopy(Converter.Int2ByteLH(info), 0, serverdata, 8, 4);

        System.arraycopy(buffer, 0, serverdata, 28, buffer_len);

        return Send_Data(serverdata, serverdata.length);
    }

    /**
     * Worker for the Message_Tag overload of Send_Server_Msg. A RuntimeException while packing
     * becomes -1, so the done flag is still raised and the caller's wait ends.
     */
    private Runnable SendServerMsgThread = new Runnable()
    {
        @Override
        public void run() {
            try {
                m_sm_result = __Send_Server_Msg(m_server_msg,m_current_magic_no,m_current_child_device);
            } catch (RuntimeException e) {
                m_sm_result = -1;
            }
            m_is_send_done = true;
        }
    };

    private Runnable SendServerMsgSmallThread = new Runnable()
    {
        @Override
        public void run() {
            try {
                m_sm_result = __Send_Server_Msg(m_server_msg_small,m_current_magic_no,m_current_child_device);
            } catch (RuntimeException e) {
                m_sm_result = -1;
            }
            m_is_send_done = true;
        }
    };

    /**
     * Same hand-off and write lock as Send_Msg, but the message is wrapped by __Send_Server_Msg
     * inside a command 29 message that carries magic_no and child_device. The caller polls every 5
     * ms.
     */
    public long Send_Server_Msg(Message_Small_Tag msg, int magic_no, char[] child_device) {
        CTRL_SOCKET_WRITE_LOCK.lock();

        m_server_msg_small = msg;
        m_current_magic_no = magic_no;
        m_current_child_device = child_device;
        Thread t = new Thread(SendServerMsgSmallThread);
        m_is_send_done = false;
        t.start();

        while( !m_is_send_done )
        {
            try {
                sleep(5);
            } catch (InterruptedException e) {
                System.out.printf("sleep(5) in SendMsgThread \n");
            }
        }

        long result = m_sm_result;

        CTRL_SOCKET_WRITE_LOCK.unlock();

        return result;
    }

    /**
     * Nests msg inside a command 29 message. In the outer param, bytes 0 to 3 hold magic_no and
     * bytes 4 onward the child device string; byte 85 holds the inner ack, 86 to 87 the inner
     * command, 88 to 91 the inner length, and 92 onward the inner payload. The outer frame is then
     * built the same way as in __Send_Msg and written to m_ctrlSocket.
     */
    private long __Send_Server_Msg(Message_Small_Tag msg, int magic_no, char[] child_device)
    {
        if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
            return -1;

        Message_Small_Tag server_msg = new Message_Small_Tag();
        byte[] deviceid_buf,msg_buffer = null;
        server_msg.bAck = false;
        server_msg.cmd = 29;
        // The outer payload is the 92-byte wrapper plus the inner payload; for example, a 20-byte
        // inner message gives 112.
        server_msg.param_len = 92 + msg.param_len;

        try
        {
            System.arraycopy(Converter.Int2ByteLH(magic_no), 0, server_msg.param, 0, 4);

            String strChildDevice = new String(child_device);
            int len = strChildDevice.length();
            deviceid_buf = strChildDevice.getBytes();
            // Bytes 4 to 84 are set aside for the device ID; the copy length comes from the
            // string's character count.
            System.arraycopy(deviceid_buf, 0, server_msg.param, 4, len);

            System.arraycopy(Converter.Bool2ByteLH(msg.bAck), 0, server_msg.param, 85, 1);

            System.arraycopy(Converter.Short2ByteLH(msg.cmd), 0, server_msg.param, 86, 2);

            System.arraycopy(Converter.Int2ByteLH(msg.param_len), 0, server_msg.param, 88, 4);

            System.arraycopy(msg.param, 0, server_msg.param, 92, msg.param_len);


            // The outer frame adds the usual header before the wrapper; for example, 112 payload
            // bytes give m_MsgHeadlen plus 112.
            msg_buffer = new byte[m_MsgHeadlen + server_msg.param_len];

            System.arraycopy(Converter.Bool2ByteLH(server_msg.bAck), 0, msg_buffer, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(server_msg.cmd), 0, msg_buffer, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(server_msg.param_len), 0, msg_buffer, m_MsgHeadAck_len + m_MsgHeadID_len, m_MsgHeadLen_len);
            System.arraycopy(server_msg.param, 0, msg_buffer, m_MsgHeadlen, server_msg.param_len);

            OutputStream out = m_ctrlSocket.getOutputStream();
            out.write(msg_buffer);
            out.flush();
        }
        catch (IOException e)
        {
            Log.i("NetStream", "Send_Server_Msg exception>" + e.getMessage()
                    + e.getStackTrace() + " m_ip_address=" + m_ip_address);
            return -1;
        }

        return 1;
    }

    /**
     * Message_Tag form of the server send: same hand-off as Send_Msg, polling every 10 ms under
     * the write lock.
     */
    public long Send_Server_Msg(Message_Tag msg, int magic_no, char[] child_device) {
        CTRL_SOCKET_WRITE_LOCK.lock();

        m_server_msg = msg;
        m_current_magic_no = magic_no;
        m_current_child_device = child_device;
        Thread t = new Thread(SendServerMsgThread);
        m_is_send_done = false;
        t.start();

        while( !m_is_send_done )
        {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                System.out.printf("sleep(10) in SendMsgThread \n");
            }
        }

        long result = m_sm_result;

        CTRL_SOCKET_WRITE_LOCK.unlock();

        return result;
    }

    /**
     * Same nesting layout as the small overload, offsets included, built on Message_Tag. Returns
     * -1 if the link is down or an IOException occurs, otherwise 1.
     */
    public long __Send_Server_Msg(Message_Tag msg, int magic_no, char[] child_device)
    {
        if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
            return -1;

        Message_Tag server_msg = new Message_Tag();
        byte[] deviceid_buf,msg_buffer = null;
        server_msg.bAck = false;
        server_msg.cmd = 29;
        server_msg.param_len = 92 + msg.param_len;

        try
        {
            System.arraycopy(Converter.Int2ByteLH(magic_no), 0, server_msg.param, 0, 4);

            String strChildDevice = new String(child_device);
            int len = strChildDevice.length();
            deviceid_buf = strChildDevice.getBytes();
            System.arraycopy(deviceid_buf, 0, server_msg.param, 4, len);

            System.arraycopy(Converter.Bool2ByteLH(msg.bAck), 0, server_msg.param, 85, 1);

            System.arraycopy(Converter.Short2ByteLH(msg.cmd), 0, server_msg.param, 86, 2);

            System.arraycopy(Converter.Int2ByteLH(msg.param_len), 0, server_msg.param, 88, 4);

            System.arraycopy(msg.param, 0, server_msg.param, 92, msg.param_len);


            msg_buffer = new byte[m_MsgHeadlen + server_msg.param_len];

            System.arraycopy(Converter.Bool2ByteLH(server_msg.bAck), 0, msg_buffer, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(server_msg.cmd), 0, msg_buffer, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(server_msg.param_len), 0, msg_buffer, m_MsgHeadAck_len + m_MsgHeadID_len, m_MsgHeadLen_len);
            System.arraycopy(server_msg.param, 0, msg_buffer, m_MsgHeadlen, server_msg.param_len);

            OutputStream out = m_ctrlSocket.getOutputStream();
            out.write(msg_buffer);
            out.flush();
        }
        catch (IOException e)
        {
            Log.i("NetStream", "Send_Server_Msg exception>" + e.getMessage()
                    + e.getStackTrace() + " m_ip_address=" + m_ip_address);
            return -1;
        }


        return 1;
    }

    /**
     * Reads exactly len bytes from an RDT channel unless it stalls. Each pass checks the queue
     * size under the status lock, reads no more than is queued with a one-second RDT_Read timeout,
     * and appends the bytes at current_pos. Returns len on success, a shorter count after too many
     * empty polls, or -1 on a status or read error or an exception.
     */
    public int _read(int nChannelID , byte[] buf, int len, boolean bIsCtrl) {
        try {
            int retry = 0;
            int current_pos = 0;
            int nRet = 0;
            int nDataInQueue = 0;
            St_RDT_Status tRDTStatus = new St_RDT_Status();

            // keep reading until the requested number of bytes has arrived
            while (len > 0) {
                {
                    TUTK_CHECK_STATUS_LOCK.lock();
                    nRet = RDTAPIs.RDT_Status_Check(nChannelID, tRDTStatus);
                    if (nRet < 0) {
                        TUTK_CHECK_STATUS_LOCK.unlock();
                        return -1;
                    }
                    else {
                        nDataInQueue = tRDTStatus.BufSizeInRecvQueue;
                    }
                    TUTK_CHECK_STATUS_LOCK.unlock();
                }

                if (nDataInQueue == 0) {

                    // nothing queued: give up after repeated empty polls
                    if (retry > 60){
                        // retry is never reset when data arrives, so 61 empty polls 50 ms apart,
                        // about three seconds in total, are allowed across the whole call rather
                        // than per gap.
                        return current_pos;
                    }

                    sleep(50);
                    retry += 1;
                    continue;
                }

                // read at most 32KB, and no more than is queued
                int read_len = 0;
                // Example: with len 100000 and 5000 queued, 5000 are read; with len 100 and 5000
                // queued, 100 are read.
                if (len > 0x08000) {
                    read_len = 1024 * 32;
                }
                else {
                    read_len = len;
                }

                if (read_len > nDataInQueue) {
                    read_len = nDataInQueue;
                }

                byte[] byRecvData = new byte[read_len];
                int nReadSize = read_len;
                int ret = RDTAPIs.RDT_Read(nChannelID, byRecvData, nReadSize, 1000);
                // A zero return copies nothing and the loop simply polls the queue again.
                if (ret > 0) {
                    System.arraycopy(byRecvData, 0, buf, current_pos, ret);
                }

                if (ret != nReadSize) {
                    Log.e(TAG, "RDTAPIs.RDT_Read() look!!!!!!!!!!  channelID=" + nChannelID + ", ret=" + ret + ", requestSize=" + nReadSize);
                }

                if (ret < 0) {
                    Log.e(TAG, "RDTAPIs.RDT_Read() failed, ret = " + ret);
                    return -1;
                }

                if(ret > 0)
                {
                    current_pos += ret;
                    len -= ret;
                }
            }
            return current_pos;
        } catch (Exception e) {
            Log.i("NetStream", "TuTk _read exception>" + e.getMessage() + e.getStackTrace());
            return -1;
        }
    }

    /**
     * Reads len bytes from the socket, calling read only when available() reports data. An empty
     * poll sleeps one second, and the 11th empty poll over the whole call, or a disconnected
     * socket, returns the count read so far. Returns len when complete and -1 on an exception.
     */
    public int _read(Socket socket, byte[] buf, int len) {
        try {
            Socket _socket = socket;
            int initial_len = len;
            int retry = 10;
            int current_pos = 0;
            InputStream in = _socket.getInputStream();
            while (len > 0) {
                int available_len = in.available();
                if (available_len > 0) {
                    int read_len = in.read(buf, current_pos, len);
                    current_pos += read_len;
                    len -= read_len;
                } else {
                    // retry counts down from 10 across the whole call, so the 11th empty poll
                    // returns the partial count.
                    if (!_socket.isConnected() || retry-- <= 0) {
                        return current_pos;
                    }
                    Log.i("NetStream", "sleep in _read");
                    sleep(1000);
                }
            }
            return initial_len;
        } catch (Exception e) {
            Log.i("NetStream", "_read exception>" + e.getMessage() + e.getStackTrace());
            return -1;
        }
    }

    /**
     * Worker for the small Send_Msg; it stores the result before raising the done flag, in the
     * same order as SendMsgThread.
     */
    private Runnable SendMsgSmallThread = new Runnable() {
        @Override
        public void run() {
            m_sm_result = __Send_Msg(m_msg_small);
            m_is_send_done = true;
        }
    };

    /**
     * Small-message form of Send_Msg, with the same single-send locking but polling every 5 ms.
     */
    @Override
    public long Send_Msg(Message_Small_Tag msg_small) {
        CTRL_SOCKET_WRITE_LOCK.lock();

        m_msg_small = msg_small;
        Thread t = new Thread(SendMsgSmallThread);
        m_is_send_done = false;
        t.start();

        while (!m_is_send_done) {
            try {
                sleep(5);
            } catch (InterruptedException e) {
                System.out.printf("sleep(5) in SendMsgThread \n");
            }
        }

        long result = m_sm_result;

        CTRL_SOCKET_WRITE_LOCK.unlock();

        return result;
    }

    /**
     * Small-message form of __Send_Msg. It skips the payload copy when param_len is 0 and returns
     * -1 rather than -3 when a write fails with an IOException.
     */
    private long __Send_Msg(Message_Small_Tag msg) {
        byte[] msg_buffer = null;

        if (m_bUseTuTk) {
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
        }
        else {
            if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
                return -1;
        }

        MsgData_Tag pData = new MsgData_Tag();
        pData.bAck = msg.bAck;
        pData.wMsgID = msg.cmd;
        pData.wLength = msg.param_len;

        msg_buffer = new byte[m_MsgHeadlen + pData.wLength];

        try {
            System.arraycopy(Converter.Bool2ByteLH(pData.bAck), 0, msg_buffer, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(pData.wMsgID), 0, msg_buffer, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(pData.wLength), 0, msg_buffer, m_MsgHeadAck_len + m_MsgHeadID_len, m_MsgHeadLen_len);
            if (msg.param_len > 0) {
                System.arraycopy(msg.param, 0, msg_buffer, m_MsgHeadlen, msg.param_len);
            }

            if (m_bUseTuTk) {
                TuTkWriteData(msg_buffer, true);
            }
            else {
                OutputStream out = m_ctrlSocket.getOutputStream();
                out.write(msg_buffer);
                out.flush();
            }
        } catch (IOException e) {
            Log.w("NetStream", "SmallMsg exception>" + e.getMessage() + e.getStackTrace() + " ip=" + m_ip_address);
            return -1;
        }

        return 1;
    }

    /**
     * Small-message form of Recv_Msg with the same header, length check and payload rules,
     * releasing the read lock on every exit.
     */
    @Override
    public long Recv_Msg(Message_Small_Tag msg) {
        if (m_bUseTuTk) {
            if ((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
        }
        else {
            if(m_ctrlSocket == null || !m_b_Connect_Ctrl)
                return -1;
        }
        int ret_len = 0;

        CTRL_SOCKET_READ_LOCK.lock();

        m_recvMsgHead.init();

        try {
            if (m_bUseTuTk) {
                ret_len = _read(m_TuTkCtrlChannel, m_recvMsgHead.byData, m_MsgHeadlen,true);
                if (ret_len != m_MsgHeadlen) {
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
                m_recvMsgHead.wMsgID = Converter.byteArray2Short(m_recvMsgHead.byData, 1);
                m_recvMsgHead.wLength = Converter.byteArray2Int(m_recvMsgHead.byData, 3);
                msg.cmd = m_recvMsgHead.wMsgID;

                if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                ret_len = _read(m_TuTkCtrlChannel, msg.param, m_recvMsgHead.wLength,true);

                if (ret_len != m_recvMsgHead.wLength) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                msg.param_len = m_recvMsgHead.wLength;


                // Every received message except ID 124 is logged.
                if (m_recvMsgHead.wMsgID != 124) {
                    Log.i("NetStream", "RecvSmallMsg ACK = " + m_recvMsgHead.bAck + ", ID = " + (int) m_recvMsgHead.wMsgID + ", Length =" + m_recvMsgHead.wLength);
                }
            }
            else {
                ret_len = _read(m_ctrlSocket, m_recvMsgHead.byData, m_MsgHeadlen);
                if (ret_len != m_MsgHeadlen) {
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
                m_recvMsgHead.wMsgID = Converter.byteArray2Short(m_recvMsgHead.byData, 1);
                m_recvMsgHead.wLength = Converter.byteArray2Int(m_recvMsgHead.byData, 3);
                msg.cmd = m_recvMsgHead.wMsgID;

                if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                ret_len = _read(m_ctrlSocket, msg.param, m_recvMsgHead.wLength);

                if (ret_len != m_recvMsgHead.wLength) {
                    msg.param_len = 0;
                    CTRL_SOCKET_READ_LOCK.unlock();
                    return -1;
                }

                msg.param_len = m_recvMsgHead.wLength;


                if (m_recvMsgHead.wMsgID != 124) {
                    Log.i("NetStream", "RecvSmallMsg ACK = " + m_recvMsgHead.bAck + ", ID = " + (int) m_recvMsgHead.wMsgID + ", Length =" + m_recvMsgHead.wLength);
                }
            }
        } catch (Exception e) {
            CTRL_SOCKET_READ_LOCK.unlock();
            Log.i("NetStream", "Recv_Msg SmallMsg ERROR>" + e.getMessage() + e.getStackTrace());
            return -1;
        }

        CTRL_SOCKET_READ_LOCK.unlock();
        return 1;
    }

    /**
     * Waits up to time_out ms for control bytes. Returns 1 when data is waiting, -2 on a timeout
     * or a failed RDT status check, and -1 when the link is down or an exception occurs.
     */
    public long Is_Ready_To_Recv(long time_out) {
        if (m_bUseTuTk) {
            if (( TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkCtrlChannel) == false)) {
                return -1;
            }
            return WaitingForData(m_TuTkCtrlChannel, time_out);
        }
        else {
            // test connection first
            if(m_ctrlSocket == null)
                return -1;
            if(m_ctrlSocket.isClosed() || !m_ctrlSocket.isConnected())
                return -1;

            return WaitingForData(m_ctrlSocket, time_out);
        }
    }

    /**
     * Polls the RDT queue every 50 ms until bytes are queued (1), the deadline passes (-2), the
     * status check fails (-2), or an exception occurs (-1). An ID equal to the control channel
     * uses m_ctrl_status, and any other ID uses m_data_status.
     */
    long WaitingForData(int nChannelID, long time_out) {
        // TimeUnit.MILLISECONDS.toMillis returns its argument unchanged, so this is the wall-clock
        // start in milliseconds.
        long current_time = TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis());
        try {
            while (true) {
                if(nChannelID == m_TuTkCtrlChannel)
                {
                    TUTK_CHECK_STATUS_LOCK.lock();
                    int ret = RDTAPIs.RDT_Status_Check(nChannelID, m_ctrl_status);
                    if (ret < 0) {
                        Log.e(TAG, "WaitingForData RDT_Status_Check() failed! channel = " + nChannelID + ", ret=" + ret);
                        TUTK_CHECK_STATUS_LOCK.unlock();
                        return -2;
                    }
                    int queued_bytes = m_ctrl_status.BufSizeInRecvQueue;
                    TUTK_CHECK_STATUS_LOCK.unlock();
                    if (queued_bytes > 0) {
                        return 1;
                    }
                    // try again
                    sleep(50);
                    long now_time = TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis());
                    // Example: with time_out 500 starting at T, the first check made at or after
                    // T+500 returns -2. A clock reading earlier than T also ends the wait, and at
                    // least one status check always runs.
                    if (now_time < current_time || now_time >= (current_time + time_out)) {
                        return -2;
                    }
                }
                else
                {
                    TUTK_CHECK_STATUS_LOCK.lock();
                    int ret = RDTAPIs.RDT_Status_Check(nChannelID, m_data_status);
                    if (ret < 0) {
                        Log.e(TAG, "WaitingForData RDT_Status_Check() failed! channel = " + nChannelID + ", ret=" + ret);
                        TUTK_CHECK_STATUS_LOCK.unlock();
                        return -2;
                    }
                    int queued_bytes = m_data_status.BufSizeInRecvQueue;
                    TUTK_CHECK_STATUS_LOCK.unlock();
                    if (queued_bytes > 0) {
                        return 1;
                    }
                    // try again
                    sleep(50);
                    long now_time = TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis());
                    if (now_time < current_time || now_time >= (current_time + time_out)) {
                        return -2;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("WaitingForData", "Exception - " + e.getMessage() + e.getStackTrace() + " ip=" + m_strTuTkUID);
            return -1;
        }
    }

    /**
     * Counts elapsed time from the 50 ms sleeps, not from the clock: time_out 300 allows six empty
     * polls before -2. If data is already available it returns 1 without sleeping.
     */
    long WaitingForData(Socket _socket, long time_out) {
        try {
            InputStream in = _socket.getInputStream();
            int time_count = 0;
            while (in.available() == 0) {
                sleep(50);
                time_count += 50;
                if (time_count >= time_out) {
                    return -2;
                }
            }
        } catch (Exception e) {
            Log.i("WaitingForData", "Exception - " + e.getMessage() + e.getStackTrace() + " ip=" + m_ip_address);
            return -1;
        }
        return 1;
    }

    /**
     * Writes to the data link and returns 1 on success or -1 otherwise. The socket path writes the
     * first len bytes; the TuTk path sends the whole array and ignores len.
     */
    public int Send_Data(byte[] buf, int len) {
        if (m_bUseTuTk) {
            if (TuTkIsSessionIDValid(m_TuTkSessionID) && TuTkIsChannelIDValid(m_TuTkDataChannel)) {
                try {
                    if (TuTkWriteData(buf, false) >= 0)
                        return 1;
                } catch (Exception e) {
                    Log.i("NetStream", "TuTkWriteData >" + e.getMessage() + e.getStackTrace());
                }
            }
        }
        else {
            if(m_dataSocket == null)
                return -1;

            // test connection first
            if(m_dataSocket.isClosed() || !m_dataSocket.isConnected())
                return -1;

            try {
                OutputStream out = m_dataSocket.getOutputStream();
                out.write(buf, 0, len);
                out.flush();
                return 1;
            } catch (Exception e) {
                Log.i("NetStream", "dataSocket Send_Data exception>" + e.getMessage() + e.getStackTrace());
            }
        }
        return -1;
    }

    /**
     * Reads exactly len bytes into buf from offset pos. Bytes already staged in m_Buffer are
     * served first, then the socket is read in chunks of up to MAXSIZE_RECVBUF and any surplus is
     * kept for the next call. Returns len on success, -2 after 31 failed waits, -1 after repeated
     * end-of-stream reads, a closed link, or an exception; a zero-length read returns the partial
     * count.
     */
    public int read_data(byte[] buf, int pos, int len){
        if(m_bUseTuTk)
            return TuTkread_data(buf, pos, len);
        else {
            if(m_dataSocket == null)
                return -1;
            // test connection first
            if(m_dataSocket.isClosed() || !m_dataSocket.isConnected())
                return -1;

            try {
                int current_pos = 0;
                InputStream in = m_dataSocket.getInputStream();
                int retry = 0;
                int error_retry = 0;
                int readLen = 0;
                while (true) {
                    if (m_b_remains > 0) {
                        if (len <= m_b_remains) {
                            System.arraycopy(m_Buffer, m_b_index, buf, current_pos + pos, len);
                            m_b_index += len;
                            m_b_remains -= len;
                            current_pos += len;
                            return current_pos;
                        }

                        // Example: with 100 staged and len 250, 100 are copied and len becomes
                        // 150. If a refill then reads 4000, the next pass copies 150 to buf at
                        // pos+100, leaves m_b_index at 150 and m_b_remains at 3850, and returns
                        // 250.
                        System.arraycopy(m_Buffer, m_b_index, buf, current_pos + pos, m_b_remains);

                        current_pos += m_b_remains;
                        len -= m_b_remains;

                        m_b_remains = 0;
                        m_b_index = 0;
                    }

                    // Counters reset for each refill, so the wait and error budgets apply per
                    // chunk, not per call.
                    retry = 0;
                    error_retry = 0;
                    readLen = 0;
                    while (true) {
                        // check result
                        if (!m_b_Connect_Data || WaitingForData(m_dataSocket, 300) != 1) {
                            // While m_b_Connect_Data is false the wait is skipped by short-circuit
                            // evaluation, so the 31 retries pass at once and -2 is returned.
                            if (++retry > 30) {
                                if (retry > 30) {
                                    Log.i("NetStream", "m_ip_address=" + m_ip_address + " ++err>30");
                                }
                                return -2;
                            }
                            continue;
                        }
                        readLen = in.read(m_Buffer, 0, MAXSIZE_RECVBUF);
                        if (readLen == 0) {
                            return current_pos;
                        }
                        // A read of -1 (end of stream) is logged and retried every 30 ms, up to
                        // 100 times, before -1 is returned.
                        if (readLen == -1) {
                            Log.i("label_retry", "SOCKET_ERROR ip=" + m_ip_address);
                        } else {
                            // The new chunk replaces the buffer contents; any earlier leftovers
                            // were already drained above.
                            m_b_remains = readLen;
                            m_b_index = 0;
                            break;
                        }
                        if (error_retry < 100) {
                            error_retry++;
                            sleep(30);
                        } else
                            return -1;
                    }
                }
            } catch (Exception e) {
                Log.i("label_again", "read_data ERROR=" + e.getMessage() + e.getStackTrace());
                return -1;
            }
        }
    }

    /**
     * TuTk counterpart of read_data, sharing the same staging buffer and counters. Each refill
     * asks _read for min(len, MAXSIZE_RECVBUF) bytes, so a refill never fetches more than the call
     * still needs. Returns the bytes read on success or a stall with zero bytes, -2 after 31
     * failed 500 ms waits, and -1 for invalid IDs, more than 100 read errors 500 ms apart, or an
     * exception.
     */
    public int TuTkread_data(byte[] buf, int pos, int len){
        // TuTk session or channel not valid
        if((TuTkIsSessionIDValid(m_TuTkSessionID) == false) || (TuTkIsChannelIDValid(m_TuTkDataChannel) == false))
            return -1;

        try{
            int current_pos = 0;
            int retry = 0;
            int error_retry = 0;
            int total_read = 0;

            while (true) {
                if (m_b_remains > 0) {
                    if (len <= m_b_remains) {
                        System.arraycopy(m_Buffer, m_b_index, buf, current_pos + pos, len);
                        m_b_index += len;
                        m_b_remains -= len;
                        current_pos += len;
                        total_read += len;
                        return total_read;
                    }

                    System.arraycopy(m_Buffer, m_b_index, buf, current_pos + pos, m_b_remains);
                    current_pos += m_b_remains;
                    len -= m_b_remains;
                    total_read += m_b_remains;

                    m_b_remains = 0;
                    m_b_index = 0;
                }

                retry = 0;
                error_retry = 0;
                int read_len = 0;
                while (true) {
                    // check result
                    if (!m_b_Connect_Data || WaitingForData(m_TuTkDataChannel, (long) 500) != 1) {
                        if (++retry > 30) {
                            if (retry > 30) {
                                Log.i("NetStream", "m_ip_address=" + m_ip_address + " ++err>30");
                            }
                            return -2;
                        }
                        continue;
                    }

                    // Example: len 5000 with a larger buffer asks for 5000; a len larger than
                    // MAXSIZE_RECVBUF is filled over several refills.
                    read_len = (len > MAXSIZE_RECVBUF) ? MAXSIZE_RECVBUF : len;

                    read_len = _read(m_TuTkDataChannel, m_Buffer, read_len, false);
                    if (read_len == 0) { // nothing read
                        return total_read;
                    }

                    if (read_len < 0) {
                        Log.i("label_retry", "SOCKET_ERROR ip=" + m_ip_address);
                        if (error_retry < 100) {
                            error_retry++;
                            sleep(500);
                        } else{
                            return -1;
                        }
                    }
                    else {
                        // A short read still counts as a chunk; the outer loop hands it over and
                        // then asks for the rest.
                        m_b_remains = read_len;
                        m_b_index = 0;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("label_again", "read_data ERROR=" + e.getMessage() + e.getStackTrace());
            return -1;
        }
    }

    @Override
    public boolean Is_Connect_Ctrl() {
        return m_b_Connect_Ctrl;
    }

    @Override
    public boolean Is_Connect_Data() {
        return m_b_Connect_Data;
    }

    /**
     * Clears the retry gate checked by every connect loop, ending each loop at its next check;
     * nothing is closed.
     */
    public void StopRetry() {
        m_connect_retry = false;
    }

    /**
     * Replaces the code that steers binding and hole punching on the next ConnectCtrlPort or
     * ConnectDataPort call.
     */
    public void setConnectResult(int result_code) {
        m_p2p_connect_result = result_code;
    }

    public int getConnectResult() {
        return  m_p2p_connect_result;
    }

    /**
     * Takes effect on the next connect call; a link already connected is not affected.
     */
    @Override
    public void setNatMapping(int nat_mapping) {
        m_nat_mapping = nat_mapping;
    }

    /**
     * Any non-negative ID is valid; both checks look only at the sign.
     */
    public boolean TuTkIsChannelIDValid(int nChannelID) {
        if (nChannelID >= 0)
            return true;
        return false;
    }

    public boolean TuTkIsSessionIDValid(int nSessionID) {
        if (nSessionID >= 0)
            return true;
        return false;
    }
}
