/*
 * Lists the signed-in user's tickets. onCreateView binds the views and loads once, and
 * pull-to-refresh loads again past the cache; both paths go through loadTickets, which hands its
 * answer to onTicketsLoaded. That method clears the loader and the refresh spinner, then either
 * shows the first error or puts a new TicketAdapter on the list. The new-ticket button hands over
 * to the activity.
 */
package ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.model.ApiResult;
import app.model.Ticket;
import app.model.UserSession;
import app.adapter.TicketAdapter;
import app.fragment.BaseFragment;

import app.util.AppUtils;
import app.callback.ResponseCallback;

import java.util.List;

/**
 * The user's tickets with pull-to-refresh; a row opens the ticket, the button a new one.
 */
public class TicketListFragment extends BaseFragment implements View.OnClickListener
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView ticketList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_list, container, false);
        activity.setPageTitle(getString(R.string.page_title_ticket_list));

        // Must run before loadTickets, because loadTickets may stop refreshLayout and
        // onTicketsLoaded fills ticketList.
        bindViews();
        // The first load may serve the cached list; only pull-to-refresh asks the server again.
        loadTickets(false);

        return rootView;
    }

    private void bindViews()
    {
        refreshLayout = rootView.findViewById(R.id.frg_ticket_list_swipe_refresh);
        ticketList = rootView.findViewById(R.id.frg_ticket_list_recycle);
        ticketList.setLayoutManager(new LinearLayoutManager(context));
        rootView.findViewById(R.id.frg_ticket_list_btn_new).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The loader is shown here only; onTicketsLoaded or the no-user branch of
                // loadTickets hides it again.
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadTickets(true);
            }
        });
    }

    /**
     * skipCache is true only for pull-to-refresh and is passed on unchanged to Ticket.loadTickets.
     */
    private void loadTickets(boolean skipCache)
    {
        // Ticket.loadTickets sends nothing and never answers without a signed-in user.
        if (UserSession.loadCurrentUser(context) == null)
        {
            // Without this reset, a pull by a signed-out user would leave the spinner and loader
            // up forever, since no answer comes.
            AppUtils.hideLoader(rootView, R.id.component_loader_container);
            refreshLayout.setRefreshing(false);
            return;
        }
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                onTicketsLoaded(result);
            }

            @Override
            public void onResponse(String message)
            {}
        };
        Ticket.loadTickets(context, callback, skipCache);
    }

    @SuppressWarnings("unchecked")
    private void onTicketsLoaded(ApiResult result)
    {
        // The answer may arrive after the user has left the page; the views and context are then
        // no longer usable.
        if (!isAdded())
        {
            return;
        }
        // Cleared before the result is examined, so failure, success and exception alike stop the
        // spinner.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try
        {
            // An empty list is reported as a failure after the model has shown its message.
            if (!result.success)
            {
                if (result.errors.size() > 0)
                {
                    AppUtils.showMessage(context, result.errors.get(0));
                }
                return;
            }
            // The unchecked cast relies on a successful ticket answer carrying a List of Ticket;
            // any other result type is caught below and shown as its message.
            List<Ticket> tickets = (List<Ticket>) result.result;
            // A fresh adapter on every load replaces the old rows wholesale instead of updating
            // them.
            ticketList.setAdapter(new TicketAdapter(context, tickets));
        }
        catch (Exception e)
        {
            AppUtils.showMessage(context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.frg_ticket_list_btn_new)
        {
            activity.showTicketCreate();
        }
    }
}
