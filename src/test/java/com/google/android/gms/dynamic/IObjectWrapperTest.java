/*
 * Checks IObjectWrapper.Stub.asInterface: a local stub comes back as itself, null stays null, and
 * any other Binder is wrapped in a Proxy whose asBinder returns that same Binder.
 */
package com.google.android.gms.dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IObjectWrapperTest {
  @Test
  public void localBinderIsReturnedItselfOtherBindersAreWrapped() {
    IObjectWrapper.Stub local = new IObjectWrapper.Stub();
    assertSame(local, IObjectWrapper.Stub.asInterface(local));
    assertNull(IObjectWrapper.Stub.asInterface(null));
    Binder other = new Binder();
    IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(other);
    assertTrue(proxy instanceof IObjectWrapper.Stub.Proxy);
    assertSame(other, proxy.asBinder());
  }
}
