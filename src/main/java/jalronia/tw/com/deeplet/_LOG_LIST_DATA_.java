package jalronia.tw.com.deeplet;

/**
 * Event log record, 16 bytes: time 4, node_id 4, ch 2, event_type, source_id, hdd_id,
 * prealarm_time, with_log, reserved.
 */
class _LOG_LIST_DATA_ {
	int time;
	int node_id;
	short ch;
	byte event_type;
	byte source_id;
	byte hdd_id;
	byte prealarm_time;
	boolean with_log;
	byte reserved;
}
