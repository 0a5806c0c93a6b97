package jalronia.tw.com.deeplet;

/**
 * 32 alarm inputs of 12 bytes (384), share-memory id 112.
 */
class AlarmIns32_Tag {
	int AlarmIns32_Tag_Size = 384;
	AlarmIns16_Tag.Pin[] pin = new AlarmIns16_Tag.Pin[32];

	AlarmIns32_Tag() {
		for (int i = 0; i < pin.length; i++)
			pin[i] = new AlarmIns16_Tag.Pin();
	}
}
