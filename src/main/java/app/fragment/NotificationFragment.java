/*
 * Shows the user's notifications in a list that swipe-to-refresh reloads; a floating button marks
 * them all as seen on the server and then reloads. Every load goes through onNotificationsLoaded,
 * which stops both progress indicators, fills the list and updates the activity's notification
 * count. bindViews has to run before the first load because the callbacks use the views it binds.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.ApiResult;
import app.model.Notification;

import app.adapter.NotificationAdapter;
import app.activity.MainActivity;

import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.List;

/**
 * Manages user notifications
 */
public class NotificationFragment extends BaseFragment {

    private FloatingActionButton deleteButton;
    private RecyclerView notificationList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Each call builds a new adapter from a fresh request, so the list reflects the latest server
     * state.
     */
    private void loadNotifications() {

        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                onNotificationsLoaded(response);
            }

            @Override
            public void onResponse(String errorMessage) {
            }

        };

        Notification.loadNotifications(context, handler);
    }

    private void onNotificationsLoaded(ApiResult response) {
        // The reply may come after the fragment has been detached, when rootView and the context
        // are no longer valid.
        if (!isAdded())
            return;

        // Hide loader
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Both indicators are stopped before the result is checked, so a failed load also ends the
        // refresh animation.
        refreshLayout.setRefreshing(false);

        try {
            if (response.success) {

                // The list size becomes the activity's notification badge count. Any exception
                // here, such as a failed cast, is reported to the user rather than thrown.
                List<Notification> notifications = (List<Notification>) response.result;
                ((MainActivity) context).setNotificationCount(notifications.size());

                NotificationAdapter adapter = new NotificationAdapter(context, notifications);
                notificationList.setLayoutManager(new LinearLayoutManager(context));
                notificationList.setAdapter(adapter);

            } else {
                showErrors(response);
            }
        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    /**
     * Calls markAllSeen and then reloads whatever the response is, so the list and the badge count
     * pick up the new state.
     */
    private void deleteNotifications() {
        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                loadNotifications();
            }

            @Override
            public void onResponse(String errorMessage) {
            }

        };

        Notification.markAllSeen(context, handler);
    }

    private void bindViews() {

        refreshLayout = rootView.findViewById(R.id.frg_notification_swipe_refresh);
        notificationList = rootView.findViewById(R.id.frg_notification_recycle);
        deleteButton = rootView.findViewById(R.id.frg_notification_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotifications();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Shows the full-screen loader along with the swipe indicator; onNotificationsLoaded
            // hides both.
            @Override
            public void onRefresh() {
                // Show loader
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadNotifications();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_notification, container, false);

        // The page title is set on creation only, not again on resume.
        activity.setPageTitle(getString(R.string.page_title_notifications));

        bindViews();
        loadNotifications();

        return rootView;
    }
}
