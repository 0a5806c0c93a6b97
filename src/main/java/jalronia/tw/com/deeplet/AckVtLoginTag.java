package jalronia.tw.com.deeplet;

/**
 * Login reply after the status byte: level, NTSC flag (false selects PAL), resolution.
 */
class AckVtLoginTag {
	byte byLevel;
	boolean bisNTSC;
	byte byRes;
}
