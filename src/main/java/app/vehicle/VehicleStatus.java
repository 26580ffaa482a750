/*
 * Keeps one snapshot of a vehicle's battery readings: every reading goes into a string map keyed
 * by ObdParameter name, and put also parses the known keys into typed fields. The update methods
 * link SoH with capacity and SoC with charge, deriving whichever one the battery type does not
 * report (as VehicleSpecs decides) and writing it back into the map. setBatteryType re-runs those
 * derivations, so updateFrom puts the battery readings first and sets the type afterwards. Missing
 * or unparsable values come back as UNSET.
 */
package app.vehicle;

import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.util.NumberUtils;
import app.util.TimeUtils;
import app.vehicle.spec.VehicleSpecs;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VehicleStatus
{
    /**
     * Set to the current time at construction and again by each updateFrom.
     */
    private Date timestamp;
    private String vin;
    /**
     * Starts false and changes only through setSynced.
     */
    private boolean synced;
    private String appId;
    private int odometer;
    /**
     * Through VehicleSpecs, decides which of SoH, capacity, SoC and charge are derived instead of
     * taken as reported.
     */
    private VehicleModel batteryType;
    private int type;
    private Integer id;
    private float voltage;
	private float soh;

	/**
	 * Capacity, SoC and charge can be overwritten by the update methods when derived from a
	 * related reading.
	 */
	private float capacity;
	private float soc;
	private float charge;
	private float socDisplay;

    /**
     * Raw readings as strings; put stores every non-null value here, including keys that are not
     * ObdParameter names.
     */
    HashMap<String, String> values = new HashMap<>();

    /**
     * UNSET (-9999) marks a value as unset. Checks such as >= 0 treat it as absent.
     */
    private static final int UNSET = -9999;

    /**
     * Every numeric field starts unset. id stays null until it is set.
     */
    public VehicleStatus()
    {
        batteryType = VehicleModel.UNKNOWN;
        odometer = UNSET;
		soh = UNSET;
		capacity = UNSET;
		soc = UNSET;
		socDisplay = UNSET;
		charge = UNSET;
        type = UNSET;
        voltage = UNSET;
		setTimestamp(TimeUtils.currentDate());
		this.synced = false;
		this.appId = "";
	}

	/**
	 * Goes through put, so a known key also updates its typed field; for example 3.5f is stored as
	 * "3.5".
	 */
	public void putFloat(String key, float value) {
		put(key, String.valueOf(value));
	}
	public void putInt(String key, int value) {
		put(key, String.valueOf(value));
	}
	public void putLong(String key, long value) {
		put(key, String.valueOf(value));
	}

	/**
	 * A null value is dropped and keeps the earlier entry. The map is written before the lookup,
	 * so names that make ObdParameter.valueOf throw IllegalArgumentException are still kept. The
	 * parse helpers swallow bad numbers, so the map can hold a string the typed field did not
	 * take.
	 */
	public void put(String key, String value) {
		if (value == null) return;
		values.put(key, value);
		try {
			switch (ObdParameter.valueOf(key)) {
				case VIN: {
					setVin(value);
					break;
				}
				case ODOMETER: {
					setOdometerFromString(value);
					break;
				}
				case BATTERY_CHARGE: {
					// a charge reading derives the SoC
					updateChargeFromString(value);
					break;
				}
				case BATTERY_SOC: {
					// a SoC reading derives the charge
					updateSocFromString(value);
					break;
				}
				case BATTERY_SOC_DISPLAY: {
					setSocDisplayFromString(value);
					break;
				}
				case BATTERY_CAPACITY: {
					updateCapacityFromString(value);
					break;
				}
				case BATTERY_SOH: {
					updateSohFromString(value);
					break;
				}
				case BATTERY_VOLTAGE: {
					setVoltageFromString(value);
					break;
				}
				// Parsed as an integer and stored under BATTERY_MAX_TEMP, which hits the default
				// branch, so there is no recursion; a value like 35.5 stays only under
				// BATTERY_TEMP.
				case BATTERY_TEMP: {
					updateMaxTempFromString(value);
					break;
				}
				default: {
					break;
				}
			}
		} catch (IllegalArgumentException e) {
			// not found
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Only the field changes unless the type does not report SoH and has a usable capacity above
	 * zero.
	 */
	public void updateCapacity(float value) {
		capacity = value;
		if (!VehicleSpecs.reportsSoh(batteryType) && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
			// Writes the derived SoH back into values so the map matches the field. Example:
			// capacity 58 with getUsableCapacity 64 gives 90.625, which is stored as 90.6.
			soh = NumberUtils.round(capacity / VehicleSpecs.getUsableCapacity(batteryType) * 100, 1);
			values.put(ObdParameter.BATTERY_SOH.name(), String.valueOf(soh));
		}		
	}

	/**
	 * Any parse failure, including a null string, leaves capacity unchanged; the other FromString
	 * helpers follow the same pattern.
	 */
	public void updateCapacityFromString(String str) {
		try {
			updateCapacity(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	/**
	 * Uses the rounded capacity, and the > 0 check skips the derivation while capacity is UNSET.
	 * Example: charge 29 with capacity 58 gives SoC 50.
	 */
	public void updateCharge(float value) {
		charge = value;
		if (!VehicleSpecs.reportsSoc(batteryType) && getCapacity() > 0) {
			soc = NumberUtils.round(charge / getCapacity() * 100, 1);
			values.put(ObdParameter.BATTERY_SOC.name(), String.valueOf(soc));
		}
	}

	public void updateChargeFromString(String str) {
		try {
			updateCharge(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	/**
	 * Derives charge only when the type does not report it, SoH is set (UNSET fails the >= 0
	 * check) and the usable capacity is positive.
	 */
	public void updateSoc(float value) {
		soc = value;
		if (!VehicleSpecs.reportsCharge(batteryType) && getSoh() >= 0 && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
			// Charge = SoC% × (SoH% × getUsableCapacity). Example: SoC 50, SoH 90 and capacity 64 give 0.5 ×
			// 57.6 = 28.8.
			charge = NumberUtils.round((soc / 100) * ((getSoh() / 100 * VehicleSpecs.getUsableCapacity(batteryType))), 1);
			values.put(ObdParameter.BATTERY_CHARGE.name(), String.valueOf(charge));
		}
	}

	public void updateSocFromString(String str) {
		try {
			updateSoc(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	/**
	 * Stored as given; it feeds no derivation and is separate from soc.
	 */
	public void setSocDisplay(float value) {
		this.socDisplay = value;
	}
	public void setSocDisplayFromString(String str) {
		try {
			setSocDisplay(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

    /**
     * Derives capacity only when the type does not report it and has a positive usable capacity.
     */
    public void updateSoh(float value) {
		soh = value;
		if (!VehicleSpecs.reportsCapacity(batteryType) && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
			// Example: SoH 90 with getUsableCapacity 64 gives capacity 57.6.
			capacity = NumberUtils.round((soh / 100) * VehicleSpecs.getUsableCapacity(batteryType), 1);
			values.put(ObdParameter.BATTERY_CAPACITY.name(), String.valueOf(capacity));
		}
    }
    
    public void updateSohFromString(String str) {
		try {
			updateSoh(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	/**
	 * Only writes the map; BATTERY_MAX_TEMP has no case in put, so this does not loop back.
	 */
	public void updateMaxTemp(int value) {
		putInt(ObdParameter.BATTERY_MAX_TEMP.name(), value);
	}

	public void updateMaxTempFromString(String str) {
		try {
			updateMaxTemp(Integer.parseInt(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	/**
	 * Pack voltage, read by getVoltage and divided by the cell count in getVoltagePerCell.
	 */
	public void setVoltage(float value) {
		this.voltage = value;
	}

	public void setVoltageFromString(String str) {
		try {
			setVoltage(Float.parseFloat(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Refreshes the timestamp, then copies each reading through put, so null strings leave old
	 * entries in place. SoH is put before SoC and capacity before charge because updateSoc reads
	 * getSoh and updateCharge reads getCapacity. These puts derive with the current battery type;
	 * setBatteryType then derives again with the type from data.
	 */
	public void updateFrom(VehicleData data) {
		setTimestamp(TimeUtils.currentDate());
		put(ObdParameter.VIN.name(), data.getVin());
		// Floors the odometer, so 12345.9 becomes 12345.
		putInt(ObdParameter.ODOMETER.name(), 
			(int) Math.floor(data.getOdometer()));
		putFloat(ObdParameter.BATTERY_SOH.name(), 
			data.getBatterySoh());
		putFloat(ObdParameter.BATTERY_SOC.name(), 
			data.getBatterySoc());
		putFloat(ObdParameter.BATTERY_CAPACITY.name(), 
			data.getBatteryCapacity());
		putFloat(ObdParameter.BATTERY_CHARGE.name(), 
			data.getBatteryCharge());

		putFloat(ObdParameter.BATTERY_VOLTAGE.name(), 
			data.getVoltage());
		setBatteryType(data.getBatteryType());
		putFloat(ObdParameter.BATTERY_SOC_DISPLAY.name(), data.getBatterySocDisplay());
		putFloat(ObdParameter.BATTERY_CURRENT.name(), data.getBatteryCurrent());
		putFloat(ObdParameter.CELL_MAX_VOLTAGE.name(), 
			data.getCellMaxVoltage()
		);
		putInt(ObdParameter.CELL_MAX_VOLTAGE_ID.name(), 
			data.getCellMaxVoltageId());
		putFloat(ObdParameter.CELL_MIN_VOLTAGE.name(), 
			data.getCellMinVoltage());
		putInt(ObdParameter.CELL_MIN_VOLTAGE_ID.name(), 
			data.getCellMinId());
		putFloat(ObdParameter.CELL_MAX_DIF_VOLT.name(), data.getCellSpread());
		putInt(ObdParameter.BATTERY_INLET_TEMP.name(), 
			data.getBatteryInletTemp());
		putInt(ObdParameter.BATTERY_MAX_TEMP.name(), 
			data.getBatteryTemp());
		putInt(ObdParameter.BATTERY_MIN_TEMP.name(), 
			data.getBatteryMinTemp());
		putFloat(ObdParameter.BATTERY_MAX_OUT_POWER.name(), 
			data.getMaxDischargePower());
		putFloat(ObdParameter.BATTERY_MAX_IN_POWER.name(), 
			data.getMaxChargePower());
        putFloat(ObdParameter.AUX_BATTERY_VOLTAGE.name(), 
			data.getAuxBatteryVoltage()
		);
		putDouble(ObdParameter.BATTERY_CHARGED_CURRENT.name(), 
			data.getChargedCurrent());
		putDouble(ObdParameter.BATTERY_DISCHARGED_CURRENT.name(), 
			data.getDischargedCurrent());
		putDouble(ObdParameter.BATTERY_CHARGED_ENERGY.name(), 
			data.getChargedEnergy());
		putDouble(ObdParameter.BATTERY_DISCHARGED_ENERGY.name(), 
			data.getDischargedEnergy());

		// Copied as raw strings; a null from getValue is skipped by put.
		put(ObdParameter.CELL_MAX_DETER_ID.name(), 
			data.getValue(ObdParameter.CELL_MAX_DETER_ID.name()));	
		put(ObdParameter.BATTERY_MIN_DETER.name(), 
			data.getValue(ObdParameter.BATTERY_MIN_DETER.name()));	
		put(ObdParameter.CELL_MIN_DETER_ID.name(), 
			data.getValue(ObdParameter.CELL_MIN_DETER_ID.name()));	
		put(ObdParameter.BATTERY_COOL_FAN_PWM_OUT.name(), 
			data.getValue(ObdParameter.BATTERY_COOL_FAN_PWM_OUT.name()));	
		put(ObdParameter.BATTERY_HEATER_1_TEMP.name(), 
			data.getValue(ObdParameter.BATTERY_HEATER_1_TEMP.name()));	
		put(ObdParameter.BATTERY_HEATER_2_TEMP.name(), 
			data.getValue(ObdParameter.BATTERY_HEATER_2_TEMP.name()));	
		put(ObdParameter.ISOLATION_RESISTANCE.name(), 
			data.getValue(ObdParameter.ISOLATION_RESISTANCE.name()));
		put(ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY.name(), 
			data.getValue(ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY.name()));
		put(ObdParameter.BATTERY_OPERATING_TIME.name(), 
			data.getValue(ObdParameter.BATTERY_OPERATING_TIME.name()));
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public void setSynced(boolean value) {
		this.synced = value;
	}

	/**
	 * Each step runs only when the type does not report the value it would set: capacity from SoH,
	 * SoH from capacity, charge from SoC, then SoC from charge. The SoH and capacity steps come
	 * first so the charge step reads the final SoH.
	 */
	public void setBatteryType(VehicleModel type) {
		batteryType = type;
		if (!VehicleSpecs.reportsCapacity(batteryType)) {
			updateSoh(getSoh());
		}
		if (!VehicleSpecs.reportsSoh(batteryType)) {
			updateCapacity(getCapacity());
		}
		if (!VehicleSpecs.reportsCharge(batteryType)) {
			updateSoc(getSoc());
		}
		if (!VehicleSpecs.reportsSoc(batteryType)) {
			updateCharge(getCharge());
		}
	}

	public void setOdometer(int value) {
		this.odometer = value;
	}

	public void setOdometerFromString(String str) {
		try {
			setOdometer(Integer.parseInt(str));
		} catch (Exception e) {
			// ignore invalid input
		}
	}

    public String getAppId()
    {
        return appId;
    }

    public void setType(int type) {
        this.type = type;
    }

	public float getVoltagePerCell() {
		// Example: voltage 360 with getCellCount 96 gives 3.75.
		return NumberUtils.round(voltage / VehicleSpecs.getCellCount(batteryType), 3);
	}

    public void setVin(String v) {
        vin = v;
    }

	/**
	 * The field goes through NumberUtils.round with one decimal place; the other float getters do
	 * the same.
	 */
	public float getCapacity() {
		return NumberUtils.round(capacity, 1);
	}

	public float getCharge() {
		return NumberUtils.round(charge, 1);
	}

	/**
	 * Reads the raw map entry; a missing or non-integer value such as 12.5 makes parseLong throw,
	 * which returns UNSET.
	 */
	public long getOperatingTime() {
		try {
			return Long.parseLong(getValue(ObdParameter.BATTERY_OPERATING_TIME.name()));
		}
		catch (Exception e) {
			return UNSET;
		}
	}

	/**
	 * Treats the operating time as seconds. Example: 3725 becomes 3725000 ms, formatted as 1h 2m
	 * 5s; UNSET gives an empty string because every part comes out zero or negative.
	 */
	public String getFormattedOperatingTime() {
		return TimeUtils.formatDuration(getOperatingTime() * 1000);
	}

	public float getSoc() {
		return NumberUtils.round(soc, 1);
	}

	public float getSocDisplay() {
		return NumberUtils.round(socDisplay, 1);
	}

	public float getSoh() {
		return NumberUtils.round(soh, 1);
	}

	public float getVoltage() {
		return NumberUtils.round(voltage, 1);
	}

	/**
	 * SoH and SoC come from the fields, so derived values and UNSET (as -9999.0) show here; other
	 * names read the map and give null when absent.
	 */
	public String getValue(String name) {
		if (name.equals(ObdParameter.BATTERY_SOH.name())) return String.valueOf(soh);
		if (name.equals(ObdParameter.BATTERY_SOC.name())) return String.valueOf(soc);
		return this.values.get(name);
	}
	
	public Date getTimestamp() {
		return this.timestamp;
	}
	/**
	 * Date only, without the time part that TimeUtils.formatDateTime adds.
	 */
	public String formatTimestamp() {
		return new SimpleDateFormat("dd-MM-yyyy").format(this.timestamp);
	}

	/**
	 * UNSET is the fallback passed to NumberUtils; getFloat, getInt and getLong do the same.
	 */
	public double getDouble(String name) {
		return NumberUtils.toDouble(this.getValue(name), UNSET);
	}

	public void putDouble(String name, double value) {
		put(name, String.valueOf(value));
	}

	public float getFloat(String name) {
		return NumberUtils.toFloat(this.getValue(name), UNSET);
	}

	public Integer getId() {
		return this.id;
	}

	public int getInt(String name) {
		return NumberUtils.toInt(this.getValue(name), UNSET);
	}

	public boolean isSynced() {
		return synced;
	}

	public long getLong(String name) {
		return NumberUtils.toLong(this.getValue(name), UNSET);
	}

	public VehicleModel getBatteryType() {
		return batteryType;
	}

	public int getOdometer() {
		return odometer;
	}

	/**
	 * Midpoint of the lowest and highest cell voltages, e.g. 3.9 and 4.1 give 4.0. A missing entry
	 * falls back to UNSET, fails the >= 0 check, and the method returns UNSET.
	 */
	public float getAverageCellVoltage() {
		float minVoltage = NumberUtils.toFloat(getValue(ObdParameter.CELL_MIN_VOLTAGE.name()), UNSET);
    	float maxVoltage = NumberUtils.toFloat(getValue(ObdParameter.CELL_MAX_VOLTAGE.name()), UNSET);
		if (minVoltage >= 0 && maxVoltage >=0 ) {
			return NumberUtils.round((minVoltage + maxVoltage) / 2, 3);
		}
		return UNSET;
	}

	/**
	 * Both totals come from the map with UNSET as fallback; if either is missing the method
	 * returns UNSET.
	 */
	public int getDischargeEfficiency() {
        long dischargedCurrent = NumberUtils.toLong(getValue(ObdParameter.BATTERY_DISCHARGED_CURRENT.name()), UNSET);
        long dischargedEnergy = NumberUtils.toLong(getValue(ObdParameter.BATTERY_DISCHARGED_ENERGY.name()), UNSET);
		if (dischargedCurrent >= 0 && dischargedEnergy >= 0 ) {
			// Example: current 100 plus energy 300, with getGrossCapacity 50, gives 400 / 100 = 4.
			return Math.round((float) (dischargedCurrent + dischargedEnergy) / (VehicleSpecs.getGrossCapacity(batteryType) * 2));
		}		
		return UNSET;
	}

    public int getType() {
        return type;
    }

    public String getVin() {
		return vin;
	}

}
