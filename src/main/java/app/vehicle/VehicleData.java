/*
 * Holds the live state and running statistics of one recorded drive, fed by string readings keyed
 * by OBD parameter name. setValue stores each raw string in rawValues and then hands it to a typed
 * setter. That setter parses the string, updates the current value and its minimum, maximum or
 * sample history, and drops input it cannot parse. When the vehicle model does not report
 * capacity, SOH, charge or SOC, each one is derived from the others through VehicleSpecs, and
 * several getters read straight from rawValues. updateTime advances the trip clock and accumulates
 * idle, glide and regen time, while updateAhAndEnergy integrates current into ampere-hours and
 * energy on its own timer. A new maximum speed, or an altitude outside the recorded range, posts
 * an AlertEvent on the default EventBus.
 */
package app.vehicle;

import android.os.SystemClock;

import app.vehicle.codes.VehicleDriveMode;
import app.net.model.AlertEvent;
import app.security.DebugLogger;
import app.util.Accumulator;
import app.util.NumberUtils;
import app.util.RollingAverage;
import app.util.TimeUtils;
import ev.watchdog.R;
import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * All state is in plain fields and a HashMap with no synchronization, so one instance has to be
 * fed from a single thread or guarded by the caller.
 */
public class VehicleData {

    /**
     * The bounding box and altitude extremes are nullable boxes: null means no reading yet, and
     * their getters turn null into -9999 so callers get a plain float.
     */
    private Float minLatitude;
    private Float maxLongitude;
    private Float maxLatitude;
    private Float minLongitude;
    private Integer id;
    private Date startDate;
    private Float minAltitude;
    private Float maxAltitude;

    /**
     * The process-wide DebugLogger.
     */
    private DebugLogger logger        = DebugLogger.getInstance();
    private String  vin               = "";
    private String  appId             = "";
    private boolean enabled           = true;
    private boolean ready             = true;
    private VehicleModel batteryType  = VehicleModel.UNKNOWN;
    /**
     * -9999 is the shared not-read-yet marker for these numbers. Min setters test for it
     * explicitly, and max setters rely on any real reading being larger than it.
     */
    private int     speed             = -9999;
    private int     frontTorque       = 0;
    private int     frontRpm          = 0;
    private int     rearTorque        = 0;
    private int     rearRpm           = 0;
    private int     maxFrontTorque    = 0;
    private int     maxRearTorque     = 0;
    private int     maxTotalTorque    = 0;
    private int     minInletTemp      = -9999;
    private int     maxInletTemp      = -9999;
    private int     minCoolantTemp    = -9999;
    private int     maxCoolantTemp    = -9999;
    private int     minFrontMotorTemp = -9999;
    private int     maxFrontMotorTemp = -9999;
    private int     minBatteryTemp    = -9999;
    private int     maxBatteryTemp    = -9999;
    private int     minStatus         = -9999;
    private int     maxFanPwm         = -9999;
    private int     cellMinVoltageId  = -9999;
    private int     cellMaxVoltageId  = -9999;

    /**
     * timer serves the constructor and updateTime. driveTimer is created on the first current
     * reading and ticks only in updateAhAndEnergy, so each of the two integrations measures its
     * own interval without moving the other's mark.
     */
    private ElapsedTimer timer = null;
    private ElapsedTimer driveTimer = null;

    /**
     * Durations in milliseconds, summed from ElapsedTimer ticks in updateTime.
     */
    private long glideTime       = 0;
    private long regenTime       = 0;
    private long idleTime        = 0;
    private long obdCommands     = 0;
    private long obdErrors       = 0;
    private long lastTick        = 0;

    /**
     * startOdometer is captured from the first odometer reading, and the trip distance is odometer
     * minus it.
     */
    private float startOdometer = -9999;
    private float odometer      = -9999;
    private float altitudeGain  = 0;
    private float altitudeLoss  = 0;
    private float batteryCapacity = -9999;
    private float batterySoh      = -9999;
    private float batteryCharge   = -9999;
    private float batterySoc      = -9999;
    private float batterySocDisplay = -9999;
    private float batteryCurrent  = 0;
    private float latitude        = -9999;
    private float longitude       = -9999;
    private float maxInPower      = -9999;
    private float maxOutPower     = -9999;
    private float maxObservedInPower  = 0;
    private float maxObservedOutPower  = 0;
    private float minBatteryVoltage = -9999;
    private float maxBatteryVoltage = -9999;
    private float batteryVoltage = -9999;
    private float minAuxVoltage  = -9999;
    private float maxAuxVoltage  = -9999;
    private float minCellVoltage = -9999;
    private float maxCellVoltage = -9999;
    private float maxCellSpread  = -9999;
    private float minPower       = -9999;
    /**
     * Drive and regen Ah and kWh are integrated by updateAhAndEnergy; the recharge pair changes
     * only through its setters.
     */
    private float driveAh        = 0;
    private float regenAh        = 0;
    private float rechargeAh     = 0;
    private float driveEnergy    = 0;
    private float regenEnergy    = 0;
    private float rechargeEnergy = 0;

    /**
     * travelDistance equals getDistance() after each updateTime and feeds both the efficiency
     * samples and the range blend.
     */
    private float travelDistance = 0;
    private float fullChargeRange = -9999;
    private float averageSpeed = 0;
    private float scoreFactor = 0;
    private float glideDistance = 0;
    private float regenDistance = 0;

    /**
     * Written both by setSpeed, without an alert, and by updateMaxSpeed, with one. A null value is
     * tolerated by updateMaxSpeed and getMaxSpeedRecorded.
     */
    private Integer maxSpeedRecorded = new Integer(0);

    /**
     * Cumulative charge and energy counters taken unchanged from the BATTERY_CHARGED_* and
     * BATTERY_DISCHARGED_* readings; nothing in this class adds to them.
     */
    private double chargedCurrent    = 0;
    private double dischargedCurrent = 0;
    private double chargedEnergy     = 0;
    private double dischargedEnergy  = 0;

    /**
     * Altitude samples are smoothed over this window, and gain and loss come from changes in its
     * average rather than from raw readings.
     */
    private RollingAverage<Float> altitudeWindow = new RollingAverage<>(15);
    /**
     * powerHistory receives only negative power samples from the torque setters. The other
     * accumulators hold front torque and power shares, temperature samples and distance-per-Ah
     * efficiency values.
     */
    private Accumulator powerHistory = new Accumulator();
    private Accumulator torqueShare = new Accumulator();
    private Accumulator powerShare = new Accumulator();
    private Accumulator inletTempHistory = new Accumulator();
    private Accumulator coolantTempHistory = new Accumulator();
    private Accumulator motorTempHistory = new Accumulator();
    private Accumulator batteryTempHistory = new Accumulator();
    private Accumulator efficiencyHistory = new Accumulator();

    private String note = "";
    private String costPerKwh = "";
    /**
     * Latest string for every key passed to setValue, plus the values the battery setters derive.
     * Many getters parse their result from here, so they return their default until the matching
     * key has been stored.
     */
    HashMap<String, String> rawValues  = new HashMap<String, String>();

    /**
     * Advances only through updateTime or refreshTimer, so getElapsedTime and the time shares stay
     * unchanged between those calls.
     */
    private Date currentDate;
    private boolean synced;
    private Integer groupId;


    /**
     * startDate and currentDate start equal, so the elapsed time is 0 until the first updateTime.
     */
    public VehicleData() {
        timer = new ElapsedTimer();
        setStartDate(TimeUtils.currentDate());
        currentDate = startDate;
        synced = false;
        groupId = 0;
        appId = "";
    }

    public float getAverageSpeed() {
        return  NumberUtils.round(averageSpeed, 1);
    }

