/*
 * Checks both paths of the notification side channel's binder stub. A call on the same object goes
 * straight to the implementation. A call through a proxy is written into a parcel, carried by a
 * binder transaction and unpacked into the same method. The receiver records each call as one
 * string joined by "|", so a single list comparison checks every argument and the call order.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {
  /**
   * Calls seen by receiver, in arrival order, as sender|id|tag|ticker.
   */
  private final List<String> received = new ArrayList<>();
  private final NotificationSideChannel.NotificationSideChannelStub receiver =
      new NotificationSideChannel.NotificationSideChannelStub() {
        @Override
        public void sendNotification(String sender, int id, String tag, Notification notification) {
          received.add(sender + "|" + id + "|" + tag + "|" + (notification == null ? null : notification.tickerText));
        }
      };

  private static Notification notification(String ticker) {
    Notification n = new Notification();
    n.tickerText = ticker;
    return n;
  }

  @Test
  public void localCallArrives() throws RemoteException {
    NotificationSideChannel channel = NotificationSideChannel.NotificationSideChannelStub.asInterface(receiver);
    // In-process, asInterface hands back the stub itself, so no parcelling happens on this path.
    assertSame(receiver, channel);
    channel.sendNotification("pkg", 7, "tag", notification("hi"));
    assertEquals(List.of("pkg|7|tag|hi"), received);
    assertNull(NotificationSideChannel.NotificationSideChannelStub.asInterface(null));
  }

  @Test
  public void callThroughTheProxyArrives() throws RemoteException {
    // A plain Binder has no local interface attached, so asInterface must wrap it in a proxy. Its
    // onTransact forwards the raw parcels to the stub, which reads them back into a call.
    Binder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return receiver.transact(code, data, reply, flags);
      }
    };
    NotificationSideChannel proxy = NotificationSideChannel.NotificationSideChannelStub.asInterface(remote);
    assertNotSame(receiver, proxy);
    assertSame(remote, proxy.asBinder());
    proxy.sendNotification("pkg", 7, "tag", notification("hi"));
    // A negative id, a null tag and a null notification must cross the parcel and arrive as -1,
    // null and null.
    proxy.sendNotification("pkg2", -1, null, null);
    assertEquals(List.of("pkg|7|tag|hi", "pkg2|-1|null|null"), received);
  }
}
