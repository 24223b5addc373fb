/*
 * Defines the Binder calls the sync service makes on a module, with a Stub on the module side and
 * a Proxy on the service side. Transaction 1 carries onRetrive and transaction 2 carries
 * onConnectionStateChanged. Proxy writes the interface token and arguments into a Parcel, and
 * Stub.onTransact checks the token and reads them back in the same order. The two sides have to
 * agree on these codes and this order.
 */
package cn.solvodor.glasssync.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Carries the glasses' data and the link state from the sync service to one module. */
public interface IModuleCallback extends IInterface {
	public void onRetrive(SyncData data) throws RemoteException;

	public void onConnectionStateChanged(boolean connected) throws RemoteException;

	public static abstract class Stub extends Binder implements IModuleCallback {
		private static final String DESCRIPTOR = "cn.solvodor.glasssync.services.IModuleCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IModuleCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// In the same process the Stub itself comes back, so calls are plain Java calls with
			// no parceling.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IModuleCallback) {
				return (IModuleCallback) local;
			}
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1:
				data.enforceInterface(DESCRIPTOR);
				// An int flag precedes the data, 0 meaning null, as Proxy.onRetrive writes it.
				onRetrive(data.readInt() != 0 ? SyncData.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface(DESCRIPTOR);
				onConnectionStateChanged(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			// Codes other than 1 and 2 fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IModuleCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onRetrive(SyncData content) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (content != null) {
						data.writeInt(1);
						content.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 make a synchronous call; readException rethrows an exception raised
					// on the module side.
					mRemote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onConnectionStateChanged(boolean connected) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(connected ? 1 : 0);
					mRemote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
