package jalronia.tw.com.deeplet;

/**
 * Info table reply; no member is read.
 */
class VtInfoTable1Tag {
}
