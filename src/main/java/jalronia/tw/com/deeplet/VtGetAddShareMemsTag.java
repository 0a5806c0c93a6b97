package jalronia.tw.com.deeplet;

/**
 * Additional share-memory get (command 17): counts 4, then the requested id.
 */
class VtGetAddShareMemsTag {
	int counts;
	int[] share_mem_id = new int[1];
}
