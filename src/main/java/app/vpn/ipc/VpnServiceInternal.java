/*
 * A one-method Binder interface for bound screens, with the same in-process Stub as ServiceStatus.
 * asInterface casts the local interface registered under DESCRIPTOR and returns null for any other
 * binder.
 */
package app.vpn.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What OpenVPNService offers to the screens that bind it. In process only.
 */
public interface VpnServiceInternal extends IInterface {
    /** false stops the VPN. */
    void setRunInBackground(boolean run) throws RemoteException;

    public abstract static class VpnServiceInternalStub extends Binder implements VpnServiceInternal {
        public static final String DESCRIPTOR = "app.vpn.ipc.VpnServiceInternal";

        public VpnServiceInternalStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or another interface; callers check before calling
         * setRunInBackground.
         */
        public static VpnServiceInternal asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnServiceInternal ? (VpnServiceInternal) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
