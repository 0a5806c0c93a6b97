package jalronia.tw.com.deeplet;

/**
 * Additional share-memory reply: counts 4, id 4, length 4, then the block.
 */
class VtAddShareMemsAccessTag {
	static class Mem {
		int share_mem_id;
		int length;
	}

	int counts;
	Mem mem = new Mem();
}