    public int getMinCoolantTemp() {
        return minCoolantTemp;
    }

    /**
     * When the model does not report SOH, it is derived here as capacity over usable capacity in
     * percent, e.g. 60 of 64 gives 93.75 before rounding. It is then written into rawValues so
     * getValue returns it like a read value.
     */
    public void setBatteryCapacity(float newRemaining) {
        batteryCapacity = newRemaining;
        if (!VehicleSpecs.reportsSoh(batteryType)) {
            batterySoh = NumberUtils.round(100f * (batteryCapacity / VehicleSpecs.getUsableCapacity(batteryType)), 1);
            rawValues.put(ObdParameter.BATTERY_SOH.name(), String.valueOf(batterySoh));
        }
    }

    public void setMaxBatteryTemp(int newTemp) {
        if (maxBatteryTemp < newTemp) {
            maxBatteryTemp = newTemp;
        }
    }

    public void setObdErrors(long count) {
        obdErrors = count;
    }

    public float getBatteryCapacity() {
        return  NumberUtils.round(batteryCapacity, 1);
    }

    public int getMinInletTemp() {
        return minInletTemp;
    }

    /**
     * Any parse failure, including a null string, leaves the capacity unchanged; the other String
     * setters below follow the same pattern with their own targets.
     */
    public void setBatteryCapacity(String newCapacity) {
        try {
            setBatteryCapacity(Float.parseFloat(newCapacity));
        } catch (Exception ignore) {
        }
    }

    public void setMaxBatteryTemp(String newTemp) {
        try {
            setMaxBatteryTemp(Integer.parseInt(newTemp));
        } catch (NumberFormatException | NullPointerException ignore) { }
    }

    public void setVin(String newVin) {
        vin = new String(newVin);
    }

    public float getBatteryCharge() {
        return NumberUtils.round(batteryCharge, 1);
    }

    public int getMinBatteryTemp() {
        return minBatteryTemp;
    }

    /**
     * SOC is derived only when the model lacks it and getBatteryCapacity is not negative, so the
     * -9999 start value blocks it. For example, charge 32 with capacity 64 gives 50. The rounded
     * capacity from the getter is used.
     */
    public void setBatteryCharge(float newCharge) {
        batteryCharge = newCharge;
        if (!VehicleSpecs.reportsSoc(batteryType)
                && getBatteryCapacity() >= 0) {
            batterySoc = NumberUtils.round(100f * (batteryCharge / getBatteryCapacity()), 1);
            rawValues.put(ObdParameter.BATTERY_SOC.name(), String.valueOf(batterySoc));
        }
    }

    public void setMaxBatteryVoltage(float newMax) {
        maxBatteryVoltage = newMax;
    }

    public float getBatteryCurrent() {
        return batteryCurrent;
    }

    public float getMinBatteryVoltage() {
        return minBatteryVoltage;
    }

    public void setBatteryCharge(String newCharge) {
        try {
            setBatteryCharge(Float.parseFloat(newCharge));
        } catch (Exception ignore) {
        }
    }

    /**
     * Keeps the largest spread. The -9999 start value and any -9999 returned by getCellSpread
     * never lower it.
     */
    public void setMaxCellSpread(float spread) {
        this.maxCellSpread = Math.max(this.maxCellSpread, spread);
    }

    /**
     * Parsed from rawValues rather than a field, with -9999 as the default.
     */
    public int getBatteryInletTemp() {
        return NumberUtils.parseIntOrDefault(getValue(ObdParameter.BATTERY_INLET_TEMP.name()), -9999);
    }

    public float getMinCellVoltage() {
        return minCellVoltage;
    }

    /**
     * The -9999 marker is skipped, so it never becomes a minimum or an average sample.
     */
    public void setCoolantTemp(int temp) {
        if (temp != -9999) {
            setMinCoolantTemp(temp);
            setMaxCoolantTemp(temp);
            addCoolantTempSample(temp);
        }
    }

    /**
     * The cell id is read from rawValues at the moment a new maximum arrives. CELL_MAX_VOLTAGE_ID
     * therefore has to be stored before CELL_MAX_VOLTAGE for the id to belong to that reading.
     */
    public void setMaxCellVoltage(float maxCellVoltage) {
        if (this.maxCellVoltage < maxCellVoltage) {
            this.maxCellVoltage = maxCellVoltage;
            setCellMaxVoltageId(getValue(ObdParameter.CELL_MAX_VOLTAGE_ID.name()));
        }
        // getCellSpread reads both cell voltages from rawValues, which setValue has already
        // updated with this reading.
        if (maxCellVoltage > -9999) {
            setMaxCellSpread(getCellSpread());
        }
    }

    public float getMaxObservedInPower() {
        return NumberUtils.round(maxObservedInPower, 1);
    }

    public int getCellMinVoltageIdValue() {
        return cellMinVoltageId;
    }

    public void setCoolantTemp(String temp) {
        try {
            setCoolantTemp(Integer.parseInt(temp));
        } catch (Exception ignore) {
        }
    }

    public void setCellMaxVoltageId(int cellId) {
        this.cellMaxVoltageId = cellId;
    }

    public float getMaxObservedOutPower() {
        return NumberUtils.round(maxObservedOutPower, 1);
    }

    public int getMinFrontMotorTemp() {
        return minFrontMotorTemp;
    }

    /**
     * Current is sign-flipped in reverse. One frame is current / 3,600,000 times the milliseconds
     * since the last frame. For example, 36000 over 1000 ms gives 10, and frameEnergy at 400 V is
     * 400 * 10 / 1000 = 4.
     */
    public void updateAhAndEnergy(float current) {
        // The drive mode comes from the DRIVE_MODE raw value, so a reverse frame is recognised
        // only if that key was stored earlier.
        if (getDriveMode() == VehicleDriveMode.DVMODE_REVERSE.getCode()) {
            current = -current;
        }
        this.batteryCurrent = current;
        // Created from the main timer's last timestamp, so the first frame spans the time since
        // the last updateTime tick, or since construction.
        if (driveTimer == null) {
            driveTimer = new ElapsedTimer(timer.getTimestamp());
        }
        // tick() returns the milliseconds since the previous current reading and moves its mark,
        // so each call integrates exactly one interval.
        float frameAh = (current / 60 / 60 / 1000) * driveTimer.tick();
        float frameEnergy = batteryVoltage * frameAh / 1000;
        // Only counted while moving. Negative current is subtracted, so regen totals grow as
        // positive numbers.
        if (speed > 0) {
            if (current > 0f) {
                driveAh += frameAh;
                driveEnergy += frameEnergy;
            } else {
                regenAh -= frameAh;
                regenEnergy -= frameEnergy;
            }
        }
        // Appends once per call after driveAh is positive. getRemainingRange reads the
        // latest entry.
        if (driveAh > 0) {
            efficiencyHistory.add(travelDistance / driveAh);
        }
    }

    public void setCellMaxVoltageId(String cellId) {
        try {
            setCellMaxVoltageId(Integer.parseInt(cellId));
        } catch (Exception ignore) {
        }
    }

    public float getMaxInPower() {
        return NumberUtils.round(maxInPower, 1);
    }

    public VehicleModel getBatteryType() {
        return batteryType;
    }

    /**
     * Each parsed current is both stored and integrated. The interval counts from the previous
     * current reading, so readings have to arrive in time order.
     */
    public void setBatteryCurrent(String newCurrent) {
        try {
            updateAhAndEnergy(Float.parseFloat(newCurrent));
        } catch (Exception ignore) {
        }
    }

