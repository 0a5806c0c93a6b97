package jalronia.tw.com.deeplet;

import android.graphics.Bitmap;

/**
 * A decoded picture and the device it belongs to.
 */
class FrameImgObj {
	String m_devName;
	Bitmap m_img;
}
