/*
 * Binds charging stations into list rows that show the title, distance, town and up to five
 * connector icons. The adapter and its superclass share the list passed to the constructor, and
 * replaceStations refills that list in place before notifying. Every row uses the single
 * row_chargingstation_list layout, and recycled rows are reset before they are filled again.
 */
package ev.watchdog.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ev.watchdog.R;

import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.ChargeConnector;
import app.vehicle.ChargeStation;
import app.vehicle.codes.UnitConversion;

import java.util.List;

public class ChargingStationAdapter extends ArrayAdapter<ChargeStation> {
    private static final String TAG = ChargingStationAdapter.class.getName();

    private DebugLogger logger = DebugLogger.getInstance();
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    private final Activity activity;
    private List<ChargeStation> stations;

    public ChargingStationAdapter(Activity activity, List<ChargeStation> stations) {
        super(activity, R.layout.row_chargingstation_list, stations);
        this.activity = activity;
        this.stations = stations;
    }

    /**
     * Clears and refills the shared list rather than swapping it out, so the superclass keeps
     * seeing the same object.
     */
    public void replaceStations(List<ChargeStation> chargingStations) {
        this.notifyDataSetInvalidated();
        this.stations.clear();
        this.stations.addAll(chargingStations);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // One row type, matching getViewTypeCount, so any recycled view fits any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ChargeStation station = stations.get(position);
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            int rowType = this.getItemViewType(position);
            if (rowType == 0) {
                convertView = inflater.inflate(R.layout.row_chargingstation_list, null);
            }
        }

        TextView tvwCardTitle = convertView.findViewById(R.id.tvwCardTitle);
        TextView tvwCardDistance = convertView.findViewById(R.id.tvwCardDistance);
        TextView tvwCardTown = convertView.findViewById(R.id.tvwCardTown);

        int unit = ConfigActivity.getUnitSystem();
        // Unit 0 keeps kilometres; any other value converts with the kilometre-to-mile factor and
        // labels the result in miles.
        float conversion = unit == 0 ? 1f : (float) UnitConversion.KILOMETER_TO_MILE.getFactor();
        String dash = getContext().getString(R.string.text_dash);

        tvwCardTitle.setText(station.getTitle());

        float distance = station.getDistance() * conversion;
        // One decimal below 10 and none from 10 up; for example, 7.25 gets one decimal and 12.6
        // gets none.
        tvwCardDistance.setText(NumberUtils.format(distance, (distance < 10f ? 1L : 0L), false) + (unit == 0 ? "km" : "mi"));

        LinearLayout llyCardConnections = convertView.findViewById(R.id.llyCardConnections);

        // clear image view first
        for (int i = 0; i < 5; i++) {
            ImageView imv = (ImageView) llyCardConnections.getChildAt(i);
            imv.setImageDrawable(null);
        }

        if (station.getConnections().size() > 0) {
            int connIconId = -9999;
            int connIdx = 0;
            for (int i = 0; i < station.getConnections().size(); i++) {
                ChargeConnector conn = station.getConnections().get(i);

                int currIconId = conn.getIconResId();

                // A connector is skipped when its icon equals the previous one, so only
                // consecutive repeats collapse. Slots 0 to 3 get the icon, the fifth distinct icon
                // puts im_reticence in slot 4, and later connectors are dropped; for example,
                // icons A, A, B, C, D, E, F show A, B, C, D and then reticence.
                if (connIconId != currIconId && connIdx < 5) {
                    ImageView imv = (ImageView) llyCardConnections.getChildAt(connIdx++);

                    if (connIdx < 5) {
                        imv.setImageResource(currIconId);
                    } else {
                        imv.setImageResource(R.drawable.im_reticence);
                    }

                    connIconId = currIconId;
                }
            }
        }

        tvwCardTown.setText(String.valueOf(station.getTown()));

        return convertView;
    }
}
