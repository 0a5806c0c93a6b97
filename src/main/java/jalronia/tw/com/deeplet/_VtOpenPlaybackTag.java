package jalronia.tw.com.deeplet;

/**
 * Open playback by event (command 54): the event record (16) and the start time (36).
 */
class _VtOpenPlaybackTag {
	_LOG_LIST_DATA_ lld = new _LOG_LIST_DATA_();
	my_tm tm_play = new my_tm();
}
