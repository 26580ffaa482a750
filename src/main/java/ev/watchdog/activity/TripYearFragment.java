package ev.watchdog.activity;

/**
 * The trips grouped by the year they started in (local time), one row per year.
 */
public class TripYearFragment extends TripListFragment {

    public static TripYearFragment newInstance() {
        return new TripYearFragment();
    }

    @Override
    protected String groupBy() {
        return "strftime('%Y', START_DATE / 1000, 'unixepoch', 'localtime')";
    }
}
