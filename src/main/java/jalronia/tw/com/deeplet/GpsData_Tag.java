package jalronia.tw.com.deeplet;

/**
 * One NMEA sentence of 100 bytes, NUL-terminated by the callers.
 */
class GpsData_Tag {
	byte[] data = new byte[100];
}
