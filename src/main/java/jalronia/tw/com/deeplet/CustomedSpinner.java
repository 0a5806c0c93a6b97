package jalronia.tw.com.deeplet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose setSelection(int) reaches the item-selected listener also when the item is
 * already selected. A plain Spinner reports only a change of position.
 */
public class CustomedSpinner extends Spinner {

	public CustomedSpinner(Context context) {
		super(context);
	}

	public CustomedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelection(int position) {
		boolean same = (position == getSelectedItemPosition());
		super.setSelection(position);
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (same && listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
