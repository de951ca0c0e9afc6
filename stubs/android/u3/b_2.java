// Stand-in for the recovered binder base class u3.b_2 of a play-services library (no source served):
// a local Binder that attaches itself under its descriptor.
package u3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class b_2 extends Binder implements IInterface {
  protected b_2(String descriptor) {
    attachInterface(this, descriptor);
  }

  public IBinder asBinder() {
    return this;
  }
}
