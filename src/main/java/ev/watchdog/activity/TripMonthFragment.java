package ev.watchdog.activity;

/**
 * The trips grouped by the month they started in (local time), one row per month.
 */
public class TripMonthFragment extends TripListFragment {

    public static TripMonthFragment newInstance() {
        return new TripMonthFragment();
    }

    @Override
    protected String groupBy() {
        return "strftime('%Y-%m', START_DATE / 1000, 'unixepoch', 'localtime')";
    }
}
