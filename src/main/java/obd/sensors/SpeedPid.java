/*
 * Sends "22 BA 00" and stores speed in whole km/h. It reports km/h or, when imperial is set,
 * unrounded mph, and isValid accepts 0 to 250 km/h.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class SpeedPid extends ObdPid {
   private int speedKmh = 0;

   public SpeedPid() {
      super("22 BA 00");
      this.labels.set(0, getLabel());
   }

   public float getMph() {
      // Converted from the already rounded km/h, so 100 km/h gives about 62.14 mph.
      return speedKmh * 0.6213712f;
   }

   public int getKmh() {
      return speedKmh;
   }

   @Override
   public ArrayList<String> getUnits() {
      return new ArrayList<String>() {{ add(imperial?"mph":"km/h"); }};
   }

   @Override
   public ArrayList<String> getValues() {
      return new ArrayList<String>() {{ add(imperial?String.valueOf(getMph()):String.valueOf(getKmh())); }};
   }


   @Override
   public String getLabel() {
      return ObdParameter.SPEED.getDescription();
   }


   @Override
   public boolean isValid() {
      return speedKmh >= 0 && speedKmh <= 250;
   }


   @Override
   protected void parse() {
      // Two-byte value less 20000, in hundredths of km/h, then rounded: bytes 117 and 48 give
      // 30000 - 20000 = 10000, and 10000 / 100 = 100 km/h.
      speedKmh = Math.round(((response.get(5) * 256) + response.get(6) - 20000) / 100f);
   }
}
