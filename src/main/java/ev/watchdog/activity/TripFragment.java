/*
 * Shows a vehicle trip summary, as either plain text values or gauge widgets, and keeps it updated
 * from EventBus events. onCreateView reads preferences and inflates one of two layouts;
 * onViewCreated then builds a ValueDisplay for each statistic, each with selectable unit items,
 * and stores it in widgetMap under its view tag. While the fragment is resumed it receives three
 * event types: ItemGroup carries new values, NameParts carries unit choices, and TextFlagValue
 * dims or restores the whole screen. onCreateView must run before onViewCreated, because rootView
 * and preferences are set there.
 */
package ev.watchdog.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sccomponents.widgets.ScArcGauge;
import com.sccomponents.widgets.ScLinearGauge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.vehicle.codes.UnitConversion;
import app.net.model.ItemGroup;
import app.net.model.NameParts;
import app.net.model.TextFlagValue;
import app.security.DebugLogger;
import app.util.NumberUtils;
import ev.watchdog.R;
import ev.watchdog.widget.ValueDisplay;
import app.obd.pid.VehicleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TripFragment extends Fragment
{
	// Initial settings
	private final static String TAG = TripFragment.class.getName();
	/**
	 * Static, so it is shared by every instance of this fragment. Each onViewCreated overwrites
	 * the entries under the same resource-string keys, so the map holds the displays of the most
	 * recently created view.
	 */
	private static HashMap<String, ValueDisplay> widgetMap = new HashMap<>();
	private String systemOfUnits;
	private SharedPreferences preferences;
	private View rootView;
	/**
	 * The leaves are only updated in the plain layout, where they show the eco score from 0 to 5.
	 */
	private ImageView tripLeaf1, tripLeaf2, tripLeaf3, tripLeaf4, tripLeaf5;
	private ValueDisplay stillPercent, glidePercent, regenPercent, 
			averageConsumption, instantConsumption, climb, descent, 
			maximumSpeed, averageSpeed;
	private DebugLogger logger = DebugLogger.getInstance();
	private boolean showWidgets = false;
	/**
	 * glideValue and regenValue are kept together because both gauges use their sum as the
	 * maximum. averageSpeedValue is paired with maxSpeedValue for the shared speed gauge.
	 */
	private double regenValue = 0.0, glideValue = 0.0, sentinelValue1 = -9999, sentinelValue2 = -9999, averageSpeedValue = 0.0;
	/**
	 * The last climb and descent readings are kept so that each of their gauges can use climb +
	 * descent as its range.
	 */
	private int maxSpeedValue = 0, climbValue = 0, descentValue = 0;

	// Static method
	public static TripFragment newInstance()
	{
		return new TripFragment();
	}

	// Methods
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Relies on onCreateView having already set rootView and preferences; without them, the
		// lookups and unit restores below would fail.
		super.onViewCreated(view, savedInstanceState);

		// Base view settings
		tripLeaf1 = rootView.findViewById(R.id.ivwTripLeaf1);
		tripLeaf2 = rootView.findViewById(R.id.ivwTripLeaf2);
		tripLeaf3 = rootView.findViewById(R.id.ivwTripLeaf3);
		tripLeaf4 = rootView.findViewById(R.id.ivwTripLeaf4);
		tripLeaf5 = rootView.findViewById(R.id.ivwTripLeaf5);

		// Each addItem pairs a unit label with an expression over the incoming values (var0 is the
		// first value, var1 the second). selectItem restores the unit saved under the same key as
		// the display, passing null when none is stored.
		stillPercent = new ValueDisplay(rootView, this.getString(R.string.view_trip_still_percent_key), 0.0, 9999.0);
		stillPercent.addItem("%", "var0", 0, false);
		stillPercent.selectItem(preferences.getString(this.getString(R.string.view_trip_still_percent_key), null));
		widgetMap.put(this.getString(R.string.view_trip_still_percent_key), stillPercent);

		glidePercent = new ValueDisplay(rootView, this.getString(R.string.view_trip_glide_percent_key), 0.0, 9999.0);
		glidePercent.addItem("%", "var0", 0, false);
		// The km/mi items show the second value (var1), a distance. Miles are built by appending
		// the conversion factor to the expression text, giving "var1*<factor>".
		glidePercent.addItem("km", "var1", 1, false);
		glidePercent.addItem("mi", "var1*" + String.valueOf(UnitConversion.KILOMETER_TO_MILE.getFactor()), 1, false);
		glidePercent.selectItem(preferences.getString(this.getString(R.string.view_trip_glide_percent_key), null));
		widgetMap.put(this.getString(R.string.view_trip_glide_percent_key), glidePercent);

		regenPercent = new ValueDisplay(rootView, this.getString(R.string.view_trip_regen_percentkey), 0.0, 9999.0);
		regenPercent.addItem("%", "var0", 0, false);
		regenPercent.addItem("km", "var1", 1, false);
		regenPercent.addItem("mi", "var1*" + String.valueOf(UnitConversion.KILOMETER_TO_MILE.getFactor()), 1, false);
		regenPercent.selectItem(preferences.getString(this.getString(R.string.view_trip_regen_percentkey), null));
		widgetMap.put(this.getString(R.string.view_trip_regen_percentkey), regenPercent);

		averageConsumption = new ValueDisplay(rootView, this.getString(R.string.view_average_electricity_consumption_key), -999.0, 999.0, 50);
		averageConsumption.addItem("kWh/100km", "var0", 1, false);
		averageConsumption.addItem("kWh/km", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor()), 1, false);
		averageConsumption.addItem("kWh/100mi", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor()), 1, false);
		averageConsumption.addItem("kWh/mi", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor()), 1, false);
		// Reciprocal units divide the factor by var0, so a higher consumption in kWh/100km gives a
		// smaller km/kWh figure. String.valueOf wraps the whole concatenation here, which yields
		// the same text as on the mpkWh line.
		averageConsumption.addItem("km/kWh", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() + "/var0"), 1, false);
		averageConsumption.addItem("mpkWh", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor()) + "/var0", 1, false);
		averageConsumption.addItem("MPGe", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() + "/var0"), 1, false);
		averageConsumption.selectItem(preferences.getString(this.getString(R.string.view_average_electricity_consumption_key), null));
		widgetMap.put(this.getString(R.string.view_average_electricity_consumption_key), averageConsumption);

		instantConsumption = new ValueDisplay(rootView, this.getString(R.string.view_instant_consumption_key), -999.0, 999.0, 10);
		instantConsumption.addItem("kWh/100km", "var0", 1, false);
		instantConsumption.addItem("kWh/km", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor()), 1, false);
		instantConsumption.addItem("kWh/100mi", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor()), 1, false);
		instantConsumption.addItem("kWh/mi", "var0*" + String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor()), 1, false);
		instantConsumption.addItem("km/kWh", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() + "/var0"), 1, false);
		instantConsumption.addItem("mpkWh", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor()) + "/var0", 1, false);
		instantConsumption.addItem("MPGe", String.valueOf(UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() + "/var0"), 1, false);
		// Instant consumption takes the unit currently shown by the average display, not its own
		// saved key, so the two start in the same unit.
		instantConsumption.selectItem(averageConsumption.getCurrentUnit());
		widgetMap.put(this.getString(R.string.view_instant_consumption_key), instantConsumption);

		climb = new ValueDisplay(rootView, this.getString(R.string.view_climb_key), 0.0, 9999.0);
		climb.addItem("m", "var0", 0, false);
		climb.addItem("ft", "var0*" + String.valueOf(UnitConversion.METER_TO_FEET.getFactor()), 0, false);
		climb.selectItem(preferences.getString(this.getString(R.string.view_climb_key), null));
		widgetMap.put(this.getString(R.string.view_climb_key), climb);

		descent = new ValueDisplay(rootView, this.getString(R.string.view_descent_key), 0.0, 9999.0);
		descent.addItem("m", "var0", 0, false);
		descent.addItem("ft", "var0*" + String.valueOf(UnitConversion.METER_TO_FEET.getFactor()), 0, false);
		descent.selectItem(preferences.getString(this.getString(R.string.view_descent_key), null));
		widgetMap.put(this.getString(R.string.view_descent_key), descent);

		averageSpeed = new ValueDisplay(rootView, this.getString(R.string.view_average_speed_key), 0.0, 999.0);
		averageSpeed.addItem("km/h", "var0", 0, false);
		averageSpeed.addItem("mph", "var0*" + String.valueOf(UnitConversion.KILOMETER_TO_MILE.getFactor()), 0, false);
		averageSpeed.selectItem(preferences.getString(this.getString(R.string.view_average_speed_key), null));
		widgetMap.put(this.getString(R.string.view_average_speed_key), averageSpeed);

		maximumSpeed = new ValueDisplay(rootView, this.getString(R.string.view_maximum_speed_key), 0.0, 999.0);
		maximumSpeed.addItem("km/h", "var0", 0, false);
		maximumSpeed.addItem("mph", "var0*" + String.valueOf(UnitConversion.KILOMETER_TO_MILE.getFactor()), 0, false);
		maximumSpeed.selectItem(preferences.getString(this.getString(R.string.view_maximum_speed_key), null));
		widgetMap.put(this.getString(R.string.view_maximum_speed_key), maximumSpeed);

		// Adjust notches if present
		if(showWidgets)
		{
			((ScLinearGauge) rootView.findViewById(R.id.wlgTripEcoScore)).bringOnTop("ScGauge_Notches");
		}

		// Screen update
		this.refresh();
	}

	/**
	 * Reads both display preferences before inflating, because the layout choice and the later
	 * gauge lookups depend on showWidgets. Needs an attached activity for getActivity().
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Detect unit system from settings
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		systemOfUnits = preferences.getString(this.getString(R.string.pref_other_system_of_units_option_key), "0");

		// Layout with or without gauge widgets
		showWidgets = preferences.getBoolean(this.getString(R.string.pref_other_show_widgets_option_key), false);

		// The "_w" layout holds the gauge views looked up in the event handlers, and the plain
		// layout holds the leaf images. Only the matching set of lookups runs, guarded by
		// showWidgets.
		rootView = inflater.inflate(showWidgets ? R.layout.fragment_trip_w : R.layout.fragment_trip, container, false);
		return rootView;
	}

	// Fade views according to the event state
	@Subscribe
	public void onEvent(final TextFlagValue object)
	{
		// Empty text counts as a known model. Non-empty text must equal the toString of some
		// VehicleModel, or the event is ignored.
		boolean knownModel = true;
		if(!object.getText().isEmpty())
		{
			knownModel = false;
			for(VehicleModel model : VehicleModel.values())
			{
				if(model.toString().equals(object.getText()))
				{
					knownModel = true;
				}
			}
		}
		if(knownModel)
		{
			// Every descendant text, image and gauge view gets the same alpha, 1.0 when the flag
			// is set and 0.4 when it is not. rootView itself is not in the list, so its alpha is
			// never changed.
			List<View> allViews = collectChildViews(rootView);
			float alpha = object.getFlag() ? 1.0f : 0.4f;
			for(View v : allViews)
			{
				if(v instanceof TextView || v instanceof ImageView
						|| v instanceof ScLinearGauge || v instanceof ScArcGauge)
				{
					v.setAlpha(alpha);
				}
			}
		}
	}

	@Subscribe
	public void onEvent(final ItemGroup object)
	{
		// The event title is matched against view tags. Titles that are also widgetMap keys pass
		// the whole names array to their ValueDisplay, so multi-value displays such as glide
		// (var0, var1) get all their values.
		View view = rootView.findViewWithTag(object.getTitle());
		if(view != null)
		{
			if(view instanceof TextView)
			{
				TextView tv = (TextView) view;
				String oldValue = tv.getText().toString();
				if(widgetMap.containsKey(object.getTitle()))
				{
					widgetMap.get(object.getTitle()).setValuesFromStrings(object.getNames());
				}
				else
				{
					// Plain text views show the first name directly, and the value "-9999" is
					// replaced by a dash.
					tv.setText(!object.getNames()[0].equals("-9999") ? object.getNames()[0] : getText(R.string.text_dash));
				}
				String newValue = tv.getText().toString();
				// The new text is compared with the old so the flash only happens when an enabled
				// item actually changed.
				if(object.getEnabled() && !oldValue.equals(newValue))
				{
					// Briefly flash the text color
					int highlightColor = getResources().getColor(R.color.LightGreen);
					// Skipped while the text is already the highlight color. Otherwise an
					// animation in progress would make green the start color and the reverse pass
					// would settle on green.
					if(tv.getCurrentTextColor() != highlightColor)
					{
						// Animates TextColor through ARGB values to green over 250 ms, then
						// repeats once in reverse, so the color returns to its starting value
						// after 500 ms.
						ValueAnimator anim = ObjectAnimator.ofInt(tv, "TextColor", tv.getCurrentTextColor(), highlightColor);
						anim.setDuration(250);
						anim.setEvaluator(new ArgbEvaluator());
						anim.setRepeatCount(1);
						anim.setRepeatMode(ValueAnimator.REVERSE);
						anim.start();
					}
				}
			}
		}
		// Leaf icons show the eco score when gauges are not used
		else if(!showWidgets && object.getTitle().equals("TRIP_ECO_SCORE"))
		{
			// This is reached only when no view carries the eco score tag. Each leaf is full at or
			// above its whole number, 0.6 from the half step below it, and 0.2 under that. For
			// example, 3.7 gives leaves 1 to 3 at 1.0, leaf 4 at 0.6 and leaf 5 at 0.2. Leaf 5 is
			// full only at exactly 5.
			float value = NumberUtils.toFloat(object.getNames()[0], 0.0f);

			float alpha5 = (value == 5f) ? 1.0f : (value >= 4.5f ? 0.6f : 0.2f);
			float alpha4 = (value >= 4f) ? 1.0f : (value >= 3.5f ? 0.6f : 0.2f);
			float alpha3 = (value >= 3f) ? 1.0f : (value >= 2.5f ? 0.6f : 0.2f);
			float alpha2 = (value >= 2f) ? 1.0f : (value >= 1.5f ? 0.6f : 0.2f);
			float alpha1 = (value >= 1f) ? 1.0f : (value >= 0.5f ? 0.6f : 0.2f);

			tripLeaf1.setAlpha(alpha1);
			tripLeaf2.setAlpha(alpha2);
			tripLeaf3.setAlpha(alpha3);
			tripLeaf4.setAlpha(alpha4);
			tripLeaf5.setAlpha(alpha5);
		}

		// Gauge block
		if(showWidgets)
		{
			if(object.getTitle().equals(getString(R.string.view_trip_still_percent_key)))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagTripStillPercent);
				// This gauge block runs whether or not a tagged text view was found above. The
				// percentage is truncated to an int.
				gauge.setHighValue((int) NumberUtils.toDouble(object.getNames()[0], 0.0d));
			}
			else if(object.getTitle().equals(getString(R.string.view_trip_glide_percent_key)))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagTripGlidePercent);

				// Adjust secondary gauge accordingly
				glideValue = NumberUtils.toDouble(object.getNames()[0], 0.0d);
				// Glide and regen share glide + regen as their maximum. For example, glide 30 and
				// regen 20 draw 30 of 50 here. The regen gauge's range is only refreshed on its
				// own event, so it can lag by one update.
				gauge.setHighValue((int) glideValue, 0, (int) (glideValue + regenValue));
			}
			else if(object.getTitle().equals(getString(R.string.view_trip_regen_percentkey)))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagTripERegeneratedPercent);

				// Adjust secondary gauge accordingly
				regenValue = NumberUtils.toDouble(object.getNames()[0], 0.0d);
				gauge.setHighValue((int) regenValue, 0, (int) (glideValue + regenValue));
			}
			else if(object.getTitle().equals("TRIP_ECO_SCORE"))
			{
				final ScLinearGauge gauge = rootView.findViewById(R.id.wlgTripEcoScore);
				// The score is scaled by 10 and rounded, on a 0 to 50 range. For example, 3.7
				// becomes 37 of 50.
				gauge.setHighValue((int) NumberUtils.round(NumberUtils.toDouble(object.getNames()[0], 0.0d) * 10f, 0), 0f, 50f);
			}
			else if(object.getTitle().equals(getString(R.string.view_average_electricity_consumption_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScLinearGauge gauge = rootView.findViewById(R.id.wlgAverageElectricityConsumption);
				double readValue = NumberUtils.toDouble(object.getNames()[0], 0.0d);
				// The sign only picks the bar color: green for zero or more, teal for negative.
				// The magnitude times 10 is drawn on 0 to 500, so -12.3 shows teal at 123.
				if(readValue >= 0.0)
				{
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.LightGreen)});
				}
				else
				{
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.LightTeal)});
				}
				// The cast truncates after scaling, so one decimal place survives, for example
				// 12.34 becomes 123.
				gauge.setHighValue((int) (Math.abs(readValue) * 10.0d), 0, 500);
			}
			else if(object.getTitle().equals(getString(R.string.view_instant_consumption_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScLinearGauge gauge = rootView.findViewById(R.id.wlgInstantConsumption);
				double readValue = NumberUtils.toDouble(object.getNames()[0], 0.0d);
				if(readValue >= 0.0)
				{
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.LightGreen)});
				}
				else
				{
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.LightTeal)});
				}
				gauge.setHighValue((int) (Math.abs(readValue) * 10.0d), 0, 500);
			}
			else if(object.getTitle().equals(getString(R.string.view_maximum_speed_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagSpeed);

				// Remember highest speed seen
				maxSpeedValue = Math.max(NumberUtils.toInt(object.getNames()[0], 0), maxSpeedValue);
				gauge.setHighValue((int) (averageSpeedValue * 10.0), 0, maxSpeedValue * 10);
			}
			else if(object.getTitle().equals(getString(R.string.view_average_speed_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagSpeed);
				averageSpeedValue = NumberUtils.toDouble(object.getNames()[0], 0.0d);
				// Uses the last maximum seen. Until a maximum arrives the range is 0 to 0.
				gauge.setHighValue((int) (averageSpeedValue * 10.0), 0, maxSpeedValue * 10);
			}
			// Climb and descent share their sum as the gauge maximum
			else if(object.getTitle().equals(getString(R.string.view_climb_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagClimb);
				climbValue = NumberUtils.toInt(object.getNames()[0], 0);
				// Climb and descent each draw against their sum. For example, climb 120 and
				// descent 80 show 120 of 200 and 80 of 200. The other gauge's range catches up on
				// its next event.
				gauge.setHighValue(climbValue, 0, climbValue + descentValue);
			}
			else if(object.getTitle().equals(getString(R.string.view_descent_key)) && !object.getNames()[0].equals("-9999"))
			{
				ScArcGauge gauge = rootView.findViewById(R.id.wagDescent);
				descentValue = NumberUtils.toInt(object.getNames()[0], 0);
				gauge.setHighValue(descentValue, 0, climbValue + descentValue);
			}
		}
	}

	@Subscribe
	public void onEvent(final NameParts object)
	{
		// first is the view tag and widgetMap key, and last is the chosen unit. Nothing happens
		// for tags that are not in widgetMap.
		View view = rootView.findViewWithTag(object.getFirst());
		if(view != null)
		{
			if(view instanceof TextView)
			{
				if(widgetMap.containsKey(object.getFirst()))
				{
					// In the gauge layout, a unit chosen on one display of a pair is applied to
					// its partner and stored under the partner's key. Still, glide and regen keys
					// change nothing here.
					if(showWidgets)
					{
						// Apply unit to the paired value and save it in preferences
						if(object.getFirst().equals(getResources().getString(R.string.view_maximum_speed_key))
								|| object.getFirst().equals(getString(R.string.view_average_speed_key)))
						{
							if(object.getFirst().equals(getString(R.string.view_maximum_speed_key)))
							{
								averageSpeed.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_average_speed_key), object.getLast()).apply();
							}
							else
							{
								maximumSpeed.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_maximum_speed_key), object.getLast()).apply();
							}
						}
						else if(object.getFirst().equals(getResources().getString(R.string.view_climb_key))
								|| object.getFirst().equals(getString(R.string.view_descent_key)))
						{
							if(object.getFirst().equals(getString(R.string.view_climb_key)))
							{
								descent.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_descent_key), object.getLast()).apply();
							}
							else
							{
								climb.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_climb_key), object.getLast()).apply();
							}
						}
						else if(object.getFirst().equals(getResources().getString(R.string.view_average_electricity_consumption_key))
								|| object.getFirst().equals(getString(R.string.view_instant_consumption_key)))
						{
							if(object.getFirst().equals(getString(R.string.view_average_electricity_consumption_key)))
							{
								instantConsumption.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_instant_consumption_key), object.getLast()).apply();
							}
							else
							{
								averageConsumption.selectItem(object.getLast());
								preferences.edit().putString(getString(R.string.view_average_electricity_consumption_key), object.getLast()).apply();
							}
						}
					}
					else
					{
						// In the plain layout only the named display changes unit, and nothing is
						// saved to preferences.
						widgetMap.get(object.getFirst()).selectItem(object.getLast());
					}
					// Clears the sticky NameParts event so it is not delivered again the next time
					// onResume registers.
					EventBus.getDefault().removeStickyEvent(NameParts.class);
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean visible)
	{
		super.setUserVisibleHint(visible);
		// Refreshes only when shown and already resumed, so an off-screen page does not refresh
		// early.
		if(visible && isResumed())
		{
			this.refresh();
		}
	}

	@Override
	public void onPause()
	{
		// Paired with the register call in onResume, so events arrive only while resumed and the
		// fragment is never registered twice.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	/**
	 * The common hook called from onViewCreated, onResume and setUserVisibleHint. Its body is
	 * empty.
	 */
	public void refresh()
	{
		// nothing to do
	}

	// Recursively collects all descendant views
	public List<View> collectChildViews(final View v)
	{
		// Builds a pre-order list of every descendant: each child comes before its own children. A
		// view that is not a ViewGroup yields an empty list, and v itself is never included.
		final List<View> result = new ArrayList<>();
		if(v instanceof ViewGroup)
		{
			final ViewGroup vg = (ViewGroup) v;
			for(int i = 0; i < vg.getChildCount(); i++)
			{
				final View child = vg.getChildAt(i);
				result.add(child);
				result.addAll(collectChildViews(child));
			}
		}
		return result;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here lets any sticky events posted while paused be delivered. The refresh
		// that follows runs after registration.
		EventBus.getDefault().register(this);
		this.refresh();
	}
}
