/*
 * Defines the placeholder tokens and, for each camera model constant, an RTSP URI template and a
 * profile-name list. IPCAM_Information picks a constant by number, then fills the template's
 * tokens with real values. Interface fields are implicitly public static final, so all of these
 * are shared constants.
 */
package jalronia.tw.com.deeplet;

interface IPCAM_MODEL_FORMAT {
    /**
     * Templates are built by concatenating these same tokens, so editing a token changes both the
     * templates and the targets IPCAM_Information replaces.
     */
    String USERNAME = "[username]";
    String PASSWORD = "[password]";
    String IPADDRESS = "[ip_address]";
    String RTSPPORT = "[rtsp_port]";
    String PROFILENAME = "[profilename]";

    static enum IPCAM_MODEL {
        /**
         * Values 1 to 5 must stay in step with the case labels in IPCAM_Information.SetRTSPURI.
         */
        AMTK(1),
        AUVISS(2),
        GKB(3),
        KCA(4),
        SHANY(5);

        private int model_num;
        private IPCAM_MODEL(int num) {
            this.model_num = num;
        }

        public int get_value() {
            return this.model_num;
        }

        /**
         * Templates differ only in the path after the port. For example, the third one yields
         * "/live[profilename].sdp", which becomes "/live2.sdp" for profile "2".
         */
        static final String AMTK_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/media/media.amp?streamprofile=" + PROFILENAME;
        static final String AUVISS_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/" + PROFILENAME;
        static final String GKB_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/live" + PROFILENAME + ".sdp";
        static final String KCA_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/live/ch0" + PROFILENAME + "_0";
        static final String SHANY_URI_FORMAT = "rtsp://" + USERNAME + ":" + PASSWORD + "@" + IPADDRESS + ":" + RTSPPORT + "/" + PROFILENAME;

        public String get_uri_format() {
            String uri_format = null;

            // Each constant has a distinct value, so exactly one branch matches for every constant
            // and null is never returned.
            if(this.model_num ==AMTK.get_value())
                uri_format = AMTK_URI_FORMAT;
            else if(this.model_num == AUVISS.get_value())
                uri_format = AUVISS_URI_FORMAT;
            else if(this.model_num == GKB.get_value())
                uri_format = GKB_URI_FORMAT;
            else if(this.model_num == KCA.get_value())
                uri_format = KCA_URI_FORMAT;
            else if(this.model_num == SHANY.get_value())
                uri_format = SHANY_URI_FORMAT;

            return uri_format;
        }

        /**
         * Each list is indexed by width band: 0 above 1440, 1 for 721 to 1440, 2 for 401 to 720,
         * and 3 for 400 or less. Repeated entries make several bands use one stream. The arrays
         * are returned by reference, not copied.
         */
        static final String[] AMTK_PROFILE_LIST = {"profile1", "profile2", "profile2", "profile2"};
        static final String[] AUVISS_PROFILE_LIST = {"1", "2", "2", "2"};
        static final String[] GKB_PROFILE_LIST = {"1", "2", "3", "4"};
        static final String[] KCA_PROFILE_LIST = {"0", "1", "2", "2"};
        static final String[] SHANY_PROFILE_LIST = {"h264main", "h264sub", "h264sub", "h264sub"};

        public String[] get_profile_name_list() {
            String[] profile_name_list = null;

            if(this.model_num ==AMTK.get_value())
                profile_name_list = AMTK_PROFILE_LIST;
            else if(this.model_num == AUVISS.get_value())
                profile_name_list = AUVISS_PROFILE_LIST;
            else if(this.model_num == GKB.get_value())
                profile_name_list = GKB_PROFILE_LIST;
            else if(this.model_num == KCA.get_value())
                profile_name_list = KCA_PROFILE_LIST;
            else if(this.model_num == SHANY.get_value())
                profile_name_list = SHANY_PROFILE_LIST;

            return profile_name_list;
        }
    }
}
