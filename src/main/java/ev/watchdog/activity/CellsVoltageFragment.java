/*
 * Shows a per-cell battery voltage map with min, max, average and spread figures, driven by
 * EventBus events that arrive while the fragment is resumed. A ConnectionResult sets the vehicle
 * model and looks up its cell count. It then rebuilds one row per cell across three column layouts
 * in portrait or five in landscape, keeping each row in cellLayouts by cell number. An ItemGroup
 * titled CELLS_VOLTAGE_MAP fills those rows with voltages, sizes each bar and tints it, so it
 * relies on an earlier enabled ConnectionResult having built them. Visibility changes and
 * connection results pass command codes to CommandRegistry and show or dismiss a loading dialog,
 * while TextFlagValue events dim or restore the views.
 */
package ev.watchdog.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sccomponents.widgets.ScArcGauge;
import com.sccomponents.widgets.ScLinearGauge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ev.watchdog.R;

import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;
import app.diagnostics.CommandRegistry;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.CellReading;
import app.net.model.ConnectionResult;
import app.net.model.ItemGroup;
import app.net.model.TextFlagValue;
import app.net.model.TextFlagPair;
import ev.watchdog.widget.CustomDialog;
import ev.watchdog.io.FileSaver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellsVoltageFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = CellsVoltageFragment.class.getName();

    private static CellsVoltageFragment instance;
    /**
     * Stored by onAttach and handed to FileSaver in onViewCreated.
     */
    protected Activity activity;
    protected View rootView;

    private SharedPreferences preferences;
    private CustomDialog loadingDialog;
    private FileSaver fileSaver;
    private DebugLogger logger = DebugLogger.getInstance();
    private CommandRegistry commandRegistry = CommandRegistry.getInstance();
    /**
     * Mirrors setUserVisibleHint; onEvent(ConnectionResult) only sends commands or toggles the
     * dialog while this is true.
     */
    private boolean userVisible;
    /**
     * Copied from ConnectionResult.getEnabled; it decides whether rows are rebuilt and whether the
     * loading dialog is shown.
     */
    private boolean hasCellsData;
    @SuppressWarnings("unused")
    private String message = "";
    private VehicleModel model;
    /**
     * Cell count of the current model; it sets how many rows are visible and how many voltages are
     * read from each ItemGroup.
     */
    private int cellCount;
    private TextView minVoltageView;
    private TextView maxVoltageView;
    private TextView avgVoltageView;
    private TextView difVoltageView;
    /**
     * Column containers filled left to right; layouts 4 and 5 are looked up only in landscape and
     * stay null in portrait, where only columns 0 to 2 are used.
     */
    private LinearLayout cellsMapLayout1;
    private LinearLayout cellsMapLayout2;
    private LinearLayout cellsMapLayout3;
    private LinearLayout cellsMapLayout4;
    private LinearLayout cellsMapLayout5;
    /**
     * Largest bar width seen so far; it only grows, so every bar is scaled against the widest
     * measured bar.
     */
    private int maxBarWidth;
    /**
     * Row layout per cell number as a string key, rebuilt on every enabled ConnectionResult and
     * read by the ItemGroup handler to reach each cell's views.
     */
    private Map<String, LinearLayout> cellLayouts;

    /**
     * Starts with no data and an unknown model, so the command and dialog block in
     * onEvent(ConnectionResult) does nothing until a known model arrives.
     */
    public CellsVoltageFragment() {
        this.hasCellsData = false;
        this.model = VehicleModel.UNKNOWN;
        this.cellCount = 0;
        this.maxBarWidth = 0;
        this.cellLayouts = new HashMap<String, LinearLayout>();
    }

    public static CellsVoltageFragment newInstance() {
        return instance = new CellsVoltageFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Initialise components
        this.minVoltageView = this.rootView.findViewById(R.id.tvwMinVoltage);
        this.maxVoltageView = this.rootView.findViewById(R.id.tvwMaxVoltage);
        this.avgVoltageView = this.rootView.findViewById(R.id.tvwAvgVoltage);
        this.difVoltageView = this.rootView.findViewById(R.id.tvwDifVoltage);
        this.cellsMapLayout1 = this.rootView.findViewById(R.id.llyCellsMap1);
        this.cellsMapLayout2 = this.rootView.findViewById(R.id.llyCellsMap2);
        this.cellsMapLayout3 = this.rootView.findViewById(R.id.llyCellsMap3);
        // Only the landscape layout has a fourth and fifth column, so these lookups are skipped in
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.cellsMapLayout4 = this.rootView.findViewById(R.id.llyCellsMap4);
            this.cellsMapLayout5 = this.rootView.findViewById(R.id.llyCellsMap5);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        View customAlertDialogView = layoutInflater.inflate (R.layout.dialog_custom_alt, (ViewGroup) ((Activity) this.getContext()).findViewById (R.id.custom_dialog_layout));

        // The dialog is built once here with an hourglass icon and a fetching message; the event
        // handlers and setUserVisibleHint later show or dismiss it.
        this.loadingDialog = new CustomDialog(this.getContext(), customAlertDialogView);
        ImageView dialogIconV = this.loadingDialog.getContentView().findViewById(R.id.ivwDialogIcon);
        TextView dialogTextV = this.loadingDialog.getContentView().findViewById(R.id.tvwDialogMessage);
        dialogIconV.setImageResource(R.drawable.ic_hourglass);
        dialogTextV.setText(R.string.message_fetching_cells_data);

        // Uses the activity stored by onAttach, so onAttach must run before this.
        this.fileSaver = new FileSaver(this.activity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        this.rootView = inflater.inflate(R.layout.fragment_map_cells_voltage_chart, container, false);
        // onViewCreated finds its views through this stored root, so it depends on this method
        // having run first.
        return this.rootView;
    }

    @Subscribe
    public void onEvent(TextFlagValue event) {
        // Only events with empty text act here: a true flag restores full opacity, and a false one
        // dims text, images and gauges to 40%.
        if (event.getText().equals("")) {
            // Covers every descendant of the root, not just its direct children.
            List<View> views = collectChildViews(rootView);

            float alpha = (event.getFlag() ? 1.0f : 0.4f);
            for (View v : views) {
                if (v instanceof TextView || v instanceof ImageView || v instanceof ScLinearGauge || v instanceof ScArcGauge) {
                    v.setAlpha(alpha);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ConnectionResult event) {
        // Both fields are overwritten on every connection result, even when data is disabled.
        this.hasCellsData = event.getEnabled();
        this.model = event.getModel();

        if (this.hasCellsData) {
            boolean isLandscape = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            }

            // The number of cells is taken from VehicleSpecs.getCellCount for the reported model.
            this.cellCount = VehicleSpecs.getCellCount(this.model);
            // Clearing the map here keeps it in step with the rows removed just below.
            this.cellLayouts.clear();
            int numberOfCellsPerRow = (isLandscape ? 5 : 3);
            // Rounds up so every cell gets a slot; for example, 7 cells in portrait give ceil(7/3)
            // = 3 rows and 9 slots.
            int numberOfRow = (int) Math.ceil((float) this.cellCount / numberOfCellsPerRow);

            // Old rows are removed first so that a repeated event does not stack duplicate rows.
            if (this.cellsMapLayout1.getChildCount() > 0) this.cellsMapLayout1.removeAllViews();
            if (this.cellsMapLayout2.getChildCount() > 0) this.cellsMapLayout2.removeAllViews();
            if (this.cellsMapLayout3.getChildCount() > 0) this.cellsMapLayout3.removeAllViews();
            if (isLandscape) {
                if (this.cellsMapLayout4.getChildCount() > 0) this.cellsMapLayout4.removeAllViews();
                if (this.cellsMapLayout5.getChildCount() > 0) this.cellsMapLayout5.removeAllViews();
            }

            int cellId;
            for (int row = 0; row < numberOfRow; row++) {
                for (int col = 0; col < numberOfCellsPerRow; col++) {
                    // Numbers cells down each column first: with 3 rows, row 0 holds cells 1, 4
                    // and 7, row 1 holds 2, 5 and 8, and row 2 holds 3, 6 and 9, so column layout
                    // 1 shows cells 1 to 3 from top to bottom.
                    cellId = row + col * numberOfRow + 1;
                    final String cellKey = String.valueOf(cellId);

                    // create row
                    LinearLayout layout = new LinearLayout(this.getContext());
                    // Height 0 with weight 1 gives each row an equal share of its column's height.
                    LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    layout.setLayoutParams(layoutParam);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    Drawable voltageBar = this.getResources().getDrawable(R.drawable.bar_voltage);

                    // Cell id column
                    TextView cellIdLabel = new TextView(this.getContext());
                    // Weights 3 and 7 split the row 30/70 between the id label and the bar column.
                    LayoutParams cellIdParam = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f);
                    cellIdLabel.setLayoutParams(cellIdParam);
                    cellIdLabel.setTag(new String("cellId" + cellKey));
                    cellIdLabel.setText("#" + cellKey);
                    cellIdLabel.setGravity(Gravity.RIGHT);
                    cellIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.size_mini));
                    cellIdLabel.setPadding(0, 0, 5, 0);
                    layout.addView(cellIdLabel);

                    // Voltage bar column
                    LinearLayout barColumn = new LinearLayout(this.getContext());
                    LayoutParams barColumnParam = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 7f);
                    barColumn.setLayoutParams(barColumnParam);

                    FrameLayout barFrame = new FrameLayout(this.getContext());
                    LayoutParams barFrameParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    barFrame.setLayoutParams(barFrameParam);
                    View cellVoltageBar = new View(this.getContext());
                    LayoutParams cellVoltageBarParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    cellVoltageBar.setLayoutParams(cellVoltageBarParam);
                    // The ItemGroup handler finds the bar and the voltage text again through these
                    // tags, so the prefixes must match there.
                    cellVoltageBar.setTag(new String("cellVoltageBar" + cellId));
                    // A new drawable from the shared constant state gives each bar its own
                    // instance, so the tint applied to one bar later does not spread to the
                    // others.
                    cellVoltageBar.setBackgroundDrawable(voltageBar.getConstantState().newDrawable());
                    barFrame.addView(cellVoltageBar);

                    TextView cellVoltage = new TextView(this.getContext());
                    LinearLayout.LayoutParams cellVoltageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cellVoltageParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    cellVoltage.setLayoutParams(cellVoltageParam);
                    cellVoltage.setTag(new String("cellVoltage" + cellId));
                    cellVoltage.setText(this.getString(R.string.text_dash));
                    cellVoltage.setGravity(Gravity.LEFT);
                    cellVoltage.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.size_mini));
                    cellVoltage.setPadding(5, 0, 0, 0);
                    // The voltage text sits on top of the bar inside the same FrameLayout.
                    barFrame.addView(cellVoltage);

                    barColumn.addView(barFrame);
                    layout.addView(barColumn);

                    // Hide extra layout but still keep it. This cell id is not to be shown on the current vehicle
                    if (cellId > this.cellCount) {
                        layout.setVisibility(View.INVISIBLE);
                    }

                    // Place the row in the card
                    this.cellLayouts.put(cellKey, layout);
                    // In portrait col never goes past 2, so the landscape-only columns are only
                    // used when they were looked up.
                    switch (col) {
                        case 0:
                            cellsMapLayout1.addView(layout);
                            break;
                        case 1:
                            cellsMapLayout2.addView(layout);
                            break;
                        case 2:
                            cellsMapLayout3.addView(layout);
                            break;
                        case 3:
                            cellsMapLayout4.addView(layout);
                            break;
                        case 4:
                            cellsMapLayout5.addView(layout);
                            break;
                    }
                }
            }
        }

        // Commands and the dialog are handled only while the fragment is visible and the model is
        // known; the codes 111 and 112 are passed unchanged to CommandRegistry.
        if (this.userVisible && this.model != VehicleModel.UNKNOWN) {
            CommandRegistry.configureForVehicle(this.model, 111);

            // If data is expected and the dialog is not up yet, this shows the dialog and posts a
            // busy flag for the map. Otherwise code 112 is also sent, and the dialog is dismissed
            // with a false flag only when it is up and data is disabled.
            if (!this.loadingDialog.isShowing() && this.hasCellsData) {
                this.loadingDialog.showWithDim(0f, true, false);
                EventBus.getDefault().post(new TextFlagPair("llyCellsVoltageChartMap", true));
            } else {
                CommandRegistry.configureForVehicle(this.model, 112);

                if (this.loadingDialog.isShowing() && !this.hasCellsData) {
                    this.loadingDialog.dismiss();
                    EventBus.getDefault().post(new TextFlagPair("llyCellsVoltageChartMap", false));
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ItemGroup event) {
        // The title must match a tag present in this fragment's view tree, and only
        // CELLS_VOLTAGE_MAP is handled.
        View taggedView = rootView.findViewWithTag(event.getTitle());
        if (taggedView != null && event.getTitle().equals("CELLS_VOLTAGE_MAP")) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }

            // names[0] holds comma-separated voltages in cell order, with the i-th value belonging
            // to cell i+1. The loop reads cellCount values; a cell past the end of a short list
            // reads 0.
            String[] cellVoltages =  event.getNames()[0].split(",");
            // These start outside any real range so the first positive reading sets both; zero
            // readings are left out of min and max but still count toward the total.
            float minVoltage = 9999.f;
            float maxVoltage = -9999.0f;
            float voltage = 0f;
            float totalVoltage = 0f;
            int cellId;
            boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            Map<String, CellReading> cells = new HashMap<String, CellReading>();
            // Example: cellCount 4 with "3.9,4.0,4.1" gives 3.9, 4.0, 4.1 and 0 for the fourth
            // cell, so min is 3.9, max is 4.1 and the total is 12.0.
            for (int i = 0; i < this.cellCount; i++) {
                cellId = i + 1;
                voltage = i < cellVoltages.length ? NumberUtils.parseFloat(cellVoltages[i], 0f) : 0f;
                totalVoltage += voltage;
                if (voltage > 0f) {
                    minVoltage = Math.min(minVoltage, voltage);
                    maxVoltage = Math.max(maxVoltage, voltage);
                }

                cells.put(String.valueOf(cellId), new CellReading(cellId, voltage));
            }

            // Divides by every cell, zero readings included, so in the example above the average
            // is 12.0 / 4 = 3.0 while min is 3.9 and the difference is 0.2.
            float avgVoltage = NumberUtils.round(totalVoltage / this.cellCount, 3L);
            this.minVoltageView.setText(String.valueOf(minVoltage) + "V");
            this.maxVoltageView.setText(String.valueOf(maxVoltage) + "V");
            this.avgVoltageView.setText(String.valueOf(avgVoltage) + "V");
            this.difVoltageView.setText(String.valueOf(NumberUtils.round(maxVoltage - minVoltage, 3L)) + "V");

            int numberOfCellsPerRow = (isLandscape ? 5 : 3);
            int numberOfRow = (int) Math.ceil((float) this.cellCount / numberOfCellsPerRow);
            // Walks the same column-major grid as the builder, so each cellKey reaches the row
            // made for it; slots beyond cellCount are skipped.
            for (int row = 0; row < numberOfRow; row++) {
                for (int col = 0; col < numberOfCellsPerRow; col++) {
                    cellId = row + col * numberOfRow + 1;
                    final String cellKey = String.valueOf(cellId);
                    if (cellId <= this.cellCount) {

                        voltage = NumberUtils.round(cells.get(cellKey).voltage, 3L);
                        LinearLayout layout = this.cellLayouts.get(cellKey);
                        TextView cellVoltage = layout.findViewWithTag(new String("cellVoltage" + cellKey));
                        // Values of 1 V or less show a dash instead of a number.
                        cellVoltage.setText((voltage > 1f ? String.valueOf(voltage) + "V" : this.getString(R.string.text_dash)));
                        View cellVoltageBar = layout.findViewWithTag(new String("cellVoltageBar" + cellKey));

                        // Bar width: 80% base plus up to 20% scaled by the cell's position between min and max
                        ViewGroup.LayoutParams cvBarParams = cellVoltageBar.getLayoutParams();
                        // getWidth is the laid-out width, which is 0 before the first layout pass;
                        // keeping the maximum stops bars from shrinking as their widths are reset
                        // here.
                        this.maxBarWidth = Math.max(cellVoltageBar.getWidth(), this.maxBarWidth);
                        double base = this.maxBarWidth / 5 * 4;
                        double range = this.maxBarWidth / 5;
                        // d is the cell's position between min and max, or 0.5 when they are
                        // equal. With maxBarWidth 100, base is 100/5*4 = 80 after integer division
                        // and range is 20, so the min cell gets 80 px, the max 100 px and a midway
                        // cell 90 px. A zero reading lies below min and gives a shorter bar.
                        double d = (maxVoltage - minVoltage != 0.0f ? (voltage - minVoltage) / (maxVoltage - minVoltage) : 0.5);
                        cvBarParams.width = (int) (base + range * d);
                        cellVoltageBar.setLayoutParams(cvBarParams);

                        Drawable voltageBar = androidx.core.graphics.drawable.DrawableCompat.wrap(cellVoltageBar.getBackground());
                        int barColor = getResources().getColor(R.color.LightGreen);
                        int textColor = getResources().getColor(R.color.Black);
                        // Below 1 V the bar is grey. Otherwise, when min differs from the average,
                        // the minimum cell is red and the maximum cell is blue, a cell equal to
                        // the average is orange, and all other cells stay green.
                        if (voltage < 1.0f) {
                            barColor = getResources().getColor(R.color.Grey);
                        } else {
                            if (minVoltage != avgVoltage && voltage == minVoltage) {
                                barColor = getResources().getColor(R.color.LightRed);
                            } else if (minVoltage != avgVoltage && voltage == maxVoltage) {
                                barColor = getResources().getColor(R.color.LightBlue);
                            } else if (voltage == avgVoltage) {
                                barColor = getResources().getColor(R.color.LightOrange);
                            }
                        }
                        // mutate keeps the tint on this bar's own drawable state.
                        androidx.core.graphics.drawable.DrawableCompat.setTint(voltageBar.mutate(), barColor);
                        cellVoltage.setTextColor(textColor);
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;

        // Both branches also need isResumed(). Hiding sends 112. Showing sends 111 and brings up the
        // loading dialog when cell data is expected.
        if (!isVisibleToUser && isResumed()) {
            CommandRegistry.configureForVehicle(this.model, 112);
        } else if (this.userVisible && isResumed()) {
            CommandRegistry.configureForVehicle(this.model, 111);

            if (!this.loadingDialog.isShowing() && this.hasCellsData) {
                this.loadingDialog.show(true, false);
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with register in onResume, so events are delivered only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Collects descendants depth-first, each parent before its own children; the view passed in is
     * not included, and a view that is not a group yields an empty list.
     */
    public List<View> collectChildViews(View view) {
        List<View> childViews = new ArrayList<View>();

        if (view instanceof ViewGroup) { // Check if the view is a view group
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                childViews.add(childView); // Add the childview to the list

                // Recursively call this function to collect child views of childview
                childViews.addAll(collectChildViews(childView));
            }
        }
        return childViews;
    }
}
