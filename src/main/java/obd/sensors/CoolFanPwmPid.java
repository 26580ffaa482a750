/*
 * Sends "22 BB 91" and reports one fan PWM figure in percent as a single string. parse stores the
 * response byte at index 5 times 100, so a byte of 1 yields 100, and isValid accepts results from
 * 0 to 100.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class CoolFanPwmPid extends ObdPid {
   private int fanPwm = 0;

   public CoolFanPwmPid() {
      super("22 BB 91");
      this.units.set(0, "%");
      this.labels.set(0, getLabel());
   }

   @Override
   public ArrayList<String> getValues() {
      return new ArrayList<String>() {{ add(String.valueOf(fanPwm)); }};
   }


   @Override
   public String getLabel() {
      return ObdParameter.BATTERY_COOL_FAN_PWM_OUT.getDescription();
   }


   @Override
   public boolean isValid() {
      return fanPwm >= 0 && fanPwm <= 100;
   }


   @Override
   protected void parse() {
      fanPwm = response.get(5) * 100;
   }
}
