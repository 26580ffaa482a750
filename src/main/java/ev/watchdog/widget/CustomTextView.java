package ev.watchdog.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import ev.watchdog.R;

public class CustomTextView extends AppCompatTextView {

	// Attributes
	private boolean sizeToFit;
	private float minTextSize;

	// Text size
	private RectF availableSpace;
	private TextPaint textPaint;

	// Size caching
	private SparseIntArray measureCache;
	/**
	 * The cache is keyed by text length. Different strings of equal length share one cached size.
	 */
	private boolean useCache;

	// Size maximizing
	private float requestedTextSize;
	/**
	 * This stays false until the first onSizeChanged. Before that the measured sizes are not
	 * usable, so no fitting happens.
	 */
	private boolean hasSized;

	// Line spacing
	private float lineSpacingMult;
	private float lineSpacingExtra;

	// Record measuring
	private RectF textBounds;
	private int layoutWidth;

	// Max lines
	private int maxLinesLimit;

	/**
	 * Measures the text at the given size: returns -1 if it fits in the
	 * given bounds, 1 if it does not.
	 */
	private final SizeTester sizeTester = new SizeTester() {
		@TargetApi(16)
		@Override
		public int fitsAt(final int size, final RectF viewBounds) {
			// This mutates the shared textPaint, so each probe leaves it at the probed size.
			textPaint.setTextSize(size);
			final String text = getTransformedText();
			// In single-line mode the height is one line of font spacing and the width is the full
			// measured text width.
			if (getMaxLines() == 1) {
				textBounds.bottom = textPaint.getFontSpacing();
				textBounds.right = textPaint.measureText(text);
			} else {
				final StaticLayout layout = new StaticLayout(text, textPaint,
								layoutWidth, Layout.Alignment.ALIGN_NORMAL,
								lineSpacingMult, lineSpacingExtra, true);
				// Return early if we have more lines
				if ((getMaxLines() != -1)
								&& (layout.getLineCount() > getMaxLines())) {
					return 1;
				}
				textBounds.bottom = layout.getHeight();
				int maxWidth = -1;
				for (int i = 0; i < layout.getLineCount(); i++) {
					if (maxWidth < layout.getLineWidth(i)) {
						maxWidth = (int) layout.getLineWidth(i);
					}
				}
				textBounds.right = maxWidth;
			}
			// Moving the bounds to the origin lets contains() compare them against viewBounds,
			// which also start at (0,0).
			textBounds.offsetTo(0, 0);
			if (viewBounds.contains(textBounds)) {
				// May be too small, don't worry we will find the best match
				return -1;
			}
			// else, too big
			return 1;
		}
	};

	public CustomTextView(Context context, AttributeSet set) {
		super(context, set);
		initialize(context, set);
	}

	private String getTransformedText() {
		CharSequence text = getText();
		if (text != null) {
			TransformationMethod method = getTransformationMethod();
			if (method != null) {
				text = method.getTransformation(text, this);
			}
		}
		return text == null ? null : text.toString();
	}