    /**
     * Keeps the highest duty value; the -9999 start is replaced by the first reading.
     */
    public void setMaxFanPwm(int maxFanPwm) {
        this.maxFanPwm = Math.max(this.maxFanPwm, maxFanPwm);
    }

    public float getMaxOutPower() {
        return NumberUtils.round(maxOutPower, 1);
    }

    public String getNote() {
        return note;
    }

    public void setInletTemp(int temp) {
        if (temp != -9999) {
            setMinInletTemp(temp);
            setMaxInletTemp(temp);
            addInletTempSample(temp);
        }
    }

    public void setMaxFanPwm(String fanPwm) {
        try {
            setMaxFanPwm(Integer.parseInt(fanPwm));
        } catch (Exception ignore) {
        }
    }

    public float getBatterySoc() {
        return NumberUtils.round(batterySoc, 1);
    }

    /**
     * For example, after 10 km the weight is 0.5. With a full-charge range of 6.0, a latest
     * efficiency of 5.0 and a charge of 40, the result is (0.5*6 + 0.5*5) * 40 = 220. From 20 km
     * on only the measured efficiency counts.
     */
    public float getRemainingRange() {
        float ratio = 1f;
        float remaining;
        // blend the nominal range with the measured efficiency once more distance is travelled
        float fullRangeWeight = Math.min(Math.max((travelDistance / 20f), 0f), 1f);
        if (efficiencyHistory.size() > 0) {
            remaining = (1f - fullRangeWeight) * getFullChargeRange() * ratio +
                    fullRangeWeight * efficiencyHistory.last().floatValue();
        } else {
            remaining = getFullChargeRange() * ratio;
        }
        float remainingRange = getBatteryCharge() * remaining;
        // A result of 0 or below, as while the charge is still -9999, is reported as -9999.
        remainingRange = remainingRange > 0 ? remainingRange : -9999;
        return remainingRange;
    }

    public void setInletTemp(String inletTemp) {
        try {
            setInletTemp(Integer.parseInt(inletTemp));
        } catch (Exception ignore) {
        }
    }

    /**
     * Negative values are stored as 0.
     */
    public void setMaxFrontTorque(int newMaxFrontTorque) {
        this.maxFrontTorque = Math.max(0, newMaxFrontTorque);
    }

    public float getBatterySocDisplay() {
        return NumberUtils.round(batterySocDisplay, 1);
    }

    /**
     * Negative rpm reads as 0.
     */
    public int getRearRpm() {
        return rearRpm < 0 ? 0 : rearRpm;
    }

    /**
     * Goes through setMaxInPowerValue, which only ever raises maxInPower.
     */
    public void setMaxInPower(String newMaxPower) {
        try {
            setMaxInPowerValue(Float.parseFloat(newMaxPower));
        } catch (Exception ignore) {
        }
    }

    public void setMinPower(float newMinPower) {
        this.minPower = newMinPower;
    }

    public float getBatterySoh() {
        return NumberUtils.round(batterySoh, 1);
    }

    public int getRearTorque() {
        return rearTorque;
    }

    public void setMaxOutPower(String newMaxPower) {
        try {
            setMaxOutPower(Float.parseFloat(newMaxPower));
        } catch (Exception ignore) {
        }
    }

    /**
     * Starts at -9999, so the first real reading always replaces it.
     */
    public void setMaxFrontMotorTemp(int newTemp) {
        if (maxFrontMotorTemp < newTemp) {
            maxFrontMotorTemp = newTemp;
        }
    }

    public float getVoltage() {
        return batteryVoltage;
    }

    public float getRechargeAh() {
        return rechargeAh;
    }

    /**
     * Charge is derived only when the model lacks it, SOH is known and usable capacity is
     * positive. It scales by gross capacity, not usable capacity: SOC 50 with gross 66 gives 33.
     */
    public void setBatterySoc(float newSoc) {
        batterySoc = newSoc;
        if (!VehicleSpecs.reportsCharge(batteryType)
                && getBatterySoh() >= 0
                && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
            batteryCharge = NumberUtils.round((batterySoc / 100f) * VehicleSpecs.getGrossCapacity(batteryType), 1);
            rawValues.put(ObdParameter.BATTERY_CHARGE.name(), String.valueOf(batteryCharge));
        }
    }

    /**
     * The alert carries the previous record and is posted before the record is replaced. Only a
     * positive speed above the record triggers anything, and only a record above 0 is alerted: a
     * stored trip read back starts from 0.
     */
    public void updateMaxSpeed(int newSpeed) {
        if (newSpeed > 0 && (this.maxSpeedRecorded == null || this.maxSpeedRecorded < newSpeed)) {
            if (this.maxSpeedRecorded != null && this.maxSpeedRecorded > 0) {
                EventBus.getDefault().post(new AlertEvent(R.drawable.ic_speed, R.string.message_max_speed_hit, String.valueOf(this.maxSpeedRecorded)));
            }
            this.maxSpeedRecorded = new Integer(Math.round(newSpeed));
        }
    }

    public int getAltitudeGain() {
        return Math.round(altitudeGain);
    }

    public float getRechargeEnergy() {
        return rechargeEnergy;
    }

    public void setBatterySoc(String newSoc) {
        try {
            setBatterySoc(Float.parseFloat(newSoc));
        } catch (Exception ignore) {
        }
    }

    /**
     * Overwrites without comparing, unlike recordAltitude.
     */
    public void setMinAltitude(float newMin) {
        this.minAltitude = new Float(newMin);
    }

    public float getDriveAh() {
        return NumberUtils.round(driveAh, 1);
    }

    public float getRegenDistance() {
        return regenDistance;
    }

    public void setBatterySocDisplay(float newSocDisplay) {
        batterySocDisplay = newSocDisplay;
    }

    public void setMinAuxVoltage(float minAuxVoltage) {
        this.minAuxVoltage = minAuxVoltage;
    }

    public float getDriveEnergy() {
        return driveEnergy;
    }

    /**
     * Share of elapsed wall-clock time spent in regen, in percent; e.g. 120,000 ms of regen over
     * 600,000 ms gives 20. With no elapsed time it returns 0 instead of dividing.
     */
    public float getRegenTimeShare() {
        if (getElapsedTime() != 0) {
            return NumberUtils.round(100f * (regenTime / (float) getElapsedTime()), 1);
        }
        return 0f;
    }

    public void setBatterySocDisplay(String newSocDisplay) {
        try {
            setBatterySocDisplay(Float.parseFloat(newSocDisplay));
        } catch (Exception ignore) {
        }
    }

    /**
     * The -9999 test lets the first reading replace the marker, which would otherwise stay below
     * every real temperature and never be replaced.
     */
    public void setMinCoolantTemp(int newTemp) {
        if (minCoolantTemp > newTemp || minCoolantTemp == -9999) {
            minCoolantTemp = newTemp;
        }
    }

    public String getCostPerKwh() {
        return costPerKwh;
    }

    public long getRegenTime() {
        return regenTime;
    }

    /**
     * Capacity is derived only when the model lacks it and usable capacity is positive; e.g. SOH
     * 90 of usable 64 gives 57.6.
     */
    public void setBatterySoh(float newSoh) {
        batterySoh = newSoh;
        if (!VehicleSpecs.reportsCapacity(batteryType)
                && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
            batteryCapacity = NumberUtils.round((batterySoh / 100f) * VehicleSpecs.getUsableCapacity(batteryType), 1);
            rawValues.put(ObdParameter.BATTERY_CAPACITY.name(), String.valueOf(batteryCapacity));
        }
    }

