/*
 * Mutable schedule entry that pairs an ObdPid with a group number, an enabled flag and a period,
 * which CommandRegistry filters on.
 */
package app.diagnostics;

import obd.core.ev.commands.ObdPid;

public class ScheduledCommand {
    private ObdPid command;
    private int group;
    private boolean enabled;
    /**
     * The entry is due when the interval is a multiple of this value; 0 means it is due only for
     * interval 0.
     */
    private int period;

    public ScheduledCommand(int group, ObdPid command, boolean enabled, int period)
    {
        this.group = group;
        this.enabled = enabled;
        this.command = command;
        this.period = period;
    }

    public ObdPid getCommand() {
        return command;
    }

    public int getGroup() {
        return group;
    }

    public int getPeriod() {
        return period;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setEnabled(boolean enabled){

        this.enabled = enabled;
    }

}
