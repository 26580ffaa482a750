/*
 * Drives a tagged TextView that shows one numeric result at a time, taken from a list of items
 * that each carry an expression, unit, label and format. setValues supplies numbers that are bound
 * as var0, var1, … for an ExpressionEvaluator. refreshText then evaluates the current item's
 * expression, rounds and range-checks the result, and writes it, along with optional sibling views
 * tagged with "_label" and "_unit". A shared ListIterator acts as the selection cursor, and the
 * current item is the one just before its position. Clicking the view advances to the next item
 * and posts a NameParts event with the tag, label and unit.
 */
package ev.watchdog.widget;

import android.view.View;
import android.widget.TextView;

import app.security.DebugLogger;
import app.net.model.NameParts;
import app.net.util.ExpressionEvaluator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

// ============================================================================
// this class handles a field displaying a value that can be toggled
//
public class ValueDisplay
{
    private static final DebugLogger logger = DebugLogger.getInstance();

    private int pendingCount = 0;
    /**
     * Zero or below leaves the text size alone; a positive value shrinks the size by that fraction
     * per character of output.
     */
    private float scale = 0f;
    /**
     * Set only by the five-argument constructor from the view's current text size; the
     * four-argument constructor leaves it at 0.
     */
    private float baseTextSize = 0f;

    /**
     * Results at or above this magnitude are rounded to whole numbers regardless of the item's
     * decimals.
     */
    private int maxAbs = Integer.MAX_VALUE;
	
	private boolean autoAdvance 	= true;
	private String fallBackText		= null;
	
	private Double minValue			= null;
	private Double maxValue			= null;

	private List<ValueItem> items	= new ArrayList<ValueItem>();	
	/**
	 * Must be rebuilt after any change to items not made through the iterator itself; clear does
	 * this.
	 */
	private ListIterator<ValueItem> cursor		= items.listIterator();
	
	private ExpressionEvaluator calculator = new ExpressionEvaluator();
    /**
     * Bound by position: index i becomes variable "var" + i.
     */
    private List<Double> values = new ArrayList<Double>();

    private View view;
	private String tag;

	public ValueDisplay( View view, String tag, double minValue, double maxValue)
	{
		this.view = view;
		this.tag = tag;
		this.minValue = new Double(minValue);
		this.maxValue = new Double(maxValue);
	}
	
	public ValueDisplay( View view, String tag, double minValue, double maxValue, int maxAbsValue)
	{
		this.view = view;
		this.tag = tag;
		this.minValue = new Double(minValue);
		this.maxValue = new Double(maxValue);
		this.maxAbs = maxAbsValue;

        // A TextView with this tag must exist, or this line throws.
        TextView tv = (TextView)view.findViewWithTag(tag);

        baseTextSize = tv.getTextSize();

	}
	
	/**
	 * Steps back and forward again to read the item before the cursor without moving it. If the
	 * cursor sits at the start, it runs to the end and returns the last item, leaving the cursor
	 * there; with no items it returns null.
	 */
	private ValueItem currentItem()
	{
		ValueItem item = null;
		if (cursor != null)
		{			
			if (cursor.hasPrevious())
			{
				item = cursor.previous();
				cursor.next();
			}
			else while ( cursor.hasNext() ) item = cursor.next();
		} 
		return item;
	}
	
	public void addItem( String unit, String expression, int decimals, boolean showSign )
	{
		this.addItemWithLabel(unit, expression, null, decimals, showSign);
	}
	
	public void addItemWithLabel( String unit, String expression, String label, int decimals, boolean showSign )
	{
		this.addItemFull(unit, expression, label, decimals, showSign, false, false);
	}
		
