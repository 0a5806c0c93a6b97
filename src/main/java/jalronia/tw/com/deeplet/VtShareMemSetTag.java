package jalronia.tw.com.deeplet;

/**
 * Share-memory set (command 4): id 4, then the block.
 */
class VtShareMemSetTag {
	int share_mem_id;
	Auth_Tag auth_data = new Auth_Tag();
	SysData_Tag sysdata_data = new SysData_Tag();
	AlarmIns16_Tag alarmIn_data;
}
