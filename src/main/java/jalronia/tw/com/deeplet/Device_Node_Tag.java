package jalronia.tw.com.deeplet;

/**
 * Device in the map: a doubly linked node with its graph and its object list. state 1 is active.
 */
class Device_Node_Tag {
	String device_name;
	Graph_Node_Tag graph_ptr;
	Device_Node_Tag prev;
	Device_Node_Tag next;
	Obj_Node_Tag obj_head;
	Obj_Node_Tag obj_tail;
	int state;
}
