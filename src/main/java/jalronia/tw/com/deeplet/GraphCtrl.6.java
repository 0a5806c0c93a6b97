package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

class GraphCtrl extends Thread implements GraphCtrl_H {

    /**
     * Runs the data loop on its own thread; an IOException is logged and ends the thread.
     */
    class Java_DATAConnect_Thread_Create extends Thread {
        private Java_DATAConnect_Thread_Create() {}

        @Override
        public void run() {
            try {
                DATAConnect_LOOP();
            } catch (IOException e) {
                Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
            }
            Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
        }
    }
    Java_DATAConnect_Thread_Create DATAConnect_Thread = null;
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
        // Device type 2 needs no control connection and reports success.
        if (m_dev_type == 2) return 1; // local device
        if(!m_bUseTuTk){
            String dev_type = getDeviceType();

            boolean query_ok = true;
            // The P2P query runs only with a non-empty QR code; otherwise query_ok stays true and
            // the direct connect goes ahead. The last argument is true for the control port, false
            // for the data port.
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
        // Queries only while connecting; otherwise null. Once m_is_get_sys_info is set, the cached
        // sys_info is returned without asking the device.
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
                    // retry 0..20 continue and the 22nd timeout breaks, about 22 s of waiting.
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

                    // Byte 0 is the status; model is bytes 1..20 and serial bytes 21..50.
                    System.arraycopy(tag.param, 1, sys_info.cModel, 0, 20);

                    System.arraycopy(tag.param, 21, sys_info.cSerial, 0, 30);

                    // Low byte first, then high byte; bytes 0x34, 0x12 give 0x1234.
                    sys_info.nHWVersion = (short) ((tag.param[51]) | (tag.param[52] << 8));
                    sys_info.nSWVersion = (short) ((tag.param[53]) | (tag.param[54] << 8));

                    sys_info.byNumOfCameras = tag.param[55];
                    sys_info.byNumOfAudios = tag.param[56];
                    sys_info.byNumOfAIs = tag.param[57];
                    sys_info.byNumOfAOs = tag.param[58];
                    sys_info.byNumOfEncoders = tag.param[59];
                    sys_info.byNumOfDecoders = tag.param[60];

                    sys_info.nTVSystem = tag.param[61];
                    sys_info.custCode = tag.param[62];
                    // The extended fields are read only when the reply is at least 0x8C (140)
                    // bytes. Shorter replies leave these fields with their earlier values.
                    if (tag.param_len >= 0x8C) {

                        sys_info.nCustCode2 = (tag.param[63]) | (tag.param[64] << 8) | (tag.param[65] << 16) | (tag.param[66] << 24);
                        sys_info.nHWVersion2 = (tag.param[67]) | (tag.param[68] << 8) | (tag.param[69] << 16) | (tag.param[70] << 24);
                        sys_info.nSWVersion2 = (tag.param[71]) | (tag.param[72] << 8) | (tag.param[73] << 16) | (tag.param[74] << 24);
                        sys_info.dwAddFields = (tag.param[75]) | (tag.param[76] << 8) | (tag.param[77] << 16) | (tag.param[78] << 24);
                        sys_info.wAIExsEnable = (short) ((tag.param[79]) | (tag.param[80] << 8));
                        // Each byte is masked to 0..255 before shifting; bytes 0x00, 0x80, 0x00,
                        // 0x00 give 0x8000, which sets isSupportUnicode.
                        sys_info.dwAddFields2 = (tag.param[87] & 0xff) | ((tag.param[88] & 0xff) << 8) | ((tag.param[89] & 0xff) << 16) | ((tag.param[90] & 0xff) << 24);
                        System.arraycopy(tag.param, 81, sys_info.reserved2, 0, 50);
                        // Only ever set to true here, so it stays true across later replies.
                        if ((sys_info.dwAddFields & 0x02000000) > 0) {
                            isSupportMoreAlarm = true;
                        }
                        isSupportUnicode = (sys_info.dwAddFields2 & 0x8000) > 0 ? true : false;
                        // IP camera needs bit 0x1000 set and bit 0x2000 clear.
                        isIPCAM = ((sys_info.dwAddFields2 & 0x1000) > 0 &&
                                (sys_info.dwAddFields2 & 0x2000) <= 0) ? true : false;


                    }
                    // The serial is decoded with the default charset. The S7xx and HIxx flags are
                    // only ever set, never cleared.
                    String str_serial = new String(sys_info.cSerial);
                    if (str_serial.contains("S7xx")) isS7xx = true;
                    if (str_serial.contains("HIxx")) isHI353X = true;

                    // Adjusts what was just parsed, depending on reply length (see
                    // CheckSysInfoMsg(Message_Tag)).
                    CheckSysInfoMsg(tag);
                    m_is_get_sys_info = true;
                    return sys_info;
                }
            }
            // Reached when the loop ends without an ack: exit flag, 22 one-second timeouts, or a
            // receive failure. The cached flag is still set and sys_info is returned unchanged, so
            // later calls skip the query until DisconnectCtrlPort clears the flag.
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
    /**
     * Same request and parsing as GetSysInfoPtr, reporting success as a boolean instead of the
     * struct.
     */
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

                    sys_info.nHWVersion = (short) ((tag.param[51]) | (tag.param[52] << 8));
                    sys_info.nSWVersion = (short) ((tag.param[53]) | (tag.param[54] << 8));

                    sys_info.byNumOfCameras = tag.param[55];
                    sys_info.byNumOfAudios = tag.param[56];
                    sys_info.byNumOfAIs = tag.param[57];
                    sys_info.byNumOfAOs = tag.param[58];
                    sys_info.byNumOfEncoders = tag.param[59];
                    sys_info.byNumOfDecoders = tag.param[60];

                    sys_info.nTVSystem = tag.param[61];
                    sys_info.custCode = tag.param[62];
                    if (tag.param_len >= 0x8C) {

                        sys_info.nCustCode2 = (tag.param[63]) | (tag.param[64] << 8) | (tag.param[65] << 16) | (tag.param[66] << 24);
                        sys_info.nHWVersion2 = (tag.param[67]) | (tag.param[68] << 8) | (tag.param[69] << 16) | (tag.param[70] << 24);
                        sys_info.nSWVersion2 = (tag.param[71]) | (tag.param[72] << 8) | (tag.param[73] << 16) | (tag.param[74] << 24);
                        sys_info.dwAddFields = (tag.param[75]) | (tag.param[76] << 8) | (tag.param[77] << 16) | (tag.param[78] << 24);
                        sys_info.wAIExsEnable = (short) ((tag.param[79]) | (tag.param[80] << 8));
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
        // Polls every 25 ms, so timeout_count * 40 polls is about timeout_count seconds;
        // WaitFlag(2, 10) checks up to 400 times, about 10 s. It returns false early once
        // is_connecting turns false, and an unknown e leaves value false for the whole wait.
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
                case 9:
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
        // Set before anything else, so the data loop is told to stop even when with_disconnect is
        // false.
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
            // The data socket is closed only after a 1 s pause following the stream-disconnect
            // message.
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


        // DATAPORT_CONNECT_LOCK is held for the whole attempt, and each exit unlocks it: the ack
        // success, the third failed ack, and the final break. Any new return path must unlock too.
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
            // Without TuTk, time starts at 0 so the first timed-out wait opens the data port (the
            // time == 1 check below). With TuTk the port is opened here and time starts at 1. A
            // local device (type 2) opens nothing and reports 1.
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
                    // The ack counts only with status 0 and after the data port was opened (time
                    // >= 1).
                    if (tag.param[0] == 0 && time>=1) {

                        DATAPORT_CONNECT_LOCK.unlock();
                        {
                            // A local device only clears the exit flag; no receive thread is
                            // started.
                            if(m_dev_type == 2){
                                m_DataRecv_Exit = false;
                            }else{
                                startRecvData();
                            }
                        }
                        return 1;
                    } else {
                        Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");
                        // A refused ack tears the stream down and sends connect again. On the
                        // third refusal, command 17 is posted to m_dcmd under COMMAND_LOCK and -1
                        // is returned.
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
        // The exit flag is raised before the socket closes so receive loops stop. Clearing
        // m_is_get_sys_info makes the next system info call query the device again.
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
        // While dataLoopIsFinish is false nothing starts, so no second receive thread is created.
        if( dataLoopIsFinish == true )
        {
            m_DataRecv_Exit = false;
            DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
            DATAConnect_Thread.start();
            Log.i("GraphCtrl", "=== DATAConnect_Thread.start() ===");
        }
    }
    /**
     * This overload always clears model, serial and both versions.
     */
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
            // Example: custCode 25 and nSWVersion 300 give 325.
            sys_info.nSWVersion += (sys_info.custCode % 100);
        } else if ((tag.param_len) >= (62 + 1)) {
            sys_info.nCustCode2 = (tag.param[62] & 0xff);
            sys_info.nHWVersion2 = sys_info.nHWVersion;
            sys_info.nSWVersion2 = sys_info.nSWVersion;
        } else {
            // Replies shorter than 63 bytes clear model, serial and both versions.
            Arrays.fill(sys_info.cModel, 0, 20, (byte) 0);
            Arrays.fill(sys_info.cSerial, 0, 30, (byte) 0);
            sys_info.nSWVersion = 0;
            sys_info.nHWVersion = 0;
        }
    }

    boolean bAck_AddShareMemsAccess;
    boolean bAck_AlarmNotify;
    boolean bAck_ClosePlayback;
    boolean bAck_GetAlarmOState;
    boolean bAck_GetLog;
    boolean bAck_GetSysInfo;
    boolean bAck_OpenPlayback;
    boolean bAck_Reboot;

    boolean bAck_SetPlaybackCmd;
    boolean bAck_ShareMemAccess;
    boolean bAck_AudioBroadCast;
    boolean bAck_UpdateShareMem;
    String m_QRCode;
    boolean is_connecting;
    boolean m_is_get_sys_info;
    Handler m_reconnectSuccessHandler;
    Handler m_notifyDVR_disconnectedHandler;
    Handler m_audioBroadcastEjectHandler;
    boolean isSupportMoreAlarm;
    boolean isSupportUnicode;
    boolean isIPCAM;

    boolean isHI353X;
    boolean isS7xx;

    _SystemInfo2_ sys_info;
    _DCOMMAND_ m_dcmd;


    boolean m_bUseTuTk =  false ;
    NetStream netStream;
    String m_device_name;
    int m_dev_type;
    boolean dataLoopIsFinish;

    String m_cIp;
    int m_LocalCtrlPortNo;
    int m_LocalDataPortNo;

    int m_CtrlPortNo;
    int m_DataPortNo;
    boolean m_CtrlRecv_Exit;
    boolean m_DataRecv_Exit;
    boolean data_port_connected;
    boolean ctrl_port_connected;


}
