package net.security.device.api;

/**
 * Stand-in for the device security service's init answer.
 */
public interface SecurityInitListener {
    void onInitFinish(int code);
}
