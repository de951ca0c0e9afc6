// Stand-in for zza, the proxy base class of play-services-basement's binder interfaces (not on this
// class path): wraps a remote binder.
package com.google.android.gms.internal.common;

import android.os.IBinder;
import android.os.IInterface;

public class zza implements IInterface {
  private final IBinder remote;

  protected zza(IBinder remote, String descriptor) {
    this.remote = remote;
  }

  public IBinder asBinder() {
    return remote;
  }
}
