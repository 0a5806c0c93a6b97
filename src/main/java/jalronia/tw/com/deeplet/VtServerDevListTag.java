package jalronia.tw.com.deeplet;

/**
 * Child list of a server login reply; the caller allocates sdev with num entries.
 */
class VtServerDevListTag {
	int num;
	VtServerDevTag[] sdev;
}
