package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H
{
    Handler m_reconnectSuccessHandler;
    Handler m_notifyDVR_disconnectedHandler;
    int m_reconnect_time_count;

    /*-----------------------------------------------------------------------*/
    /* Define Variable
    /*-----------------------------------------------------------------------*/
    boolean m_open_google_map;

    int m_pb_chs;
    int m_pb_auds;
    int m_pb_chs32;
    int m_pb_auds32;
    int m_disconnection_latency;
    Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;

    boolean m_keep_running;
    boolean m_need_reconnect;
    byte m_state;
    boolean is_connecting;
    boolean is_connect_in_progress;
    boolean m_DataRecv_Exit;
    boolean m_CtrlRecv_Exit;
    boolean m_is_rtsp;
    boolean m_is_rtsp_playback;
    String m_cIp;
    String m_device_name;
    String m_User;
    String m_QRCode;
    NetStream m_parent_netStream;
    NetStream netStream;
    int m_dev_type;
    boolean ctrl_port_connected;
    boolean data_port_connected;
    boolean m_is_support_rtsp;

    boolean bAck_AlarmNotify;

    int error_code;
    _DCOMMAND_ m_dcmd;
    Message_Small_Tag m_ctrlMsg;
    boolean ctrlLoopIsFinish;
    VtChangePlayingChsTag m_VtChangePlayingChs;

    boolean reConnectQRcode;
    int last_live_chs, last_live_auds;
    int last_live_chs32, last_live_auds32;
    int m_pb_data_filter, m_pb_data_filter32;

    public void Connect_Device()
    {
        Log.i("Connect_Device", "GraphCtrl : Connect " + m_device_name + " " + m_cIp+" "+m_User+" is_connect_in_progress="+is_connect_in_progress+" m_state="+m_state);
        reConnectQRcode = true;
        m_need_reconnect = true;
        m_reconnect_time_count = 1;
        m_notifyDVR_disconnectedHandler = null;
        m_reconnectSuccessHandler = null;

        last_live_chs = 0;
        last_live_auds = 0;
        last_live_chs32 = 0;
        last_live_auds32 = 0;

        // m_cIp and m_QRCode must be non-null, since equals on null throws. With both empty,
        // error_code 2 is set and no thread is started.
        if (m_cIp.equals("") && m_QRCode.equals("")) {
            // no address and no QR code to connect with
            error_code = 2;
            return;
         } //if

         // The receive loop is checked before the in-progress test because restarting it clears
         // is_connect_in_progress, so a stale in-progress flag cannot block a connect once the
         // loop has ended.
         Create_CtrlRecv_Thread();

         if (is_connect_in_progress)
             return;

         Connect_Device_Lock.lock();
         is_connect_in_progress = true;
         Connect_Device_Lock.unlock();

         COMMAND_LOCK.lock();
         // State 0 posts command 16. Otherwise an RTSP live session on a device that supports RTSP
         // posts nothing (d_id 0) and clears the in-progress flag at once. Everything else posts
         // 20.
         if (m_state == 0){
            m_dcmd.d_id = 16;
         } else {
             if (m_is_rtsp && m_is_support_rtsp && !m_is_rtsp_playback) {
                 m_dcmd.d_id = 0;
                 is_connect_in_progress = false;
             }else {
                 m_dcmd.d_id = 20;
             }
         }
         m_dcmd.ptr = null;
         COMMAND_LOCK.unlock();
         // Polls up to 5 times, 1 second apart, and returns as soon as d_id reads 0. After about 5
         // seconds it returns with no error, so the caller cannot tell a timeout from success.
         m_keep_running = true;
         // wait up to 5 seconds for the command to be taken up
         for (int i=0; i<5 ; i++) {
             if (m_dcmd.d_id == 0) return;
             try {
                 Thread.sleep(1000);
             } catch (InterruptedException e) {
                 System.out.printf("sleep(1000) in method of Connect_Device() \n");
             }
        }
    } //Connect_Device()

    /**
     * Unlike Connect_Device, this has no empty-address check, always posts command 19 and leaves
     * m_need_reconnect false.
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

    public long SetPBChs(int chs, int dataFilter, int chs32_hi, int dataFilter32_hi)
    {
        int lenOfParam = 0;
        m_ctrlMsg.clear();

        // While the map is open, all four values are forced to -1 before the comparison, so -1 is
        // sent once and then not repeated.
        if (m_open_google_map) {
            chs = -1;
            dataFilter = -1;
            chs32_hi = -1;
            dataFilter32_hi = -1;
        }
        // A control message goes out only when chs or chs32_hi differs from the stored value. A
        // change to the data filters alone sends nothing, but all four stored values are updated
        // either way and the method always returns 1.
        if(m_pb_chs != chs || m_pb_chs32 != chs32_hi) {
            m_VtChangePlayingChs.chs = chs;
            m_VtChangePlayingChs.dataFilter = dataFilter & ~0;
            m_VtChangePlayingChs.chs32_hi = chs32_hi;
            m_VtChangePlayingChs.dataFilter32_hi = dataFilter32_hi & ~0;

            m_ctrlMsg.cmd = 20;
            m_ctrlMsg.param_len = 24;
            m_ctrlMsg.bAck = false;

            // The four values are packed back to back in the order chs, dataFilter, chs32_hi,
            // dataFilter32_hi, each offset advanced by Sizeof.sizeof of the previous field.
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
        m_pb_chs = chs;
        m_pb_data_filter = dataFilter;
        m_pb_chs32 = chs32_hi;
        m_pb_data_filter32 = dataFilter32_hi;
        return 1;
    } //SetPBChs()

    public long SetPBAudio(int chs, int chs32) {
        // Returns -1 without storing anything when not connecting. The audio player is stopped
        // only when both channel masks are 0.
        if (!is_connecting) return -1;
        if (chs == 0 && chs32 == 0) {
            Audio_Struct.AudioThread_Player_Stop();
        }
        m_pb_auds = chs;
        m_pb_auds32 = chs32;
        return 1;
    }

    public void setDisconnectionLatency(int latency) {
        // Latency has a floor of 3, for example 1 becomes 3 and 10 stays 10.
        m_disconnection_latency = latency < 3 ? 3 : latency;
    }

    @Override
    public void Disconnect_Device(boolean is_final)
	{
        Log.i("GraphCtrl", "Disconnect_Device Start>"+is_final);
        m_need_reconnect = false;
        if (netStream != null) netStream.StopRetry();
        /** lock */
		COMMAND_LOCK.lock(); 
        // A final disconnect posts 17 and also clears the running and connecting flags below. A
        // non-final one posts 21 and leaves those flags set.
        if (is_final) m_dcmd.d_id = 17;
        else m_dcmd.d_id = 21;
        m_dcmd.ptr = 0;
		/** unlock */
		COMMAND_LOCK.unlock(); 
		
        Connect_Device_Lock.lock();
		// From here Is_Connect_Data returns false until m_DataRecv_Exit is cleared again.
		m_DataRecv_Exit = true;
        Connect_Device_Lock.unlock();
        if (is_final) {
            m_keep_running = false;
            is_connecting = false;
            is_connect_in_progress = false;
        }
        Log.i("GraphCtrl", "Disconnect_Device end");
    } //Disconnect_Device()

    private void Create_CtrlRecv_Thread() {
        Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish+" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);
        // A new receive thread starts only if none is alive and ctrlLoopIsFinish is true. The
        // restart resets m_state to 0, drops any pending command and clears the in-progress and
        // exit flags.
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

    class Java_CtrlRecv_Thread_Create extends Thread
    {
     	private Java_CtrlRecv_Thread_Create() {
    		super();
    	} // Java_CtrlRecv_Thread_Create()

    	@Override
    	public void run(){
    		CtrlRecv_Proc();
        	Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over =====" + m_device_name);
        } //run()
	} //class Java_CtrlRecv_Thread_Create

    @Override
    public boolean Is_Connect_Ctrl() {
        // Type 2 reports through the parent stream and returns false when there is none. Other
        // types read netStream, which must be non-null.
        if (m_dev_type == 2) {
            if (m_parent_netStream == null)
                return false;
            else
                return m_parent_netStream.Is_Connect_Ctrl() && ctrl_port_connected;
        }
        else
            return netStream.Is_Connect_Ctrl() && ctrl_port_connected;
    }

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
     * Accepts a device when both codes fall in the same group, or when an unknown code (-1) on one
     * side meets DEEPLET on the other. It also accepts the second DEEPLET entry with app GKB, TWG
     * or KCA, and a TWG device with a DEEPLET app.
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
     * Returns the group of the first list holding the code, in the fixed order shown, or -1 if
     * none does. Each loop is bounded by the matching APP_CODE_* length, so get_list must return
     * at least that many entries.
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
} //class GraphCtrl
