package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;

class GraphCtrl extends Thread implements GraphCtrl_H
{
    boolean BOOL;
    int add_share_mem_len;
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
    boolean ctrl_port_connected;
    boolean data_port_connected;
    int error_code;
    boolean is_connect_in_progress;
    boolean m_CtrlRecv_Exit;
    boolean m_DataRecv_Exit;
    byte m_Login_Err_Msg;
    String m_device_name;
    int m_disconnection_latency;
    MessageQueueHelper queueHelper;
    VtGetSPInfoTag spinfo;
    boolean m_bUseTuTk = false;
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
    long lastGetPollAckTime;
    NetStream netStream;
    _DCOMMAND_ m_dcmd;
    EventStatusTag2 m_EventStatus2;
    _VtPtzModel_ m_ptz_model;
    _VtPtzInfo_ m_ptz_info;
    VtInfoTable1Tag m_info_table;
    EventStatusTag2 event_status;
    Message_Tag m_ctrl_recv_msg_ptr;
    VtAckGetLogTag2 ack_log_ptr;
    _SystemInfo2_ sys_info;
    _DCOMMAND_ m_ctrlCmd;
    EVENT_NOTIFY_P_ m_notifyParam;
    private EventNotify2tag m_event_notify;
    GpsData_Tag m_lastGps_live;
    int m_EventStatus2_01_Len;
    int m_EventStatus2_Len;
    int m_EventStatus_Len;
    byte m_Register_status;
    String m_QRCode;
    int m_nat_mapping;
    boolean reConnectQRcode;
    boolean is_connecting;
    boolean m_keep_running;
    boolean m_is_playback;
    byte m_state;
    boolean m_is_rtsp;
    boolean m_is_support_rtsp;
    boolean is_event_checked;
    boolean dataLoopIsFinish;
    boolean ctrlLoopIsFinish;
    boolean m_is_status_after_sendpbcmd;
    boolean can_play_remote_audio;
    ArrayList<VtServerDevTag> m_server_child_list;
    int m_dev_type;
    VtServerSendMsgTag ssm_ptr;
    VtServerNotifyTag sNotifyPtr;
    VtServerDevTag servDev;
    boolean isHI353X;
    boolean isS7xx;

