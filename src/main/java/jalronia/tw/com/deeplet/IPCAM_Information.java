/*
 * Builds an RTSP address for a camera from its device record. The model string is matched by
 * position in Config_H.STR_CONNTYPETYPE_ARR. That index chooses a URI template and a four-entry
 * profile list from IPCAM_MODEL_FORMAT.IPCAM_MODEL. The template's placeholders are then replaced
 * with credentials, address, port and a profile picked by the requested width. The constructor
 * does all the work, and GetRTSPURI only reads the result.
 */
package jalronia.tw.com.deeplet;

public class IPCAM_Information {
    private String m_rtsp_uri;
    private String[] m_profile_list;
    private int m_model_index;

    public IPCAM_Information(DeviceData device_data, int stream_id, String resolution) {
        m_model_index = GetModelIndex(device_data.m_ipcam_model);

        // With no model match, m_rtsp_uri and m_profile_list stay null, and GetRTSPURI covers that
        // case by returning an empty string.
        if(m_model_index == -1)
            return;

        m_rtsp_uri = SetRTSPURI(device_data, resolution);
    }

    private String SetRTSPURI(DeviceData device_data, String resolution) {
        String rtsp_uri = "";

        // Cases 1 to 5 line up with the enum constants whose get_value returns the same number.
        // Any other index keeps the empty template.
        switch (m_model_index) {
            case 1:
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.get_profile_name_list();
                break;

            case 2:
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AUVISS.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.AUVISS.get_profile_name_list();
                break;

            case 3:
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.GKB.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.GKB.get_profile_name_list();
                break;

            case 4:
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.KCA.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.KCA.get_profile_name_list();
                break;

            case 5:
                rtsp_uri = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_uri_format();
                m_profile_list = IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.get_profile_name_list();
                break;

            default:
                break;
        }

        String IPCAM_UserName = IPCAM_MODEL_FORMAT.USERNAME;
        String IPCAM_Password = IPCAM_MODEL_FORMAT.PASSWORD;
        String IPCAM_IPAddress = IPCAM_MODEL_FORMAT.IPADDRESS;
        String IPCAM_RTSPPort = IPCAM_MODEL_FORMAT.RTSPPORT;
        String IPCAM_ProfileName = IPCAM_MODEL_FORMAT.PROFILENAME;

        // The address is taken from ActivityCommonAction.getDVRIPaddress rather than read directly
        // from the device record.
        String cur_IPAddress = ActivityCommonAction.getDVRIPaddress(device_data);

        // String.replace substitutes every literal occurrence of each bracketed token, with no
        // regex. The steps are independent, so their order does not change the result unless a
        // substituted value itself contains a later token.
        rtsp_uri =  rtsp_uri.replace(IPCAM_UserName, device_data.m_username);
        rtsp_uri =  rtsp_uri.replace(IPCAM_Password, device_data.m_password);
        rtsp_uri =  rtsp_uri.replace(IPCAM_IPAddress, cur_IPAddress);
        rtsp_uri =  rtsp_uri.replace(IPCAM_RTSPPort, String.valueOf(device_data.m_rtsp_port));
        rtsp_uri =  rtsp_uri.replace(IPCAM_ProfileName, GetProfileNameByResolution(resolution));

        return rtsp_uri;
    }

    public String GetRTSPURI() {
        if(m_model_index == -1)
            return "";

        return m_rtsp_uri;
    }

    /**
     * A linear search returns the first exact, case-sensitive match, or -1 when none matches.
     * ipcam_model must be non-null because equals is called on it.
     */
    private int GetModelIndex(String ipcam_model) {
        int model_index = -1;

        for(int i = 0 ; i < Config_H.STR_CONNTYPETYPE_ARR.length ; i++) {
           if(ipcam_model.equals(Config_H.STR_CONNTYPETYPE_ARR[i])) {
               model_index = i;
               break;
           }
        }

        return model_index;
    }

    /**
     * Expects "WxH" and uses only the width. For example, "1920x1080" gives 1920, which is above
     * 1440, so entry 0 is used. "704x480" falls in 401 to 720, so entry 2 is used. A non-numeric
     * width throws NumberFormatException.
     */
    private String GetProfileNameByResolution(String resolution) {
        String profile_name = "";

        String[] digits = resolution.split("x");
        int horizontal = Integer.parseInt(digits[0]);

        if(horizontal > 1440)
            profile_name = m_profile_list[0];
        else if(horizontal > 720)
            profile_name = m_profile_list[1];
        else if(horizontal > 400)
            profile_name = m_profile_list[2];
        else
            profile_name = m_profile_list[3];

        return profile_name;
    }
}