    public void setMinInletTemp(int newTemp) {
        if (minInletTemp > newTemp || minInletTemp == -9999) {
            minInletTemp = newTemp;
        }
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getValue(String key) {
        return rawValues.get(key);
    }

    public float getRegenAh() {
        return regenAh;
    }

    public void setBatterySoh(String newSoh) {
        try {
            setBatterySoh(Float.parseFloat(newSoh));
        } catch (Exception ignore) {
        }
    }

    /**
     * After the minimum is updated, a midpoint sample is added once a maximum exists. Integer
     * division truncates, so 20 and 25 give 22. The max setter adds no sample, so battery samples
     * arrive only with minimum readings.
     */
    public void setMinBatteryTemp(int newMinTemp) {
        if (minBatteryTemp > newMinTemp || minBatteryTemp == -9999) {
            minBatteryTemp = newMinTemp;
        }
        if (maxBatteryTemp != -9999) {
            addBatteryTempSample((minBatteryTemp + maxBatteryTemp) / 2);
        }
    }

    public int getAltitudeLoss() {
        return Math.round(altitudeLoss);
    }

    public float getRegenEnergy() {
        return regenEnergy;
    }

    /**
     * Readings of 100 or less only set the current voltage and leave min/max and power peaks
     * alone. A minimum of 100 or less, including the -9999 sentinel, is replaced outright.
     */
    public void setBatteryVoltage(float setValue) {
        if (setValue > 100) {
            minBatteryVoltage = minBatteryVoltage <= 100 ? setValue : Math.min(minBatteryVoltage, setValue);
            maxBatteryVoltage = Math.max(maxBatteryVoltage, setValue);
            // Pairs this voltage with the current last stored under BATTERY_CURRENT in rawValues.
            Float power = Float.parseFloat(getValue(ObdParameter.BATTERY_CURRENT.name()));
            // Current times voltage / 1000. For example, -50 at 400 gives -20, and its negation,
            // 20, is offered to the observed input maximum.
            power = power * setValue / 1000f;
            // Charging current is negative, so negating the power lets it count as input power,
            // while discharge feeds the output maximum. Each setter keeps only its largest value.
            setMaxObservedInPower(-power);
            setMaxObservedOutPower(power);
        }
        batteryVoltage = setValue;
    }

    public void setMinBatteryTemp(String newMinTemp) {
        try {
            setMinBatteryTemp(Integer.parseInt(newMinTemp));
        } catch (NumberFormatException | NullPointerException ignore) { }
    }

    /**
     * Both ends start at -9999, so the distance is 0 until an odometer reading arrives. The first
     * reading sets both ends and still gives 0.
     */
    public float getDistance() {
        return NumberUtils.round(odometer - startOdometer, 1);
    }

    /**
     * Simplifies to 5 * 2^(-5f), where f is 0.489 times net energy per km, clamped at 0. No net
     * use scores 5, and each further 0.2 of f halves the score. For example, drive 20 and regen 4
     * over 100 km gives f = 0.078 and a score of about 3.8. The result is also kept in
     * scoreFactor.
     */
    public float getScore() {
        scoreFactor = Math.max((getDriveEnergy() - getRegenEnergy()) / (getOdometer() - getStartOdometer()) * 0.489f, 0f);
        scoreFactor = ((5f - scoreFactor / 2f * 5f) / 5f - 0.5f) * 2f * 5f;
        scoreFactor = NumberUtils.round((float) Math.max(Math.pow(2, scoreFactor) / Math.pow(2, 5) * 5, 0), 1);
        return scoreFactor;
    }

    public void setBatteryVoltage(String newVoltage) {
        try {
            setBatteryVoltage(Float.parseFloat(newVoltage));
        } catch (Exception ignore) {
        }
    }

    public void setMinBatteryVoltage(float newMin) {
        minBatteryVoltage = newMin;
    }

    /**
     * Parsed from rawValues, with -9999 as the default.
     */
    public int getDriveMode() {
        return NumberUtils.parseIntOrDefault(getValue(ObdParameter.DRIVE_MODE.name()), -9999);
    }

    /**
     * The -9999 start value and any negative value read as 0, so callers never see the
     * not-read-yet state.
     */
    public int getSpeed() {
        return speed < 0 ? 0 : speed;
    }

    public void setMaxCellVoltage(String newMax) {
        try {
            setMaxCellVoltage(Float.parseFloat(newMax));
        } catch (Exception ignore) {
        }
    }

    /**
     * Works like setMaxCellVoltage: CELL_MIN_VOLTAGE_ID has to be stored first for the recorded id
     * to match, and the spread is refreshed from rawValues on every real reading.
     */
    public void setMinCellVoltage(float newValue) {
        if (minCellVoltage == -9999 || minCellVoltage > newValue) {
            minCellVoltage = newValue;
            setCellMinVoltageId(getValue(ObdParameter.CELL_MIN_VOLTAGE_ID.name()));
        }
        if (newValue > -9999) {
            setMaxCellSpread(getCellSpread());
        }
    }

    /**
     * Wall-clock milliseconds between startDate and the last updateTime. This differs from the
     * monotonic clock that ElapsedTimer uses for the idle, glide and regen durations.
     */
    public long getElapsedTime() {
        return currentDate.getTime() - startDate.getTime();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setMinCellVoltage(String newValue) {
        try {
            setMinCellVoltage(Float.parseFloat(newValue));
        } catch (Exception ignore) {
        }
    }

    public void setCellMinVoltageId(int cellId) {
        this.cellMinVoltageId = cellId;
    }

    public String getElapsedTimeText() {
        return TimeUtils.formatDuration(getElapsedTime());
    }

    /**
     * SimpleDateFormat built this way formats in the device's default time zone and locale.
     */
    public String getStartDateText() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return formatter.format(this.startDate);
    }

    /**
     * Negative values are stored as 0.
     */
    public void setAltitudeGain(int altitudeGain) {
        this.altitudeGain = Math.max(0, altitudeGain);
    }

    public void setCellMinVoltageId(String cellId) {
        try {
            setCellMinVoltageId(Integer.parseInt(cellId));
        } catch (Exception ignore) {
        }
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * -9999 until the first latitude is recorded.
     */
    public float getMinLatitude() {
        return minLatitude != null ? minLatitude : -9999;
    }

    public void setDriveAh(float driveAh) {
        this.driveAh = driveAh;
    }

    public void setMinFrontMotorTemp(int newMinTemp) {
        if (minFrontMotorTemp > newMinTemp || minFrontMotorTemp == -9999) {
            minFrontMotorTemp = newMinTemp;
        }
    }

    public float getMaxLatitude() {
        return maxLatitude != null ? maxLatitude : -9999;
    }

    public float getMaxLongitude() {
        return maxLongitude != null ? maxLongitude : -9999;
    }

    public void setDriveEnergy(float driveEnergy) {
        this.driveEnergy = driveEnergy;
    }

    /**
     * Changing the model replays each derivation with the stored values: SOH to capacity, capacity
     * to SOH, SOC to charge, then charge to SOC. Each step runs only when the new model lacks the
     * target reading, and the getters pass rounded values back in.
     */
    public void setBatteryType(VehicleModel batteryType) {
        this.batteryType = batteryType;
        if (!VehicleSpecs.reportsCapacity(batteryType)) {
            setBatterySoh(getBatterySoh());
        }
        if (!VehicleSpecs.reportsSoh(this.batteryType)) {
            setBatteryCapacity(getBatteryCapacity());
        }
        if (!VehicleSpecs.reportsCharge(this.batteryType)) {
            setBatterySoc(getBatterySoc());
        }
        if (!VehicleSpecs.reportsSoc(this.batteryType)) {
            setBatteryCharge(getBatteryCharge());
        }
    }

    public float getMinLongitude() {
        return minLongitude != null ? minLongitude : -9999;
    }

    public float getStartOdometer() {
        return startOdometer;
    }

    public void setCostPerKwh(String costPerKwh) {
        this.costPerKwh = costPerKwh;
    }

    /**
     * Same pattern as the coolant and inlet setters: the marker is skipped, and real readings
     * update min, max and the sample history.
     */
    public void setFrontMotorTemp(int motorTemp) {
        if (motorTemp != -9999) {
            setMinFrontMotorTemp(motorTemp);
            setMaxFrontMotorTemp(motorTemp);
            addMotorTempSample(motorTemp);
        }
    }

    /**
     * A negative total freezes accumulation until setObdCommands resets it. addObdErrors
     * does the same with obdErrors.
     */
    public void addObdCommands(long count) {
        if (obdCommands < 0) {
            return;
        }
        obdCommands += count;
    }

    public float getOdometer() {
        return odometer;
    }

    /**
     * Percentage of elapsed time spent at speed exactly 0; e.g. 300,000 ms idle in 1,200,000 ms
     * gives 25. With no elapsed time it returns 0.
     */
    public float getIdlePercent() {
        long elapsed = getElapsedTime();
        if (elapsed != 0) {
            return NumberUtils.round(100f * (idleTime / (float) elapsed), 1);
        }
        return 0f;
    }

    public void setAltitudeLoss(int altitudeLoss) {
        this.altitudeLoss = Math.max(0, altitudeLoss);
    }

    public void setFrontMotorTemp(String motorTemp) {
        try {
            setFrontMotorTemp(Integer.parseInt(motorTemp));
        } catch (Exception ignore) {
        }
    }

    public void addObdErrors(long count) {
        if (obdErrors < 0) {
            return;
        }
        obdErrors += count;
    }

    public int getFrontRpm() {
        return frontRpm < 0 ? 0 : frontRpm;
    }

    public long getIdleTime() {
        return idleTime;
    }

    /**
     * Advances currentDate to now and accumulates the time shares like any other updateTime call.
     */
    public void refreshTimer() {
        updateTime(TimeUtils.currentDate());
    }

    public void setNote(String newNote) {
        note = newNote;
    }

    /**
     * For example, current 50 at 400 V and speed 80 gives 50 * 400 / 1000 / 80 = 0.25. Zero speed
     * gives 0.
     */
    public float getConsumption() {
        return speed != 0 ? batteryCurrent * batteryVoltage / 1000f / speed : 0f;
    }

    public int getFrontTorque() {
        return frontTorque;
    }

    /**
     * Average of the raw min and max cell voltages; e.g. 4.05 and 4.10 give 4.075.
     */
    public float getMidCellVoltage() {
        return NumberUtils.round((getCellMinVoltage() + getCellMaxVoltage()) / 2f, 3);
    }

    /**
     * Needs to be called periodically: each call measures the interval since the previous call
     * through timer and assigns it according to speed. Speed 0 counts as idle. The -9999 start
     * speed returns before any distance or time is added, so only currentDate and the timer mark
     * change until a speed has been read.
     */
    public void updateTime(Date time) {
        currentDate = time;

        long elapsed = timer.tick();

        float previousTravelDistance = travelDistance;
        float currentTravelDistance = getDistance();
        if (speed == 0) {
            idleTime += elapsed;
        }
        if (speed < 0) {
            return;
        }
        // previousTravelDistance is travelDistance itself, so this sets travelDistance to
        // getDistance().
        travelDistance += (currentTravelDistance - previousTravelDistance);
        if (speed > 0) {
            // Moving with no torque on either motor counts as glide; e.g. 72 km/h over 1000 ms
            // adds 72 / 3,600,000 * 1000 = 0.02 km.
            if (frontTorque == 0 && rearTorque == 0) {
                glideTime += elapsed;
                glideDistance += speed / 3_600_000f * elapsed;
            } else if ((frontTorque + rearTorque) < 0 && (frontRpm + rearRpm) != 0) {
                regenTime += elapsed;
                regenDistance += (speed / 3_600_000f) * elapsed;
            }
        }
        // An efficiency sample is appended on every call once some drive charge exists, so the
        // history grows with each tick.
        if (driveAh > 0) {
            efficiencyHistory.add(travelDistance / driveAh);
        }
    }

    public void setRearRpm(int newRpm) {
        this.rearRpm = Math.max(0, newRpm);
    }

    /**
     * Parsed from rawValues, with -9999 as the default.
     */
    public float getMaxChargePower() {
        return NumberUtils.parseFloatOrDefault(getValue(ObdParameter.BATTERY_MAX_IN_POWER.name()), -9999);
    }

    public float getGlideDistance() {
        return glideDistance;
    }

    public double getChargedCurrent() {
        return chargedCurrent;
    }

    /**
     * The first reading sets startOdometer, because only then is it still below 0. Position is
     * refreshed here from the LATITUDE and LONGITUDE raw values, so the bounding box grows only
     * when odometer readings arrive. The String setters drop missing or unparsable positions.
     */
    public void setOdometer(float newKm) {
        if (startOdometer < 0) {
            startOdometer = newKm;
        }
        this.odometer = newKm;
        setLongitude(getValue("LONGITUDE"));
        setLatitude(getValue("LATITUDE"));
    }

    public void setRearRpm(String newRpm) {
        try {
            setRearRpm(Integer.parseInt(newRpm));
        } catch (Exception ignore) {
        }
    }

    public float getMaxDischargePower() {
        return NumberUtils.parseFloatOrDefault(getValue(ObdParameter.BATTERY_MAX_OUT_POWER.name()), -9999);
    }

    /**
     * Percentage of elapsed time spent gliding, computed like the regen share; 0 when no time has
     * elapsed.
     */
    public float getGlideTimeShare() {
        if (getElapsedTime() != 0) {
            return NumberUtils.round(100f * (glideTime / (float) getElapsedTime()), 1);
        }
        return 0f;
    }

    public double getChargedEnergy() {
        return chargedEnergy;
    }

    public void setOdometer(String newKm) {
        try {
            setOdometer(Float.parseFloat(newKm));
        } catch (Exception ignore) {
        }
    }

    /**
     * Power combines the old front values with the new rear torque; e.g. 200 Nm at 4775 rpm is
     * about 100 kW. The front share is recorded only when neither torque is negative and the sum
     * is not 0; 100 front and 300 rear Nm gives 0.25. minPower keeps the most negative power seen,
     * treating the -9999 start as 0. Only negative powers are added to powerHistory.
     */
    public void setRearTorque(int newTorque) {
        // torque [Nm] * rpm / 9549.297 gives the mechanical power in kW
        float power = (frontTorque * frontRpm + rearRpm * newTorque)  / 9549.297f;
        rearTorque = newTorque;
        maxRearTorque = Math.max(rearTorque, maxRearTorque);
        maxTotalTorque = Math.max(frontTorque + rearTorque, maxTotalTorque);
        if (frontTorque >= 0 && rearTorque >= 0 && (frontTorque + rearTorque) != 0) {
            float frontFactor = VehicleSpecs.getFrontMotorFactor(batteryType);
            addTorqueRatio(frontTorque / (float) (frontTorque + rearTorque));
            addPowerShare(frontTorque * frontFactor / (frontFactor * frontTorque + VehicleSpecs.getRearMotorFactor(batteryType) * rearTorque));
        }
        float newMinPower = Math.min(0, power);
        this.minPower = Math.min(newMinPower, this.minPower > -9999 ? this.minPower : 0);
        if (newMinPower != 0f) {
            powerHistory.add(newMinPower);
        }
    }

    /**
     * Higher of the BATTERY_TEMP and BATTERY_MAX_TEMP raw values, so either key alone is enough.
     */
    public int getBatteryTemp() {
        return Math.max(NumberUtils.parseIntOrDefault(getValue(ObdParameter.BATTERY_TEMP.name()), -9999),
                NumberUtils.parseIntOrDefault(getValue(ObdParameter.BATTERY_MAX_TEMP.name()), -9999));
    }

    public long getGlideTime() {
        return glideTime;
    }

    public double getDischargedCurrent() {
        return dischargedCurrent;
    }

    /**
     * Readings outside 0 to 20000 are ignored, and the previous rpm stays in place.
     */
    public void setFrontRpm(int newRpm) {
        if (newRpm >= 0 && newRpm <= 20000) {
            this.frontRpm = Math.max(0, newRpm);
        }
    }

    /**
     * Fractional torque is rounded to the nearest whole value before use.
     */
    public void setRearTorque(String newTorque) {
        try {
            setRearTorque(Math.round(Float.parseFloat(newTorque)));
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses the current raw min and max rather than the trip extremes; e.g. 4.10 and 4.05 give
     * 0.05. Returns -9999 when the min is unknown or the max is below it.
     */
    public float getCellSpread() {
        float max = getCellMaxVoltage();
        float min = getCellMinVoltage();
        return min > -9999 && max >= min ? NumberUtils.round(getCellMaxVoltage() - getCellMinVoltage(), 3) : -9999;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public double getDischargedEnergy() {
        return dischargedEnergy;
    }

    public void setFrontRpm(String newRpm) {
        try {
            setFrontRpm(Integer.parseInt(newRpm));
        } catch (Exception ignore) {
        }
    }

    public void setRechargeAh(float rechargeAh) {
        this.rechargeAh = rechargeAh;
    }

    public float getCellMaxVoltage() {
        return NumberUtils.parseFloatOrDefault(getValue(ObdParameter.CELL_MAX_VOLTAGE.name()), -9999);
    }

    public Integer getId() {
        return id;
    }

    public long getObdCommands() {
        return obdCommands;
    }

    /**
     * Mirrors setRearTorque, combining the new front torque with the stored rear values.
     */
    public void setFrontTorque(int newTorque) {
        // torque [Nm] * rpm / 9549.297 gives the mechanical power in kW
        float power = (getFrontRpm() * newTorque + getRearTorque() * getRearRpm()) / 9549.297f;
        frontTorque = newTorque;
        maxFrontTorque =  Math.max(frontTorque, maxFrontTorque);
        maxTotalTorque = Math.max(frontTorque + rearTorque, maxTotalTorque);
        if (frontTorque >= 0 && rearTorque >= 0 && (frontTorque + rearTorque) != 0) {
            float frontFactor = VehicleSpecs.getFrontMotorFactor(batteryType);
            addTorqueRatio(frontTorque / (float) (frontTorque + rearTorque));
            addPowerShare(frontTorque * frontFactor / (frontFactor * frontTorque + VehicleSpecs.getRearMotorFactor(batteryType) * rearTorque));
        }
        float newMinPower = Math.min(0, power);
        this.minPower = Math.min(newMinPower, this.minPower > -9999 ? this.minPower : 0);
        if (newMinPower != 0f) {
            powerHistory.add(newMinPower);
        }
    }

    public void setRechargeEnergy(float rechargeEnergy) {
        this.rechargeEnergy = rechargeEnergy;
    }

    public int getCellMaxVoltageId() {
        return NumberUtils.parseIntOrDefault(getValue(ObdParameter.CELL_MAX_VOLTAGE_ID.name()), -9999);
    }

    public boolean isSynced() {
        return synced;
    }

    public long getObdErrors() {
        return obdErrors;
    }

    public void setFrontTorque(String newTorque) {
        try {
            setFrontTorque(Math.round(Float.parseFloat(newTorque)));
        } catch (Exception ignore) {
        }
    }

    public void setRegenDistance(float regenDistance) {
        this.regenDistance = regenDistance;
    }

    public int getBatteryMinTemp() {
        return NumberUtils.parseIntOrDefault(getValue(ObdParameter.BATTERY_MIN_TEMP.name()), -9999);
    }

    public float getLatitude() {
        return latitude;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Negative distances are stored as 0.
     */
    public void setGlideDistance(float glideDistance) {
        this.glideDistance = Math.max(glideDistance, 0);
    }

    /**
     * Negative durations are stored as 0.
     */
    public void setRegenTime(long regenTime) {
        this.regenTime = Math.max(regenTime, 0);
    }

    public float getCellMinVoltage() {
        return NumberUtils.parseFloatOrDefault(getValue(ObdParameter.CELL_MIN_VOLTAGE.name()), -9999);
    }

    /**
     * Rounded to a whole value; -9999 until an altitude has been recorded.
     */
    public float getMaxAltitude() {
        return maxAltitude != null ? Math.round(maxAltitude) : -9999;
    }

    /**
     * The season comes from the start month: March to May is 1, June to August 2, September to
     * November 3, and the rest 0. A negative recorded latitude shifts it by two, so July (2)
     * becomes 0 and January (0) becomes 2.
     */
    public int getSeason() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartDate());
        int month = calendar.get(Calendar.MONTH) + 1;
        int season = 0;
        if (month >= 3 && month <= 5) {
            season = 1;
        }
        if (month >= 6 && month <= 8) {
            season = 2;
        }
        if (month >= 9 && month <= 11) {
            season = 3;
        }
        // With no recorded latitude getMaxLatitude() gives -9999.
        if (getMaxLatitude() < -360) {
            season = -9999;
        }
        // southern hemisphere: seasons are shifted by half a year
        if (getMaxLatitude() < 0) {
            season = (season + 2) % 4;
        }
        return season;
    }

    public void setGlideTime(long glideTime) {
        this.glideTime = glideTime;
    }

    public void setRegenAh(float regenAh) {
        this.regenAh = regenAh;
    }

    public int getCellMinId() {
        return NumberUtils.parseIntOrDefault(getValue(ObdParameter.CELL_MIN_VOLTAGE_ID.name()), -9999);
    }

    public float getAuxMaxVoltage() {
        return maxAuxVoltage;
    }

    /**
     * The raw string is stored before dispatch because several setters read rawValues back, e.g.
     * setBatteryVoltage reads BATTERY_CURRENT and the cell setters read their own voltages. A key
     * that is not an ObdParameter name makes valueOf throw IllegalArgumentException. Of those keys
     * only ALTITUDE is processed further, and the rest, like parameters without a case, stay only
     * in rawValues.
     */
    public void setValue(String key, String newValue) {
        rawValues.put(key, newValue);
        try {
            ObdParameter obdParameter = ObdParameter.valueOf(key);
            switch (obdParameter) {
                case VIN:
                    setVin(newValue);
                    break;
                case ODOMETER:
                    setOdometer(newValue);
                    break;
                case SPEED:
                    setSpeed(newValue);
                    break;
                case FRONT_MOTOR_TORQUE:
                    setFrontTorque(newValue);
                    break;
                case FRONT_MOTOR_RPM:
                    setFrontRpm(newValue);
                    break;
                case REAR_MOTOR_TORQUE:
                    setRearTorque(newValue);
                    break;
                case REAR_MOTOR_RPM:
                    setRearRpm(newValue);
                    break;
                case BATTERY_CHARGE:
                    setBatteryCharge(newValue);
                    break;
                case BATTERY_SOC:
                    setBatterySoc(newValue);
                    break;
                case BATTERY_SOC_DISPLAY:
                    setBatterySocDisplay(newValue);
                    break;
                case BATTERY_CAPACITY:
                    setBatteryCapacity(newValue);
                    break;
                case BATTERY_SOH:
                    setBatterySoh(newValue);
                    break;
                case BATTERY_CURRENT:
                    setBatteryCurrent(newValue);
                    break;
                case BATTERY_MAX_IN_POWER:
                    setMaxInPower(newValue);
                    break;
                case BATTERY_MAX_OUT_POWER:
                    setMaxOutPower(newValue);
                    break;
                case BATTERY_VOLTAGE:
                    setBatteryVoltage(newValue);
                    break;
                case AUX_BATTERY_VOLTAGE:
                    setAuxVoltage(newValue);
                    break;
                case CELL_MIN_VOLTAGE:
                    setMinCellVoltage(newValue);
                    break;
                case CELL_MAX_VOLTAGE:
                    setMaxCellVoltage(newValue);
                    break;
                case BATTERY_INLET_TEMP:
                    setInletTemp(newValue);
                    break;
                case BATTERY_COOLANT_TEMP:
                    setCoolantTemp(newValue);
                    break;
                case FRONT_MOTOR_TEMPERATURE:
                    setFrontMotorTemp(newValue);
                    break;
                case BATTERY_MIN_TEMP:
                    setMinBatteryTemp(newValue);
                    break;
                case BATTERY_MAX_TEMP:
                // Both keys feed the same running maximum.
                case BATTERY_TEMP:
                    setMaxBatteryTemp(newValue);
                    break;
                case BATTERY_COOL_FAN_PWM_OUT:
                    setMaxFanPwm(newValue);
                    break;
                case BATTERY_CHARGED_CURRENT:
                    setChargedCurrent(newValue);
                    break;
                case BATTERY_DISCHARGED_CURRENT:
                    setDischargedCurrent(newValue);
                    break;
                case BATTERY_CHARGED_ENERGY:
                    setChargedEnergy(newValue);
                    break;
                case BATTERY_DISCHARGED_ENERGY:
                    setDischargedEnergy(newValue);
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException ignore) {
            if (key.equals("ALTITUDE")) {
                setAltitude(newValue);
            }
        }
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setRegenEnergy(float regenEnergy) {
        this.regenEnergy = regenEnergy;
    }

    /**
     * -9999 until the window holds a sample.
     */
    public Float getCurrentAltitude() {
        Float average = altitudeWindow.average();
        return average != null ? average.floatValue() : -9999;
    }

    public int getMaxCoolantTemp() {
        return maxCoolantTemp;
    }

    /**
     * The first reading sets min and max without an alert. After that a single reading alerts at
     * most once, because the checks are exclusive. Gain and loss use the change in the window
     * average: an average moving from 100.0 to 100.4 adds 0.4 to gain. The first reading has no
     * earlier average and adds nothing.
     */
    public void recordAltitude(float newAltitude) {
        if (minAltitude == null) {
            minAltitude = new Float(newAltitude);
            maxAltitude = new Float(newAltitude);
        } else if (minAltitude > newAltitude) {
            minAltitude = new Float(newAltitude);
            EventBus.getDefault().post(new AlertEvent(R.drawable.ic_elevation, R.string.message_min_altitude_hit, String.valueOf(newAltitude)));
        } else if (maxAltitude < newAltitude) {
            maxAltitude = new Float(newAltitude);
            EventBus.getDefault().post(new AlertEvent(R.drawable.ic_elevation, R.string.message_max_altitude_hit, String.valueOf(newAltitude)));
        }

        Float lastAverage = null;
        if (altitudeWindow.average() != null) {
            lastAverage = new Float(getCurrentAltitude());
        }
        altitudeWindow.push(new Float(newAltitude));
        if (lastAverage != null) {
            float diff = getCurrentAltitude() - lastAverage;
            if (diff > 0) {
                altitudeGain += diff;
            } else if (diff < 0) {
                altitudeLoss -= diff;
            }
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Values outside 0 to 250 are ignored. The record speed is raised here without the alert that
     * updateMaxSpeed posts, and only once the distance is positive. The average is km over elapsed
     * hours, e.g. 30 km over 1,800,000 ms gives 60, using the elapsed time as of the last
     * updateTime.
     */
    public void setSpeed(int newSpeed) {
        if (newSpeed >= 0 && newSpeed <= 250) {
            this.speed = newSpeed;
            float distance = getDistance();
            if (newSpeed > 0 && distance > 0) {
                if (maxSpeedRecorded < this.speed) {
                    maxSpeedRecorded = new Integer(this.speed);
                }
                averageSpeed = distance / (getElapsedTime() / 1000f / 60f / 60f);
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public int getMaxInletTemp() {
        return maxInletTemp;
    }

    public void setAltitude(String newAltitude) {
        try {
            recordAltitude(Float.parseFloat(newAltitude));
        } catch (Exception ignore) {
        }
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSpeed(String newSpeed) {
        try {
            setSpeed(Integer.parseInt(newSpeed));
        } catch (Exception ignore) {
        }
    }

    public float getAuxBatteryVoltage() {
        return NumberUtils.parseFloatOrDefault(getValue(ObdParameter.AUX_BATTERY_VOLTAGE.name()), -9999);
    }

    public int getMaxBatteryTemp() {
        return maxBatteryTemp;
    }

    public void setAppId(String newAppId) {
        appId = newAppId;
    }

    /**
     * Tracks the latitude range; the first fix sets both ends.
     */
    public void setLatitude(float newLat) {
        latitude = newLat;
        if (minLatitude == null || minLatitude > latitude) {
            minLatitude = new Float(latitude);
        }
        if (maxLatitude == null || maxLatitude < latitude) {
            maxLatitude = new Float(latitude);
        }
    }

    public void setStartDate(Date newStart) {
        startDate = newStart;
    }

    /**
     * Rounds the value given by the accumulator's last(); -9999 when it gives null. The other
     * temperature averages below work the same way.
     */
    public int getCoolantTempAverage() {
        Double lastTemp = coolantTempHistory.last();
        return Math.round(lastTemp != null ? lastTemp.floatValue() : -9999);
    }

    public float getMaxVoltage() {
        return maxBatteryVoltage;
    }

    /**
     * Both ends test for -9999 so that the first reading replaces the marker.
     */
    public void setAuxVoltage(float auxVoltage) {
        if (minAuxVoltage > auxVoltage || minAuxVoltage == -9999) {
            minAuxVoltage = auxVoltage;
        }
        if (maxAuxVoltage < auxVoltage || maxAuxVoltage == -9999) {
            maxAuxVoltage = auxVoltage;
        }
    }

    public void setLatitude(String latitude) {
        try {
            setLatitude(Float.parseFloat(latitude));
        } catch (Exception ignore) {
        }
    }

    public void setStartOdometer(float odometer) {
        startOdometer = odometer;
    }

    public int getInletTempAverage() {
        Double lastTemp = inletTempHistory.last();
        return Math.round(lastTemp != null ? lastTemp.floatValue() : -9999);
    }

    public float getMaxCellSpread() {
        return maxCellSpread;
    }

    public void setAuxVoltage(String aux) {
        try {
            setAuxVoltage(Float.parseFloat(aux));
        } catch (Exception ignore) {
        }
    }

    /**
     * Tracks the longitude range; the first fix sets both ends.
     */
    public void setLongitude(float newLon) {
        longitude = newLon;
        if (maxLongitude == null || maxLongitude < longitude) {
            maxLongitude = new Float(longitude);
        }
        if (minLongitude == null || minLongitude > longitude) {
            minLongitude = new Float(longitude);
        }
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public int getBatteryTempAverage() {
        Double averageBatteryTemp = batteryTempHistory.last();
        return Math.round(averageBatteryTemp != null ? averageBatteryTemp.floatValue() : -9999);
    }

    public float getMaxCellVoltageValue() {
        return maxCellVoltage;
    }

    public void addCoolantTempSample(int temp) {
        coolantTempHistory.add(temp);
    }

    public void setLongitude(String newLon) {
        try {
            setLongitude(Float.parseFloat(newLon));
        } catch (Exception ignore) {
        }
    }

    public void setChargedCurrent(double chargedCurrent) {
        this.chargedCurrent = chargedCurrent;
    }

    /**
     * Divides the pack voltage by the model's cell count; e.g. 400 V over 96 cells gives about
     * 4.167.
     */
    public float getVoltagePerCell() {
        return NumberUtils.round(batteryVoltage / VehicleSpecs.getCellCount(batteryType), 3);
    }

    public int getCellMaxVoltageIdValue() {
        return cellMaxVoltageId;
    }

    public void addInletTempSample(int temp) {
        inletTempHistory.add(temp);
    }

    public void setMaxAltitude(float newMax) {
        this.maxAltitude = new Float(newMax);
    }

    public void setChargedCurrent(String chargedCurrent) {
        try {
            setChargedCurrent(Double.parseDouble(chargedCurrent));
        } catch (Exception ignore) {
        }
    }

    /**
     * For example, 0.16 per km gives 16.0. The -9999 marker from getNetKwhPerKm is passed through
     * unscaled.
     */
    public float getNetKwhPer100Km() {
        float ratio = getNetKwhPerKm();
        return ratio != -9999 ? NumberUtils.round(100f * ratio, 1) : -9999;
    }

    public int getMaxFanPwm() {
        return maxFanPwm;
    }

    public void addBatteryTempSample(int temp) {
        batteryTempHistory.add(temp);
    }

    public void setMaxAuxVoltage(float maxAuxVoltage) {
        this.maxAuxVoltage = maxAuxVoltage;
    }

    public void setChargedEnergy(double chargedEnergy) {
        this.chargedEnergy = chargedEnergy;
    }

    public float getDriveKwhPer100Km() {
        float ratio = getDriveKwhPerKm();
        return ratio != -9999 ? NumberUtils.round(100f * ratio, 1) : -9999;
    }

    public int getMaxFrontTorque() {
        return maxFrontTorque;
    }

    public void addTorqueRatio(float torque) {
        torqueShare.add(torque);
    }

    public void setMaxCoolantTemp(int newTemp) {
        if (maxCoolantTemp < newTemp) {
            maxCoolantTemp = newTemp;
        }
    }

    public void setChargedEnergy(String chargedEnergy) {
        try {
            setChargedEnergy(Double.parseDouble(chargedEnergy));
        } catch (Exception ignore) {
        }
    }

    /**
     * Net of regen over trip distance; e.g. drive 20 and regen 4 over 100 km gives 0.16. Returns
     * -9999 until the distance is positive.
     */
    public float getNetKwhPerKm() {
        float distance = getDistance();
        return distance > 0 ? (driveEnergy - regenEnergy) / distance : -9999;
    }

    public float getMinPower() {
        return minPower;
    }

    /**
     * Ignores the -9999 marker and positive values. Otherwise the whole history is replaced by one
     * starting sample.
     */
    public void resetPowerHistory(float amount) {
        if (amount <= -9999 || amount > 0) {
            return;
        }
        powerHistory.clear();
        powerHistory.add(amount);
    }

    public void setMaxInletTemp(int newTemp) {
        if (maxInletTemp < newTemp) {
            maxInletTemp = newTemp;
        }
    }

    public void setDischargedCurrent(double dischargedCurrent) {
        this.dischargedCurrent = dischargedCurrent;
    }

    /**
     * Drive energy alone over trip distance; -9999 until the distance is positive.
     */
    public float getDriveKwhPerKm() {
        float distance = getDistance();
        return distance > 0 ? driveEnergy / distance : -9999;
    }

    public int getMaxFrontMotorTemp() {
        return maxFrontMotorTemp;
    }

    public void addMotorTempSample(int temp) {
        this.motorTempHistory.add(temp);
    }

    public void setMaxObservedInPower(float newMaxPower) {
        maxObservedInPower = Math.max(newMaxPower, maxObservedInPower);
    }

    public void setDischargedCurrent(String dischargedCurrent) {
        try {
            setDischargedCurrent(Double.parseDouble(dischargedCurrent));
        } catch (Exception ignore) {
        }
    }

    public float getMinPowerAverage() {
        Double average = powerHistory.last();
        return average != null ? average.floatValue() : -9999;
    }

    public int getMaxSpeedRecorded() {
        return maxSpeedRecorded != null ? maxSpeedRecorded : 0;
    }

    /**
     * Non-positive values are ignored, so an earlier range survives. While the field stays below
     * 0, getFullChargeRange derives it from the specs.
     */
    public void setFullChargeRange(float newMax) {
        fullChargeRange = newMax > 0 ? newMax : fullChargeRange;
    }

    public void setMaxObservedOutPower(float newMaxPower) {
        maxObservedOutPower = Math.max(newMaxPower, maxObservedOutPower);
    }

    public void setDischargedEnergy(double dischargedEnergy) {
        this.dischargedEnergy = dischargedEnergy;
    }

    public int getMotorTempHistoryAverage() {
        Double average = motorTempHistory.last();
        return Math.round(average != null ? average.floatValue() : -9999);
    }

    public float getMinAltitude() {
        return minAltitude != null ? Math.round(minAltitude) : -9999;
    }

    public void setAverageSpeed(float average) {
        averageSpeed = Math.max(0, average);
    }

    /**
     * Keeps the largest value; the field starts at -9999, so the first reading replaces it.
     */
    public void setMaxInPowerValue(float newMaxPower) {
        maxInPower = Math.max(newMaxPower, maxInPower);
    }

    public void setDischargedEnergy(String dischargedEnergy) {
        try {
            setDischargedEnergy(Double.parseDouble(dischargedEnergy));
        } catch (Exception ignore) {
        }
    }

    /**
     * Computed once from the specs while unset and the usable capacity is positive, then cached in the
     * field.
     */
    public float getFullChargeRange() {
        if (fullChargeRange < 0 && VehicleSpecs.getUsableCapacity(batteryType) > 0) {
            fullChargeRange = VehicleSpecs.getRatedRange(batteryType) / VehicleSpecs.getUsableCapacity(batteryType);
        }
        return NumberUtils.round(fullChargeRange, 1);
    }

    public float getMinAuxVoltage() {
        return minAuxVoltage;
    }

    public void addPowerShare(float powerRatio) {
        powerShare.add(powerRatio);
    }

    public void setMaxOutPower(float newMaxPower) {
        maxOutPower = Math.max(newMaxPower, maxOutPower);
    }

    public void setObdCommands(long count) {
        obdCommands = count;
    }

    /**
     * Millisecond stopwatch on the monotonic clock, unaffected by wall-clock changes. tick returns
     * the time since the last mark and moves the mark to now.
     */
    private class ElapsedTimer {
        Long timestamp = null;

        public ElapsedTimer() {
            this.timestamp = new Long(SystemClock.elapsedRealtime());
        }

        public ElapsedTimer(long time) {
            this.timestamp = time;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long tick() {
            return elapsedSince(SystemClock.elapsedRealtime());
        }

        /**
         * A time earlier than the mark gives a negative interval, and the mark still moves to that
         * time.
         */
        public long elapsedSince(long time) {
            long elapsed = time - timestamp;
            timestamp = new Long(time);
            return elapsed;
        }
    }
}