	public void addItemFull( String unit, String expression, String label, int decimals, boolean showSign, boolean unitfirst, boolean timeFormat )
	{
	 	// The new item is inserted at the cursor and the cursor passes it, so the newest item
	 	// becomes current: adding A and then B leaves B current, and a click then wraps to A.
	 	cursor.add(new ValueItem(unit, expression, label, decimals, showSign, unitfirst, timeFormat));
		// Runs for the first item, and again after clear, replacing the click listener. The cursor
		// is rebuilt and advanced so that item 0 is current.
		if ( items.size() == 1 && autoAdvance )
		{
			cursor = items.listIterator();
			cursor.next();
			view.findViewWithTag(tag).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					selectItem(null);
					// Posted after the move, so the label and unit are those of the newly current
					// item.
					EventBus.getDefault().post(new NameParts(tag,getCurrentLabel(),getCurrentUnit()));
				}
			});
		}
	}

    public void addTimeItem( String unit, String expression, String label, boolean timeFormat )
    {
        this.addItemFull(unit, expression, label, 0, false, false, timeFormat);
    }

    /**
     * null moves to the next item and wraps to the first after the last. Otherwise "label|unit"
     * or a bare unit is matched against getFullKey. With no match, the cursor ends at the end
     * and the last item becomes current.
     */
    public void selectItem(String unit)
	{

        if (unit == null)
		{
			if (!cursor.hasNext()) cursor = items.listIterator();

			if (cursor.hasNext()) cursor.next();
		} 
		else
		{
			String label = "";
			if ( unit.indexOf("|") >= 0 )
			{
				// A key such as "|kW" gives an empty label, so it matches only an item without a
				// label whose unit is kW.
				String[] array = unit.split("\\|");
				label = array[0];
				unit = array[1];
			}
			
			cursor = items.listIterator();
			while (cursor.hasNext() )
			{				
				// A labelled item matches only "label|unit": selecting "kW" misses an item
				// labelled Power with unit kW.
				if ( cursor.next().getFullKey().equals(label + ( label.equals("") ? "" : "|") + unit) ) break;
			}
		}

		currentItem();

		// Before setValues has supplied numbers, selection only moves the cursor and nothing is
		// redrawn.
		if ( this.values.size() > 0 ) this.refreshText();

	}

	public void clear()
	{
		items.clear();
		// The old iterator would throw ConcurrentModificationException after items changed under
		// it. The click listener stays attached.
		cursor = items.listIterator();
	}

	public String getCurrentLabel()
	{
		// Assumes at least one item exists; with none, currentItem returns null and this throws.
		return currentItem().getLabel();
	}

	public String getCurrentUnit()
	{
		return currentItem().getUnit();
	}
	
	public void refreshText()
	{
		if ( cursor != null )
		{
			ValueItem item = currentItem();
			
			TextView targetField = (TextView) view.findViewWithTag(tag);
			
			TextView labelField = (TextView) view.findViewWithTag(tag + "_label");
			
			TextView unitField = (TextView) view.findViewWithTag(tag + "_unit");
			
			String labelText = item.getLabel() != null ? item.getLabel() : ( null != fallBackText ? fallBackText : null );
			
			// The label view is optional. When the item has no label and there is no fallback,
			// nothing is written and the previous label stays.
			if ( labelField != null && labelText != null && !labelField.getText().equals(labelText) )
			{
				labelField.setText(labelText);				
			}
			
			// When a unit view exists, the unit is shown there and left out of the main text
			// below.
			if ( unitField != null && !unitField.getText().equals(item.getUnit()) )
			{
				unitField.setText(item.getUnit());
			}
			
			// decimals = 2 gives 100, so the rounding below keeps two places.
			double digits = Math.pow(10.0, item.getDecimals());

            int i = 0;
            for( Double d : values )
            {
                // [3.5, 7.0] sets var0 = 3.5 and var1 = 7.0. A later, shorter list leaves the
                // higher-numbered variables from earlier calls set on the calculator.
                calculator.setVariable("var" + String.valueOf(i), d);

                i++;
            }

            double score = calculator.evaluate(item.getExpression());


            // With maxAbs = 1000, 2 decimals and a score of 1234.56, digits becomes 1 and the
            // result is 1235.
            if ( Math.abs(score) >= maxAbs ) digits = 1;

            double value = 0d;

            // A score of 3.14159 with 2 decimals gives round(314.159) / 100 = 3.14. An infinite
            // score stays 0, and NaN also ends at 0 because Math.round returns 0 for it.
            if ( !Double.isInfinite(score) ) value = Math.round(score * digits) / digits;

			// The range check runs after rounding, so with 2 decimals and maxValue 100 a score of
			// 99.996 becomes 100.0 and passes.
			if ( minValue != null && value < minValue )
			{
				targetField.setText("-");
				return;
			} 
			
			if ( maxValue != null && value > maxValue )
			{
				targetField.setText("-");
				return;
			} 
			
			String text;
			if ( item.isTimeFormat() )
			{
				// The value is read as milliseconds: 3,725,000 gives 01:02:05.
				text = String.format("%02d:%02d:%02d",
					(int)value/3600000, (int)value/60000%60,  (int)value/1000%60);
			}
			else
			{
				// Only positive results get "+"; zero and negative results do not.
				String signAdd = item.isShowSign() && value > 0 ? "+" : "";

				// 12.0 prints as "12" and 12.5 as "12.5". With unit kW after the number, no unit
				// view and showSign set, 12.0 becomes "+12kW".
				text = (unitField == null && item.isUnitFirst() ? item.getUnit() : "")
					+ (value == (int) value ? String.format(signAdd + "%d", (int) value) : String.format(signAdd + "%s", value))
					+ (unitField == null &&  !item.isUnitFirst() ? item.getUnit() : "");
			}
			
			if ( scale > 0 )
			{
				// A base size of 40 with scale 0.05 and a four-character text gives 40 × (1 − 0.2)
				// = 32.
				targetField.setTextSize(baseTextSize * (1 - scale * text.length() ));
			}
			
			targetField.setText(text);
		}
	}
	public void setValues(Double[] values)
	{
        // Arrays.asList keeps the caller's array as backing, so later writes to that array show up
        // on the next refresh.
        this.values = Arrays.asList(values);
		this.refreshText();
	}
	
	public void setValuesFromStrings(String[] values)
	{
		try
		{
			Double[] newValues = new Double[values.length];
			
			int i = 0;
			
			// One unparsable or null string, or a null array, drops the whole update, leaving the
			// previous values and text in place.
			for ( String s : values ) newValues[i++] = Double.valueOf(s);
			
			this.setValues(newValues);
		}
		catch (NumberFormatException e)
		{		
		}
		catch (NullPointerException npe)
		{
			
		}
	}

	private class ValueItem
	{
		    String unit;
		    String label;
		    boolean timeFormat;
		    int decimals;
		    boolean showSign;
		    boolean unitFirst;
		    String expression;

		public ValueItem( String unit, String expression, String label, int decimals, boolean showSign, boolean unitFirst, boolean timeFormat )
			{
			 	this.unit = unit;
			 	this.expression = expression;
				this.label = label;
				this.timeFormat = timeFormat;
				this.showSign = showSign;
				this.unitFirst = unitFirst;
				this.decimals = decimals;
			}
			
			public String getExpression()
			{
				return expression;
			}

			public String getFullKey()
            {
                // A label Power with unit kW gives "Power|kW"; a null label gives just "kW".
                return ( this.label != null ? this.label + "|" : "" ) + this.getUnit();
            }
			public boolean isTimeFormat()
			{
				return timeFormat; 
			}
			
			public String getLabel()
			{
				return label; 
			}
			
			public int getDecimals()
			{
				return decimals; 
			}
			
			public boolean isUnitFirst()
			{
				return unitFirst; 
			}
			
			public boolean isShowSign()
			{
				return showSign; 
			}
			
			public String getUnit()
			{
				return unit; 
			}
		}
}
