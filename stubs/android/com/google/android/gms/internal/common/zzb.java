// Stand-in for zzb, the stub base class of play-services-basement's binder interfaces (not on this
// class path): a local Binder that attaches itself under its descriptor.
package com.google.android.gms.internal.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class zzb extends Binder implements IInterface {
  protected zzb(String descriptor) {
    attachInterface(this, descriptor);
  }

  public IBinder asBinder() {
    return this;
  }
}
