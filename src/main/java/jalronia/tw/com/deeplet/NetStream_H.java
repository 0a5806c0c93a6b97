/*
 * Declares the contract for a device network connection: connecting the control port, sending and
 * receiving two message types, and opening sockets by connection type. It also shares timing
 * constants and locks. Interface fields are static final, so each lock is a single instance shared
 * by every implementation and caller.
 */
package jalronia.tw.com.deeplet;

import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

interface NetStream_H {
    static enum ConnectType{
        CTRL,
        DATA,
    };

    static final int CONNECT_TIMEOUT = 1000;
    static final int CONNECT_RETRY_COUNT = 60;
    static final int P2P_CONNECT_TIMEOUT = 3000;
    static final int P2P_CONNECT_RETRY_COUNT = 2;
    static final int P2P_WAIT_LISTEN_COUNT = 15;

    static final int TUTK_TIMEOUT = 20000;
    static final int TUTK_INVALID_ID = -1;
    static final int TUTK_UDP_PORT = 0;
    static final int TUTK_CONTROL_CHANNEL = 0;
    static final int TUTK_DATA_CHANNEL = 1;

    /**
     * Both equal 32 * 1024 = 32768 bytes.
     */
    static final int BUFSIZE = (32 * 1024);
    static final int MAXSIZE_RECVBUF = (32 * 1024);

    static final ReentrantLock TUTK_CHECK_STATUS_LOCK = new ReentrantLock();
    /**
     * Separate read and write locks per socket let one thread receive while another sends on the
     * same connection.
     */
    static final ReentrantLock DATA_SOCKET_READ_LOCK = new ReentrantLock();
    static final ReentrantLock DATA_SOCKET_WRITE_LOCK = new ReentrantLock();
    static final ReentrantLock CTRL_SOCKET_READ_LOCK = new ReentrantLock();
    static final ReentrantLock CTRL_SOCKET_WRITE_LOCK = new ReentrantLock();

    public long ConnectCtrlPort(String ipAddr, int port, int conn_type);
    public long DisconnectCtrlPort();
    public long Send_Msg(Message_Small_Tag sendMsg);
    public long Send_Msg(Message_Tag sendMsg);
    public long Recv_Msg(Message_Small_Tag recvMsg);
    public long Recv_Msg(Message_Tag recvMsg);
    public Socket OpenConnectSocket(ConnectType conntyp, boolean based_UDP, int port);
    public void setNatMapping(int port);

    public boolean Is_Connect_Ctrl();
    public boolean Is_Connect_Data();
}
