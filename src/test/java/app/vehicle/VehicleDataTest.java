package app.vehicle;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;

@RunWith(RobolectricTestRunner.class)
public class VehicleDataTest {

    /** One poll of the data loop: the decoded values go in by their ObdParameter names. */
    private static void poll(VehicleData trip, Date now, String odometer, String speed, String current) {
        trip.updateTime(now);
        trip.setValue(ObdParameter.BATTERY_CURRENT.name(), current);
        trip.setValue(ObdParameter.BATTERY_VOLTAGE.name(), "400.0");
        trip.setValue(ObdParameter.ODOMETER.name(), odometer);
        trip.setValue(ObdParameter.SPEED.name(), speed);
    }

    @Test
    public void tripFiguresFollowTheValuesFedThroughSetValue() {
        VehicleData trip = new VehicleData();
        trip.setBatteryType(VehicleModel.KIA_NIRO_EV_64KWH);
        trip.setValue(ObdParameter.BATTERY_CHARGE.name(), "50");
        long start = trip.getStartDate().getTime();

        poll(trip, new Date(start), "1000.0", "60", "100");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        poll(trip, new Date(start + 60_000), "1001.0", "60", "100");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        poll(trip, new Date(start + 120_000), "1002.0", "60", "-50");

        assertEquals(2.0f, trip.getDistance(), 0f);
        assertEquals(60.0f, trip.getAverageSpeed(), 0f);
        assertEquals(60, trip.getMaxSpeedRecorded());
        // 100 A for one minute is 1.67 Ah, at 400 V 0.67 kWh; -50 A for a minute gives back 0.83 Ah.
        assertEquals(1.7f, trip.getDriveAh(), 0f);
        assertEquals(0.667f, trip.getDriveEnergy(), 0.001f);
        assertEquals(0.833f, trip.getRegenAh(), 0.001f);
        assertEquals(400.0f, trip.getMaxVoltage(), 0f);
        assertEquals(120_000L, trip.getElapsedTime());
        // The last poll counts the 1 km travelled once: 1 km over 1.67 Ah weighs 1/20 against the
        // Niro's 2.1 km/Ah, so 50 Ah go (0.95 x 2.1 + 0.05 x 0.6) x 50 = 101.25 km.
        assertEquals(101.25f, trip.getRemainingRange(), 0.01f);
    }

    @Test
    public void unparsableValuesLeaveTheFiguresAlone() {
        VehicleData trip = new VehicleData();
        trip.setValue(ObdParameter.ODOMETER.name(), "1000.0");
        trip.setValue(ObdParameter.ODOMETER.name(), "NO DATA");
        trip.setValue(ObdParameter.SPEED.name(), "300");

        assertEquals(1000.0f, trip.getOdometer(), 0f);
        assertEquals(0, trip.getSpeed());
        assertEquals("NO DATA", trip.getValue(ObdParameter.ODOMETER.name()));
    }
}
