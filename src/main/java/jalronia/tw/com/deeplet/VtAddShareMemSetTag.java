package jalronia.tw.com.deeplet;

/**
 * Additional share-memory set (command 16): counts 4, id 4, length 4, then the block.
 */
class VtAddShareMemSetTag {
	int counts;
	int share_mem_id;
	int length;
	AlarmIns16_Tag alarmIn_data;
	AlarmIns32_Tag alarmIn32_data;
	AlarmSrcs_Tag alarmSrcs_data;
}
