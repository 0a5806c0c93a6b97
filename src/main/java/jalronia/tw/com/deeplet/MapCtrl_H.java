package jalronia.tw.com.deeplet;

/**
 * Marker implemented by MapCtrl and DeviceView. Its constants were inlined by the callers, so no
 * member is referenced any more.
 */
interface MapCtrl_H {
}
