package q3;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {
  @Test
  public void localBinderIsReturnedItselfOtherBindersAreWrapped() {
    a_2.a_3 local = new a_2.a_3();
    assertSame(local, a_2.a_3.d0(local));
    assertNull(a_2.a_3.d0(null));
    Binder other = new Binder();
    a_2 proxy = a_2.a_3.d0(other);
    assertTrue(proxy instanceof a_2.a_3.a_4);
    assertSame(other, proxy.asBinder());
  }
}
