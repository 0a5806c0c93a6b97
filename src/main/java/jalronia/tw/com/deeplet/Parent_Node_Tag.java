package jalronia.tw.com.deeplet;

/**
 * Entry of a graph's parent list, pointing at a device node.
 */
class Parent_Node_Tag {
	Device_Node_Tag device_ptr;
	Parent_Node_Tag prev;
	Parent_Node_Tag next;
}
