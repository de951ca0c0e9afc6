/*
 * Shows one price request as a scrollable thread and lets the user reply, attach a gallery file
 * and accept an offer. The id given through setAskPriceId drives every request. onCreateView binds
 * views and starts fetchById, whose response builds the list with the request itself as the first
 * row, followed by its replies. Sending a reply or accepting an offer shows the shared loader and
 * calls the AskPrice model; the matching handler then hides the loader and either reloads the
 * thread or updates it in place. The picked attachment Uri is kept in a field until the next reply
 * response clears it.
 */
package app.askprice.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.adapter.AskPriceDetailAdapter;
import app.callback.ResponseCallback;
import app.dialog.AcceptOfferDialog;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.AskPriceReply;
import app.model.Notification;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AskPriceDetailFragment extends BaseFragment implements View.OnClickListener, AcceptOfferDialog.OnAcceptListener {

    /**
     * Id of the request shown; it stays zero when setAskPriceId was never called, and
     * markNotificationsSeen then sends nothing.
     */
    private int askPriceId;
    /**
     * Gallery file picked for the next reply; null means the reply is sent without a file.
     */
    private Uri attachmentUri;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ImageView sendButton;
    private ImageView attachButton;
    private PersianText replyText;
    private AskPriceDetailAdapter adapter;
    /**
     * Last fetched request, also handed to the adapter; handleAcceptResponse changes its status in
     * place, relying on a load having finished before any offer can be tapped.
     */
    private AskPrice askPrice;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_detail, container, false);
        activity.setPageTitle(getString(R.string.ask_price));

        bindViews();
        // The first load shows no loader from here; the refresh listener and the post-reply path
        // call showLoader before reloading.
        loadDetail();

        return rootView;
    }

    //########---METHODS---#########

    private void bindViews() {

        swipeRefresh = rootView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_detail_recycle);
        sendButton = rootView.findViewById(R.id.frg_ask_price_detail_img_send);
        attachButton = rootView.findViewById(R.id.frg_ask_price_detail_img_attach);
        replyText = rootView.findViewById(R.id.frg_ask_price_detail_txt_reply_content);

        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        //refresh layout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadDetail();
            }
        });
    }

    private void sendReply() {

        if (!validateReply())
            return;

        // A null text is read as empty, which validateReply has already rejected, so content is
        // not empty by this point.
        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                handleReplyResponse(result);
            }

            @Override
            public void onResponse(String errorMessage) {

                //on error
            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // The send listener is removed right after the request starts and handleReplyResponse puts
        // it back, so a second tap cannot send the same reply while the first is pending.
        AskPrice.sendAnswer(askPriceId, content, attachmentUri, context, callback);
        //disable send component until the response arrives
        sendButton.setOnClickListener(null);
    }

    private void pickAttachment() {
        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                // The gallery result can arrive after the fragment is detached; its views are then
                // left untouched and the result is dropped.
                if (!isAdded())
                    return;

                if (result.success) {

                    // The activity's pick callback carries the gallery Intent in result.result.
                    Intent data = (Intent) result.result;
                    applyAttachment(data);
                }
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        });

        activity.openGallery();
    }

    private void applyAttachment(Intent data) {

        try {
            // Only the Uri is kept; if anything here throws, for example on a null Intent, the
            // exception is reported to Crashlytics and the earlier attachment value stays.
            attachmentUri = data.getData();

            // The light blue circle marks that a file is attached; handleReplyResponse removes
            // this background after any reply response.
            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void loadDetail() {

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {

                handleDetailResponse(result);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // The initial load and every reload go through here, and each response lands in
        // handleDetailResponse.
        AskPrice.fetchById(askPriceId, context, callback);
    }

    private void markNotificationsSeen() {

        // An id of 0 means no request was set, so no seen-marking request is sent.
        if (askPriceId == 0)
            return;

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // Both callbacks ignore the outcome, so a failed mark is not shown to the user.
        Notification.markSeen(askPriceId, context, callback);
    }


    //########---VALIDATE---#########

    private boolean validateReply() {

        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        // Only an empty string is rejected; text made only of spaces passes and is sent.
        if (content.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_content));
            return false;
        }

        return true;
    }


    //########---HANDLER---#########

    private void handleDetailResponse(ApiResult result) {

        if (!isAdded())
            return;

        // The loader and refresh spinner are stopped before the success check, so neither stays
        // visible after an error.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {

            if (!result.success) {
                showErrors(result);
                return;
            }

            askPrice = (AskPrice) result.result;
            List<AskPriceReply> items = new ArrayList<>();
            // Row 0 is the request itself turned into a reply item; a request with two replies
            // gives a list of three rows.
            items.add(AskPriceReply.fromAskPrice(askPrice));

            // Null or empty children leave the request row as the only item.
            if (askPrice.children != null && askPrice.children.size() > 0) {

                for (AskPriceReply reply : askPrice.children) {

                    //drop the file when it only repeats the suggestion file
                    if (reply.suggestionFile.equals(reply.file))
                        reply.file = null;

                    items.add(reply);
                }
            }

            //set data to list
            adapter = new AskPriceDetailAdapter(context, items, askPrice,
                    new AskPriceDetailAdapter.OnOfferActionListener() {
                        @Override
                        public void onOfferAction(int offerId, String action) {
                            // The adapter reports an offer tap with its id and action, which opens
                            // the accept dialog; the chosen offer then comes back through
                            // onOfferSelected.
                            showAcceptDialog(offerId, action);
                        }
                    });

            // A new layout manager and adapter are set on every load, so a reload replaces the
            // whole list.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);

            // Notifications are marked seen only after a load succeeds and the list is built.
            markNotificationsSeen();
        } catch (Exception ex) {
            // Any exception while building rows, such as a failed cast of result.result, is shown
            // as a message.
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    private void handleReplyResponse(ApiResult result) {

        if (!isAdded())
            return;

        // Loader, keyboard, attachment and send listener are reset whatever the result, so the user
        // can try again; the typed text is cleared only once the reply is sent.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        // getActivity can be null once the fragment is detached from its activity, and
        // hideKeyboard needs it.
        if (getActivity() != null)
            AppUtils.hideKeyboard(getActivity());

        attachButton.setBackground(null);
        sendButton.setBackground(null);
        attachmentUri = null;
        //enable component
        sendButton.setOnClickListener(this);

        if (result.success) {

            replyText.setText("");
            AppUtils.showMessage(context, getString(R.string.alert_ask_price_reply_success));
            // After a successful send, the thread is reloaded with the loader showing, so the new
            // reply appears in the list.
            AppUtils.showLoader(rootView, R.id.component_loader_container);
            loadDetail();
        } else if (result.errors != null && result.errors.size() > 0) {

            // Only the first server error is shown for a reply, whereas an accept failure shows
            // each error.
            String errorMessage = result.errors.get(0);
            AppUtils.showMessage(context, errorMessage);
        }
    }

    private void handleAcceptResponse(ApiResult result) {

        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {

            // The activity is told first, then the adapter redraws from the changed status, and
            // finally the activity refreshes its own data.
            activity.onOfferAccepted();
            // Sets the status to accepted locally instead of reloading the thread.
            askPrice.status = AskPrice.Status.OfferAccepted;
            adapter.notifyDataSetChanged();
            activity.refreshData();
        } else if (result.errors != null && result.errors.size() > 0) {

            // Each error is shown as its own message, in list order.
            for (String error : result.errors) {
                AppUtils.showMessage(context, error);
            }
        }
    }


    //########---DIALOG---#########

    private void showAcceptDialog(int offerId, String type) {

        // type is the action string the adapter reported; the dialog is attached to the child
        // fragment manager under a fixed tag.
        AcceptOfferDialog acceptOrRejectDialog = AcceptOfferDialog.newInstance(offerId, type);
        acceptOrRejectDialog.show(getChildFragmentManager(), "dialog_accept_offer");
    }


    //########---INTERFACES RELATED---##########

    @Override
    public void onOfferSelected(int offerId) {
        // The chosen offer id goes to acceptOffer, and the response is treated as an accept
        // result.
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {

                handleAcceptResponse(result);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // The loader is hidden in handleAcceptResponse, which skips that step if the fragment is
        // no longer added.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        AskPrice.acceptOffer(offerId, context, callback);
    }

    @Override
    public void onClick(View view) {

        // Only the two ids bound in bindViews reach here; any other id is ignored.
        switch (view.getId()) {

            case R.id.frg_ask_price_detail_img_send:
                sendReply();
                break;
            case R.id.frg_ask_price_detail_img_attach:
                pickAttachment();
                break;
        }
    }


    //########---SETTERS---#########

    public void setAskPriceId(int askPriceId) {
        // Must be called before the view is created, since onCreateView fetches this id at once.
        this.askPriceId = askPriceId;
    }
}
