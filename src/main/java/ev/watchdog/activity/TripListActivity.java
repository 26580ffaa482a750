/*
 * Shows the trip history as five swipeable pages, Trips, Day, Week, Month and Year, each a
 * fragment that receives the VIN from the launching intent. A long press on a trip opens a context
 * menu; onCreateContextMenu and onContextItemSelected store the pressed row in selectedPosition,
 * most items then open a managed dialog built by DialogFactory, and onDialogResult turns a
 * confirmed dialog into a LabeledRange event on the default EventBus carrying an action code and
 * that row. The floating button saves a timestamped screenshot into the folder set in preferences,
 * and onCreate and onResume request the orientation ConfigActivity.getOrientation selects.
 */
package ev.watchdog.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.net.model.LabeledRange;
import app.security.DebugLogger;

import ev.watchdog.R;
import ev.watchdog.io.FileSaver;
import ev.watchdog.widget.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TripListActivity extends AppCompatActivity implements DialogFactory.DialogResultListener {

    private static final String TAG = TripListActivity.class.getName();

    private ViewPager viewPager;
    private TripPagerAdapter pagerAdapter;
    /**
     * Row of the last long-pressed trip, written when the context menu opens and again when an
     * item is picked, and read by onDialogResult once the dialog closes.
     */
    protected int selectedPosition;

    /**
     * Assigned in onCreate; the screenshot listener and onCreateContextMenu read it afterwards.
     */
    private SharedPreferences prefs;

    // VIN of the vehicle
    private String vin = "";

    private DebugLogger log = DebugLogger.getInstance();

    private int retryCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured fonts when layouts are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onDialogResult(int id, boolean confirmed, String userInput) {
        // Removed before the confirmed check so cancelled dialogs are discarded too; the next
        // showDialog with the same id then calls onCreateDialog again with the new bundle instead
        // of reusing the cached dialog and its old text.
        removeDialog(id);

        if (!confirmed) return;

        // Dialog ids map to LabeledRange codes: 1 (cost) gives 0 and 2 (note) gives 1, both with
        // the typed text; 3 (merge) gives 2, 4 (delete) gives 4 with the row, and 5 gives 4 with
        // row -1; code 3 is posted directly by the resync item.
        switch (id) {
            case 1:
                EventBus.getDefault().post(new LabeledRange(0, selectedPosition, userInput));

                break;

            case 2:
                EventBus.getDefault().post(new LabeledRange(1, selectedPosition, userInput));

                break;

            case 3:
                EventBus.getDefault().post(new LabeledRange(2, selectedPosition));

                break;

            case 4:
                EventBus.getDefault().post(new LabeledRange(4, selectedPosition));

                break;

            case 5:
                EventBus.getDefault().post(new LabeledRange(4, -1));

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The cast assumes the menu was opened from an AdapterView row; position and targetView
        // identify that row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        selectedPosition = info.position;

        switch (item.getItemId()) {

            case R.id.itemTripEditNote:

                // The card's current text is prefilled into the dialog through the text_arg1 key
                // that onCreateDialog reads; a missing view leaves the field empty.
                TextView tvw = info.targetView.findViewById(R.id.tvwCardTripNote);
                Bundle editBundle = new Bundle();
                editBundle.putCharSequence("text_arg1", tvw != null ? tvw.getText() : "");
                showDialog(2, editBundle);

                return true;

            case R.id.itemTripEditCost:

                tvw = info.targetView.findViewById(R.id.tvwCardTripCostPerkWh);
                editBundle = new Bundle();
                editBundle.putCharSequence("text_arg1", tvw != null ? tvw.getText() : "");
                showDialog(1, editBundle);

                return true;

            case R.id.itemTripMergeWithPrevious:
                // Merge, delete and itemTripDeleGreenl pass no bundle, so onCreateDialog falls
                // back to an empty string.
                showDialog(3);

                return true;

            case R.id.itemTripDelete:
                showDialog(4);

                return true;

            case R.id.itemTripDeleGreenl:
                showDialog(5);

                return true;

            case R.id.itemTripResync:
                // Posts at once with no confirmation; onCreateContextMenu shows this item only
                // when server sync is enabled.
                EventBus.getDefault().post(new LabeledRange(3, selectedPosition));

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets Exo.Bold.otf as the default font for inflated views, with custom view inflation
        // disabled.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Exo.Bold.otf")
                .setFontAttrId(R.attr.fontPath)
                .disableCustomViewInflation()
                .build());

        setContentView(R.layout.activity_trips_list);

        Bundle extras = getIntent().getExtras();
        // vin keeps its empty default when there are no extras, but becomes null if extras exist
        // without a VIN entry, since Bundle.getString returns null for a missing key.
        if (extras != null) vin = extras.getString("VIN");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A value of 0 requests sensor portrait and any other value sensor landscape; the request
        // is made only when the current orientation differs.
        if (ConfigActivity.getOrientation() == 0) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        final FileSaver fileSaver = new FileSaver(this);

        pagerAdapter = new TripPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.vpgTripList);
        // With five pages, a limit of 4 keeps every page alive, so fragments are not rebuilt when
        // swiping back.
        viewPager.setOffscreenPageLimit(4);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        final FloatingActionButton fab = findViewById(R.id.fabTripList);

        // Leaves the button three quarters opaque.
        fab.setAlpha(1f - 0.25f);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {

                // The button is hidden while save runs and shown again once it returns.
                fab.setVisibility(View.GONE);

                String folder = prefs.getString(getResources().getString(R.string.pref_other_files_dirname_option_key), getString(R.string.default_dirname_logging));
                // Gives names of the form Screenshot_yyyy_MM_dd_HH_mm_ss.png in the default time
                // zone; two saves within the same second produce the same name.
                String saveFile = "Screenshot" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis())) + ".png";
                fileSaver.save(folder, saveFile);

                fab.setVisibility(View.VISIBLE);
            }
        });

        // Only direct TextView children of the title strip get Titillium.Bold.otf, and the asset
        // is loaded again for each one.
        ViewGroup viewGroup = (PagerTitleStrip) findViewById(R.id.vptTripList);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "Titillium.Bold.otf"));
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        getMenuInflater().inflate(R.menu.context_trip_list, menu);

        selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;

        MenuItem item = menu.findItem(R.id.itemTripResync);
        // Hidden unless the sync preference is true; a missing preference counts as false.
        if (prefs.getBoolean(getResources().getString(R.string.pref_database_sync_to_server_option_key), false)) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Dialogs shown without a bundle get an empty string as their text.
        return DialogFactory.createDialog(id, args != null ? args.getString("text_arg1") : "", this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the activity; repeats from holding Back go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {

            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        log.logDebug(TAG, "Resuming...");

        super.onResume();

        // Repeats the orientation rule from onCreate, returning early when the current orientation
        // already matches.
        if (ConfigActivity.getOrientation() == 0) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already held by the
     * fragment manager, so each page gets its VIN argument once.
     */
    public class TripPagerAdapter extends FragmentPagerAdapter {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Five, matching the cases 0 to 4 in getPageTitle and getItem.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            // Any position other than 1 to 4 falls to Trips, matching the default branch in
            // getItem.
            switch (position) {
                case 4:
                    title = "Year";
                    break;

                case 3:
                    title = "Month";
                    break;

                case 2:
                    title = "Week";
                    break;

                case 1:
                    title = "Day";
                    break;

                default:
                    title = "Trips";
                    break;
            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new Fragment();

            switch (position) {
                case 4:
                    fragment = TripYearFragment.newInstance();
                    break;

                case 3:
                    fragment = TripMonthFragment.newInstance();
                    break;

                case 2:
                    fragment = TripWeekFragment.newInstance();
                    break;

                case 1:
                    fragment = TripDayFragment.newInstance();
                    break;

                default:
                    fragment = TripListFragment.newInstance();
                    break;
            }

            // Every page gets the same VIN argument, which may be empty or null as set in
            // onCreate.
            Bundle args = new Bundle();
            args.putString("VIN", vin);
            fragment.setArguments(args);

            return fragment;
        }
    }

}
