package ev.watchdog.widget;

import android.view.View;
import android.widget.TextView;

import app.security.DebugLogger;
import app.net.model.NameParts;
import app.net.util.StatsCalculator;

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
    private float scale = 0f;
    private float baseTextSize = 0f;

    /**
     * Results whose magnitude reaches this limit are rounded to whole numbers. The default
     * Integer.MAX_VALUE practically never applies.
     */
    private int maxAbs = Integer.MAX_VALUE;
	
	private boolean autoAdvance 	= true;
	private String fallBackText		= null;
	
	private Double minValue			= null;
	private Double maxValue			= null;

	private List<ValueItem> items	= new ArrayList<ValueItem>();	
	/**
	 * The current item is the one just before the cursor, which is the item most recently returned
	 * by next.
	 */
	private ListIterator cursor		= items.listIterator();
	
	private StatsCalculator calculator = new StatsCalculator();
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
	
	/**
	 * Reads the base text size from the tagged TextView, so view must contain it. The other
	 * constructor leaves the size at 0.
	 */
	public ValueDisplay( View view, String tag, double minValue, double maxValue, int maxAbsValue)
	{
		this.view = view;
		this.tag = tag;
		this.minValue = new Double(minValue);
		this.maxValue = new Double(maxValue);
		this.maxAbs = maxAbsValue;

        TextView tv = (TextView)view.findViewWithTag(tag);

        baseTextSize = tv.getTextSize();

	}
	
	/**
	 * Gives the item before the cursor; previous followed by next puts the cursor back. With
	 * nothing before it, the cursor moves to the end and the last item is returned. An empty list
	 * gives null.
	 */
	private ValueItem currentItem()
	{
		ValueItem item = null;
		if (cursor != null)
		{			
			if (cursor.hasPrevious())
			{
				item = (ValueItem) cursor.previous();
				cursor.next();
			}
			else while ( cursor.hasNext() ) item = (ValueItem) cursor.next();
		} 
		return item;
	}
	
	public void addItem( String displayText, String suffix, int decimals, boolean hours )
	{
		this.addItemWithUnit(displayText, suffix, null, decimals, hours);
	}
	
	public void addItemWithUnit( String displayText, String suffix, String unit, int decimals, boolean hours )
	{
		this.addItemFull(displayText, suffix, unit, decimals, hours, false, false);
	}
		
	public void addItemFull( String displayText, String suffix, String unit, int decimals, boolean hours, boolean unitfirst, boolean showSign )
	{
	 	// ListIterator.add puts the new item right before the cursor, so it becomes the current
	 	// item. The first item resets the cursor onto itself and installs the click handler that
	 	// cycles items and posts the new label and unit on the EventBus.
	 	cursor.add(new ValueItem(displayText, suffix, unit, decimals, hours, unitfirst, showSign));
		if ( items.size() == 1 && autoAdvance )
		{
			cursor = items.listIterator();
			cursor.next();
			((TextView)view.findViewWithTag(tag)).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					selectItem(null);
					EventBus.getDefault().post(new NameParts(tag,getCurrentLabel(),getCurrentUnit()));
				}
			});
		}
	}

    public void addItemWithSign( String displayText, String suffix, String unit, boolean showSign )
    {
        this.addItemFull(displayText, suffix, unit, 0, false, false, showSign);
    }

    /**
     * null moves to the next item and wraps to the first after the last. Otherwise "label|suffix"
     * or a bare suffix is matched against getFullKey. With no match, the cursor ends at the end
     * and the last item becomes current.
     */
    public void selectItem(String suffix)
	{

        if (suffix == null)
		{
			if (!cursor.hasNext()) cursor = items.listIterator();

			if (cursor.hasNext()) cursor.next();
		} 
		else
		{
			String label = "";
			if ( suffix.indexOf("|") >= 0 )
			{
				String[] array = suffix.split("\\|");
				label = array[0];
				suffix = array[1];
			}
			
			cursor = items.listIterator();
			while (cursor.hasNext() )
			{				
				if ( ((ValueItem)cursor.next()).getFullKey().equals(label + ( label.equals("") ? "" : "|") + suffix) ) break;
			}
		}

		currentItem();

		// Text is only redrawn once values have been set.
		if ( this.values.size() > 0 ) this.refreshText();

	}

	public void clear()
	{
		items.clear();
		// After clear, the next item added is made current again because the list size is back to
		// 1.
		cursor = items.listIterator();
	}

	public String getCurrentLabel()
	{
		return currentItem().getLabel();
	}

	public String getCurrentUnit()
	{
		return currentItem().getTag();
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
			
			if ( labelField != null && labelText != null && !labelField.getText().equals(labelText) )
			{
				labelField.setText(labelText);				
			}
			
			if ( unitField != null && !unitField.getText().equals(item.getTag()) )
			{
				unitField.setText(item.getTag());
			}
			
			// Scale for rounding: 2 decimals give 100, so 3.14159 becomes 3.14.
			double digits = Math.pow(10.0, item.getDecimals());

            int i = 0;
            for( Double d : values )
            {
                // Values reach the expression as var0, var1, and so on, in array order.
                calculator.setVariable("var" + String.valueOf(i), d);

                i++;
            }

            double score = calculator.evaluate(item.getKey());


            if ( Math.abs(score) >= maxAbs ) digits = 1;

            double value = 0d;

            // An infinite result leaves the value at 0.
            if ( !Double.isInfinite(score) ) value = Math.round(calculator.evaluate(item.getKey()) * digits) / digits;

			// Out-of-range values show "-". Label and unit have already been updated above.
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
			if ( item.isBold() )
			{
				// Treats the value as milliseconds: 3725000 shows as 01:02:05. Hours do not wrap
				// at 24.
				text = String.format("%02d:%02d:%02d",
					(int)value/3600000, (int)value/60000%60,  (int)value/1000%60);
			}
			else
			{
				// A plus sign is added only for positive values. Negative values already carry a
				// minus and zero gets no sign.
				String signAdd = item.isShowSign() && value > 0 ? "+" : "";

				// The unit goes into the text only when there is no separate _unit field. Whole
				// values drop the decimal part: 5.0 shows as "5", 5.25 as "5.25".
				text = (unitField == null && item.isUnitFirst() ? item.getTag() : "")
					+ (value == (int) value ? String.format(signAdd + "%d", (int) value) : String.format(signAdd + "%s", value))
					+ (unitField == null &&  !item.isUnitFirst() ? item.getTag() : "");
			}
			
			if ( scale > 0 )
			{
				targetField.setTextSize(baseTextSize * (1 - scale * text.length() ));
			}
			
			targetField.setText(text);
		}
	}
	public void setValues(Double[] values)
	{
        // Arrays.asList keeps using the caller's array, so later changes to that array show on the
        // next refresh.
        this.values = Arrays.asList(values);
		this.refreshText();
	}
	
	/**
	 * One entry that is null or does not parse drops the whole update, and the previous values
	 * stay.
	 */
	public void setValuesFromStrings(String[] values)
	{
		try
		{
			Double[] newValues = new Double[values.length];
			
			int i = 0;
			
			for ( String s : values ) newValues[i++] = Double.valueOf(s);
			
			this.setValues(newValues);
		}
		catch (NumberFormatException npe)
		{		
		}
		catch (NullPointerException npe)
		{
			
		}
	}

	private class ValueItem
	{
		    String key;
		    String label;
		    boolean bold;
		    int decimals;
		    boolean showSign;
		    boolean unitFirst;
		    String fullKey;

		public ValueItem( String tag, String fullKey, String label, int decimals, boolean showSign, boolean unitFirst, boolean bold )
			{
			 	this.key = tag;
			 	this.fullKey = fullKey;
				this.label = label;
				this.bold = bold;
				this.showSign = showSign;
				this.unitFirst = unitFirst;
				this.decimals = decimals;
			}
			
			public String getKey()
			{
				return fullKey;
			}

			public String getFullKey()
            {
                return ( this.label != null ? this.label + "|" : "" ) + this.getTag();
            }
			public boolean isBold()
			{
				return bold; 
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
			
			public String getTag()
			{
				return key; 
			}
		}
}
