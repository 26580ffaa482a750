/*
 * Wraps any single enum constant; LogUploader posts one holding a NetworkState on EventBus.
 */
package app.net.model;

public class StateHolder {
    private final Enum state;
    public StateHolder(Enum state) {
        this.state = state;
    }

    public Enum getState() {
        return this.state;
    }
}
