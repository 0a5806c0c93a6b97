package jalronia.tw.com.deeplet;
import android.util.Log;

import java.io.IOException;
import java.util.TimeZone;

class GraphCtrl extends Thread implements GraphCtrl_H
{
    int last_live_chs, last_live_auds;

    NetStream netStream;
    NetStream m_parent_netStream;

    _DCOMMAND_ m_dcmd;
    SysData_Tag m_sysData;
    NetworkEx_Tag m_networkEx;
    _SystemInfo2_ sys_info;
    Message_Small_Tag m_ctrlMsg;
    GpsData_Tag m_lastGps_live;
    GpsData_Tag m_lastGps_pb;
    boolean bSysData;
    boolean m_CtrlRecv_Exit;
    boolean isSupportUnicode;
    boolean m_open_google_map;
    String m_QRCode;
    String m_dvrCharset;
    int m_channelWidth;
    int m_channelHeight;
    int m_zoomMode;
    int m_isVideoStreamRecord_current;

    public long getTime() { return 0; }

    public void sendObjImage(Obj_UIImageView iv)
    {
    }

    public native void Adpcm2PcmDecoder(byte[] adpcm_buf, short[] pcm_buf, int adpcmsize, short[] valprev, short[] index);

    public native void G711ALaw2PcmDecoder(byte[] alaw_buf, short[] pcm_buf, int size);

    public native void G711uLaw2PcmDecoder(byte[] ulaw_buf, short[] pcm_buf, int size);

    class Java_DATAConnect_Thread_Create extends Thread
    {
        private Java_DATAConnect_Thread_Create()
        {
        }

        @Override
        public void run()
        {
            try
            {
                DATAConnect_LOOP();
            } catch (IOException e)
            {
                Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
            }
            Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
        }
    }

    boolean m_is_rtsp, m_is_support_rtsp, m_is_rtsp_playback;

    public void SetIsRTSP(boolean bv)
    {
        m_is_rtsp = bv;
    }

    public boolean IsDVRSupportRTSP(_SystemInfo2_ msg)
    {
        // Bit 0x80 of dwAddFields marks RTSP support.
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

    class Java_CtrlRecv_Thread_Create extends Thread
    {
        private Java_CtrlRecv_Thread_Create()
        {
        }

        @Override
        public void run()
        {
            CtrlRecv_Proc();
            Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over =====" + m_device_name);
        }
    }

    int m_videostream_Type;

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

        // Playback and live keep separate last sentences.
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
            // The sentence must hold at least 6 characters. Otherwise substring throws and the
            // catch leaves the speed at 0.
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
                // An empty latitude field makes parseDouble throw, which zeroes the latitude and
                // stops before the longitude is read.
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

        // Signs are applied only after both values are parsed, so an early return leaves a value
        // unsigned.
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
        // After the loop, pos points just past the index-th separator, which is the first byte of
        // the wanted field.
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
            // This raw offset stays in effect only when the index is above 64. For indices 0 to 64
            // the switch below replaces m_tz. For example, offset 8 h 0 min gives 28,800,000 ms.
            // m_tz must already be set before this runs.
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
            // Cleared so the zone is mapped only once per fresh system data.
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
        // The P2P query runs only when a QR code is set. If the query fails, no connect command is
        // posted.
        if (m_QRCode != null && !m_QRCode.equals(""))
            canConnect = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, deviceType, m_QRCode, true);
        if (canConnect)
        {
            // d_id and ptr are written under COMMAND_LOCK so the command reader sees both
            // together.
            COMMAND_LOCK.lock();
            // Command 16 with no payload.
            m_dcmd.d_id = 16;
            m_dcmd.ptr = null;
            COMMAND_LOCK.unlock();
        }
    }

    public boolean isSysInfo_IPCAM()
    {
        // A null result means system info could not be read, and the device is then reported as
        // not an IP camera.
        if (getSysInfo(true) == null)
        {
            Log.e("isSysInfo_IPCAM", "Get SysInfo Failed");
            return false;
        }
        // The device counts as an IP camera only when bit 0x1000 is set and bit 0x2000 is clear.
        boolean isIpcam = (sys_info.dwAddFields2 & 0x1000) > 0 && (sys_info.dwAddFields2 & 0x2000) == 0;
        Log.d("isSysInfo_IPCAM", "sys_info->dwAddFields2 is => " + sys_info.dwAddFields2);
        return isIpcam;
    }

    // Maps the DVR language code to the Java charset of its texts
    private String getDVRCharSet(int languageCode)
    {
        // Unicode support overrides the language code. Unknown codes fall back to Cp1252.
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
        // The dynamic type is considered only when bit 0x40 of dwAddFields is set. Only types 1
        // and 2 count as dynamic.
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
        // 1 and 2 are server types, and any other value is treated as a plain DVR.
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
        // Nothing is sent when the stream type is unchanged.
        if (type == m_isVideoStreamRecord_current)
            return;
        // The current type is stored before sending, so a repeat call with the same type sends
        // nothing even if this send did not succeed.
        m_isVideoStreamRecord_current = type;
        m_ctrlMsg.clear();
        m_ctrlMsg.cmd = 40;
        m_ctrlMsg.bAck = false;
        // The parameter block is 32 bytes, and only byte 0 carries the type.
        m_ctrlMsg.param_len = 32;
        m_ctrlMsg.param[0] = (byte) m_isVideoStreamRecord_current;
        SendMsg(m_ctrlMsg);
    }

    int m_current_magic_no;
    private TimeZone m_tz;
    String m_device_name;
    int m_dev_type;

    @Override
    public int SendData(byte[] buffer, int len)
    {
        // Device type 2 sends through the parent stream tagged with m_current_magic_no. It returns
        // -1 when there is no parent.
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

    class PB_Time
    {
        int sec;
        int msec;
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
}
