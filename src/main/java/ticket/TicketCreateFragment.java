/*
 * Screen for opening a new support ticket with a title, content, a department and an optional file
 * picked from the gallery. onCreateView binds the views and requests the departments, and their
 * reply fills the spinner. Tapping the attach icon registers a pick callback on the host activity,
 * opens the gallery and keeps the chosen URI. Tapping submit validates both texts, then sends them
 * with the selected department id and that URI, and disables the button until onTicketSubmitted
 * restores it. Each server reply is acted on only while the fragment is still added.
 */
package ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.model.ApiResult;
import app.model.Category;
import app.model.SpinnerItem;
import app.model.Ticket;
import app.adapter.SpinnerItemAdapter;
import app.fragment.BaseFragment;

import app.util.AppUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class TicketCreateFragment extends BaseFragment implements View.OnClickListener
{
    private PersianButton submitButton;
    private Spinner departmentSpinner;
    private PersianText
            titleInput,
            contentInput;
    private ImageView attachImage;

    /**
     * Stays null unless a gallery pick succeeds, and is sent as-is with the ticket.
     */
    private Uri attachmentUri;

    private void requestDepartments()
    {
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                populateDepartments(result);
            }

            @Override
            public void onResponse(String message)
            {}
        };
        Category.loadDepartments(context, responseCallback);
    }

    private void onTicketSubmitted(ApiResult result)
    {
        // The reply can arrive after the user has left this screen; getString on a detached
        // fragment throws, so the callback stops here.
        if (!isAdded())
        {
            return;
        }
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Restores the text and listener that submitTicket removed, whatever the outcome.
        submitButton.setText(getString(R.string.submit_message));
        submitButton.setOnClickListener(this);

        if (result.success)
        {
            AppUtils.showMessage(context, getString(R.string.alert_ticket_submit_success));
            // The list reads its cache first; the new ticket is only on the server.
            Ticket.ticketsLoaded = false;
            // Leaves this screen once the ticket is created.
            activity.onBackPressed();
        }
        else
        {
            // Shows only the first server error; with no errors the message passed on is null.
            List<String> errors = result.errors;
            String message = null;
            if (errors != null && errors.size() > 0)
            {
                message = result.errors.get(0);
            }
            AppUtils.showMessage(context, message);
        }
    }

    private void populateDepartments(ApiResult result)
    {
        if (!isAdded())
        {
            return;
        }
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        try
        {
            // With the spinner hidden and no adapter set, submitTicket finds no selected item and
            // sends department 0.
            if (!result.success)
            {
                departmentSpinner.setVisibility(View.GONE);
                return;
            }
            // Unchecked cast; a ClassCastException here or in the loop below falls into the catch
            // and is shown as a message.
            List<Category> items = (List<Category>) result.result;
            // An empty list leaves the spinner visible but without an adapter, so the department
            // sent is 0.
            if (items == null || items.size() == 0)
            {
                return;
            }
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            for (Category item : items)
            {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = item.categoryId;
                // The value is the id as text; for example, id 7 gives "7".
                spinnerItem.value = String.valueOf(spinnerItem.id);
                spinnerItem.name = item.name;
                spinnerItems.add(spinnerItem);
            }
            SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(context, spinnerItems);
            departmentSpinner.setAdapter(spinnerItemAdapter);
        }
        catch (Exception e)
        {
            AppUtils.showMessage(context, e.getMessage());
        }
    }

    private void onAttachmentPicked(Intent data)
    {
        try
        {
            // A null Intent throws here and is only recorded, so no URI is kept and the icon stays
            // unhighlighted.
            attachmentUri = data.getData();
            // The highlighted background is the only sign that a file is attached.
            attachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void pickAttachment()
    {
        // The callback is set before the gallery opens, because the activity delivers the pick
        // result through it.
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
                    // The pick result carries the returned Intent in result.
                    onAttachmentPicked((Intent) result.result);
                }
            }

            @Override
            public void onResponse(String message)
            {}
        });
        activity.openGallery();
    }

    private void bindViews()
    {
        submitButton = rootView.findViewById(R.id.frg_ticket_create_btn_submit);
        attachImage = rootView.findViewById(R.id.frg_ticket_create_img_btn_attach);
        titleInput = rootView.findViewById(R.id.frg_ticket_create_txt_tile);
        contentInput = rootView.findViewById(R.id.frg_ticket_create_txt_content);
        departmentSpinner = rootView.findViewById(R.id.frg_ticket_spinner_departments);
        // Both views share onClick, which tells them apart by view id.
        submitButton.setOnClickListener(this);
        attachImage.setOnClickListener(this);
    }

    private void submitTicket()
    {
        if (!validateInput())
        {
            return;
        }
        // A null text is treated as empty, matching validateInput.
        String title = titleInput.getText() != null ? titleInput.getText().toString() : "";
        String content = contentInput.getText() != null ? contentInput.getText().toString() : "";
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                onTicketSubmitted(result);
            }

            @Override
            public void onResponse(String message)
            {}
        };
        // Stays 0 when nothing is selected: getSelectedItem returns null, reading its id throws,
        // and the empty catch keeps 0.
        int departmentId = 0;
        try
        {
            SpinnerItem spinnerItem = (SpinnerItem) departmentSpinner.getSelectedItem();
            departmentId = spinnerItem.id;
        }
        catch (Exception e)
        {}
        Ticket.createTicket(
                title,
                content,
                departmentId,
                attachmentUri,
                context,
                responseCallback
        );
        // Removing the listener blocks a second submit until onTicketSubmitted puts it back.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private boolean validateInput()
    {
        boolean
                isValid = true,
                titleEmpty, contentEmpty;
        String
                title = titleInput.getText() != null ? titleInput.getText().toString() : "",
                content = contentInput.getText() != null ? contentInput.getText().toString() : "";

        // Only the empty string fails, so a title of just spaces passes.
        titleEmpty = title.equalsIgnoreCase("");
        if (titleEmpty)
        {
            isValid = false;
            AppUtils.showMessage(context, getString(R.string.error_no_title));
        }
        // Both checks always run, so a form with both fields empty shows both messages.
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
        // Inflates with the fragment's context rather than the supplied inflater.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_create, container, false);
        activity.setPageTitle(getString(R.string.page_title_ticket));
        bindViews();
        requestDepartments();
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.frg_ticket_create_btn_submit)
        {
            submitTicket();
        }
        // A separate if rather than else-if; the two ids are distinct, so at most one branch runs.
        if (id == R.id.frg_ticket_create_img_btn_attach)
        {
            pickAttachment();
        }
    }
}