	/**
	 * Picks the largest text size between minTextSize and the requested size
	 * that fits the space inside the compound paddings.
	 */
	private void autoSizeText() {
		if (sizeToFit && hasSized) {
			int minTextSizeInt = (int) minTextSize;
			final int heightLimit = getMeasuredHeight()
							- getCompoundPaddingBottom() - getCompoundPaddingTop();
			layoutWidth = getMeasuredWidth() - getCompoundPaddingLeft()
							- getCompoundPaddingRight();
			availableSpace.right = layoutWidth;
			availableSpace.bottom = heightLimit;
			// This calls super.setTextSize directly because the overrides would overwrite
			// requestedTextSize and clear the cache.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findCachedSize(minTextSizeInt,
							(int) requestedTextSize, sizeTester, availableSpace));
		}
	}

	/**
	 * Does a binary search between floor and ceiling
	 *
	 * @return the sizeToFit size OR floor - 1 if all sizes are too big
	 */
	private static int binarySearchSize(int floor, int ceiling,
	                                    final SizeTester sizeTester, final RectF availableSpace) {
		int lastBest = floor;
		// Example: floor 20, ceiling 40 searches sizes 20 to 39.
		ceiling--; // because it's inclusive
		while (floor <= ceiling) {
			// The unsigned shift keeps the midpoint non-negative even if floor + ceiling overflows
			// int.
			final int mid = (floor + ceiling) >>> 1; // Calculate mid
			final int result = sizeTester.fitsAt(mid, availableSpace);
			if (result < 0) { // Fits, try bigger
				lastBest = floor;
				floor = mid + 1;
			} else if (result > 0) { // Too big
				ceiling = mid - 1;
				lastBest = ceiling;
			} else { // Just right
				return mid;
			}
		}
		// Nothing is perfect
		return lastBest;
	}

	/**
	 * Re-size the string to fit in the view. Keeps a cache to prevent
	 * recalculating sizes that have been done already for the current string and
	 * container size.
	 */
	private int findCachedSize(int floor, int ceiling,
	                           final SizeTester sizeTester, final RectF availableSpace) {
		if (!useCache) {
			return binarySearchSize(floor, ceiling, sizeTester, availableSpace);
		}
		final int hintKey = getText().toString().length();
		final int cachedHint = measureCache.get(hintKey);
		// SparseIntArray returns 0 for a missing key, so 0 means "not cached" and a computed size
		// of 0 is always recomputed.
		if (cachedHint != 0) {
			return cachedHint;
		}
		final int cachedSize = binarySearchSize(floor, ceiling, sizeTester,
						availableSpace);
		measureCache.put(hintKey, cachedSize);
		return cachedSize;
	}

	private void initialize(final Context context, final AttributeSet attrs) {
		// Initialize members
		textBounds = new RectF();

		// Defaults
		lineSpacingMult = 1.0f;
		lineSpacingExtra = 0.0f;
		minTextSize = 20f;
		useCache = true;
		sizeToFit = true;

		readStyledAttributes(context, attrs);

		// The paint is copied after readStyledAttributes so it picks up any typeface set from
		// attributes.
		textPaint = new TextPaint(getPaint());
		// The size from XML becomes the upper bound of the fitting search.
		requestedTextSize = getTextSize();
		availableSpace = new RectF();
		measureCache = new SparseIntArray();

		// Fix unlimited lines
		if (maxLinesLimit == 0) {
			// 0 means no line limit was ever set. It becomes -1, the value fitsAt treats as
			// unlimited.
			maxLinesLimit = -1;
		}
	}

	private void readStyledAttributes(final Context context,
	                                  final AttributeSet attrs) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
						R.styleable.CustomTextView);
		final int indexCount = attributes.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = attributes.getIndex(i);
			switch (index) {
				// Styleable indices: 0 is sizeToFit, 1 is a font asset path, 2 is minTextSize. A
				// RuntimeException while reading one keeps the default.
				case R.styleable.CustomTextView_sizeToFit:
					try {
						sizeToFit = attributes.getBoolean(index, true);
					} catch (RuntimeException e) {
					}
					break;
				case R.styleable.CustomTextView_fontAsset:
					try {
						String fontName = attributes.getString(index);
						Typeface font = Typeface.createFromAsset(getResources().getAssets(), fontName);
						if (font != null) {
							setTypeface(font);
						}
					} catch (RuntimeException e) {
					}
					break;
				case R.styleable.CustomTextView_minTextSize:
					try {
						minTextSize = attributes.getDimension(index, minTextSize);
					} catch (RuntimeException e) {
					}
					break;
			}
		}
		attributes.recycle();
	}

	/**
	 * Returns the line limit tracked by this view, -1 meaning no limit.
	 *
	 * @see TextView#getMaxLines()
	 */
	@Override
	public int getMaxLines() {
		return maxLinesLimit;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// hasSized is set before autoSizeText so the first real size triggers fitting. The cache
		// is cleared because cached sizes depend on the view bounds.
		hasSized = true;
		measureCache.clear(); // because size change
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			autoSizeText();
		}
	}

	/**
	 * Re-fits the text size whenever the text changes.
	 *
	 * @see TextView#onTextChanged(CharSequence, int, int, int)
	 */
	@Override
	protected void onTextChanged(final CharSequence text, int start,
	                             int before, int after) {
		super.onTextChanged(text, start, before, after);
		autoSizeText();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		// These are mirrored into fields because the StaticLayout in fitsAt needs them and they
		// are passed on each probe.
		lineSpacingMult = mult;
		lineSpacingExtra = add;
	}

	/**
	 * @see TextView#setLines(int)
	 */
	@Override
	public void setLines(final int lines) {
		super.setLines(lines);
		maxLinesLimit = lines;
		autoSizeText();
	}

	/**
	 * @see TextView#setMaxLines(int)
	 */
	@Override
	public void setMaxLines(final int maxLines) {
		super.setMaxLines(maxLines);
		maxLinesLimit = maxLines;
		autoSizeText();
	}

	/**
	 * Set the minimum text size to the given value
	 *
	 * @param minTextSize the minimum size to use for sizeToFit text.
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		autoSizeText();
	}

	/**
	 * @see TextView#setSingleLine()
	 */
	@Override
	public void setSingleLine() {
		super.setSingleLine();
		maxLinesLimit = 1;
		autoSizeText();
	}

	/**
	 * @see TextView#setSingleLine(boolean)
	 */
	@Override
	public void setSingleLine(final boolean singleLine) {
		super.setSingleLine(singleLine);
		maxLinesLimit = singleLine ? 1 : -1;
		autoSizeText();
	}

	/**
	 * Override the set text size to update our internal reference values.
	 *
	 * @see TextView#setTextSize(float)
	 */
	@Override
	public void setTextSize(float size) {
		// The size is stored as given, with no unit conversion, unlike setTextSize(int, float).
		requestedTextSize = size;
		measureCache.clear();
		autoSizeText();
	}

	/**
	 * @see TextView#setTextSize(int, float)
	 */
	@Override
	public void setTextSize(int unit, float size) {
		Context context = getContext();
		Resources resources;

		if (context == null) {
			// With no context, system resources supply display metrics, so density-dependent units
			// use the default display.
			resources = Resources.getSystem();
		} else {
			resources = context.getResources();
		}
		// The size is converted to pixels. For example, 14 sp at a scaled density of 2 gives 28
		// px.
		requestedTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
		measureCache.clear();
		autoSizeText();
	}

	/**
	 * Interface for a SizeTester.
	 */
	private interface SizeTester {

		/**
		 * Tests whether the text fits at the suggested size.
		 *
		 * @param suggestedSize the text size to test.
		 * @param availableSpace the bounds the text has to fit in.
		 * @return -1 if the text fits, 1 if it is too large; 0 stops the
		 *         search at this size.
		 */
		int fitsAt(int suggestedSize, RectF availableSpace);
	}
}