    /* Control channel loop: runs the connection state machine and dispatches the acks read from the ctrl port */
    long CtrlRecv_Proc()
    {
        ctrlLoopIsFinish = false;
        int latency = m_disconnection_latency;
        if (netStream == null) {
            netStream = new NetStream();
        }
        netStream.setUseTuTk(m_bUseTuTk);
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

        int recvTimeouts = 0;
        int noAckCount = 0;
        while (!m_CtrlRecv_Exit) {
            long recvStatus = 1L;

            /* take the pending command */
            m_ctrlCmd.init();
            CtrlRecv_Lock.lock();
            if (m_dcmd.d_id > 0) {
                m_ctrlCmd.d_id = m_dcmd.d_id;
                m_ctrlCmd.ptr = m_dcmd.ptr;
                COMMAND_LOCK.lock();
                m_dcmd.d_id = 0;
                COMMAND_LOCK.unlock();
            }
            CtrlRecv_Lock.unlock();

            byte state = m_state;
            int logRecordSize = 16;

            if (state == 0) {
                /* disconnected */
                int cmdId = m_ctrlCmd.d_id;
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
                    Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_CONNECT ===");
                    if (ConnectCtrlPort() != 1L) {
                        boolean hasQRCode = !m_QRCode.equals("");
                        if (hasQRCode && reConnectQRcode) {
                            int connectResult = netStream.getConnectResult();
                            Log.i("ConnectFail", "connectType=" + connectResult);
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
                            if (ActivityCommonAction.isQRCodeSupportTuTk(m_QRCode)) {
                                reConnectQRcode = true;
                            }
                        }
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
                        continue;
                    }
                    ctrl_port_connected = true;

                    if (m_dev_type == 1) {
                        if (ServerLogin() != 1L) {
                            error_code = 0xa000 | m_Login_Err_Msg;
                            m_state = 1;
                            is_connect_in_progress = false;
                            Disconnect_Device(true);
                            continue;
                        }
                    } else if (Login() != 1L) {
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

                    is_connecting = true;
                    if (m_dev_type != 1) {
                        ConfigLiveStream();
                    }
                    if (m_dev_type != 1 && error_code == 0) {
                        Log.i("GraphCtrl", "CtrlRecv_proc Calling Got sys info ");
                        if (!isGotSysInfo(true) || !checkCustomCode(sys_info)) {
                            error_code = -1;
                            m_state = 1;
                            is_connecting = false;
                            is_connect_in_progress = false;
                            Disconnect_Device(true);
                            continue;
                        }
                    }
                    bAck_PollStatus = true;
                    m_state = 1;
                    is_connect_in_progress = false;
                    m_is_support_rtsp = IsDVRSupportRTSP(sys_info);
                    boolean rtspSupported = m_is_support_rtsp;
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
                    noAckCount = 0;
                    continue;
                } else {
                    /* idle while disconnected: retry the connection every 10 seconds */
                    try {
                        sleep(1000L);
                        if (m_state == 0 && m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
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
                    if (m_ctrlCmd.ptr != null) {
                        ctrlLoopIsFinish = true;
                        return 1L;
                    }
                    continue;
                }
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

            if (IsReadyToRecv(333) == 1L) {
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

                if (m_dev_type == 1) {
                    /* server device: notifications and forwarded messages */
                    short cmd = msg.cmd;
                    if (cmd == 30) {
                        if (sNotifyPtr != null) {
                            sNotifyPtr.type = Converter.byteArray2Int(msg.param, 0) & 0xffff;
                            sNotifyPtr.dev_ip_addr = Converter.convertByteArrayToCharArray(msg.param, 4, 4);
                            sNotifyPtr.dev_name = Converter.convertByteArrayToCharArray(msg.param, 8, 81);
                            for (int i = 0; i < 32; i++) {
                                sNotifyPtr.reserved[i] = Converter.byteArray2Int(msg.param, i * 4 + 89) & 0xffff;
                            }
                            int type = sNotifyPtr.type;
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
                        ssm_ptr.sd.magic_no = Converter.byteArray2Int(msg.param, 0) & 0xffff;
                        ssm_ptr.sd.name = Converter.convertByteArrayToCharArray(msg.param, 4, 81);
                        ssm_ptr.sd_msg.bAck = (msg.param[85] & 1) > 0;
                        ssm_ptr.sd_msg.wMsgID = (short) (Converter.byteArray2Short(msg.param, 86) & 0xffff);
                        ssm_ptr.sd_msg.wLength = Converter.byteArray2Int(msg.param, 88) & 0xffff;
                        System.arraycopy(msg.param, 92, ssm_ptr.sd_msg.byData, 0,
                                copyLength(msg.param_len, msg.param.length - 92, ssm_ptr.sd_msg.byData.length));
                        ssm_ptr.sd_msg.wLength = copyLength(ssm_ptr.sd_msg.wLength, ssm_ptr.sd_msg.byData.length,
                                msg.param.length);
                        int magic_no = ssm_ptr.sd.magic_no;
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
                        System.arraycopy(msg.param[1], 0, m_info_table, 0, Sizeof.sizeof(m_info_table));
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
                        alarm_o = Converter.byteArray2Short(msg.param, 1);
                        bAck_GetAlarmOState = true;
                        break;
                    case 124:
                        /* poll status ack */
                        if (msg.param[0] == 0) {
                            CtrlRecv_Lock.lock();
                            try {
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

                                if (is_event_checked) {
                                    /* compare against the previous status and collect the changed bits */
                                    EventStatusTag2 previous = event_status;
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
                                    m_EventStatus2.ptzCamHi2 = Converter.byteArray2Int(msg.param, 56) & 0xffffffff;
                                    if (event_status.sub_version > 0) {
                                        m_EventStatus2.wAIEx = (short) (Converter.byteArray2Short(msg.param, 67) & 0xffff);
                                    }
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
                                    event_status.ptzCamHi2 = Converter.byteArray2Int(msg.param, 56) & 0xffffffff;
                                    if (event_status.sub_version > 0) {
                                        event_status.is_alarmEx_support = msg.param[66];
                                        event_status.wAIEx = (short) (Converter.byteArray2Short(msg.param, 67) & 0xffff);
                                    }
                                    if (m_is_playback) {
                                        m_is_status_after_sendpbcmd = bAck_SetPlaybackCmd;
                                    }
                                }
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
                            if ((sys_info.dwAddFields & 0x2000000) > 0) {
                                isSupportMoreAlarm = true;
                            }
                            isSupportUnicode = (sys_info.dwAddFields2 & 0x8000) > 0;
                            isIPCAM = (sys_info.dwAddFields2 & 0x1000) > 0 && (sys_info.dwAddFields2 & 0x2000) <= 0;
                        }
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
                        System.arraycopy(msg.param[1], 0, m_ptz_info, 0, Sizeof.sizeof(m_ptz_info));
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
                        System.arraycopy(msg.param[1], 0, m_ptz_model, 0, Sizeof.sizeof(m_ptz_model));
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
                        m_event_notify.hdds_fail_changed_mask = Converter.byteArray2Int(msg.param, 15) & 0xffffffff;
                        m_event_notify.hdds_failed = Converter.byteArray2Int(msg.param, 19) & 0xffffffff;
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
}
