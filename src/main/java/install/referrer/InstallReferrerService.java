/*
 * Binder interface for requesting install referrer data as a Bundle. Stub.asInterface picks the
 * implementation for a given binder, and Proxy carries calls across processes by writing the
 * request Bundle into a parcel and reading the reply Bundle back.
 */
package install.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.ParcelUtils;
import binder.ProxyBase;
import binder.RemoteStubBase;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends RemoteStubBase implements InstallReferrerService {

        /**
         * Returns null for a null binder. If the binder's local object implements this interface
         * under the descriptor string, that object is returned; otherwise the result is a new
         * Proxy.
         */
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (localInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) localInterface;
            }
            return new Proxy(iBinder);
        }

        public static class Proxy extends ProxyBase implements InstallReferrerService {
            Proxy(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle data) throws RemoteException {
                Parcel parcel = obtainParcel();
                ParcelUtils.writeParcelable(parcel, data);
                Parcel reply = transact(parcel);
                Bundle bundle = ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                // The reply parcel is recycled only after the Bundle has been read from it.
                reply.recycle();
                return bundle;
            }
        }
    }
}
