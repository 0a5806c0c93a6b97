package jalronia.tw.com.deeplet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The video tile of the deviceview layout. It behaves as a plain ImageView.
 */
public class CustomedImageView extends ImageView {

	public CustomedImageView(Context context) {
		super(context);
	}

	public CustomedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
