/*
 * Lists the three notifications a status client receives. It has no Stub, so implementers must
 * supply asBinder themselves.
 */
package app.vpn.ipc;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

import com.pelteza.proxy.sper.vplib.core.ConnectionStatus;

/**
 * A client of OpenVPNStatusService: gets the status, the rates and the log lines.
 */
public interface StatusCallbacks extends IInterface {
    void onStatusChanged(String state, String message, int localizedResId, ConnectionStatus level, Intent intent)
            throws RemoteException;

    /**
     * Down comes before up, as in VpnStatus.StatusListener.
     */
    void onBytesTransferred(long downRate, long upRate) throws RemoteException;

    void onLogLine(String line) throws RemoteException;
}
