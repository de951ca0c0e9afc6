/*
 * Delivers a Notification, with a sender string, an integer id and a tag, across processes through
 * Binder. Callers turn an IBinder into this interface with asInterface, which returns the local
 * object when the binder lives in the same process and otherwise wraps it in a proxy. The proxy
 * flattens the arguments into a Parcel under transaction code 1, and the stub's onTransact reads
 * them back and calls the concrete sendNotification. Both sides must agree on the descriptor
 * string and on the field order.
 */
package app.notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {

    void sendNotification(String sender, int id, String tag, Notification notification) throws RemoteException;

    public abstract static class NotificationSideChannelStub extends Binder implements NotificationSideChannel {

        public NotificationSideChannelStub() {
            // Registers this object under the descriptor, so queryLocalInterface on the same
            // binder returns it and asInterface can skip the proxy within one process.
            attachInterface(this, "android.support.v4.app.INotificationSideChannel");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // The receiving side of the proxy: reads the fields in the order the proxy writes them.
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than 1 goes to Binder's default handling, which also answers system
            // transactions.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token written by writeInterfaceToken and throws SecurityException when it
            // does not match the descriptor.
            data.enforceInterface("android.support.v4.app.INotificationSideChannel");
            String sender = data.readString();
            int id = data.readInt();
            String tag = data.readString();
            // The int is a presence flag: nonzero means a Notification parcel follows, and 0
            // rebuilds the null the caller passed.
            sendNotification(sender, id, tag, data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
            return true;
        }

        public static NotificationSideChannel asInterface(IBinder binder) {
            // A null binder gives a null interface rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
            if (iInterface != null && iInterface instanceof NotificationSideChannel) {
                return (NotificationSideChannel) iInterface;
            }
            return new NotificationSideChannelProxy(binder);
        }

        public static NotificationSideChannel getDefaultImpl() {
            return NotificationSideChannelProxy.defaultImpl;
        }


        private static class NotificationSideChannelProxy implements NotificationSideChannel {
            /**
             * While this stays null, a failed transaction is dropped with no fallback.
             */
            public static NotificationSideChannel defaultImpl;
            private IBinder remote;

            NotificationSideChannelProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendNotification(String sender, int id, String tag, Notification notification) throws RemoteException {

                // The pooled Parcel goes back in the finally block on every path, including the
                // early return after the fallback.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    parcel.writeString(sender);
                    parcel.writeInt(id);
                    parcel.writeString(tag);
                    if (notification != null) {
                        parcel.writeInt(1);
                        notification.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // one-way call; the default implementation is used only when the transaction fails
                    if (!this.remote.transact(1, parcel, null, 1) && NotificationSideChannelStub.getDefaultImpl() != null) {
                        NotificationSideChannelStub.getDefaultImpl().sendNotification(sender, id, tag, notification);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
