/*
 * Defines the binder contract for a sync service and the code that carries its calls between
 * processes. A client calls a method on a Proxy. The Proxy writes DESCRIPTOR, the arguments and a
 * transaction code into a Parcel and calls transact. On the service side, Stub.onTransact checks
 * the token, reads the arguments back in the same order, calls the implementation and replies with
 * an exception header and any result. asInterface returns the service object directly when it
 * lives in the caller's process and a Proxy otherwise. Any nullable object argument is preceded by
 * a 1 or 0 presence flag, and both sides must agree on field order and codes.
 */
package cn.solvodor.glasssync.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.RemoteException;

/**
 * Contract implemented by subclasses of Stub on the service side and by Proxy on the client side;
 * every method can throw RemoteException when the call crosses processes.
 */
public interface ISyncService extends IInterface {
	public boolean isConnected() throws RemoteException;

	public String getLockedAddress() throws RemoteException;

	public boolean registModule(String name, IModuleCallback callback)
			throws RemoteException;

	public boolean send(String name, SyncData content) throws RemoteException;

	public boolean sendCMD(String name, SyncData content)
			throws RemoteException;

	public void sendOnChannel(String name, SyncData content, ParcelUuid uuid)
			throws RemoteException;

	public boolean sendFile(String name, ParcelFileDescriptor pfd,
			String filePath, int attr) throws RemoteException;

	public boolean sendFileByPath(String name, ParcelFileDescriptor pfd,
			String filePath, int attr, String rec) throws RemoteException;

	public int getWaitingListSize(int attr) throws RemoteException;

	public void createChannel(String name, ParcelUuid uuid)
			throws RemoteException;

	public void destroyChannel(String name, ParcelUuid uuid)
			throws RemoteException;

