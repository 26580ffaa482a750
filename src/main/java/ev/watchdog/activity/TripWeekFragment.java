package ev.watchdog.activity;

/**
 * The trips grouped by the week they started in (local time), one row per week.
 */
public class TripWeekFragment extends TripListFragment {

    public static TripWeekFragment newInstance() {
        return new TripWeekFragment();
    }

    @Override
    protected String groupBy() {
        return "strftime('%Y-%W', START_DATE / 1000, 'unixepoch', 'localtime')";
    }
}
