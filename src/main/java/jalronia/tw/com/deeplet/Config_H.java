package jalronia.tw.com.deeplet;

interface Config_H {
	/**
	 * IP camera model names as stored in DeviceData.m_ipcam_model. Positions 1 to 5 must line up
	 * with the IPCAM_MODEL_FORMAT.IPCAM_MODEL values 1 to 5; position 0 selects no template.
	 */
	String[] STR_CONNTYPETYPE_ARR = {
		"ONVIF",
		IPCAM_MODEL_FORMAT.IPCAM_MODEL.AMTK.name(),
		IPCAM_MODEL_FORMAT.IPCAM_MODEL.AUVISS.name(),
		IPCAM_MODEL_FORMAT.IPCAM_MODEL.GKB.name(),
		IPCAM_MODEL_FORMAT.IPCAM_MODEL.KCA.name(),
		IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.name()
	};
}
