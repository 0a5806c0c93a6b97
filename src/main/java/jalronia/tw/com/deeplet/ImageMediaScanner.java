package jalronia.tw.com.deeplet;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Adds a saved JPEG snapshot to the gallery: connects to the media scanner, scans the file and
 * disconnects.
 */
class ImageMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection m_connection;
	private final File m_file;

	ImageMediaScanner(Context context, File file) {
		m_file = file;
		m_connection = new MediaScannerConnection(context, this);
		m_connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		m_connection.scanFile(m_file.getAbsolutePath(), "image/jpeg");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		m_connection.disconnect();
	}
}
