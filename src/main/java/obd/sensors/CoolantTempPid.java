/*
 * Sends "22 B0 5C" and reports one coolant temperature in degrees C as a single string. The value
 * is decoded in parse and checked by isValid against 0 to 100.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class CoolantTempPid extends ObdPid {
   private int coolantTemp = 0;

   public CoolantTempPid() {
      super("22 B0 5C");
      this.units.set(0, "\u00baC");
      this.labels.set(0, getLabel());
   }

   @Override
   public ArrayList<String> getValues() {
      return new ArrayList<String>() {{ add(String.valueOf(coolantTemp)); }};
   }


   @Override
   public String getLabel() {
      return ObdParameter.BATTERY_COOLANT_TEMP.getDescription();
   }


   @Override
   public boolean isValid() {
      return coolantTemp >= 0 && coolantTemp <= 100;
   }


   @Override
   protected void parse() {
      // Half a degree per count with a 40 degree offset, then rounded: byte 130 gives 65 - 40 =
      // 25.
      coolantTemp = Math.round(response.get(5) / 2f - 40);
   }
}
