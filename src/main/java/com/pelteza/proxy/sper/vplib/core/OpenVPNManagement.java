/*
 * Declares the control surface for a tunnel: pausing and resuming, a pause reason of noNetwork,
 * userPause or screenOff, a callback answering whether pausing is allowed, and raw commands.
 */
package com.pelteza.proxy.sper.vplib.core;

public interface OpenVPNManagement
{
    public static enum pauseReason {
        noNetwork,
        userPause,
        screenOff,
    }
    public static interface PauseCallback
    {
        public boolean isPauseAllowed();
    }

    void setPauseCallback(PauseCallback pauseCallback);

    void setPaused(boolean paused);

    void resume();

    void sendCommand(String command);

    void setPauseReason(pauseReason pause);

    boolean requestPause(boolean pause);
}
