package ev.watchdog.activity;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The charging stations found near the last GPS fix, nearest first, as MainActivity keeps them.
 */
public class ChargingStationListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy: the adapter's list must not change behind its back.
        setListAdapter(new ChargingStationAdapter(this, new ArrayList<>(MainActivity.stations)));
    }
}
