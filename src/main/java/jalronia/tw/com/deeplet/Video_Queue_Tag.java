package jalronia.tw.com.deeplet;

/**
 * A node of one device's frame list in VideoSynchronization.
 */
class Video_Queue_Tag {
	Frame frame;
	Video_Queue_Tag next;
}