	/**
	 * A service returns a subclass of Stub as its binder, implementing the abstract interface
	 * methods; incoming calls reach those methods through onTransact.
	 */
	public static abstract class Stub extends Binder implements ISyncService {
		/**
		 * Every Proxy call writes this string as the interface token, and every handled case in
		 * onTransact checks it with enforceInterface, so a parcel written for another interface is
		 * rejected.
		 */
		private static final String DESCRIPTOR = "cn.solvodor.glasssync.services.ISyncService";
		/**
		 * Codes 1 to 11 identify the methods on the wire; client and service must use the same
		 * numbering, so renumbering breaks peers built against the old values.
		 */
		static final int TRANSACTION_isConnected = 1;
		static final int TRANSACTION_getLockedAddress = 2;
		static final int TRANSACTION_registModule = 3;
		static final int TRANSACTION_send = 4;
		static final int TRANSACTION_sendCMD = 5;
		static final int TRANSACTION_sendOnChannel = 6;
		static final int TRANSACTION_sendFile = 7;
		static final int TRANSACTION_sendFileByPath = 8;
		static final int TRANSACTION_getWaitingListSize = 9;
		static final int TRANSACTION_createChannel = 10;
		static final int TRANSACTION_destroyChannel = 11;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can find it when the caller shares the process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. It returns the binder's own ISyncService when one is
		 * registered locally, so calls run directly without parceling, and otherwise a Proxy that
		 * marshals every call.
		 */
		public static ISyncService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder
					.queryLocalInterface(DESCRIPTOR);
			if ((localInterface != null)
					&& ((localInterface instanceof ISyncService))) {
				return (ISyncService) localInterface;
			}
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case reads its arguments in the exact order the matching Proxy method wrote them.
		 * writeNoException precedes any result so that Proxy's readException can parse the reply
		 * header, and unknown codes fall through to Binder.onTransact.
		 */
		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			// Shared by the sendFile and sendFileByPath cases, which both read the attr int after
			// the file path.
			int attr;
			switch (code) {
			default:
				return super.onTransact(code, data, reply,
						flags);
			// INTERFACE_TRANSACTION is a descriptor query, answered by returning DESCRIPTOR, so
			// callers can check which interface this binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Case labels are the TRANSACTION_ constants, and Proxy passes the same constants to
			// transact.
			case TRANSACTION_isConnected:
				data.enforceInterface(DESCRIPTOR);
				boolean connected = isConnected();
				reply.writeNoException();
				reply.writeInt(connected ? 1 : 0);
				return true;
			case TRANSACTION_getLockedAddress:
				data.enforceInterface(DESCRIPTOR);
				String lockedAddress = getLockedAddress();
				reply.writeNoException();
				reply.writeString(lockedAddress);
				return true;
			case TRANSACTION_registModule:
				data.enforceInterface(DESCRIPTOR);
				String moduleName = data.readString();
				// The callback arrives as a raw binder and is wrapped by
				// IModuleCallback.Stub.asInterface, which yields null when the proxy wrote a null
				// binder.
				IModuleCallback callback = IModuleCallback.Stub
						.asInterface(data.readStrongBinder());
				boolean registered = registModule(moduleName,
						callback);
				reply.writeNoException();
				reply.writeInt(registered ? 1 : 0);
				return true;
			case TRANSACTION_send:
				data.enforceInterface(DESCRIPTOR);
				String sendName = data.readString();
				SyncData sendContent;
				// The leading int is a presence flag. A 0 means the caller passed null content, so
				// no SyncData body follows and nothing more is read for this argument.
				if (data.readInt() != 0) {
					sendContent = SyncData.CREATOR
							.createFromParcel(data);
				} else {
					sendContent = null;
				}
				boolean sent = send(sendName, sendContent);
				reply.writeNoException();
				reply.writeInt(sent ? 1 : 0);
				return true;
			case TRANSACTION_sendCMD:
				data.enforceInterface(DESCRIPTOR);
				String cmdName = data.readString();
				SyncData cmdContent;
				if (data.readInt() != 0) {
					cmdContent = SyncData.CREATOR
							.createFromParcel(data);
				} else {
					cmdContent = null;
				}
				boolean cmdSent = sendCMD(cmdName, cmdContent);
				reply.writeNoException();
				reply.writeInt(cmdSent ? 1 : 0);
				return true;
			case TRANSACTION_sendOnChannel:
				data.enforceInterface(DESCRIPTOR);
				String channelName = data.readString();
				SyncData channelContent;
				if (data.readInt() != 0) {
					channelContent = SyncData.CREATOR .createFromParcel(data);
				} else {
					channelContent = null;
				}
				// A second flag, for the uuid, follows the content block. The two flags must be
				// read content first and uuid second, matching the order in Proxy.sendOnChannel.
				if(data.readInt()!=0){
					ParcelUuid	channelUuid = ParcelUuid.CREATOR.createFromParcel(data);
			        sendOnChannel(channelName, channelContent, channelUuid);
				}
				else{
					sendOnChannel(channelName, channelContent, null);
				}
				// sendOnChannel returns void, so the reply carries only the exception header and
				// no result int.
				reply.writeNoException();
				return true;
			case TRANSACTION_sendFile:
				data.enforceInterface(DESCRIPTOR);
				String fileName = data.readString();
				ParcelFileDescriptor filePfd;
				if (data.readInt() != 0) {
					filePfd = ParcelFileDescriptor.CREATOR .createFromParcel(data);
				} else {
					filePfd = null;
				}
				String filePath = data.readString();
				// attr is a plain int read right after the path, with no presence flag, mirroring
				// Proxy.sendFile.
				attr = data.readInt();
				boolean fileSent = sendFile(fileName, filePfd, filePath, attr);
				reply.writeNoException();
				reply.writeInt(fileSent ? 1 : 0);
				return true;
			case TRANSACTION_sendFileByPath:
				data.enforceInterface(DESCRIPTOR);
				String pathName = data.readString();
				ParcelFileDescriptor pathPfd;
				if (data.readInt() != 0) {
					pathPfd = ParcelFileDescriptor.CREATOR .createFromParcel(data);
				} else {
					pathPfd = null;
				}
				String pathFilePath = data.readString();
				attr = data.readInt();
				String rec = data.readString();
				boolean pathSent = sendFileByPath(pathName, pathPfd , pathFilePath, attr, rec);
				reply.writeNoException();
				reply.writeInt(pathSent ? 1 : 0);
				return true;
			case TRANSACTION_getWaitingListSize:
				data.enforceInterface(DESCRIPTOR);
				// The single int argument is passed straight to the implementation, and its int
				// result is written back unchanged.
				int waitingListSize = getWaitingListSize(data.readInt());
				reply.writeNoException();
				reply.writeInt(waitingListSize);
				return true;
			case TRANSACTION_createChannel:
				data.enforceInterface(DESCRIPTOR);
				String createName = data.readString();
				ParcelUuid createUuid;
				if (data.readInt() != 0) {
					createUuid = ParcelUuid.CREATOR.createFromParcel(data);
				} else {
					createUuid = null;
				}
				// A null createUuid is forwarded as null when the flag was 0, so the
				// implementation must accept a missing uuid.
				createChannel(createName, createUuid);
				reply.writeNoException();
				return true;
			case TRANSACTION_destroyChannel:
				data.enforceInterface(DESCRIPTOR);
				String destroyName = data.readString();
				ParcelUuid destroyUuid;
				if (data.readInt() != 0) {
					destroyUuid = ParcelUuid.CREATOR.createFromParcel(data);
				} else {
					destroyUuid = null;
				}
				destroyChannel(destroyName, destroyUuid);
				// This case has no return of its own and leaves the switch, so it reaches the
				// shared return true below.
				reply.writeNoException();
			}
			return true;
		}

