package q3;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {
  public static class a_3 extends u3.b_2 implements a_2 {

    public static final class a_4 extends u3.a_2 implements a_2 {
      a_4(IBinder iBinder) {
        // Must match the descriptor in a_3 so that queryLocalInterface and transactions agree.
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
      }
    }

    public a_3() {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }

    // Returns the local implementation when the binder lives in this process, otherwise a proxy
    public static a_2 d0(IBinder iBinder) {
      // A null binder yields null rather than a proxy.
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      if (queryLocalInterface instanceof a_2) {
        return (a_2) queryLocalInterface;
      }
      return new a_4(iBinder);
    }
  }
}
