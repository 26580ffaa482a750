/*
 * Shows live battery readings as text and, when the widget option is on, as gauges, all driven by
 * EventBus events. onCreateView must run first: it sets prefs and rootView, which onViewCreated
 * then uses to build one ValueDisplay per tagged key and register each in widgetsByKey. Events
 * arrive only between onResume and onPause. TextFlagValue dims or restores the views and rebuilds
 * the max-power unit items. ItemGroup writes a value into its tagged text and flashes it, and
 * updates gauges using values remembered across events. NameParts switches which item a
 * ValueDisplay shows.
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

import app.net.model.ItemGroup;
import app.net.model.NameParts;
import app.net.model.TextFlagValue;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;

import com.sccomponents.widgets.ScArcGauge;
import com.sccomponents.widgets.ScGauge;
import com.sccomponents.widgets.ScLinearGauge;

import ev.watchdog.R;
import ev.watchdog.widget.ValueDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BatteryFragment extends Fragment {

	private static final String LOG_TAG = BatteryFragment.class.getName();
	/**
	 * Static, so it is shared by every instance of this fragment; each onViewCreated replaces the
	 * entries with widgets bound to the new rootView. onEvent(ItemGroup) uses a key's presence
	 * here to choose between a ValueDisplay update and a plain text write.
	 */
	private static HashMap<String, ValueDisplay> widgetsByKey = new HashMap<>();

	private DebugLogger logger = DebugLogger.getInstance();
	private View rootView;
	/**
	 * chargeValue and capacityValue are kept between events because the charge gauge needs both
	 * and each arrives in its own event; maxVoltage is the highest voltage seen so far and scales
	 * the voltage gauge.
	 */
	private double capacityValue, chargeValue, maxVoltage;
	// -9999 marks a value that has not been received yet
	private double regeneratedValue = -9999, consumedValue = -9999;
	private double maxInValue = -9999, maxOutValue = -9999;

	private SharedPreferences prefs;
	private ValueDisplay capacityWidget, socWidget, chargeWidget, sohWidget, voltageWidget;
	private ValueDisplay regeneratedWidget, consumedWidget, maxInWidget, maxOutWidget, coolFanWidget;

	/**
	 * Read once in onCreateView; it picks the layout and gates all gauge updates in
	 * onEvent(ItemGroup).
	 */
	private boolean showWidgets = false;

	public static BatteryFragment newInstance() {
		BatteryFragment fragment = new BatteryFragment();
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		capacityWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_capacity_key), 0.0, 250.0);
		capacityWidget.addItem("Ah", "var0", 1, false);
		capacityWidget.addItem("kWh", "var0*var1/1000", 1, false);
		capacityWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_capacity_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_capacity_key), capacityWidget);

		socWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_soc_key), 0.0, 150.0);
		socWidget.addItem("%", "var0", 1, false);
		socWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_soc_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_soc_key), socWidget);

		chargeWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_charge_key), 0.0, 250.0);
		chargeWidget.addItem("Ah", "var0", 1, false);
		chargeWidget.addItem("kWh", "var0*var1/1000", 1, false);
		chargeWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_charge_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_charge_key), chargeWidget);

		sohWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_soh_key), 0.0, 150.0);
		sohWidget.addItem("%", "var0", 1, false);
		sohWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_soh_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_soh_key), sohWidget);

		voltageWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_voltage_key), 0.0, 500.0);
		voltageWidget.addItem("V", "var0", 1, false);
		voltageWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_voltage_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_voltage_key), voltageWidget);

		regeneratedWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_regenerated_key), 0.0, 9999.0);
		regeneratedWidget.addItem("Ah", "var0", 1, false);
		regeneratedWidget.addItem("kWh", "var1", 1, false);
		regeneratedWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_regenerated_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_regenerated_key), regeneratedWidget);

		consumedWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_consumed_key), 0.0, 9999.0);
		consumedWidget.addItem("Ah", "var0", 1, false);
		consumedWidget.addItem("kWh", "var1", 1, false);
		consumedWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_consumed_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_consumed_key), consumedWidget);

		// Max IN is given the range -999 to 0, while Max OUT gets 0 to 999; each has a second var1
		// item labelled with the circled-A text.
		maxInWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_max_power_in_key), -999.0, 0.0);
		maxInWidget.addItemWithLabel("kW", "var0", "Max IN", 1, true);
		maxInWidget.addItemWithLabel("kW", "var1", "Max IN "+getString(R.string.text_circled_a), 1, true);
		maxInWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_max_power_in_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_max_power_in_key), maxInWidget);

		maxOutWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_max_power_out_key), 0.0, 999.0);
		maxOutWidget.addItemWithLabel("kW", "var0", "Max OUT", 1, true);
		maxOutWidget.addItemWithLabel("kW", "var1", "Max OUT "+getString(R.string.text_circled_a), 1, true);
		maxOutWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_max_power_out_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_max_power_out_key), maxOutWidget);

		coolFanWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_cool_fan_pwm_out_key), -9999.0, 9999.0);
		coolFanWidget.addItem("%", "var0", 1, false);
		coolFanWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_cool_fan_pwm_out_key), null));
		widgetsByKey.put(getResources().getString(R.string.view_battery_cool_fan_pwm_out_key), coolFanWidget);

		refreshWidgets();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// prefs must be set here, before onViewCreated reads saved selections from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		showWidgets = prefs.getBoolean(getResources().getString(R.string.pref_other_show_widgets_option_key), false);

		// The _w layout holds the gauges that onEvent(ItemGroup) finds by id; with the plain
		// layout those lookups are skipped because showWidgets is false.
		rootView = inflater.inflate(showWidgets ? R.layout.fragment_battery_w : R.layout.fragment_battery, container, false);
		return rootView;
	}

	@Subscribe
	public void onEvent(TextFlagValue textFlagValue) {

		boolean isSupported = false;
		if (textFlagValue.getText().equals(""))
			isSupported = true;
		else {
			for (VehicleModel model : VehicleModel.values()) {
				if (model.toString().equals(textFlagValue.getText())) {
					isSupported = true;
					break;
				}
			}
		}
		if (!isSupported)
			return;

		List<View> allViews = getAllChildViews(rootView);
		// A false flag dims every text, image and gauge descendant to 40% opacity; true restores
		// them to full.
		float opacity = textFlagValue.getFlag() ? 1.0f : 0.4f;
		for (View view : allViews) {
			if (view instanceof TextView || view instanceof ImageView || view instanceof ScLinearGauge || view instanceof ScArcGauge)
				view.setAlpha(opacity);
		}

		if (!textFlagValue.getText().equals("")) {
			// valueOf cannot throw here because the loop above already matched the text to a model
			// name.
			VehicleModel vehicleModel = VehicleModel.valueOf(textFlagValue.getText());
			// Without rapid charge only the var0 item stays and selection is forced to kW;
			// otherwise both items are rebuilt and the saved selection is reapplied.
			if (!VehicleSpecs.supportsRapidCharge(vehicleModel)) {
				maxInWidget.clear();
				maxInWidget.addItemWithLabel("kW", "var0", "Max IN", 1, true);
				maxInWidget.selectItem("kW");
				maxOutWidget.clear();
				maxOutWidget.addItemWithLabel("kW", "var0", "Max OUT", 1, true);
				maxOutWidget.selectItem("kW");
			}
			else {
				maxInWidget.clear();
				maxInWidget.addItemWithLabel("kW", "var0", "Max IN", 1, true);
				maxInWidget.addItemWithLabel("kW", "var1", "Max IN "+getString(R.string.text_circled_a), 1, true);
				maxInWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_max_power_in_key), null));
				maxOutWidget.clear();
				maxOutWidget.addItemWithLabel("kW", "var0", "Max OUT", 1, true);
				maxOutWidget.addItemWithLabel("kW", "var1", "Max OUT "+getString(R.string.text_circled_a), 1, true);
				maxOutWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_max_power_out_key), null));
			}
		}
	}

	@Subscribe
	public void onEvent(ItemGroup itemGroup) {

		// The title doubles as the view tag and the widgetsByKey key. Unmapped keys show only the
		// first name, with "-9999" replaced by the dash text.
		View view = rootView.findViewWithTag(itemGroup.getTitle());
		if (view != null && view instanceof TextView) {
			TextView widget = (TextView)view;
			String currValue = widget.getText().toString();

			if (widgetsByKey.containsKey(itemGroup.getTitle())) {
				widgetsByKey.get(itemGroup.getTitle()).setValuesFromStrings(itemGroup.getNames());
			}
			else {
				widget.setText(itemGroup.getNames()[0].equals("-9999") ? getResources().getText(R.string.text_dash) : itemGroup.getNames()[0]);
			}

			String newValue = widget.getText().toString();
			// Text is compared before and after the write. On a change the colour animates to
			// LightGreen over 250 ms and reverses once, about 500 ms in all. It is skipped when
			// the text is already LightGreen, as it is mid-flash.
			if (itemGroup.getEnabled() && !currValue.equals(newValue)) {
				int updateColor = getResources().getColor(R.color.LightGreen);
				if (widget.getCurrentTextColor() != updateColor) {
					ObjectAnimator anim = ObjectAnimator.ofInt(widget, "TextColor", widget.getCurrentTextColor(), updateColor);
					anim.setDuration(250);
					anim.setEvaluator(new ArgbEvaluator());
					anim.setRepeatCount(1);
					anim.setRepeatMode(ValueAnimator.REVERSE);
					anim.start();
				}
			}
		}

		// Gauge values are scaled by 10 and truncated to int to keep one decimal, e.g. 23.45
		// becomes 234.
		if (showWidgets) {
			ScGauge gauge = null;
			int progress = 0, max = 0;

			if (itemGroup.getTitle().equals(getString(R.string.view_battery_charge_key))) {
				gauge = rootView.findViewById(R.id.wagBatteryCharge);
				chargeValue = NumberUtils.parseDouble(itemGroup.getNames()[0], 0d);
				progress = (int)(chargeValue * 10);
				// Until a capacity event arrives capacityValue is 0, so max is 0.
				max = (int)(capacityValue * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_capacity_key))) {
				gauge = rootView.findViewById(R.id.wagBatteryCharge);
				ScGauge gaugeCapacity = rootView.findViewById(R.id.wagBatteryCapacity);
				capacityValue = NumberUtils.parseDouble(itemGroup.getNames()[0], 0d);
				// Names index 2 holds the nominal capacity used as the capacity gauge's maximum,
				// e.g. 36.2 of 40.0 gives 362 of 400.
				double nominalCapacity = NumberUtils.parseDouble(itemGroup.getNames()[2], 0d);
				gaugeCapacity.setHighValue((int) (capacityValue * 10), 0f, (int) (nominalCapacity * 10));
				progress = (int)(chargeValue * 10);
				max = (int)(capacityValue * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_regenerated_key))) {
				gauge = rootView.findViewById(R.id.wlgBatteryRegeneratedVSConsumed);
				// Colours are set only on the first regenerated event, while the field still holds
				// -9999.
				if (regeneratedValue < -999) {
					gauge.setStrokeColors(new int[]{getResources().getColor(R.color.LightGreen)});
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.Orange)});
				}
				regeneratedValue = NumberUtils.parseDouble(itemGroup.getNames()[0], 0d);
				// The other value is clamped to 0 so a not-yet-received -9999 never enters the
				// sum. Example: regenerated 2.5, consumed 7.5 gives progress 75 of max 100.
				consumedValue = Math.max(0f, consumedValue);
				progress = (int)(consumedValue * 10);
				max = (int)((consumedValue + regeneratedValue) * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_consumed_key))) {
				gauge = rootView.findViewById(R.id.wlgBatteryRegeneratedVSConsumed);
				if (consumedValue < -999) {
					gauge.setStrokeColors(new int[]{getResources().getColor(R.color.LightGreen)});
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.Green)});
				}
				regeneratedValue = Math.max(0f, regeneratedValue);
				consumedValue = NumberUtils.parseDouble(itemGroup.getNames()[0], 0d);
				progress = (int)(consumedValue * 10);
				max = (int)((regeneratedValue + consumedValue) * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_max_power_in_key))) {
				gauge = rootView.findViewById(R.id.wlgBatteryMaxInVSMaxOut);
				if (maxInValue < -999) {
					gauge.setStrokeColors(new int[]{getResources().getColor(R.color.LightGreen)});
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.Green)});
				}
				// The absolute value is taken, so -45.0 is stored as 45.0; progress stays the OUT
				// share of IN plus OUT.
				maxInValue = Math.abs(NumberUtils.parseDouble(itemGroup.getNames()[0], 0d));
				maxOutValue = Math.max(0f, maxOutValue);
				progress = (int)(maxOutValue * 10);
				max = (int)((maxInValue + maxOutValue) * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_max_power_out_key))) {
				gauge = rootView.findViewById(R.id.wlgBatteryMaxInVSMaxOut);
				if (maxOutValue < -999) {
					gauge.setStrokeColors(new int[]{getResources().getColor(R.color.LightGreen)});
					gauge.setProgressColors(new int[]{getResources().getColor(R.color.Green)});
				}
				maxInValue = Math.max(0f, maxInValue);
				maxOutValue = NumberUtils.parseDouble(itemGroup.getNames()[0], 0d);
				progress = (int)(maxOutValue * 10);
				max = (int)((maxInValue + maxOutValue) * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_voltage_key))) {
				gauge = rootView.findViewById(R.id.wagBatteryVoltage);
				// maxVoltage only grows from 0: readings 360 then 355 give max 3600 and progress
				// 3550.
				maxVoltage = Math.max(NumberUtils.parseDouble(itemGroup.getNames()[0], 0d), maxVoltage);
				progress = (int)(NumberUtils.parseDouble(itemGroup.getNames()[0], 0d) * 10);
				max = (int)(maxVoltage * 10);
			}
			else if (itemGroup.getTitle().equals(getString(R.string.view_battery_cool_fan_pwm_out_key))) {
				gauge = rootView.findViewById(R.id.wagBatteryCoolFanPWMOut);
				progress = (int)(NumberUtils.parseDouble(itemGroup.getNames()[0], 0d) * 10);
				// Fixed max of 1000 means 100.0 percent after the ×10 scaling.
				max = 1000;
			}
			else {
				// Any other title has no gauge, so the method returns before setHighValue.
				return;
			}

			gauge.setHighValue(progress, 0f, max);
		}
	}

	@Subscribe
	public void onEvent(NameParts nameParts) {

		// Acts only when the tagged TextView exists and its key is in widgetsByKey. The item name
		// is "first|middle", or just middle when first is null. The sticky NameParts is then
		// removed so it is not delivered again.
		View view = rootView.findViewWithTag(nameParts.getLast());
		if (view != null && view instanceof TextView) {
			if (widgetsByKey.containsKey(nameParts.getLast())) {
				widgetsByKey.get(nameParts.getLast()).selectItem((nameParts.getFirst() != null ? nameParts.getFirst()+"|" : "")+nameParts.getMiddle());
				EventBus.getDefault().removeStickyEvent(NameParts.class);
			}
		}
	}
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		// Refreshes only when becoming visible and isResumed() holds.
		if (visible && isResumed()) {
			refreshWidgets();
		}
	}

	@Override
	public void onPause() {
		// Always unregister subscribers
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	public void refreshWidgets() {

	}

	/**
	 * Depth-first, each child before its own descendants; the view passed in is not included, and
	 * a non-ViewGroup yields an empty list.
	 */
	public List<View> getAllChildViews(View view) {

		List<View> allViewsWithinView = new ArrayList<>();
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				allViewsWithinView.add(child);
				allViewsWithinView.addAll(getAllChildViews(child));
			}
		}
		return allViewsWithinView;
	}

	@Override
	public void onResume() {
		// Paired with the unregister in onPause, so the handlers run only while resumed, after
		// onViewCreated has built the widgets.
		super.onResume();
		// Always register subscribers
		EventBus.getDefault().register(this);
		refreshWidgets();
	}
}
