package jalronia.tw.com.deeplet;

/**
 * Frame header slot; no member is read (the 92-byte header is parsed into FrameData_Tag).
 */
class FrameHead_Tag {
}
