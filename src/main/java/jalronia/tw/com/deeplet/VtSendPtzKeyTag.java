package jalronia.tw.com.deeplet;

/**
 * PTZ key (command 13, 9 bytes): keyState (1 pressed), keyCode 2, ch 2, param 4 (wait ms or
 * preset number).
 */
class VtSendPtzKeyTag {
	byte keyState;
	short keyCode;
	short ch;
	int param;
}
