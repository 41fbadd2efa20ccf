/*
 * Describes the status service as a Binder interface, with a Stub that clients reach through
 * asInterface. The Stub has no transaction code and only looks up a local interface. So
 * asInterface returns an object only for a binder in the same process, and null for any other.
 */
package app.vpn.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.pelteza.proxy.sper.vplib.core.TrafficHistory;

/**
 * The status relay OpenVPNStatusService offers to bound clients. In process only.
 */
public interface ServiceStatus extends IInterface {
    String getStatus();

    /** Registers the callbacks for status, rates and log lines. */
    ParcelFileDescriptor registerStatusCallback(StatusCallbacks callbacks) throws RemoteException;

    void reportState(String reason, int netMask, String signature);

    void unregisterCallback(StatusCallbacks callbacks);

    TrafficHistory getTrafficHistory();

    public abstract static class ServiceStatusStub extends Binder implements ServiceStatus {
        public static final String DESCRIPTOR = "app.vpn.ipc.ServiceStatus";

        public ServiceStatusStub() {
            // attachInterface lets queryLocalInterface on this binder find the object under
            // DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        public static ServiceStatus asInterface(IBinder binder) {
            // A null binder and a binder holding some other interface both give null, so callers
            // must check the result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ServiceStatus ? (ServiceStatus) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
