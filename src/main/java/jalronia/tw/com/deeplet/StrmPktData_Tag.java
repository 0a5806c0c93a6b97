package jalronia.tw.com.deeplet;

/**
 * Header of an outgoing audio packet: the same 28-byte layout as StrmPktHead_Tag.
 */
class StrmPktData_Tag extends StrmPktHead_Tag {
}
