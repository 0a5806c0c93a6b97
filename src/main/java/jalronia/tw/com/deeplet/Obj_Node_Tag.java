package jalronia.tw.com.deeplet;

/**
 * View object of a device: type (101 camera), obj_id (channel), PTZ and playback flags.
 */
class Obj_Node_Tag {
	short type;
	short obj_id;
	Device_Node_Tag parent_ptr;
	Obj_Node_Tag prev;
	Obj_Node_Tag next;
	boolean is_PTZ;
	boolean is_playback;
}