		/**
		 * Client-side object for a service that may be in another process. Each method obtains two
		 * Parcels, writes the token and arguments, makes a blocking transact call, rethrows any
		 * remote exception through readException and then reads the result.
		 */
		private static class Proxy implements ISyncService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * Returns the same descriptor string the Stub checks with enforceInterface.
			 */
			public String getInterfaceDescriptor() {
				return ISyncService.Stub.DESCRIPTOR;
			}

			public boolean isConnected() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISyncService.Stub.DESCRIPTOR);
					// Flags 0 makes this a two-way call, so the reply is filled before
					// readException runs.
					mRemote.transact(Stub.TRANSACTION_isConnected, data, reply, 0);
					reply.readException();
					// The Stub encodes booleans as 1 or 0; any nonzero int is read as true.
					return reply.readInt() != 0;
				} finally {
					// Both parcels are recycled in finally, so they go back to the pool even when
					// transact or readException throws; neither may be touched afterwards.
					reply.recycle();
					data.recycle();
				}
			}

			public String getLockedAddress() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_getLockedAddress, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean registModule(String name, IModuleCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISyncService.Stub.DESCRIPTOR);
					data.writeString(name);
					IBinder callbackBinder = null;
					if (callback != null) {
						callbackBinder = callback.asBinder();
					}
					// writeStrongBinder is called even when callback is null, so the stream stays
					// aligned with the reader in the registModule case.
					data.writeStrongBinder(callbackBinder);
					mRemote.transact(Stub.TRANSACTION_registModule, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean send(String name, SyncData content)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISyncService.Stub.DESCRIPTOR);
					data.writeString(name);
					// Null content is sent as a single 0. Non-null content is sent as a 1 followed
					// by the fields from SyncData.writeToParcel, which the Stub rebuilds through
					// SyncData.CREATOR.
					if (content != null) {
						data.writeInt(1);
						content.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_send, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean sendCMD(String name, SyncData content)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(name);
					if (content != null) {
						data.writeInt(1);
						content.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_sendCMD, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void sendOnChannel(String name, SyncData content, ParcelUuid uuid)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(name);
					if (content != null) {
						data.writeInt(1);
						content.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The uuid flag is written after the content block, so for example null
					// content with a uuid produces 0, then 1, then the uuid body.
					if(uuid!= null){
						data.writeInt(1);
						uuid.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_sendOnChannel, data, reply, 0);
					// Only the exception header is checked; no result is read, since the Stub
					// writes none for this void call.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean sendFile(String name, ParcelFileDescriptor pfd,
					String filePath, int attr) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISyncService.Stub.DESCRIPTOR);
					data.writeString(name);
					if (pfd != null) {
						data.writeInt(1);
						// The descriptor uses the same 1 or 0 flag scheme, and the Stub rebuilds
						// it through ParcelFileDescriptor.CREATOR.
						pfd.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeString(filePath);
					// filePath and then attr follow the descriptor block, in the order the
					// sendFile case reads them.
					data.writeInt(attr);
					mRemote.transact(Stub.TRANSACTION_sendFile, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean sendFileByPath(String name, ParcelFileDescriptor pfd, String filePath,
					int attr, String rec) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(name);
					// The layout matches sendFile up to attr, so the two cases in onTransact read
					// the same leading fields.
					if (pfd != null) {
						data.writeInt(1);
						pfd.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeString(filePath);
					data.writeInt(attr);
					// rec comes after attr, which is the last field read in the sendFileByPath case.
					// A change to either side's order must be mirrored on the other.
					data.writeString(rec);
					this.mRemote.transact(Stub.TRANSACTION_sendFileByPath, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public int getWaitingListSize(int attr) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The argument is written as a bare int, since the Stub reads it with no
					// presence flag.
					data.writeInt(attr);
					this.mRemote.transact(Stub.TRANSACTION_getWaitingListSize, data, reply, 0);
					reply.readException();
					// The int count from the service is returned as is, with no conversion or
					// check.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void createChannel(String name,ParcelUuid uuid)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(name);
					// createChannel and destroyChannel share this layout of a name followed by a
					// flagged uuid, so a null uuid reaches the implementation as null.
					if(uuid!= null){
						data.writeInt(1);
						uuid.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_createChannel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void destroyChannel(String name,ParcelUuid uuid)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(name);
					if(uuid!= null){
						data.writeInt(1);
						uuid.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_destroyChannel, data, reply, 0);
					// Any exception raised by the service's destroyChannel is rethrown here on the
					// client thread.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
