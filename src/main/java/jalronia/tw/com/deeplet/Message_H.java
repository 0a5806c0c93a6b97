package jalronia.tw.com.deeplet;

/**
 * Protocol enums and tables. The numeric protocol constants were inlined by the callers as
 * literals (see the command numbers in GraphCtrl), so only the members still referenced by name
 * are declared here. DeviceView implements this interface next to MapCtrl_H, so a name must not
 * appear in both.
 */
interface Message_H {
	static enum VideoFormat {
		NTSC,
		PAL
	}

	/**
	 * Playback commands. STOP 0, PLAY 2, PAUSE 3, FF 4, SF 5 and FB 6 are fixed by the
	 * LocalPB.SetPlaybackCmd switch. No caller pins PB_GO_BACK; 7 is chosen as the next free
	 * code. Callers put a speed in the high 16 bits, so every value fits in the low 16.
	 */
	static enum PB_ENUM {
		PB_STOP(0),
		PB_PLAY(2),
		PB_PAUSE(3),
		PB_FF(4),
		PB_SF(5),
		PB_FB(6),
		PB_GO_BACK(7);

		private int value;
		PB_ENUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/**
	 * Playback state in the low 16 bits of the poll reply's pb_state. No caller pins these
	 * values; 0 (stopped) and 1 (playing) are chosen.
	 */
	static enum PB_STATE_ENUM {
		PB_STOP_STATE(0),
		PB_PLAY_STATE(1);

		private int value;
		PB_STATE_ENUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/**
	 * PTZ key codes sent in VtSendPtzKeyTag.keyCode. No caller pins them: they must differ, fit in
	 * a short and be neither 0 (no key) nor -1 (no key yet). Zoom, focus, iris, auto-pan and
	 * sequence reuse the codes Ptz declares; the directions and presets are chosen.
	 */
	static enum VtSendPtzKey {
		RM_KEY_UP(1101),
		RM_KEY_DOWN(1102),
		RM_KEY_LEFT(1103),
		RM_KEY_RIGHT(1104),
		RM_KEY_ZOOM_IN(1201),
		RM_KEY_ZOOM_OUT(1202),
		RM_KEY_FOCUS_PLUS(1302),
		RM_KEY_FOCUS_MINUS(1301),
		RM_KEY_IRIS_PLUS(1303),
		RM_KEY_IRIS_MINUS(1304),
		RM_KEY_AUTOPAN_RUN(1204),
		RM_KEY_AUTOPAN_STOP(1206),
		RM_KEY_SEQ_ON(1205),
		RM_KEY_SEQ_OFF(1207),
		RM_KEY_GOTO_PRESET(1401),
		RM_KEY_SET_PRESET(1402),
		RM_KEY_CLR_PRESET(1403);

		private int value;
		VtSendPtzKey(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/**
	 * Customer-code groups. A group's value must be distinct and not -1 ("unknown"); the values
	 * are chosen as the declaration order from 1. Each APP_CODE_* list holds the customer codes of
	 * its group. Only the app's own code 61 is pinned; DEEPLET's second entry (read as [1]) is
	 * chosen as 62, held by no other list. The other lists are empty. Codes are compared with a
	 * signed byte, so each must stay within -128..127.
	 */
	static enum CUSTOM_NUM {
		KCA(1),
		GKB(2),
		SNAPAV(3),
		DEEPLET(4),
		AUVISS(5),
		CHANNELVISION(6),
		TWG(7),
		ATEC(8);

		static final int[] APP_CODE_KCA = {};
		static final int[] APP_CODE_GKB = {};
		static final int[] APP_CODE_SNAPAV = {};
		static final int[] APP_CODE_DEEPLET = {61, 62};
		static final int[] APP_CODE_AUVISS = {};
		static final int[] APP_CODE_CHANNELVISION = {};
		static final int[] APP_CODE_TWG = {};
		static final int[] APP_CODE_ATEC = {};

		private int value;
		CUSTOM_NUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}

		/**
		 * Returns the code list of the group whose value is groupValue (the shared array, not a
		 * copy), or an empty list for an unknown group.
		 */
		public int[] get_list(int groupValue) {
			int[][] lists = {APP_CODE_KCA, APP_CODE_GKB, APP_CODE_SNAPAV, APP_CODE_DEEPLET,
					APP_CODE_AUVISS, APP_CODE_CHANNELVISION, APP_CODE_TWG, APP_CODE_ATEC};
			for (CUSTOM_NUM c : values())
				if (c.value == groupValue)
					return lists[c.ordinal()];
			return new int[0];
		}
	}

	/**
	 * Seconds a camera's recording takes to reach the file, indexed [nQuality][nPreIPS - 1]
	 * (at least 5 rows of 16; the fallback reads [4][15]). No caller pins the values: they are
	 * chosen as one table, longer at low frame rates, shared by every resolution.
	 */
	int[][] FD1_delay_tab = {
		{30, 20, 15, 12, 10, 9, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5},
		{30, 20, 15, 12, 10, 9, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5},
		{30, 20, 15, 12, 10, 9, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5},
		{30, 20, 15, 12, 10, 9, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5},
		{30, 20, 15, 12, 10, 9, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5}
	};
	int[][] FHD_delay_tab = FD1_delay_tab;
	int[][] HD_delay_tab = FD1_delay_tab;
	int[][] HD1_delay_tab = FD1_delay_tab;
	int[][] CIF_delay_tab = FD1_delay_tab;
	int[][] FD1_960H_delay_tab = FD1_delay_tab;
	int[][] HD1_960H_delay_tab = FD1_delay_tab;
	int[][] CIF_960H_delay_tab = FD1_delay_tab;
}
