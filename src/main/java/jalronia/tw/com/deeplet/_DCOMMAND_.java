package jalronia.tw.com.deeplet;

/**
 * Pending connection command: d_id 0 none, 16 connect, 17 disconnect, 19 auto-connect,
 * 20 connect data, 21 disconnect data. ptr is a reference: a final disconnect sets it non-null.
 */
class _DCOMMAND_ {
	int d_id;
	Object ptr;

	void init() {
		d_id = 0;
		ptr = null;
	}
}
