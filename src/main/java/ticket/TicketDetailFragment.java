/*
 * Loads one ticket by id, shows the user's own replies and reports the ticket as seen. The load
 * path runs loadTicket, then onTicketLoaded, which caches the subject, department and assigned
 * user, rebuilds the list and calls markTicketRead. The reply path runs sendReply, then
 * onReplySent, which clears the attachment and reloads on success. Swipe-to-refresh also calls
 * loadTicket, and any server reply that arrives after the fragment is detached is ignored.
 */
package ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ApiResult;
import app.model.Notification;
import app.model.Ticket;
import app.adapter.TicketChatAdapter;
import app.fragment.BaseFragment;

import app.util.AppUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a ticket and its replies as one list and sends replies. setTicketId must run before onCreateView,
 * which loads by that id.
 */
public class TicketDetailFragment extends BaseFragment implements View.OnClickListener
{
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView messageList;
    private PersianText replyInput;
    private ImageView
            sendImage,
            attachImage;

    /**
     * Set by a successful pick and cleared after every reply response, whether it succeeded or
     * failed.
     */
    private Uri attachmentUri;
    /**
     * Replaced by a new adapter on every successful load.
     */
    private TicketChatAdapter messageAdapter;
    private String ticketSubject;
    /**
     * Subject, department and assigned user come from the last load and are resent with every reply.
     */
    private int
            ticketId,
            ticketAssignedUserId,
            ticketDepartmentId;

    private void loadTicket()
    {
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                onTicketLoaded(result);
            }

            @Override
            public void onResponse(String message)
            {}
        };
        Ticket.loadTicket(ticketId, context, responseCallback);
    }

    private void onTicketLoaded(ApiResult result)
    {
        // Stops early when detached, because views and getString would not be usable.
        if (!isAdded())
        {
            return;
        }
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Ends the pull-to-refresh spinner for loads that a swipe started.
        swipeRefresh.setRefreshing(false);
        try
        {
            // On failure the old list and the cached subject, department and user stay as they
            // were.
            if (!result.success)
            {
                showErrors(result);
                return;
            }
            Ticket parent = (Ticket) result.result;
            ticketDepartmentId = parent.departmentId;
            ticketSubject = parent.title;
            ticketAssignedUserId = parent.userAssignedId;
            // The ticket itself comes first, then its children in the order returned; a ticket
            // with two children gives three rows.
            List<Ticket> items = new ArrayList<>();
            items.add(parent);
            if (parent.children != null && parent.children.size() > 0)
            {
                items.addAll(parent.children);
            }
            messageAdapter = new TicketChatAdapter(context, items);
            messageList.setLayoutManager(new LinearLayoutManager(context));
            messageList.setAdapter(messageAdapter);
            // Scrolls to the end of the list, where the newest reply sits.
            messageList.smoothScrollToPosition(messageAdapter.getItemCount());
            // Marks the ticket seen only after a successful load.
            markTicketRead();
        }
        catch (Exception e)
        {
            AppUtils.showMessage(context, e.getMessage());
        }
    }

    private void onReplySent(ApiResult result)
    {
        if (!isAdded())
        {
            return;
        }
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Clears the highlights, drops the attachment and re-enables send whatever the outcome, so
        // after a failed reply the file must be picked again.
        sendImage.setBackgroundResource(0);
        attachImage.setBackgroundResource(0);
        attachmentUri = null;
        sendImage.setOnClickListener(this);

        if (result.success)
        {
            AppUtils.showMessage(context, getString(R.string.alert_ticket_reply_success));
            // Reloads to show the new reply; onTicketLoaded hides this loader again.
            AppUtils.showLoader(rootView, R.id.component_loader_container);
            loadTicket();
            // hideKeyboard needs the activity, so these steps are skipped when it is gone.
            if (getActivity() != null)
            {
                replyInput.setText("");
                AppUtils.hideKeyboard(getActivity());
                // No adapter exists yet when the first load failed.
                if (messageAdapter != null)
                {
                    // Scrolls the current list; onTicketLoaded scrolls again when it rebuilds the
                    // list.
                    messageList.smoothScrollToPosition(messageAdapter.getItemCount());
                }
            }
        }
        else
        {
            List<String> errors = result.errors;
            String message = null;
            if (errors != null && errors.size() > 0)
            {
                message = result.errors.get(0);
            }
            AppUtils.showMessage(context, message);
        }
    }

    private void onAttachmentPicked(Intent data)
    {
        try
        {
            attachmentUri = data.getData();
            attachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void pickAttachment()
    {
        activity.setPickCallback(new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                if (!isAdded())
                {
                    return;
                }
                if (result.success)
                {
                    onAttachmentPicked((Intent) result.result);
                }
            }

            @Override
            public void onResponse(String message)
            {}
        });
        activity.openGallery();
    }

    private void markTicketRead()
    {
        // 0 is the int default, meaning setTicketId was not called, so there is nothing to mark.
        if (ticketId == 0)
        {
            return;
        }
        ResponseCallback responseCallback = new ResponseCallback()
        {
            // The result is ignored, so a failed mark is silent.
            @Override
            public void onResult(ApiResult result)
            {
            }

            @Override
            public void onResponse(String message)
            {}
        };
        Notification.markSeen(ticketId, context, responseCallback);
    }

    private void sendReply()
    {
        if (!validateReply())
        {
            return;
        }
        String message = replyInput.getText() != null ? replyInput.getText().toString() : "";
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                onReplySent(result);
            }

            @Override
            public void onResponse(String message)
            {}
        };

        // Before a successful load, ticketSubject is null and the department and assigned user are 0.
        Ticket.updateTicket(
                ticketId,
                ticketSubject,
                ticketDepartmentId,
                ticketAssignedUserId,
                message,
                attachmentUri,
                context,
                responseCallback
        );
        // Blocks a second send until onReplySent restores the listener.
        sendImage.setOnClickListener(null);
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private void bindViews()
    {
        swipeRefresh = rootView.findViewById(R.id.frg_ticket_detail_swipe_refresh);
        messageList = rootView.findViewById(R.id.frg_ticket_detail_recycle);
        sendImage = rootView.findViewById(R.id.frg_ticket_detail_img_send);
        attachImage = rootView.findViewById(R.id.frg_ticket_detail_img_attach);
        replyInput = rootView.findViewById(R.id.frg_ticket_detail_txt_reply_content);
        attachImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        // Each pull shows the loader and reloads the whole ticket, rebuilding the adapter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadTicket();
            }
        });
    }

    private boolean validateReply()
    {
        boolean isValid = true, contentEmpty;
        String content = replyInput.getText() != null ? replyInput.getText().toString() : "";

        // Only the empty string fails, so a reply of just spaces is sent.
        contentEmpty = content.equalsIgnoreCase("");
        if (contentEmpty)
        {
            isValid = false;
            AppUtils.showMessage(context, getString(R.string.error_no_content));
        }
        return isValid;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_detail, container, false);
        activity.setPageTitle(getString(R.string.page_title_ticket));
        bindViews();
        // The load uses ticketId, so setTicketId must already have been called.
        loadTicket();
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.frg_ticket_detail_img_send)
        {
            sendReply();
        }
        // A separate if; the ids differ, so at most one branch runs per click.
        if (id == R.id.frg_ticket_detail_img_attach)
        {
            pickAttachment();
        }
    }

    /**
     * Must be called before onCreateView, because loadTicket and markTicketRead use this id.
     */
    public void setTicketId(int ticketId)
    {
        // Only stores the id; nothing is loaded until onCreateView or a refresh.
        this.ticketId = ticketId;
    }
}
