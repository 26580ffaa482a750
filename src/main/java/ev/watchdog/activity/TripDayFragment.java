package ev.watchdog.activity;

/**
 * The trips grouped by the day they started on (local time), one row per day.
 */
public class TripDayFragment extends TripListFragment {

    public static TripDayFragment newInstance() {
        return new TripDayFragment();
    }

    @Override
    protected String groupBy() {
        return "strftime('%Y-%m-%d', START_DATE / 1000, 'unixepoch', 'localtime')";
    }
}
