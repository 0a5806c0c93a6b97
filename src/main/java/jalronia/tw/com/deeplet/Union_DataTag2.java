package jalronia.tw.com.deeplet;

/**
 * Log reply records; both arrays are filled for the same index, as a C union would be. A reply
 * of 16384 bytes holds at most 1023 event records (16 bytes) or 2047 system records (8 bytes).
 */
class Union_DataTag2 {
	_LOG_LIST_DATA_[] logListData = new _LOG_LIST_DATA_[1023];
	_Log_[] sysLog = new _Log_[2047];

	Union_DataTag2() {
		for (int i = 0; i < logListData.length; i++)
			logListData[i] = new _LOG_LIST_DATA_();
		for (int i = 0; i < sysLog.length; i++)
			sysLog[i] = new _Log_();
	}
}
