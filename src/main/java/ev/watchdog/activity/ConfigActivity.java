/*
 * Builds the app's settings screen on Android's preference framework, and offers static getters
 * that read the same default SharedPreferences so other code can get parsed settings while this
 * screen is closed. onCreate installs a font-setting inflater factory, inflates the preference XML
 * and adds generated debug-command checkboxes. It then fills the Bluetooth device and backup file
 * lists, wires the click and change listeners, and unchecks or disables entries according to
 * granted permissions and the free, beta and debug flags passed in the launching intent.
 * onPreferenceChange validates typed values, keeps Bluetooth and Wi-Fi exclusive, and runs restore
 * and cost updates; click listeners handle backup, reset and online sync. Several handlers leave a
 * message id in pendingMessage, which onKeyDown shows once when Back closes the screen.
 */
package ev.watchdog.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import ev.watchdog.R;
import ev.watchdog.widget.ToastHelper;

import app.vehicle.LogDatabase;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.net.upload.LogUploader;
import app.net.model.BackPressedEvent;
import app.net.model.TokenHolder;
import app.diagnostics.CommandRegistry;
import app.diagnostics.ScheduledCommand;
import app.security.AesHelper;
import app.security.DebugLogger;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

public class ConfigActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String TAG = ConfigActivity.class.getName();
	/**
	 * Vehicle id from the "VIN" intent extra; it scopes the sync netId and the missing-cost query.
	 * It stays null when the intent carries no extras.
	 */
	private String vin;
	/**
	 * Set from the intent; together with debugOptions it keeps the debug category, and it
	 * overrides the free-release restrictions at the end of onCreate.
	 */
	private boolean betaTester;
	private boolean debugOptions;
	private boolean freeRelease;
	/**
	 * Shared LogUploader from getInstance; the sync dialogs call freezeMember or unfreezeMember on
	 * it with the VIN.
	 */
	private LogUploader netIdManager;
	private SharedPreferences preferences;
	private Context appContext;
	private DebugLogger log = DebugLogger.getInstance();
	private EditTextPreference costPreference;
	/**
	 * Group 1 is an optional run of currency symbols, letters or '|', group 2 the amount (digits,
	 * optional point, optional decimals), group 3 a trailing run like group 1. For "€0.25" this
	 * gives "€", "0.25", ""; for "0.30EUR" it gives "", "0.30", "EUR". Spaces are not in any
	 * group, so callers strip them first.
	 */
	private static String costPattern = "([\\p{Sc}|[a-zA-Z]]*)(\\d+\\.?\\d*)([\\p{Sc}|[a-zA-Z]]*)";
	private CommandRegistry debugRegistry;

	/**
	 * Resource id of a message to toast when Back closes the screen; -1 means none. Each handler
	 * that sets it overwrites the previous id, so only the last one is shown.
	 */
	private int pendingMessage = -1;	

	/**
	 * Returns the stored units choice as an index; negative or unparsable text, and a missing
	 * value, all give 0.
	 */
	public static int getUnitSystem(){
		
		Context appContext = MainActivity.getAppContext();
		
		String units = PreferenceManager.getDefaultSharedPreferences(appContext)
				.getString(appContext.getResources().getString(R.string.pref_other_system_of_units_option_key), "0");
		
		try{
			int ret = Integer.parseInt(units);
			if(ret>=0) return ret;			
		}catch (Exception e) {
			
		}
		
		return 0;
		
	}
	
	/**
	 * Empties the category first and then detaches it from the root screen. A key with no matching
	 * category is ignored.
	 */
	private void removeCategory(int id) {
		
		PreferenceScreen rootScreen = getPreferenceScreen();

		PreferenceCategory categoryToRemove = (PreferenceCategory) findPreference(getResources().getString(id));
		if (categoryToRemove != null) {
			categoryToRemove.removeAll();
			rootScreen.removePreference(categoryToRemove);
		}

	}

	/**
	 * With a null prefix createView needs a fully qualified class name, so "TextView" fails the
	 * first try and succeeds as "android.widget.TextView". If both tries fail, null is returned,
	 * which tells LayoutInflater to create the view itself.
	 */
	private View createViewSafely(String name, Context context, AttributeSet attrs) {
		
		LayoutInflater li = LayoutInflater.from(context);

		View ret = null;

		try {
			ret = li.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				ret = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e1) {

			}
		}

		return ret;

	}

	/**
	 * Greys out the preference but keeps its stored value. The key must exist on the screen,
	 * otherwise findPreference returns null and the call throws.
	 */
	private void disablePreference(int id){
		getPreferenceScreen().findPreference(getResources().getString(id))
			.setEnabled(false);
	}

	/**
	 * Lazily creates a random UUID on first call and persists it, so later calls return the same
	 * id. A stored empty string also counts as missing and is replaced.
	 */
	public static String getAppId(){
		
		Context appContext = MainActivity.getAppContext();
		
		String ret = "";
		
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);
		
		ret = preferences.getString(appContext.getResources().getString(R.string.pref_app_id), "");
		
		if(ret.equals("")){						
			
			ret = UUID.randomUUID().toString();
			
			preferences.edit().putString(appContext.getResources().getString(R.string.pref_app_id), ret).apply();
			
		}
		
		return ret;
		
	}

	/**
	 * Defaults to true when the option has never been saved.
	 */
	public static boolean isGpsAutoUpdateEnabled(){
		
		Context appContext = MainActivity.getAppContext();
		
		return PreferenceManager.getDefaultSharedPreferences(appContext)
				.getBoolean(appContext.getResources().getString(R.string.pref_gps_auto_update_nearby_option_key), 
						true);
				
	}

	/**
	 * Unparsable text gives 0. Negative numbers are not filtered here and are returned as is.
	 */
	public static int getObdAutostart(){
		
		Context appContext = MainActivity.getAppContext();	
		
		SharedPreferences preferences =
		PreferenceManager.getDefaultSharedPreferences(appContext);
		
		String 	defaultRet = "0";
		int 	ret;		
		String value = preferences.getString(appContext.getResources().getString(R.string.pref_obd_autostart_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {
			ret = 0;
		}
		
		return ret;
		
	}

	public static String getCostChargedKwh(){
		
		Context appContext = MainActivity.getAppContext();	
		
		return PreferenceManager.getDefaultSharedPreferences(appContext)
				.getString(appContext.getResources().getString(R.string.pref_other_cost_charged_kwh_option_key), "");
				
	}
	
	/**
	 * Passing null reads the stored cost, with "0" as default. The loop keeps the amount of the
	 * last match, and -9999 comes back when nothing matches. Spaces are not removed here: "0.25"
	 * gives 0.25, "abc" gives -9999.
	 */
	public static float parseCost(String costValue){
		
		if(costValue==null){				
			Context appContext = MainActivity.getAppContext();
			costValue = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString(appContext.getResources().getString(R.string.pref_other_cost_charged_kwh_option_key), 
							"0");
		}

		float ret = -9999;
		
		try{
			
			Pattern p = Pattern.compile(costPattern);
			Matcher m = p.matcher(costValue);
			
			while(m.find()){											
				if(m.group(2)!=null)
					ret = Float.parseFloat(m.group(2));  
				 
			 }						
			
		}catch (Exception e) {
			
		}
		
		return ret;		
		
	}

	/**
	 * Unlike parseCost and getCostSuffix, this strips spaces before matching, so "€ 0.25" still
	 * yields the prefix "€". It returns "" when there is no match or no leading symbol.
	 */
	public static String getCostPrefix(String costValue){
		
		if(costValue==null){				
			Context appContext = MainActivity.getAppContext();
			costValue = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString(appContext.getResources().getString(R.string.pref_other_cost_charged_kwh_option_key), 
							"0");
		}

		String ret = "";
		
		Pattern p = Pattern.compile(costPattern);
		Matcher m = p.matcher(costValue.replace(" ", ""));
		
		while(m.find()){											
			if(m.group(1)!=null)
				ret = m.group(1);											
		}		
		
		return ret;		
		
	}

	/**
	 * Spaces are not removed, so in "0.30 EUR" the space ends the match and the result is "".
	 * Values saved from onPreferenceChange already have their spaces removed.
	 */
	public static String getCostSuffix(String costValue){
		
		if(costValue==null)	{				
			Context appContext = MainActivity.getAppContext();
			costValue = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString(appContext.getResources().getString(R.string.pref_other_cost_charged_kwh_option_key), 
						"0");
		}
		
		Pattern p = Pattern.compile(costPattern);
		Matcher m = p.matcher(costValue);
		String ret = "";
		
		while(m.find()){											
			if(m.group(3)!=null)
				ret = m.group(3);											
		}
		
		return ret;		
		
	}

	/**
	 * 0 means neither link is enabled, 1 Bluetooth, 2 Wi-Fi. Wi-Fi is checked second, so if both
	 * flags were ever stored as true the result is 2.
	 */
	public static int getConnectMode(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);
		
		int ret = 0;
		
		if(preferences.getBoolean(appContext.getResources()
				.getString(R.string.pref_connect_bt_enable_option_key), false)){
			
			ret = 1;
			
		}
		
		if(preferences.getBoolean(appContext.getResources()
				.getString(R.string.pref_connect_wifi_enable_option_key), false)){
			
			ret = 2;
			
		}
		
		return ret;
		
	}

	/**
	 * Either of two separate debug-to-file options turns file logging on.
	 */
	public static boolean isDebugToFileEnabled(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);

		
		return preferences.getBoolean(appContext.getResources()
				.getString(R.string.pref_debug_to_file_option_key), false) ||
			preferences.getBoolean(appContext.getResources()
				.getString(R.string.pref_other_debug_to_file_option_key), false);
		
	}

	/**
	 * Zero, negative and unparsable values all give 5. A decimal comma reads as a point.
	 */
	public static float getGpsDistancePeriod(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		
		
		float ret = 5;
		String defaultRet = "5";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_gps_distance_period_option_key), defaultRet);
		
		try{
			// A decimal comma is turned into a point first, so "2,5" parses as 2.5.
			ret = Float.parseFloat(value.replace(",", "."));					
		}catch (Exception e) {			
		}
		
		if(!(ret <= 0)) return ret;
		
		return 5;			
		
	}

	public static boolean isGpsEnabled(){
		
		Context appContext = MainActivity.getAppContext();
		
		return PreferenceManager.getDefaultSharedPreferences(appContext)
				.getBoolean(appContext.getResources().getString(R.string.pref_gps_enable_option_key), false);
				
	}

	/**
	 * The preference is in seconds and may be fractional: "1.5" or "1,5" gives 1500 ms. Values that
	 * truncate to 0 or below, and unparsable text, fall back to 1000.
	 */
	public static int getGpsUpdatePeriodMs(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		
		
		int ret = 1000;
		String defaultRet = "1";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_gps_update_period_option_key), 
				defaultRet);
		
		try {						
			// Seconds are turned into milliseconds by multiplying by 1000 and truncating; a very
			// large number saturates at Integer.MAX_VALUE through the int cast.
			ret = (int)(Double.parseDouble(value.replace(",", "."))*1000);					
		}catch (Exception e) {			
		}
		
		if(ret > 0) return ret;
		
		return 1000;			
		
	}

	/**
	 * Falls back to the default_dirname_logging string resource when unset. The same name is used
	 * for the backup folder under Downloads.
	 */
	public static String getFilesDirname(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);
		
		String ret = preferences.getString(appContext.getResources()
				.getString(R.string.pref_other_files_dirname_option_key), 
				appContext.getResources().getString(R.string.default_dirname_logging));			
		
		return ret;		
		
	}

	/**
	 * Values of 0 or less and unparsable text give 1; the default is also "1".
	 */
	public static int getLogUpdatePeriod(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		
		
		int ret = 1;
		String defaultRet = "1";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_log_update_period_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {			
		}
		
		if(ret > 0) return ret;
		
		return 1;		
		
	}

	/**
	 * 0 selects portrait in onCreate and onResume; any other non-negative value selects landscape.
	 * Negative or unparsable values give 0.
	 */
	public static int getOrientation(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);
		
		int ret = 0;
		String defaultRet = "0";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_other_orientation_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {			
		}
		
		if(ret >= 0) return ret;
		
		return 0;		
		
	}
	
	/**
	 * Index of the preferred charge unit; negative or unparsable values give 0.
	 */
	public static int getChargeUnit(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		
		
		int ret = 0;
		String defaultRet = "0";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_other_preferred_charge_unit_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {			
		}
		
		if(ret >= 0) return ret;
		
		return 0;		
		
	}

	/**
	 * Index of the preferred consumption unit. The system-of-units handler in onPreferenceChange
	 * writes 5 or 0 here.
	 */
	public static int getConsumptionUnit(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		
		
		int ret = 0;
		String defaultRet = "0";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_other_preferred_consumption_unit_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {			
		}
		
		if(ret >= 0) return ret;
		
		return 0;		
		
	}
	
	public static int getAutoScreenSwitchPeriod(){
		
		Context appContext = MainActivity.getAppContext();
			
		SharedPreferences preferences 
			= PreferenceManager.getDefaultSharedPreferences(appContext);		

		// An unparsable stored value leaves this 10 in place, while a missing value parses the
		// default "1" and gives 1. Values of 0 or less return 10.
		int ret = 10;
		String defaultRet = "1";
		String value = preferences.getString(appContext.getResources()
				.getString(R.string.pref_other_auto_screen_switch_period_option_key), defaultRet);
		
		try{																		
			ret = Integer.parseInt(value);					
		}catch (Exception eInt) {			
		}

		if(ret > 0) return ret;

		return 10;		

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Flags stay false and vin stays null when the intent has no extras.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			this.vin = extras.getString("VIN", "");
			this.betaTester = extras.getBoolean("betaTester", false);
			this.freeRelease = extras.getBoolean("freeRelease", false);
			this.debugOptions = extras.getBoolean("debugOptions", false);

		}
		
		final Typeface typeface = Typeface.createFromAsset(getAssets(), "Exo.Bold.otf");
		LayoutInflater inflater = getLayoutInflater();

		// The factory has to be installed before super.onCreate inflates any layout, because
		// LayoutInflater accepts a factory only once and only before inflation begins. Every
		// TextView it creates then gets the bundled bold font.
		inflater.setFactory(new LayoutInflater.Factory() {

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				
				View ret = createViewSafely(name, context, attrs);

				if (ret instanceof TextView) {
					TextView textView = (TextView) ret;
					textView.setTypeface(typeface);
				}

				return ret;

			}
			
		});
		
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		debugRegistry = CommandRegistry.getInstance();
		
		// Forces the stored orientation: 0 requests sensor portrait and any other value sensor
		// landscape, but only when the current configuration differs, so a matching screen is left
		// alone.
		if(getOrientation()==0){
			
			if(getResources().getConfiguration().orientation 
					!= Configuration.ORIENTATION_PORTRAIT){				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);			
			}
			
		}else{
			
			if(getResources().getConfiguration().orientation 
					!= Configuration.ORIENTATION_LANDSCAPE){				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
		}

		// Preferences must be inflated before any findPreference call below; each lookup and cast
		// relies on these keys being in the XML.
		this.addPreferencesFromResource(R.xml.preferences);		
		getListView().setSelector(R.drawable.listview_selector);
		
		log.logDebug(TAG, "Creating preferences activity");			
		
		this.appContext = getApplicationContext();		
		this.netIdManager = LogUploader.getInstance(this.appContext);
		// Filled from the bonded Bluetooth devices further down: names for display, addresses as
		// the stored values.
		List<String> deviceNames = new ArrayList<>();
		List<String> deviceAddresses = new ArrayList<>();
		
		ListPreference devicesList 
			= (ListPreference)getPreferenceScreen().findPreference(
					getResources().getString(R.string.pref_connect_bt_list_devices_option_key));
		
		ListPreference obdPeriodList
			= (ListPreference)getPreferenceScreen().findPreference(
					getResources().getString(R.string.pref_obd_update_frequency_option_key));

		ListPreference restoreList
			= (ListPreference)getPreferenceScreen().findPreference(
					getResources().getString(R.string.pref_database_restore_option_key));
		
		ListPreference orientationList
			= (ListPreference)getPreferenceScreen().findPreference(
					getResources().getString(R.string.pref_other_orientation_option_key));
		
		ListPreference systemOfUnitsList   
			= (ListPreference)getPreferenceScreen().findPreference(
					getResources().getString(R.string.pref_other_system_of_units_option_key));
		
		List<ScheduledCommand> commands = CommandRegistry.createDefaultCommands();
		PreferenceScreen debugCommands = (PreferenceScreen)getPreferenceScreen().findPreference(
															getResources()
															.getString(R.string.pref_debug_commands_option_key));

		// Each default command becomes a checkbox keyed "group#commandName#period"; the key is
		// also the title, and the box starts checked.
		for(ScheduledCommand command : commands){
			
			CheckBoxPreference commandPref = new CheckBoxPreference(this);
			commandPref.setKey(command.getGroup()+"#"+command.getCommand().getName()+"#"+command.getPeriod());
			commandPref.setTitle(commandPref.getKey());
			commandPref.setChecked(true);
			debugCommands.addPreference(commandPref);
		}

		// Kept in a field so onPreferenceChange can save the cost text without spaces through
		// setText.
		costPreference = (EditTextPreference)findPreference(getString(R.string.pref_other_cost_charged_kwh_option_key));

		// All these keys go through onPreferenceChange for validation or side effects; keys not
		// listed here change without it.
		findPreference(getResources().getString(R.string.pref_connect_bt_enable_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_connect_wifi_enable_option_key)).setOnPreferenceChangeListener(this);

		findPreference(getResources().getString(R.string.pref_gps_update_period_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_gps_distance_period_option_key)).setOnPreferenceChangeListener(this);

		findPreference(getResources().getString(R.string.pref_log_update_period_option_key)).setOnPreferenceChangeListener(this);

		findPreference(getResources().getString(R.string.pref_database_months_to_keep_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_database_sync_to_server_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_database_restore_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_other_cost_charged_kwh_option_key)).setOnPreferenceChangeListener(this);

		findPreference(getResources().getString(R.string.pref_other_orientation_option_key)).setOnPreferenceChangeListener(this);
		findPreference(getResources().getString(R.string.pref_other_system_of_units_option_key)).setOnPreferenceChangeListener(this);
		
		findPreference(getResources().getString(R.string.pref_other_show_widgets_option_key)).setOnPreferenceChangeListener(this);
				
		findPreference(getString(R.string.pref_connect_bt_list_devices_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {

				ListPreference devices	
					= (ListPreference)getPreferenceScreen().findPreference(
							getResources().getString(R.string.pref_connect_bt_list_devices_option_key));
				
				// No bonded devices, or an adapter that failed to load, leaves zero entries; the
				// user gets a warning toast instead of an empty choice.
				if(devices.getEntries().length==0){
					
					new ToastHelper(ConfigActivity.this).showIconToast(R.drawable.ic_warning,
							getString(R.string.message_no_paired_devics_to_choose_from));
					return false;
					
				}
				
				return true;
			}
			
		});
		
		findPreference(getString(R.string.pref_gps_enable_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Click listeners run after the checkbox has toggled, so isChecked is the new
				// state; fine location is requested only when GPS is being turned on.
				CheckBoxPreference enableGps = (CheckBoxPreference) findPreference(
						getResources().getString(R.string.pref_gps_enable_option_key));
				
				if(enableGps.isChecked()){
					
					String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
	
					ActivityCompat.requestPermissions(ConfigActivity.this,
							permissions,
							1);
					
				}
				
				return true;
				
			}
			
		});

		findPreference(getString(R.string.pref_database_backup_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Requests storage permission and then backs up at once, in the same click, into
				// the configured files folder. The toast reflects the Boolean that backupDatabase
				// returns.
				String[] permissions = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};

				ActivityCompat.requestPermissions(ConfigActivity.this,
						permissions,
						1);
				
				SharedPreferences preferences 
					= PreferenceManager.getDefaultSharedPreferences(appContext);
				
				LogDatabase db = LogDatabase.getInstance(appContext);
				// Called for its effect of opening the writable database before the backup; its
				// return value is not used.
				LogDatabase.getWritableDb();
				ToastHelper toast = new ToastHelper(ConfigActivity.this);
				
				Boolean status = db.backupDatabase(preferences.getString(getResources().getString(R.string.pref_other_files_dirname_option_key), 
						getString(R.string.default_dirname_logging)), null);
				
				if(status){
					
					toast.showIconToast(R.drawable.ic_export, 
							getString(R.string.message_backup_successful));
					
				}else{
					
					toast.showIconToast(R.drawable.ic_warning, 
							getString(R.string.message_failed_backup));
					
				}
				
				return true;
				
			}
			
		});

		findPreference(getString(R.string.pref_database_restore_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {

				ListPreference backupFiles	
					= (ListPreference)getPreferenceScreen().findPreference(
							getResources().getString(R.string.pref_database_restore_option_key));
				
				// Same empty check as the device list: no .db files found in the backups folder
				// gives a warning toast.
				if(backupFiles.getEntries().length==0){
					
					new ToastHelper(ConfigActivity.this).showIconToast(R.drawable.ic_warning,
							getString(R.string.message_no_files_to_restore_from));
					return false;
					
				}
				
				return true;
			}
			
		});

		findPreference(getString(R.string.pref_database_reset_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The reset only runs from the "Yes" button; "NO!" closes the dialog with no
				// change.
				AlertDialog.Builder disclaimer 
				= new AlertDialog.Builder(ConfigActivity.this);
	
				disclaimer.setTitle(getString(R.string.dialog_confirm_database_reset_title));
				disclaimer.setMessage(getString(R.string.dialog_confirm_database_reset_message));
				
				disclaimer.setIcon(R.drawable.ic_warning);					
		
				disclaimer.setPositiveButton("Yes", new DialogInterface.OnClickListener() {					
			
					public void onClick(DialogInterface dialog, int which) {
						
						LogDatabase db 		= LogDatabase.getInstance(appContext);
						LogDatabase.getWritableDb();				
						
						ToastHelper toast 	= new ToastHelper(ConfigActivity.this);
						
						// truncateTables runs on the UI thread and its Boolean picks the success
						// or failure toast.
						Boolean status = db.truncateTables();
						
						if(status){
							
							toast.showIconToast(R.drawable.ic_export, 
							getString(R.string.message_reset_successful));
							
						}else{
							
							toast.showIconToast(R.drawable.ic_warning, 
							getString(R.string.message_failed_reset));
							
						}
			
					}
					
				});
				
				disclaimer.setNegativeButton("NO!", new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int which) {
						//do nothing	
					}
				
				});
				
				AlertDialog dialog = disclaimer.create();
				dialog.show();
				
				return true;
				
			}
			
		});
					
		findPreference(getString(R.string.pref_database_sync_to_server_option_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Without a VIN there is nothing to tie the sync to, so the box is unchecked again
				// and the listener stops here.
				if(vin.trim().equals("")){
					
					new ToastHelper(ConfigActivity.this).showIconToast(R.drawable.ic_warning, 
							getString(R.string.message_invalid_vin_for_data_syncing));
					
					CheckBoxPreference syncOnline = (CheckBoxPreference) findPreference(
							getResources().getString(R.string.pref_database_sync_to_server_option_key));
					
					syncOnline.setChecked(false);				
					return true;
					
				}
				
				// A fresh AES key is made on every click and the VIN is encrypted with it. If key
				// creation or encryption throws, encodedNetId stays empty and that empty text is
				// what gets copied below.
				SecretKey key = null;
				String encodedNetId = "";
				
				try {
					
					key = AesHelper.createKey();
					log.logDebug(TAG, "key generated successfully..");
					
				} catch (Exception e) {
										
					log.logErrorWithTrace(TAG, "could not generate key..", e);
					
				}

				if(key != null){ 
					
					try {
						encodedNetId = AesHelper.encrypt(vin, key);
					} catch (Exception e) {					
						log.logErrorWithTrace(TAG, "could not encode request/response..", e);
					}
					
				}
								
				CheckBoxPreference syncOnline = (CheckBoxPreference) findPreference(
						getResources().getString(R.string.pref_database_sync_to_server_option_key));
				
				
				// The box has already toggled, so checked means the user is turning sync on: the
				// netId is copied and a confirmation opens. Unchecked means turning it off, and
				// the member is frozen right away.
				if(syncOnline.isChecked()) {
					
					ClipboardManager clipboard = (ClipboardManager)getSystemService(
							Context.CLIPBOARD_SERVICE);

					ClipData clip = ClipData.newPlainText("ev Watchdog netId", encodedNetId);
					clipboard.setPrimaryClip(clip);
					
					AlertDialog.Builder disclaimer 
					= new AlertDialog.Builder(ConfigActivity.this);
			
					disclaimer.setTitle(getString(R.string.dialog_confirm_online_data_syncing_title));
					disclaimer.setMessage(getString(R.string.dialog_confirm_online_data_syncing_message));
					
					disclaimer.setIcon(R.drawable.ic_warning);					
			
					disclaimer.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
					
						public void onClick(DialogInterface dialog, int which) {

							// Confirming unfreezes the member for this VIN and then shows a dialog
							// with a clickable sign-up link.
							netIdManager.unfreezeMember(vin);
							
							AlertDialog.Builder netIdDialog 
							= new AlertDialog.Builder(ConfigActivity.this);
					
							netIdDialog.setTitle(getString(R.string.dialog_info_netid_title));
							netIdDialog.setMessage(Html.fromHtml("Your netId key has been copied to the clipboard, " +
									"if not already please use it to register an account at <a href=\"https://portal.example/login/signup.php\">portal.example</a>"));
							
							netIdDialog.setIcon(R.drawable.ic_warning);									
																									
							AlertDialog dialog2 = netIdDialog.create();
							// The TextView only exists once the dialog is shown, so making the
							// link clickable has to follow show().
							dialog2.show();
							((TextView)dialog2.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
							
						}
						
					});
					
					disclaimer.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) {

							// Cancelling undoes the toggle and freezes the member, matching the
							// turn-off path.
							CheckBoxPreference syncOnline = (CheckBoxPreference) findPreference(
									getResources().getString(R.string.pref_database_sync_to_server_option_key));
							
							syncOnline.setChecked(false);

							netIdManager.freezeMember(vin);
							
						}
					
					});
					
					AlertDialog dialog = disclaimer.create();								
					dialog.show();
					
				}else{
					
					netIdManager.freezeMember(vin);				
					
				}
				
				return true;
				
			}
			
		});
		

		// Long-pressing the debug-to-file checkbox flips it directly; setChecked does not call
		// change listeners, so onPreferenceChange is skipped. Other rows return false and keep
		// their normal handling.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				ListView parentView = (ListView)parent;
				Object o = parentView.getAdapter().getItem(position);
				
				if(o!=null){
					
					if(o instanceof CheckBoxPreference){
						
						CheckBoxPreference cbPref = (CheckBoxPreference)o;
						
						if(cbPref.getKey().equals(getString(R.string.pref_other_debug_to_file_option_key))){
							
							cbPref.setChecked(!cbPref.isChecked());
							// Asks for a restart on exit, since file logging only takes effect
							// after one.
							pendingMessage = R.string.message_please_restart;
							return true;
						}
						
					}
					
				}
				
				return false;
				
			}
			
		});
		
		
		/*** Let's clean the stuff according to release version(free/paid) or user preferences and permissions **/

		if(!debugOptions && !betaTester){
			
			// The debug category, including the generated command checkboxes, is removed unless
			// debug options or beta testing were requested.
			removeCategory(R.string.pref_debug_category_key);
			
		}
		
		// checkCallingOrSelfPermission returns 0 (PERMISSION_GRANTED) when granted, so a non-zero
		// value means denied, and GPS is switched off.
		if(checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=0){
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_gps_enable_option_key)))
					.setChecked(false);
			
		}
		
		// Missing either storage permission switches off logging and disables every option that
		// writes to or reads from external storage.
		if(checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!=0 ||
				checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=0){
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_log_enable_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_log_full_data_option_key)))
					.setChecked(false);
			
			disablePreference(R.string.pref_log_enable_option_key);
			disablePreference(R.string.pref_log_full_data_option_key);
			disablePreference(R.string.pref_log_update_period_option_key);
			disablePreference(R.string.pref_database_backup_option_key);
			disablePreference(R.string.pref_database_restore_option_key);
			disablePreference(R.string.pref_database_reset_option_key);
			
		}
		
		//let's add backup files in matching dir those with a matching format
		try{
			
			// Backups are looked up in Downloads/<files dir name>/backups.
			File backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath() + File.separator +  
					preferences.getString(getResources()
						.getString(R.string.pref_other_files_dirname_option_key), 
							getString(R.string.default_dirname_logging)) + 
							File.separator + "backups");
			
			// A missing or unreadable folder makes listFiles return null, Arrays.asList then
			// throws, and the catch below leaves the restore list empty.
			List<File> backupFiles = Arrays.asList(backupDir.listFiles(new FileFilter() {			
				
				@Override
				public boolean accept(File file) {				
					
					// Only names ending in ".db", checked case-insensitively, count as backups.
					if(!file.getName().toLowerCase().endsWith(".db")){
						return false;
					}
					
					return true;
				}
			}));
			
			List<CharSequence> onlyBackupNames = new ArrayList<>();
			
			for(File backupFile : backupFiles){
				
				onlyBackupNames.add(backupFile.getName());
				
			}
			
			// Names are sorted in reverse lexicographic order, so "b.db" comes before "a.db".
			Collections.sort(onlyBackupNames, new Comparator<CharSequence>() {

				public int compare(CharSequence lhs, CharSequence rhs) {

					String rhsStr = rhs.toString();
					String lhsStr = lhs.toString();						
					
					return rhsStr.compareTo(lhsStr);
				}
				
			});
			
			// Entries and values are the same file names, so restore can map a chosen value
			// straight back to its name.
			restoreList.setEntries(onlyBackupNames.toArray(new CharSequence[0]));
			restoreList.setEntryValues(onlyBackupNames.toArray(new CharSequence[0]));
			
		}catch (Exception e) {
			
			restoreList.setEntries(new CharSequence[0]);
			restoreList.setEntryValues(new CharSequence[0]);
			
		}		
		
		try {
						
			// Without Bluetooth hardware the adapter is null, the call below throws, and the catch
			// leaves the device list empty.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			
			devicesList.setEntries(new CharSequence[1]);
			devicesList.setEntryValues(new CharSequence[1]);
			
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			
			if (pairedDevices.size() > 0) {
							
				for (BluetoothDevice device : pairedDevices) {
					
					String deviceBTName = device.getName();
					String deviceBTAddress = device.getAddress();
					// Entries show the name and address on two lines; the stored value is only the
					// address.
					deviceNames.add(deviceBTName + "\n" + deviceBTAddress);
					deviceAddresses.add(deviceBTAddress);
					
				}
				
			}
			
			devicesList.setEntries(deviceNames.toArray(new CharSequence[0]));
			devicesList.setEntryValues(deviceAddresses.toArray(new CharSequence[0]));						
			
		} catch (Exception e) {
			
			devicesList.setEntries(new CharSequence[0]);
			devicesList.setEntryValues(new CharSequence[0]);
			
		}						
		
		//Restrict premium features in free version
		if(freeRelease && !betaTester){
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_database_sync_to_server_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_database_log_synced_data_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_database_deferred_trips_sync_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_log_enable_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_log_full_data_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_other_show_widgets_option_key)))
					.setChecked(false);
			
			((CheckBoxPreference)findPreference(getResources()
					.getString(R.string.pref_other_hideable_action_bar_option_key)))
				.setChecked(true);
			
			disablePreference(R.string.pref_database_sync_to_server_option_key);
			disablePreference(R.string.pref_database_log_synced_data_option_key);
			disablePreference(R.string.pref_database_deferred_trips_sync_option_key);
			
			disablePreference(R.string.pref_log_enable_option_key);
			disablePreference(R.string.pref_log_full_data_option_key);
			disablePreference(R.string.pref_log_update_period_option_key);
			
			disablePreference(R.string.pref_notification_soc_level_above_option_key);
			disablePreference(R.string.pref_notification_soc_level_below_option_key);
			disablePreference(R.string.pref_notification_soc_level_below_option_key);
			disablePreference(R.string.pref_notification_cell_voltage_above_option_key);
			disablePreference(R.string.pref_notification_cell_voltage_below_option_key);
			disablePreference(R.string.pref_notification_aux_voltage_below_option_key);
			
			disablePreference(R.string.pref_other_show_widgets_option_key);
			disablePreference(R.string.pref_other_hideable_action_bar_option_key);
			
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back event counts, repeats from a held key are ignored; the event is
		// posted before the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			EventBus.getDefault().post(new BackPressedEvent());

			// The last queued message, if any, is shown once on the way out.
			if (pendingMessage >= 0){

				new ToastHelper(this)
						.showIconToast(R.drawable.ic_info, getString(pendingMessage));

			}

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onPreferenceChange(Preference preference, final Object newValue) {
		
		log.logDebug(TAG, preference.getKey());
		
		// Bluetooth and Wi-Fi are exclusive: turning one on unchecks the other. setChecked does
		// not call this listener again, so this cannot loop, and turning one off leaves the other
		// as it is.
		if(getResources().getString(R.string.pref_connect_bt_enable_option_key)
				.equals(preference.getKey())){
			
			if((Boolean)newValue){
				
				CheckBoxPreference enableWifi = (CheckBoxPreference)getPreferenceScreen().findPreference(
						getResources().getString(R.string.pref_connect_wifi_enable_option_key));
				
				enableWifi.setChecked(false);				
				
			}
			
			return true;
			
		}else if(getResources().getString(R.string.pref_connect_wifi_enable_option_key)
				.equals(preference.getKey())){
			
			if((Boolean)newValue){
				
				CheckBoxPreference enableBt = (CheckBoxPreference)getPreferenceScreen().findPreference(
						getResources().getString(R.string.pref_connect_bt_enable_option_key));
				
				enableBt.setChecked(false);				
	
			}
			
			return true;
			
		}else if(getResources().getString(R.string.pref_gps_update_period_option_key)
				.equals(preference.getKey()) ||
				getResources().getString(R.string.pref_gps_distance_period_option_key)
				.equals(preference.getKey())){
			
			// Both GPS periods accept a decimal comma, as their getters do. Returning false
			// rejects the text and keeps the old value; a valid number falls through to the final
			// return true.
			try{
				
				Double.parseDouble(newValue.toString().replace(",", "."));
				
			}catch (Exception e) {
				
				Toast.makeText(this, "Couldn't parse '" + newValue.toString() 
						+ "' as a number.", Toast.LENGTH_LONG).show();
				return false;
				
			}
			
		}else if(getResources().getString(R.string.pref_log_update_period_option_key)
				.equals(preference.getKey())){
			
			// Must be a plain integer; text like "1.5" is rejected here even though it is numeric.
			try{
				
				Integer.parseInt(newValue.toString());
				
			}catch (Exception e) {
				
				Toast.makeText(this, "Couldn't parse '" + newValue.toString() 
						+ "' as an integer number.", Toast.LENGTH_LONG).show();
				return false;
				
			}
			
		}else if(getResources().getString(R.string.pref_debug_to_file_option_key)
				.equals(preference.getKey()) ||
				getResources().getString(R.string.pref_debug_to_file_option_key)
				.equals(preference.getKey())){
			
			return true;
			
		}else if(getResources().getString(R.string.pref_database_months_to_keep_option_key)
				.equals(preference.getKey())){
			
			// Months to keep must parse as an integer; on success control falls through to the
			// final return true.
			try{
				
				Integer.parseInt(newValue.toString());
				
			}catch (Exception e) {
				
				Toast.makeText(this, "Couldn't parse '" + newValue.toString() 
						+ "' as an integer number.", Toast.LENGTH_LONG).show();
				return false;
				
			}
			
		}else if(getResources().getString(R.string.pref_database_sync_to_server_option_key)
				.equals(preference.getKey())){
			
			// Turning sync on queues a notice shown on exit; the netId dialog itself is handled by
			// the click listener.
			if((Boolean)newValue){
				
				pendingMessage = R.string.message_data_will_sync_in_background;
				
			}
			
			return true;
			
		}else if(getResources().getString(R.string.pref_database_restore_option_key)
				.equals(preference.getKey())){
			
			// The value is the chosen file name; since entries and values match, its index picks
			// the same name from the entries.
			ListPreference restoreFiles = (ListPreference)preference;
			int selectedIndex = restoreFiles.findIndexOfValue(newValue.toString());
			CharSequence[] entries = restoreFiles.getEntries();
			
			String[] permissions = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};

			ActivityCompat.requestPermissions(ConfigActivity.this,
					permissions,
					1);
			
			SharedPreferences preferences 
				= PreferenceManager.getDefaultSharedPreferences(appContext);
			
			LogDatabase db = LogDatabase.getInstance(appContext);
			ToastHelper toast = new ToastHelper(ConfigActivity.this);
			
			// The restore runs at once inside the change callback, using the configured files
			// folder and the chosen backup name.
			Boolean status = db.restoreBackup(preferences.getString(getResources()
					.getString(R.string.pref_other_files_dirname_option_key), 
					getString(R.string.default_dirname_logging)), 
					entries[selectedIndex].toString());
			
			if(status){
				
				toast.showIconToast(R.drawable.ic_import, 
						getString(R.string.message_restore_successful));		
				pendingMessage = R.string.message_start_trip_to_refresh_lists;
			
			}else{
				
				toast.showIconToast(R.drawable.ic_warning, getString(R.string.message_failed_restore));				
				
			}						
			// Returning false keeps the chosen file name from being stored, so the restore list
			// always acts as a one-shot action.
			return false;
			
		}else if(getResources().getString(R.string.pref_other_cost_charged_kwh_option_key)
				.equals(preference.getKey())){
			
			try{
				
				Pattern p = Pattern.compile(costPattern);
				// Spaces are removed before matching, as they are when the value is saved. An
				// empty or blank text skips the throw and the loop, so it is stored as an empty
				// cost.
				Matcher m = p.matcher(newValue.toString().replace(" ", ""));
				// Text with no amount in it is refused too; an empty text clears the cost.
				if (!m.find() && newValue.toString().trim().length() > 0) throw new RuntimeException();
				m.reset();
				
				while(m.find()){											
					
					// a currency may stand before or after the amount, not on both sides
					if( m.groupCount()!=3 ||					
						m.group(2).equals("") ||
						(  (!m.group(1).equals("") && !m.group(3).equals("")) ) 
							){						
						
						throw new RuntimeException();					
						
					}else{
						
						// Confirms each matched amount is a real float; a failure lands in the
						// catch and rejects the text.
						Float.parseFloat(m.group(2));  
						
					}
					
				 }
				
				// The cleaned text is saved here through setText, which is why this branch returns
				// false below: true would also save the raw text with its spaces.
				costPreference.setText(newValue.toString().replace(" ", ""));
				
				
			}catch (Exception e) {
				
				Toast.makeText(this, "Couldn't parse '" + newValue.toString() 
						+ "' as a cost value.", Toast.LENGTH_LONG).show();
				
				return false;				
				
			}

			//Ask for update retroactively
			TripLogStore store = TripLogStore.getInstance(getApplicationContext());
			// Looks for at least one trip of this VIN with a missing cost; the limit "1" makes
			// this an existence check. Quotes in the VIN are doubled so it stays a single SQL
			// string literal.
			List<VehicleData> records = store.readRecords(null, 
					"VIN='" + String.valueOf(vin).replace("'", "''") + "' " +
							"and (COST_KWH is NULL or  COST_KWH='')", "VIN", 
					null, null, "1");
			
			if(records.size()>0){
				
				AlertDialog.Builder costDialog = new AlertDialog.Builder(this);
				
				costDialog.setTitle(getString(R.string.dialog_confirm_set_missing_cost_title));
				costDialog.setMessage(getString(R.string.dialog_confirm_set_missing_cost_message));
				
				costDialog.setIcon(R.drawable.ic_warning);					

				// Captured as a final copy so the dialog callback can use it after this method has
				// returned.
				final String cost = newValue.toString().replace(" ", "");
				
				costDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					
					public void onClick(DialogInterface dialog, int which) {
						
						try{
												
							LogDatabase.getInstance(appContext);
							// Fills COST_KWH on rows where it is NULL or empty and sets
							// FLAG_SYNCED to 0 on them. The WHERE clause has no VIN term, so it
							// covers matching rows of every vehicle. Quotes are doubled for the
							// SQL literal.
							LogDatabase.getWritableDb().execSQL("update evwd_trip_logs set " +
									"COST_KWH='" + cost.replace("'", "''") + "'," +
									"FLAG_SYNCED=0 where COST_KWH is NULL or  COST_KWH=''");
							
							
						}catch (Exception e) {
							
							log.logError(TAG, "Could not update missing cost for existent trips");
							
						}
						
					}
					
				});
				
				costDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						//do nothing							
						
					}
					
				});
				
				AlertDialog dialog = costDialog.create();
				
				dialog.show();
				
				
			}
			
			// The cleaned value was already saved above, so false stops a second save of the raw
			// text, whether or not the dialog appeared.
			return false;
			
		}else if(getResources().getString(R.string.pref_other_orientation_option_key)
				.equals(preference.getKey())){
			
			pendingMessage = R.string.message_please_restart;
			return true;
			
		}else if(getResources().getString(R.string.pref_other_system_of_units_option_key)
				.equals(preference.getKey())){
			
			ListPreference systemOfUnits = (ListPreference)preference;
			int selectedIndex = systemOfUnits.findIndexOfValue(newValue.toString());
			CharSequence[] entries = systemOfUnits.getEntries();
			
			// Posts the chosen entry label as a sticky event, so subscribers that register later
			// still receive the latest choice.
			EventBus.getDefault().postSticky(new TokenHolder(entries[selectedIndex].toString()));

			// Index 1 stores consumption unit 5 and index 0 stores 0; other indices leave the
			// consumption unit as it was.
			if(selectedIndex == 1){

				preferences.edit().putString(appContext.getResources()
						.getString(R.string.pref_other_preferred_consumption_unit_option_key),
						String.valueOf(5)).apply();
				
			}else if(selectedIndex == 0){

				preferences.edit().putString(appContext.getResources()
						.getString(R.string.pref_other_preferred_consumption_unit_option_key),
						String.valueOf(0)).apply();
				
			}
			
			pendingMessage = R.string.message_start_trip_to_refresh_units;

			return true;
			
		}else if(getResources().getString(R.string.pref_other_show_widgets_option_key)
				.equals(preference.getKey())){
			
			pendingMessage = R.string.message_please_restart;
			return true;
			
		}
		
		return true;
		
	}

	@Override
	protected void onResume() {
		
		log.logDebug(TAG, "Resuming...");		
		
		super.onResume();

		// The same orientation check as onCreate, run on every resume so the screen keeps the
		// stored orientation after coming back.
		if(getOrientation()==0){
			
			if(getResources().getConfiguration().orientation 
					!= Configuration.ORIENTATION_PORTRAIT){				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);			
			}
			
		}else{
			
			if(getResources().getConfiguration().orientation 
					!= Configuration.ORIENTATION_LANDSCAPE){				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
		}
		
	}
	
	

}
