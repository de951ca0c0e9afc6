// Stand-in for the recovered proxy base class u3.a_2 of a play-services library (no source served):
// wraps a remote binder.
package u3;

import android.os.IBinder;
import android.os.IInterface;

public class a_2 implements IInterface {
  private final IBinder remote;

  protected a_2(IBinder remote, String descriptor) {
    this.remote = remote;
  }

  public IBinder asBinder() {
    return remote;
  }
}
