/*
 * Lists notifications with message and persianDate text, and maps each row's action button to a
 * screen by notification.type. Types 6, 7, 11, 12, 13, 14 and 16 read a target id and open the
 * matching MainActivity detail view only when that id is positive; type 10 marks the notification
 * seen on the server and, on success, returns ActivityMain to its main view and reloads
 * notifications. The context is cast to MainActivity or ActivityMain depending on the path, so it
 * must be an instance of the class each path uses.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import app.activity.MainActivity;
import app.model.ApiResult;
import app.model.Notification;

import app.holder.NotificationViewHolder;

import app.callback.ResponseCallback;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    private Context context;
    private List<Notification> items;

    public NotificationAdapter(Context context, List<Notification> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only a successful ApiResult triggers showMain and initNotification; the error callback does
     * nothing.
     */
    private void runNotificationAction(int relationId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.success) {
                    ((ActivityMain) context).showMain();
                    ((ActivityMain) context).initNotification();
                }
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        Notification.markSeen(relationId, context, callback);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final Notification notification = items.get(position);
        // The notification builds its own message from the context rather than holding plain text.
        String message = notification.getMessage(context);
        holder.messageText.setText(message);
        holder.dateText.setText(notification.persianDate);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types not listed here leave the button without effect.
                switch (notification.type) {
                    // Both types lead to an order: e.g. a type 6 notification whose master factor
                    // id is 42 opens order 42, while 0 or below opens nothing.
                    case 6:
                    case 11:
                        int orderId = notification.getMasterFactorId(context);
                        if (orderId > 0) {
                            ((MainActivity) context).showOrderDetail(orderId);
                        }
                        break;
                    case 7:
                    case 12:
                        int ticketId = notification.getTicketId(context);
                        if (ticketId > 0) {
                            ((MainActivity) context).showTicketDetail(ticketId);
                        }
                        break;
                    case 13:
                    case 14:
                        int productSpecialId = notification.getProductSpecialId(context);
                        if (productSpecialId > 0) {
                            ((MainActivity) context).showAskPriceDetail(productSpecialId);
                        }
                        break;
                    case 16:
                        // Type 16 uses relationItemId directly as the cart id.
                        if (notification.relationItemId > 0) {
                            ((MainActivity) context).showCartDetail(notification.relationItemId);
                        }
                        break;
                    case 10:
                        // Passes relationItemId, which markSeen uses as the key of what to mark.
                        runNotificationAction(notification.relationItemId);
                        break;
                }
            }
        });
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onViewRecycled(NotificationViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

}
