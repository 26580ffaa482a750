/*
 * Wraps an ObdPid with a mutable status that starts at NEW, a Long id that stays null until setId,
 * and a priority that defaults to 1.
 */
package app.diagnostics;

import obd.core.ev.commands.ObdPid;

/**
 * A command together with its id, priority and execution status.
 */
public class CommandTask implements Cloneable {

    public enum Status {
        NEW, RUNNING, FINISHED, NO_DATA, EXECUTION_ERROR, COMMUNICATION_ERROR, BROKEN_PIPE, QUEUE_ERROR, NOT_SUPPORTED
    }

    private Long id;
    private ObdPid command;
    private Status status;
    private int priority = 1;

    public CommandTask(ObdPid command) {
        this.command = command;
        status = Status.NEW;
    }

    public CommandTask(ObdPid command, int priority) {
        this.priority = priority;
        this.command = command;
        status = Status.NEW;
    }

    /**
     * This is a shallow copy through Object.clone, so the copy shares the same ObdPid and id
     * objects. setStatus on one copy does not change the other.
     */
    @Override
    public CommandTask clone() {
        try {
            return (CommandTask) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Could not clone object");
        }
    }

    public ObdPid getCommand() {
        return command;
    }

    public Long getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

}
