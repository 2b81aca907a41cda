/*
 * Binder interface with one call, applyKeepParams, taking an int, long, boolean, float, double and
 * string; KeepServiceStub unpacks incoming transactions on the receiving side and passes them to
 * the implementation.
 */
package com.wy.copy.huawei;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeepService extends IInterface {
    void applyKeepParams(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    abstract class KeepServiceStub extends Binder implements IKeepService {
        private static final String DESCRIPTOR = "com.wy.copy.huawei.KeepService";

        public KeepServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The arguments are read in the order they were written; the boolean travels as an
            // int, where any non-zero value means true.
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                applyKeepParams(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
