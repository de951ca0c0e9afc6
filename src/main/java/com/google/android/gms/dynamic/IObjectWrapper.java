/*
 * Declares the binder interface for objects wrapped across Google Play services calls, with a Stub
 * side and a Proxy side that share one descriptor string.
 */
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
  public static class Stub extends com.google.android.gms.internal.common.zzb implements IObjectWrapper {

    public static final class Proxy extends com.google.android.gms.internal.common.zza implements IObjectWrapper {
      Proxy(IBinder iBinder) {
        // Must match the descriptor in Stub so that queryLocalInterface and transactions agree.
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
      }
    }

    /**
     * Registers the descriptor, so that queryLocalInterface in this process finds this Stub.
     */
    public Stub() {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }

    // Returns the local implementation when the binder lives in this process, otherwise a proxy
    public static IObjectWrapper asInterface(IBinder iBinder) {
      // A null binder yields null rather than a proxy.
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      if (queryLocalInterface instanceof IObjectWrapper) {
        return (IObjectWrapper) queryLocalInterface;
      }
      // A binder from another process gets a Proxy that sends its calls through the binder.
      return new Proxy(iBinder);
    }
  }
}
