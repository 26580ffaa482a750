/*
 * Image view that keeps itself square.
 */
package ev.watchdog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CellImageView extends ImageView {
	public CellImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the superclass measures, the measured width is also used as the height, so the
		// height spec is ignored.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
