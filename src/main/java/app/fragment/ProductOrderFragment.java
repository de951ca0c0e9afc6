package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupFactory;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionListener;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupView;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.UploadOptionGroup;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianCheckbox;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.activity.MainActivity;
import app.adapter.BreadCrumbAdapter;
import app.adapter.ImageAdapter;
import app.adapter.SpinnerItemAdapter;
import app.dialog.CartAddedDialog;
import app.dialog.FullScreenImageDialog;
import app.dialog.LoginFragment;
import app.dialog.OrderGalleryDialog;
import app.network.AttachmentReader;
import app.model.ApiResult;
import app.model.CatalogCategory;
import app.model.Company;
import app.model.GalleryCategory;
import app.model.OptionGroup;
import app.model.OrderItem;
import app.model.PriceTier;
import app.model.Product;
import app.model.ProductFile;
import app.model.ProductSize;
import app.model.SpinnerItem;
import app.model.UploadItem;
import app.model.UploadedFile;
import app.model.UserSession;
import app.model.UserOrder;
import app.model.Attachment;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener in four roles: the submit button's click handler, the cart dialog's
 * listener (dismissal and "show cart"), the back-press handler that closes the image chooser, and
 * the OptionListener handed to every option group view it creates.
 */
public class ProductOrderFragment extends BaseFragment implements View.OnClickListener, CartAddedDialog.Listener, BackPressHandler, OptionListener {

    private PersianButton submitButton;
    private PersianTextView priceText;
    private PersianTextView ruleText;
    private PersianCheckbox ruleCheckBox;
    private RelativeLayout ruleHolder;
    private RelativeLayout countContainer;
    private LinearLayout imageChooser;
    private LinearLayout chooseFromCamera;
    private LinearLayout chooseFromGallery;
    private ImageView closeChooser;
    private PersianTextView imageChooserTitle;
    private PersianTextView depositText;
    private PersianText titleText;
    private PersianTextView titleLabel;
    private PersianTextView nameText;
    private CardView titleCard;
    private CardView sizeCard;
    private LinearLayout formContainer;
    private PersianText descriptionText;
    /**
     * Set only by onShowCartSelected. While it is false, dismissing the cart dialog pops this page
     * and opens a fresh order page for the same product.
     */
    private boolean finished;
    private PersianButton templateButton;
    private WebView webView;
    private PersianButton extraDescriptionButton;
    private LinearLayout webViewHolder;
    private RecyclerView categoryRecycler;
    private LinearLayout editionHolder;
    private PersianText editionInput;
    private LinearLayout filesContainer;
    private LinearLayout optionsContainer;
    private LinearLayout galleriesContainer;
    /**
     * Null until addOptionGroups runs with a non-empty list. validateOrder checks it for null, but
     * findGroupById and findGroupByOptionId iterate it directly, so they are reached only from
     * option callbacks, which need option views to exist.
     */
    private ArrayList<OptionGroupView> optionGroups;
    private LinearLayout sizeContainer;


    private final int optionTypeSelect = 1;
    private final int optionTypeText = 2;
    private final int optionTypeFile = 3;
    /**
     * View id given to the count text field in buildCountField. calculatePrice, validateOrder,
     * submitOrder, requestOrderPayment and updateFileCount all look the field up by this id when
     * the first count item's type is 0 or 1.
     */
    private final int countFieldId = 6;
    /**
     * Id of the optional hint view. The count field and count spinner use it as the anchor for
     * their RIGHT_OF and END_OF rules, and when no hint exists the rule points at an id that is
     * not in the container.
     */
    private final int hintViewId = 22;
    /**
     * Id of the piece-count label that buildSizeFields adds only when both base sizes are
     * positive. updatePriceLabel finds nothing and does nothing when that label was never built.
     */
    private final int labelViewId = 12;
    /**
     * Id of the count-tier spinner. Code that reads the count when the type is 2 casts the view
     * under this id to Spinner and takes the id of its selected SpinnerItem.
     */
    private final int spinnerId = 8;
    private final int noValue = -1;
    private final int maxValue = 1000000;

    private Company shopSettings;
    /**
     * Null until onProductLoaded stores a successful result. Almost every method below reads it
     * without a null check, so they run only after bindProduct.
     */
    Product product;
    /**
     * Layout values used when building views in code. bindViews converts some of them from dp to
     * pixels after resetDefaults restores these starting numbers, and the others stay as written
     * here.
     */
    private int textSize = 13;
    private int labelTextSize = 15;
    private int margin = 5;
    private int topMargin = 6;
    private int bottomMargin = 8;
    private int strokeWidth = 1;
    private int cardRadius = 5;
    private int cardElevation = 3;
    private int cardPadding = 10;
    private int borderWidth = 2;
    private boolean useCompatPadding = true;
    private int innerPadding = 7;
    private int labelPadding = 3;
    /**
     * Id of the product file slot waiting for a picked file, or 0 when none. A slot tap in
     * buildFileOptions sets it, and onFileSelected and uploadFiles set it back to 0.
     */
    int pendingFileId = 0;
    /**
     * Maps a product file id to the Uri of its last pick. A new pick for the same file replaces
     * the earlier entry.
     */
    private Map<Integer, Uri> uploadedFiles;
    /**
     * Decides what the gallery row of the chooser does: true opens multiple selection, whose picks
     * go to uploadFiles under pendingOptionId; false opens a single pick that goes to
     * onFileSelected.
     */
    private boolean multiSelect;

    /**
     * Same role as pendingFileId, for option files. onFileSelected handles pendingFileId first and
     * returns, so when both are set this id waits for the next pick.
     */
    int pendingOptionId = 0;
    /**
     * Id of the last tapped gallery slot, written by the slot's click listener in
     * buildGalleryOptions.
     */
    private int pendingGalleryId = 0;
    /**
     * Starts true so validateOrder passes the rules check when setupRules does not show the rules
     * box. When the company requires it, setupRules sets it to false and the checkbox then drives
     * it.
     */
    private boolean rulesAccepted = true;
    /**
     * ImageAdapter per slot id, looked up by uploadFiles. An id with no entry gives null.
     */
    private SparseArray<ImageAdapter> itemAdapters = new SparseArray<>();
    private PersianTextView sizeLabel;
    /**
     * True when at least one product file has fileMatching set, recomputed by bindProduct for each
     * loaded product.
     */
    private boolean fileMatching = true;
    /**
     * Picked piece count per file id. updateFileCount sums the values into the count field, and a
     * file's trash button removes its entry.
     */
    HashMap<Integer,Integer> pendingFileCounts = new HashMap<>();

    /**
     * Adds the current form to the cart once validation passes. Without a session it opens the
     * login dialog instead and returns; on login the flow continues in requestOrderPayment, which
     * calls back into this method only when the server price equals the local one.
     */
    private void submitOrder() {

        // validateOrder shows its own messages, so returning here needs no extra feedback.
        if (!validateOrder())
            return;

        if (!UserSession.isLoggedIn(context)) {

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {
                    // The dialog reports through this callback; the payment check runs only if a
                    // session exists afterwards, so a login that does not finish leaves nothing
                    // pending.
                    if (UserSession.isLoggedIn(context)) {
                        requestOrderPayment();
                    }
                }

                @Override
                public void onResponse(String message) {

                }
            };

            LoginFragment dialog = new LoginFragment();
            dialog.setLoginListener(callback);
            dialog.show(getFragmentManager(), "dialog_login");

            return;
        }

        // onOrderSubmitted hides the loader and re-attaches the submit listener that is removed at
        // the end of this method.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onOrderSubmitted(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);

        int count = 0;
        String countStr;

        String userTitle = titleText.getText().toString();
        String description = descriptionText.getText().toString();
        // readSizes returns width, height and the preset price rate; only the first two go to the
        // cart.
        double[] sizes = readSizes();

        double selectedWidth = sizes[0];
        double selectedHeight = sizes[1];

        if (product.counts == null || product.counts.size() == 0)
            return;


        // Types 0 and 1 read the same text field, with empty text counting as 0. Any other type
        // reads the tier spinner, whose SpinnerItem id is the tier's own id as set in
        // buildCountField, not the count shown to the user.
        if (product.counts.get(0).countType == 0) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            // Text too long for an int makes Integer.parseInt throw NumberFormatException, and
            // nothing in this method catches it.
            count = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);


        } else if (product.counts.get(0).countType == 1) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);

        } else {

            count = ((SpinnerItem) ((Spinner) rootView.findViewById(spinnerId)).getSelectedItem()).id;

        }


        // The request goes out before the button changes, and its reply arrives in
        // onOrderSubmitted through the callback above.
        UserOrder.addToCart(product, userTitle, description, product.titleDisable, count, selectedWidth, selectedHeight, context, callback);

        // With the listener removed, further taps do nothing until onOrderSubmitted re-attaches
        // it, so one tap sends one cart request.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * Shows the extra-description button 400 ms later, and only if the button exists and isAdded()
     * still returns true at that time.
     */
    private void showExtraDescriptionDelayed() {
        // new Handler() binds to the Looper of the calling thread, so this needs a thread that has
        // one, which is the case for the main thread that calls it here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extraDescriptionButton == null) return;
                if (!isAdded()) return;
                extraDescriptionButton.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Replaces all option group views with ones built from groups. An empty list returns before
     * clearing, so the previous views and optionGroups stay. Group types for which OptionGroupFactory
     * returns null are skipped. The first option of each group also supplies the group's own info.
     */
    private void addOptionGroups(List<OptionGroup> groups) {


        // The size check also means groups must not be null; a null list throws here.
        if (groups.size() == 0)
            return;

        optionsContainer.removeAllViews();
        optionGroups = new ArrayList<>();

        for (OptionGroup group : groups) {

            // The fragment passes itself as the OptionListener, so the group views it creates are
            // given onUploadRequested, onRemoveRequested, onItemsChanged and onValueChanged as
            // their callbacks.
            OptionGroupView groupView = OptionGroupFactory.create(group.type, this);

            if (groupView == null)
                continue;

            for (int i = 0; i < group.options.size(); i++) {

                groupView.addOption(group.options.get(i));

                if (i == 0) {
                    groupView.setGroupInfo(group.options.get(i));
                }
            }

            optionGroups.add(groupView);
        }

        // Views are attached only after every group is built, in the same order as the groups
        // list.
        for (OptionGroupView group : optionGroups) {

            optionsContainer.addView(group.getView());
        }

    }

    /**
     * Sends the current count and sizes to the server through calculatePrice, and the reply
     * goes to onPaymentResult. Count types 0 and 1 read the same field and send the same value.
     * The early return in the first branch only skips the shared call below.
     */
    private void requestOrderPayment() {

        double count = 0;
        String countStr;

        double[] sizes = readSizes();

        double selectedWidth = sizes[0];
        double selectedHeight = sizes[1];

        // With no count items, neither a request nor the loader is started.
        if (product.counts == null || product.counts.size() == 0)
            return;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onPaymentResult(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // This branch sends the int parsed from the field directly. The other two branches store
        // the count in a double and cast it back at the shared call, which gives the same value
        // for any int.
        if (product.counts.get(0).countType == 0) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            int cnt = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);

            UserOrder.calculatePrice(product, cnt, selectedWidth, selectedHeight, context, callback);

            // The loader is shown after the request is issued, and onPaymentResult hides it.
            AppUtils.showLoader(rootView, R.id.component_loader_container);

            return;

        } else if (product.counts.get(0).countType == 1) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);

        } else {

            count = ((SpinnerItem) ((Spinner) rootView.findViewById(spinnerId)).getSelectedItem()).id;

        }


        UserOrder.calculatePrice(product, (int) count, selectedWidth, selectedHeight, context, callback);

        AppUtils.showLoader(rootView, R.id.component_loader_container);

    }

    /**
     * Continues the login path of submitOrder. The server's amount is compared with the unrounded
     * total from calculatePrice by exact equality, so 125000.0 against 125000.0 submits the order,
     * while 124999.5 against 125000.0 stops here with no message. calculatePrice also rewrites the
     * price labels as a side effect.
     */
    private void onPaymentResult(ApiResult result) {

        // The reply can arrive after the fragment is detached. Past this point rootView and
        // getString are used, and getString throws IllegalStateException once the fragment has no
        // context.
        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {

            // The Object is cast to Double and unboxed, so result.result must be a non-null Double
            // or this line throws.
            if ((double) result.result == calculatePrice()) {
                submitOrder();
            }

        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }

    }


    /**
     * Refreshes the piece-count text after a size change. The lookup returns null, and nothing
     * happens, unless buildSizeFields created the label.
     */
    private void updatePriceLabel() {

        PersianTextView label = rootView.findViewById(labelViewId);

        if (label != null) {

            label.setText(getCountSummary());
        }


    }

    /**
     * The chooser is hidden first, and the callback is registered before openCamera so it is
     * already in place when the activity delivers the photo.
     */
    private void pickImageFromCamera() {

        imageChooser.setVisibility(View.GONE);

        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                if (!isAdded())
                    return;

                if (result.success) {

                    // For the camera path the activity delivers the Uri itself as the result, not
                    // an Intent.
                    Uri data = (Uri) result.result;

                    onFileSelected(data);
                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        activity.openCamera();
    }

    /**
     * Starts activity.openGallery(). The result arrives as an Intent, and its getData() is what
     * gets passed on.
     */
    private void pickImageFromGallery() {

        imageChooser.setVisibility(View.GONE);

        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                if (!isAdded())
                    return;

                if (result.success) {

                    Intent data = (Intent) result.result;

                    onFileSelected(data.getData());
                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        activity.openGallery();
    }

    /**
     * Only picks delivered as ClipData are handled. A reply that carries no clip data does
     * nothing. All Uris of one pick go to uploadFiles together under pendingOptionId.
     */
    private void pickMultipleImages() {

        imageChooser.setVisibility(View.GONE);

        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                if (!isAdded())
                    return;

                if (result.success) {

                    Intent data = (Intent) result.result;

                    // getClipData() is null when the picker returns its result without clip data,
                    // so that case skips the loop.
                    if (data.getClipData() != null) {

                        int count = data.getClipData().getItemCount();

                        List<Uri> pickedImages = new ArrayList<>();

                        for (int i = 0; i < count; i++) {

                            pickedImages.add(data.getClipData().getItemAt(i).getUri());
                        }
                        uploadFiles(pendingOptionId, pickedImages);


                    }

                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        activity.openGalleryMultiple();
    }


    /**
     * Loads the product text into the WebView, cut to maxLength. description takes precedence over
     * appDescription, and when both are empty the holder is hidden. The extra-description button
     * is hidden first and shown again only when the chosen text is longer than maxLength.
     * bindProduct passes 800; the button passes Integer.MAX_VALUE, which no length exceeds, so the
     * button does not come back.
     */
    private void showExtraDescription(int maxLength) {

        extraDescriptionButton.setVisibility(View.GONE);

        String description;

        // This if has no braces. Its body is the whole inner if/else, so the else further down
        // belongs to this outer test on product.description.
        if (product.description == null || product.description.equals(""))
            if (product.appDescription == null || product.appDescription.equals("")) {
                webViewHolder.setVisibility(View.GONE);
                return;
            } else {
                // The delayed show runs 400 ms later; the GONE set at the top of this method
                // covers the time until then.
                if (product.appDescription.length() > maxLength) {
                    showExtraDescriptionDelayed();
                }

                webViewHolder.setVisibility(View.VISIBLE);
                description = product.appDescription;
            }
        else {

            if (product.description.length() > maxLength) {
                showExtraDescriptionDelayed();
            }

            webViewHolder.setVisibility(View.VISIBLE);
            description = product.description;
        }

        // The same maxLength goes to buildHtml, so the text and the button decision use one limit.
        String html = AppUtils.buildHtml(description, maxLength);

        AppUtils.loadHtml(html, webView, getActivity());

    }


    /**
     * Upload reply for an option file. result.code carries the option id, which is used to find
     * the owning group. A success without an UploadedFile drops the file's row, the same way as a
     * failure.
     */
    private void onFileUploaded(ApiResult result) {

        if (!isAdded())
            return;

        if (result.success) {

            UploadedFile file = (UploadedFile) result.result;

            if (file == null) {

                // The group is found by the option id in result.code. The cast assumes the group
                // holding that option is an UploadOptionGroup.
                OptionGroupView groupView = findGroupByOptionId(optionGroups, result.code);
                if (groupView != null) {

                    ((UploadOptionGroup) groupView).resetState(result.code, result.message);
                }


                return;
            }


            OptionGroupView groupView = findGroupByOptionId(optionGroups, result.code);
            if (groupView != null) {

                ((UploadOptionGroup) groupView).setUploadState(result.code, result.message, 2, file.path);
            }

        } else {

            OptionGroupView groupView = findGroupByOptionId(optionGroups, result.code);
            if (groupView != null) {

                ((UploadOptionGroup) groupView).resetState(result.code, result.message);
            }

            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }

        }
    }


    /**
     * Fills the form for the loaded product. The order matters: the submit, template, WebView and
     * chooser handlers are wired first, then the size, count, edition, option, file and gallery
     * sections are built, and only then does calculatePrice run, because it reads the count field,
     * edition input and size inputs those builders create. Except for addOptionGroups, the
     * builders append to their containers without clearing them, so a second call would add a
     * second set of views.
     */
    private void bindProduct() {

        if (product == null)
            return;

        // fileMatching is recomputed for every bound product.
        fileMatching = hasRequiredFile(product.files);

        if (product.name != null) {
            nameText.setText(product.name);

        } else {

            // A product with no name hides the name view instead of showing empty text.
            nameText.setVisibility(View.GONE);
        }

        if (product.titleDisable) {
            titleText.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);
            titleCard.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.VISIBLE);
            titleCard.setVisibility(View.VISIBLE);
        }

        // For status 3 the button gets a notice text, is disabled and never receives the click
        // listener, so onClick cannot reach submitOrder.
        if (product.status == 3) {
            submitButton.setText(getString(R.string.order_disabled_for_product_now));
            submitButton.setEnabled(false);
        } else {
            submitButton.setOnClickListener(this);
        }

        // product.templateFilePath is appended straight after masterDomain with no separator. The company info
        // is read at tap time, and nothing opens when it is not stored.
        if (!product.templateFilePath.equals("")) {
            templateButton.setVisibility(View.VISIBLE);
            templateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Company shop = Company.loadCompanyInfo(context);

                    if (shop == null)
                        return;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("http://" + shop.masterDomain + product.templateFilePath));
                    view.getContext().startActivity(browserIntent);
                }
            });

        } else {
            templateButton.setVisibility(View.GONE);
        }


        // Routes every link tapped in the description. The URL is split on "id=" and needs exactly
        // two parts, so a URL with no "id=" or with it more than once goes to an external browser.
        // For example ".../product-item-link?id=42" opens product 42 in the app. Returning true in
        // every branch stops the WebView from loading any URL itself.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String[] params = url.split("id=");

                if (params.length == 2) {

                    if (params[0].contains("static-pages")) {

                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // only UnsupportedEncodingException is caught below.
                        byte[] data = Base64.decode(params[1], Base64.DEFAULT);

                        try {

                            // All characters except digits are stripped from the decoded text
                            // before it is read as the page id.
                            String pageId = new String(data, "UTF-8").replaceAll("[^0-9]", "");

                            ((MainActivity) context).showStaticPage(JsonReader.parseInt(pageId));

                            return true;

                        } catch (UnsupportedEncodingException e) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(browserIntent);
                        }


                    } else if (params[0].contains("product-item-link")) {

                        ((MainActivity) context).showProductOrder(JsonReader.parseInt(params[1]));

                        return true;
                    } else if (params[0].contains("banner-item-link")) {

                        ((MainActivity) context).showProductBanner(JsonReader.parseInt(params[1]));

                        return true;
                    }
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(browserIntent);

                return true;

            }
        });

        extraDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showExtraDescription(Integer.MAX_VALUE);

            }
        });


        // The camera row runs pickImageFromCamera (openCamera). The gallery row runs
        // pickImageFromGallery (openGallery), or pickMultipleImages when multiSelect is set. Each
        // callback casts the result to the type its activity call delivers: a Uri for openCamera,
        // an Intent for openGallery and openGalleryMultiple.
        chooseFromCamera.setOnClickListener(v -> {

            pickImageFromCamera();

        });

        // multiSelect is read at tap time, so changing it takes effect on the next tap without
        // rebinding.
        chooseFromGallery.setOnClickListener(v -> {

            if (multiSelect) {
                pickMultipleImages();
            } else {
                pickImageFromGallery();
            }

        });

        // Closing the chooser leaves pendingFileId as it was, so the slot id stays set until a
        // later pick or size error clears it.
        closeChooser.setOnClickListener(v -> {

            imageChooser.setVisibility(View.GONE);

        });


        // The form becomes visible only once a product has been bound.
        formContainer.setVisibility(View.VISIBLE);

        // 800 characters is the first cut. A longer text shows the button that reloads it in full.
        showExtraDescription(800);

        // Requests the category breadcrumb separately; its reply fills categoryRecycler on its own
        // schedule.
        loadGalleries();

        buildSizeFields();

        buildCountField();

        setupEdition();

        buildOptionGroups();

        buildFileOptions();

        buildGalleryOptions();

        // This first call fills the price and deposit labels; its return value is only needed by
        // onPaymentResult.
        calculatePrice();

        // Runs last, so rulesAccepted is switched to false only after the rest of the form exists.
        setupRules();

    }


    /**
     * Linear search of product.files by id, returning null when no file matches. product.files
     * must be non-null or the loop throws.
     */
    final ProductFile findFileOption(int fileId) {

        for (ProductFile file : product.files) {
            if (file.id == fileId) {
                return file;
            }
        }

        return null;
    }

    /**
     * Uses the productId given by setProductId before onCreateView, or 0 if it was never set. The
     * reply goes to onProductLoaded.
     */
    private void loadProduct() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onProductLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        Product.fetchProduct(productId, context, callback);
    }

    /**
     * Number of standard pieces needed to cover the entered size, trying both orientations and
     * keeping the smaller. Example with readSizes values 100 and 70, baseWidth 30 and
     * baseHeight 20: ceil(100/20)*ceil(70/30) = 5*3 = 15 and ceil(100/30)*ceil(70/20) = 4*4 =
     * 16, so 15. Zero sizes give 0.
     */
    private String getCountSummary() {

        double[] sizes = readSizes();

        // Both sizes are narrowed to float before dividing. The label that calls this exists only
        // when baseWidth and baseHeight are both positive, so the divisors here are not zero.
        float inWidth = (float) sizes[0];
        float inHeight = (float) sizes[1];

        double count = Math.min(
                Math.ceil(inWidth / product.baseHeight) * Math.ceil(inHeight / product.baseWidth),
                Math.ceil(inWidth / product.baseWidth) * Math.ceil(inHeight / product.baseHeight)
        );

        return String.format("%s : %s %s",
                getString(R.string.lat_count),
                AppUtils.formatNumber(count),
                getString(R.string.number)
        );
    }

    /**
     * Returns the first group whose id matches, or null. groups must not be null.
     */
    private OptionGroupView findGroupById(List<OptionGroupView> groups, int groupId) {


        for (OptionGroupView group : groups) {

            if (group.getGroupId() == groupId) {
                return group;
            }

        }

        return null;
    }

    /**
     * Returns the first group that holds an option with this id, skipping groups without an option
     * list. Null when no group has it.
     */
    private OptionGroupView findGroupByOptionId(List<OptionGroupView> groups, int optionId) {

        for (OptionGroupView group : groups) {

            if (group.getOption() == null)
                continue;

            for (OptionItem option : group.getOption()) {
                if (option.getId() == optionId) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Returns width, height and price rate, in that order. Size mode 2 returns the fixed sizes
     * with rate 1. Otherwise a chosen preset supplies its size and priceCoefficient, while the
     * custom item (id -1), or no spinner at all, reads inputs 2 and 3. Example: input 2 holds "70"
     * and input 3 holds "100", so the result is {100, 70, 1}. Empty or bad text makes parseDouble
     * throw; the exception is recorded in Crashlytics and that value stays 0.
     */
    private double[] readSizes() {

        double[] result = new double[3];
        double selectedWidth = 0;
        double selectedHeight = 0;
        double rate = 1;

        if (product.sizeType == 2) {

            selectedWidth = product.fixedLength;
            selectedHeight = product.fixedWidth;
        } else {
            if (rootView.findViewById(1) != null) {

                Spinner sizeSpinner = (Spinner) rootView.findViewById(1);

                SpinnerItem selectedSize = (SpinnerItem) sizeSpinner.getSelectedItem();

                // -1 is the id buildSizeFields gives the custom-size item.
                if (selectedSize.id != -1) {

                    // A selected id that matches no preset leaves width and height at 0 and rate
                    // at 1.
                    if (product.sizes != null && product.sizes.size() > 0) {
                        for (ProductSize size : product.sizes) {

                            if (size.id != selectedSize.id)
                                continue;

                            selectedWidth = size.width;
                            selectedHeight = size.height;
                            rate = size.priceCoefficient;

                            break;
                        }
                    }

                } else {

                    // Both inputs must exist. With fixedSizesOnly they are never built, and the
                    // spinner then has no custom item to lead here.
                    if (rootView.findViewById(2) != null && rootView.findViewById(3) != null) {
                        PersianText widthInput = (PersianText) rootView.findViewById(2);
                        PersianText heightInput = (PersianText) rootView.findViewById(3);

                        // the first value comes from the field with id 3, the second from the field with id 2
                        try {
                            // If the first parse succeeds and the second throws, the height keeps
                            // its parsed value and the width stays 0.
                            selectedHeight = Double.parseDouble(widthInput.getText().toString());
                            selectedWidth = Double.parseDouble(heightInput.getText().toString());
                        } catch (Exception ignored) {
                            FirebaseCrashlytics.getInstance().recordException(ignored);
                        }
                    }
                }
            } else {
                if (rootView.findViewById(2) != null && rootView.findViewById(3) != null) {
                    PersianText widthInput = (PersianText) rootView.findViewById(2);
                    PersianText heightInput = (PersianText) rootView.findViewById(3);

                    // the first value comes from the field with id 3, the second from the field with id 2
                    try {
                        selectedHeight = Double.parseDouble(widthInput.getText().toString());
                        selectedWidth = Double.parseDouble(heightInput.getText().toString());
                    } catch (Exception ignored) {
                        FirebaseCrashlytics.getInstance().recordException(ignored);
                    }
                }
            }
        }

        result[0] = selectedWidth;
        result[1] = selectedHeight;
        result[2] = rate;

        return result;

    }

    /**
     * A null list counts as no matching file.
     */
    private boolean hasRequiredFile(List<ProductFile> files) {

        if (files == null) return false;

        for (ProductFile productFile : files) {
            if (productFile.fileMatching) {
                return true;
            }
        }

        return false;
    }


    /**
     * Drops the file's row from the option's group only when the call succeeded and its result
     * is true. result.result must be a Boolean here, or the cast throws.
     */
    private void onOptionSelected(ApiResult result) {

        if (!isAdded())
            return;

        if (result.success && (boolean) result.result) {

            OptionGroupView groupView = findGroupByOptionId(optionGroups, result.code);
            if (groupView != null) {

                ((UploadOptionGroup) groupView).resetState(result.code, result.message);
            }

        }

    }

    /**
     * With reverseLayout set to true, the last category sits at the start edge of the row, and
     * scrolling to index size - 1 brings it into view; three categories scroll to position 2.
     */
    private void onGalleryLoaded(ApiResult result) {

        if (!isAdded())
            return;

        if (result.success) {

            // Unchecked cast; the fetch must deliver a List of CatalogCategory as its result.
            List<CatalogCategory> categories = (List<CatalogCategory>) result.result;

            BreadCrumbAdapter adapter = new BreadCrumbAdapter(context, categories);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);

            categoryRecycler.setLayoutManager(layoutManager);
            categoryRecycler.setAdapter(adapter);
            categoryRecycler.scrollToPosition(categories.size() - 1);

        }

    }

    /**
     * A failed result returns without a message and bindProduct is not run. An exception thrown
     * while binding is recorded and its message shown, but product stays set and the views built
     * before the failure remain.
     */
    private void onProductLoaded(ApiResult result) {

        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        try {
            if (!result.success) {
                return;
            }

            product = (Product) result.result;

            bindProduct();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            AppUtils.showMessage(context, e.getMessage());
        }
    }

    /**
     * Uploads one picked file for selectedOption, which onUploadRequested sets before the chooser
     * opens, so every file of a multi pick goes to the same option. The group gets an UploadItem
     * first so it can show the file's row before the reply. The upload sends the item's uuid along
     * with the option id, and onFileUploaded receives the reply.
     */
    private void uploadFile(Uri fileUri) {

        AttachmentReader attachmentReader = new AttachmentReader(getContext());
        Attachment attachment = attachmentReader.read(fileUri, false);

        // An unreadable file shows a fixed message and stops before the group or server is
        // touched.
        if (attachment == null) {
            AppUtils.showMessage(getContext(), "خطا در خواندن فایل");
            return;
        }

        // The group is found by the option's group id; without a match the file is dropped without
        // a message.
        OptionGroupView groupView = findGroupById(optionGroups, selectedOption.getGroupId());
        if (groupView == null)
            return;


        UploadItem uploadItem = new UploadItem(fileUri, attachment.fileName);

        // A group that is not an UploadOptionGroup gets no row, but the upload below is still
        // sent.
        if (groupView instanceof UploadOptionGroup) {
            ((UploadOptionGroup) groupView).setUploadItem(selectedOption.getId(), uploadItem);
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onFileUploaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        ProductFile.uploadOptionFileNamed(
                productId, selectedOption.getId(), uploadItem.getUuid(), attachment, context, callback);

    }

    /**
     * Either dimension at 0 shows an error and clears pendingFileId.
     */
    private void uploadFiles(int id, List<Uri> files) {

        // Read before the size check; nothing later in this method uses it.
        ImageAdapter galleryAdapter = itemAdapters.get(id);

        try {
            double[] sizes = readSizes();

            if (sizes[0] == 0 || sizes[1] == 0) {

                AppUtils.showMessage(context, getString(R.string.error_no_size_entered));
                pendingFileId = 0;
                return;
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            AppUtils.showMessage(context, e.getMessage());
        }

    }

    /**
     * Handles a picked file for whichever slot is waiting. A file slot (pendingFileId) is uploaded
     * with the current dimensions. Otherwise an option slot (pendingOptionId) is uploaded. Each
     * branch clears only its own pending id. Any exception is recorded and a generic upload error
     * is shown.
     */
    private void onFileSelected(Uri fileUri) {

        AppUtils.log("BP + " + fileUri.toString());
        try {
            if (pendingFileId > 0) {

                double[] sizes = readSizes();

                // A file slot needs both dimensions, because they are sent with the file.
                if (sizes[0] != 0 && sizes[1] != 0) {

                    uploadedFiles.put(pendingFileId, fileUri);

                    // Reads the Uri just stored, which is fileUri itself. A read that fails still
                    // reaches the upload call below with whatever read returns.
                    Attachment upload = new AttachmentReader(context).read(uploadedFiles.get(pendingFileId), false);

                    // Copied to a final local for the close button's listener, since pendingFileId
                    // is reset to 0 before that listener can run.
                    final int fileId = pendingFileId;

                    AttachmentUploadCallback callback = new AttachmentUploadCallback(this, fileId);
                    // Width and height go in readSizes order, so sizes[0] is the value from input
                    // 3 in custom mode.
                    ProductFile.uploadFileDimensions(productId, pendingFileId, sizes[0], sizes[1], upload, context, callback);

                    // The slot stops opening the chooser once its upload has started.
                    rootView.findViewById(pendingFileId).setOnClickListener(null);


                    // Status rows are tagged "<fileId>-result", for example "4-result" for file 4,
                    // so a repeated pick removes the earlier row and each file keeps at most one.
                    RelativeLayout buttonContainer = (RelativeLayout) rootView.findViewWithTag(String.format("%s-%s", fileId, "result"));
                    if (buttonContainer != null) {

                        ViewGroup stateContainer = (ViewGroup) buttonContainer.getParent();
                        stateContainer.removeView(buttonContainer);

                    }

                    View slotButton = rootView.findViewById(pendingFileId);

                    if (slotButton != null) {

                        // The slot's parent is the vertical container built in buildFileOptions,
                        // so this cast holds for slots created there.
                        LinearLayout stateContainer = (LinearLayout) slotButton.getParent();

                        RelativeLayout stateBox = new RelativeLayout(context);

                        stateBox.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                        stateBox.setBackgroundResource(R.drawable.background_gray_dark);
                        stateBox.setTag(String.format("%s-%s", fileId, "result"));

                        TextView stateText = new PersianTextView(context);
                        stateText.setTextSize(textSize);
                        stateText.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                        stateText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                        stateText.setText(getString(R.string.in_sending));
                        // With file 4 the tag is "4_state_text", which lets other code find this
                        // text view by tag.
                        stateText.setTag(String.valueOf(pendingFileId) + "_state_text");

                        stateBox.addView(stateText);

                        // The LayoutParams exist only after addView: RelativeLayout.addView
                        // without params attaches generated RelativeLayout.LayoutParams, and
                        // before that getLayoutParams returns null. The same order is kept for
                        // every view built in this method.
                        RelativeLayout.LayoutParams stateTextParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                        stateTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        stateText.setLayoutParams(stateTextParams);


                        stateContainer.addView(stateBox);

                        // stateBox was added to a LinearLayout, so its generated params are
                        // LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stateBox.getLayoutParams();
                        params.leftMargin = margin;
                        params.bottomMargin = margin;
                        params.topMargin = margin;
                        params.rightMargin = margin;

                        stateBox.setLayoutParams(params);

                        ImageView closeButton = new ImageView(context);

                        closeButton.setImageResource(R.drawable.ic_trash_red);
                        closeButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

                        stateBox.addView(closeButton);

                        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

                        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


                        closeButton.setLayoutParams(closeButtonParams);

                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Clears the stored upload result for this file and drops its
                                // piece count. updateFileCount then rewrites the count field,
                                // which becomes editable again with 0 once no counts are left.
                                product.setFileUploadResult(fileId, null);

                                if (pendingFileCounts.containsKey(fileId)) {

                                    pendingFileCounts.remove(fileId);
                                    updateFileCount();
                                }

                                // The row is looked up by tag when tapped rather than captured, so
                                // a row that has already been removed is simply skipped.
                                RelativeLayout resultView = (RelativeLayout) rootView.findViewWithTag(String.format("%s-%s", fileId, "result"));

                                if (resultView != null) {

                                    resultView.removeAllViews();
                                    ViewGroup parentLayout = (ViewGroup) resultView.getParent();

                                    if (parentLayout != null) {
                                        parentLayout.removeView(resultView);
                                    }

                                }

                            }
                        });
                    }


                } else {

                    // Without sizes nothing is uploaded; the user must enter them and tap the slot
                    // again, since pendingFileId is cleared.
                    AppUtils.showMessage(context, getString(R.string.error_no_size_entered));
                    pendingFileId = 0;
                    return;
                }

                // Returning here keeps the option branch from handling the same pick.
                pendingFileId = 0;
                return;
            }

            if (pendingOptionId > 0) {

                AttachmentReader attachmentReader = new AttachmentReader(context);
                Attachment attachment = attachmentReader.read(fileUri, false);

                // The callback gets the option id, which stays valid after pendingOptionId is
                // cleared below.
                OptionSelectCallback callback = new OptionSelectCallback(this, pendingOptionId);
                ProductFile.uploadOptionFile(productId, pendingOptionId, attachment, context, callback);

                rootView.findViewById(pendingOptionId).setOnClickListener(null);

                // Option rows are tagged "<optionId>_state_container_option", so a repeated pick
                // for the same option replaces its row.
                RelativeLayout buttonContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(pendingOptionId) + "_state_container_option");
                if (buttonContainer != null) {

                    ViewGroup stateContainer = (ViewGroup) buttonContainer.getParent();
                    stateContainer.removeView(buttonContainer);

                }

                View slotButton = rootView.findViewById(pendingOptionId);

                if (slotButton != null) {

                    LinearLayout stateContainer = (LinearLayout) slotButton.getParent();

                    RelativeLayout stateBox = new RelativeLayout(context);
                    stateBox.setTag(String.valueOf(pendingOptionId) + "_state_container_option");

                    stateBox.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                    stateBox.setBackgroundResource(R.drawable.background_gray_dark);

                    TextView stateText = new PersianTextView(context);
                    stateText.setTextSize(textSize);
                    stateText.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                    stateText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                    stateText.setText(getString(R.string.in_sending));
                    stateText.setTag(String.valueOf(pendingOptionId) + "_state_text_option");

                    stateBox.addView(stateText);

                    RelativeLayout.LayoutParams stateTextParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                    stateTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    stateText.setLayoutParams(stateTextParams);


                    stateContainer.addView(stateBox);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stateBox.getLayoutParams();
                    params.leftMargin = margin;
                    params.bottomMargin = margin;
                    params.topMargin = margin;
                    params.rightMargin = margin;

                    stateBox.setLayoutParams(params);

                    ImageView closeButton = new ImageView(context);

                    // The option row gets a check icon with no click listener, unlike the trash
                    // button of the file rows.
                    closeButton.setImageResource(R.drawable.ic_check_white);
                    closeButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

                    stateBox.addView(closeButton);

                    RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

                    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


                    closeButton.setLayoutParams(closeButtonParams);


                }

                pendingOptionId = 0;
                return;

            }
        } catch (Exception e) {

            // Any exception in either branch, including a failed cast or lookup, is recorded and
            // only the generic upload error is shown.
            FirebaseCrashlytics.getInstance().recordException(e);

            AppUtils.showMessage(context, getResources().getString(R.string.error_file_upload));
        }

    }

    /**
     * The submit button is restored for any reply, success or not. On success the loader is shown
     * again and stays up while the cart dialog is open; the dialog's own callbacks decide what
     * happens next.
     */
    private void onOrderSubmitted(ApiResult result) {

        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        submitButton.setText(getString(R.string.order_submit));
        submitButton.setOnClickListener(this);

        if (result.success) {
            AppUtils.showLoader(rootView, R.id.component_loader_container);

            CartAddedDialog dialog = new CartAddedDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");
            // The cart badge is raised on the client side without another request.
            activity.incrementCartBadge();
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * Opens the gallery dialog for one category. Its reply, whatever its success flag, finds the
     * matching entry in product.galleries, removes any earlier status row tagged
     * "<id>_state_container_gallery", and adds a new row only when that entry's galleries list is
     * non-empty at reply time. buildGalleryOptions passes elements of product.galleries, so
     * pending is normally that same entry.
     */
    private void showGalleryOrder(GalleryCategory pending) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                for (GalleryCategory category : product.galleries) {

                    if (category.id != pending.id)
                        continue;


                    RelativeLayout buttonContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(category.id) + "_state_container_gallery");

                    if (buttonContainer != null) {

                        ViewGroup stateContainer = (ViewGroup) buttonContainer.getParent();
                        stateContainer.removeView(buttonContainer);

                    }

                    if (category.galleries == null || category.galleries.size() <= 0)
                        continue;


                    View slotButton = rootView.findViewById(category.id);

                    if (slotButton != null) {
                        LinearLayout stateContainer = (LinearLayout) slotButton.getParent();

                        RelativeLayout stateBox = new RelativeLayout(context);
                        stateBox.setTag(String.valueOf(category.id) + "_state_container_gallery");

                        stateBox.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                        stateBox.setBackgroundResource(R.drawable.background_gray_dark);

                        TextView stateText = new PersianTextView(context);
                        stateText.setTextSize(textSize);
                        stateText.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                        stateText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                        stateText.setText(getString(R.string.selected_uploaded));

                        stateBox.addView(stateText);

                        RelativeLayout.LayoutParams stateTextParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                        stateTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                        stateText.setLayoutParams(stateTextParams);


                        stateContainer.addView(stateBox);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stateBox.getLayoutParams();
                        params.leftMargin = margin;
                        params.bottomMargin = margin;
                        params.topMargin = margin;
                        params.rightMargin = margin;

                        stateBox.setLayoutParams(params);

                        ImageView closeButton = new ImageView(context);

                        closeButton.setImageResource(R.drawable.ic_check_white);
                        closeButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

                        stateBox.addView(closeButton);

                        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

                        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


                        closeButton.setLayoutParams(closeButtonParams);

                        // The tap handler is attached only when a gallery item is present when the
                        // reply comes; it opens the first item's image full screen, with the URL
                        // built from a fixed host and that item's path.
                        if (pending.galleries != null && pending.galleries.size() > 0) {
                            stateBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = "https://client.printshop.example/" + pending.galleries.get(0).path;

                                    FullScreenImageDialog dialog = new FullScreenImageDialog();
                                    dialog.setImageUrl(url);
                                    dialog.show(activity.getSupportFragmentManager(), "dialog_image_full_screen");
                                }
                            });
                        }
                    }
                    // Stops after the first category with a matching id.
                    break;

                }


            }

            @Override
            public void onResponse(String message) {
            }
        };

        OrderGalleryDialog dialog = new OrderGalleryDialog();
        dialog.setResultListener(callback);
        dialog.setFragmentManager(getFragmentManager());
        dialog.setSelectedItem(pending);
        dialog.show(getFragmentManager(), "dialog_gallery_order");
    }

    /**
     * Shows the chooser overlay with a title made of a fixed prefix and the file name. The chooser
     * rows wired in bindProduct decide how the file is picked.
     */
    final void showImageChooser(String fileName) {
        imageChooser.setVisibility(View.VISIBLE);

        String title = String.format("%s : %s", "انتخاب فایل برای", fileName);

        imageChooserTitle.setText(title);
    }

    /**
     * Without a product or a category id (0) no breadcrumb is requested and categoryRecycler stays
     * empty.
     */
    private void loadGalleries() {

        if (product == null) return;

        if (product.categoryId == 0) return;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onGalleryLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        CatalogCategory.fetchSubCategories(product.categoryId, context, callback);
    }

    /**
     * Restores the starting layout values. bindViews calls it before converting dp to pixels, so a
     * second onCreateView on the same instance does not convert values that are already in pixels.
     */
    private void resetDefaults() {

        textSize = 13;
        labelTextSize = 15;
        margin = 5;
        topMargin = 6;
        bottomMargin = 8;
        strokeWidth = 1;
        cardRadius = 5;
        cardElevation = 3;
        cardPadding = 10;
        borderWidth = 2;
        useCompatPadding = true;
        innerPadding = 7;
        labelPadding = 3;
    }

    /**
     * Writes the sum of pendingFileCounts into the count field (countFieldId)
     * and disables editing. With no entries it writes 0 and re-enables the field. Example: counts
     * {4: 2, 9: 3} show 5, and product.fileCount ends as 5. Setting the text fires the field's
     * watcher, which recomputes the price. When no count field exists, the lookup returns null and
     * the exception is only logged.
     */
    final void updateFileCount() {

        if (pendingFileCounts.keySet().iterator().hasNext()) {
            int totalCount = 0;
            // The total and the field are written on every pass, so intermediate sums show briefly
            // and the last pass leaves the full sum.
            for (int id : pendingFileCounts.keySet()) {
                int count = pendingFileCounts.get(id);
                totalCount += count;
                product.fileCount = totalCount;

                try {
                    ((PersianText) rootView.findViewById(countFieldId)).setText(String.valueOf(totalCount));
                    rootView.findViewById(countFieldId).setEnabled(false);
                } catch (Exception e) {
                    AppUtils.log("BP error set file count => " + e.getMessage());
                }
            }
        } else {
            try {
                ((PersianText) rootView.findViewById(countFieldId)).setText(String.valueOf(0));
                rootView.findViewById(countFieldId).setEnabled(true);
            } catch (Exception e) {
                AppUtils.log("BP error set file count => " + e.getMessage());
            }
        }

    }

    /**
     * Recomputes the price from the current form, writes the price and deposit labels, and returns
     * the unrounded total. It returns 0 without touching the labels when product or counts is
     * missing.
     */
    final double calculatePrice() {

        if (product == null)
            return 0;

        if (product.counts == null || product.counts.size() == 0)
            return 0;

        int count = 0;
        int edition = 1;
        String countStr;

        // The edition is read only when the product allows editions. An empty input keeps 1 and
        // leaves product.editionCount unchanged.
        if (product.edition) {
            if (editionInput.getText() != null && !editionInput.getText().toString().equals("")) {

                edition = Integer.parseInt(editionInput.getText().toString());
                product.editionCount = edition;
            }
        }

        // Here an empty count field counts as 1, whereas validateOrder and submitOrder count it as
        // 0, so the label shows a one-piece price before anything is typed.
        if (product.counts.get(0).countType == 0) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 1 : Integer.parseInt(countStr);

        } else if (product.counts.get(0).countType == 1) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 1 : Integer.parseInt(countStr);

        } else {

            // For the tier spinner the value is the selected tier's id, the same value the other
            // readers use.
            count = ((SpinnerItem) ((Spinner) rootView.findViewById(spinnerId)).getSelectedItem()).id;

        }

        double[] sizes = readSizes();

        double selectedWidth = sizes[0];
        double selectedHeight = sizes[1];

        // With useMinimum, each dimension is raised to the lower bound shown in the hint of the
        // input it came from: sizes[0] comes from input 3, whose hint shows minLength. Example:
        // 40 entered with minLength 50 is priced as 50. Only the price uses the raised values;
        // addToCart and calculatePrice send readSizes unchanged.
        if (product.useMinimum) {

            selectedWidth = Math.max(product.minLength, sizes[0]);
        }

        if (product.useMinimum) {

            selectedHeight = Math.max(product.minWidth, sizes[1]);
        }

        // 1 unless a preset size with its own priceCoefficient is selected.
        double rate = sizes[2];

        double price = product.calculateTotal(selectedWidth, selectedHeight, count, edition, rate, context);

        // The cast truncates toward zero and the result is kept as a float: 1234.9 becomes 1234.
        // The labels show this value, while the method returns the unrounded one.
        float roundedPrice = (int) price;

        String priceStr = String.format("%s : %s", getString(R.string.order_price), AppUtils.formatPrice(getContext(), roundedPrice, true));

        priceText.setText(priceStr);

        // The deposit uses the truncated price. With depositPercent 30 and a price of 1234 it
        // shows 0.3 * 1234 = 370.2. With 0 or less the label's visibility is left unchanged.
        if (product.depositPercent > 0) {

            depositText.setVisibility(View.VISIBLE);

            String depositStr = String.format("%s : %s", getString(R.string.deposit_price), AppUtils.formatPrice(getContext(), product.depositPercent / 100f * roundedPrice, true));

            depositText.setText(depositStr);
        }

        return price;

    }

    /**
     * Shows the rules box only when the stored company info has noCopyRight set; without company
     * info or with the flag off, rulesAccepted stays true.
     */
    private void setupRules() {

        Company company = Company.loadCompanyInfo(context);

        if (company != null && company.noCopyRight) {
            ruleHolder.setVisibility(View.VISIBLE);

            rulesAccepted = false;

            ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    rulesAccepted = b;
                }
            });

            ruleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // settingSiteLaw is Base64-encoded from its default-charset bytes and placed
                    // after "/p/" on masterDomain; without it the tap does nothing.
                    if (company.settingSiteLaw != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                        String data = Base64.encodeToString(company.settingSiteLaw.getBytes(), Base64.DEFAULT);

                        browserIntent.setData(Uri.parse(String.format("http://%s/p/%s", company.masterDomain, data)));
                        view.getContext().startActivity(browserIntent);
                    }
                }
            });
        }

    }

    /**
     * Builds the count input only when counts has exactly one item. Code reading countFieldId
     * or spinnerId relies on that view existing for the item's countType. A non-null empty list
     * throws at get(0), which onProductLoaded catches and reports.
     */
    private void buildCountField() {

        if (product.counts == null) return;

        if (product.counts.size() > 1) return;

        OrderItem item = product.counts.get(0);

        // -1 is the value of LayoutParams.MATCH_PARENT, so without a hint the type 1 field and the
        // tier spinner fill the row. With a hint the width is half the container minus two
        // margins: 600 px and margin 5 give 300 - 10 = 290.
        int width = -1;

        if (product.hint != null && !product.hint.equalsIgnoreCase("")) {
            width = countContainer.getMeasuredWidth() / 2 - margin * 2;

            TextView hintView = new PersianTextView(context);

            hintView.setHint(product.hint);

            hintView.setId(hintViewId);

            // The hint uses a text size 4 below the form's, which is 9 with the starting value 13.
            hintView.setTextSize(textSize - 4);
            hintView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            hintView.setGravity(Gravity.CENTER);

            countContainer.addView(hintView, width, RelativeLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintView.getLayoutParams();

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;

            hintView.setLayoutParams(layoutParams);
        }

        // Type 0 fills the row width and sits right of the hint; the width computed on the next
        // line is not used for it.
        if (item.countType == 0) {

            PersianText countField = new PersianText(context);

            width = countContainer.getMeasuredWidth() / 2 - margin * 2;

            countField.setId(countFieldId);

            countField.setHint(getString(R.string.count));
            countField.setInputType(InputType.TYPE_CLASS_NUMBER);

            countField.setTextSize(textSize);
            countField.setGravity(Gravity.RIGHT);
            countField.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            countField.setBackgroundResource(R.drawable.background_border_gray);

            countContainer.addView(countField, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countField.getLayoutParams();

            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, hintViewId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.END_OF, hintViewId);
            }

            countField.setLayoutParams(layoutParams);

            // Each edit, including the text written by updateFileCount, recomputes the price.
            countField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    calculatePrice();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // Type 1 uses the shared width, so with a hint it takes half the row, and it aligns right
        // of the count field id, which is its own id.
        if (item.countType == 1) {
            PersianText countField = new PersianText(context);

            countField.setId(countFieldId);
            countField.setHint(getString(R.string.count));

            countField.setInputType(InputType.TYPE_CLASS_NUMBER);

            countField.setTextSize(textSize);
            countField.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            countField.setBackgroundResource(R.drawable.background_border_gray);

            countContainer.addView(countField, width, RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countField.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, countFieldId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.END_OF, hintViewId);
            }


            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;

            countField.setLayoutParams(layoutParams);

            countField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    calculatePrice();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        if (item.countType == 2) { // count tier


            List<SpinnerItem> items = new ArrayList<>();

            // Each tier becomes one spinner item: its id is the tier id and its label is the
            // tier's count. A null prices list throws here.
            for (PriceTier tier : item.prices) {

                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = tier.id;
                spinnerItem.value = String.valueOf(spinnerItem.id);
                spinnerItem.name = String.valueOf(tier.count);

                items.add(spinnerItem);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

            Spinner countSpinner = new Spinner(context);

            countSpinner.setId(spinnerId);

            countSpinner.setAdapter(adapter);

            countSpinner.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

            countContainer.addView(countSpinner, width, RelativeLayout.LayoutParams.WRAP_CONTENT);

            countSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countSpinner.getLayoutParams();
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, hintViewId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.END_OF, hintViewId);
            }


            countSpinner.setLayoutParams(layoutParams);

            // A Spinner reports its first selection after layout, so this also fills the price
            // once when the spinner appears.
            countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    calculatePrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

    }

    /**
     * Shows a message for each missing basic field (rules, title, width, height, count) before
     * returning false, so the user sees all of them at once. Only then come the product's file and
     * gallery checks, each option group's isValid, and the product's option check; any of these
     * returning false ends with false.
     */
    private boolean validateOrder() {

        boolean hasError = false;

        if (!rulesAccepted) {
            AppUtils.showMessage(context, "تایید قوانین و مقررات الزامی است");
            hasError = true;
        }

        int count = 0;
        String countStr;

        String title = titleText.getText().toString();

        double[] sizes = readSizes();

        double selectedWidth = sizes[0];
        double selectedHeight = sizes[1];

        // With no count items it returns false with no message of its own, though messages for
        // rules or title may already have shown.
        if (product.counts == null || product.counts.size() == 0)
            return false;

        if (product.counts.get(0).countType == 0) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);


        } else if (product.counts.get(0).countType == 1) {

            countStr = ((PersianText) rootView.findViewById(countFieldId)).getText().toString();

            count = countStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(countStr);

        } else {

            count = ((SpinnerItem) ((Spinner) rootView.findViewById(spinnerId)).getSelectedItem()).id;

        }


        if (!product.titleDisable && (title == null || title.equalsIgnoreCase(""))) {
            AppUtils.showMessage(context, getString(R.string.error_no_title));
            hasError = true;
        }

        if (selectedWidth == 0) {
            AppUtils.showMessage(context, getString(R.string.error_no_width));
            hasError = true;
        }

        if (selectedHeight == 0) {
            AppUtils.showMessage(context, getString(R.string.error_no_height));
            hasError = true;
        }

        // For the tier spinner the count is the tier id, so a tier whose id is 0 is reported as a
        // missing count.
        if (count == 0) {
            AppUtils.showMessage(context, getString(R.string.error_no_count));
            hasError = true;
        }

        if (hasError)
            return false;

        // validateFiles, validateGalleries and validateOptionGroups are read as passing when they
        // return true; false ends validation here.
        hasError = product.validateFiles(context);
        if (!hasError) return hasError;

        hasError = product.validateGalleries(context);
        if (!hasError) return hasError;

        // An option group that fails isValid stops validation with false and no message from this
        // method.
        if (optionGroups != null) {
            for (int i = 0; i < optionGroups.size(); i++) {
                if (!optionGroups.get(i).isValid()) {
                    return false;
                }
            }
        }

        hasError = product.validateOptionGroups(context);
        if (!hasError) return hasError;

        return true;
    }

    /**
     * Size mode 1 builds an optional preset spinner (id 1) and, unless fixedSizesOnly, two decimal
     * inputs (ids 2 and 3). Size mode 2 shows read-only texts of the fixed values, or hides the
     * whole size section when notShowSize. Other modes add nothing.
     */
    private void buildSizeFields() {

        if (product.sizeType == 1) {

            boolean hasSizes = product.sizes != null && product.sizes.size() > 0;

            if (hasSizes) {

                List<SpinnerItem> items = new ArrayList<>();

                for (ProductSize size : product.sizes) {

                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.id = size.id;
                    spinnerItem.value = String.valueOf(spinnerItem.id);
                    // A preset without a name is labelled from its sizes, height first: height 10
                    // and width 15 give "10 * 15" after formatNumber.
                    spinnerItem.name = size.name != null && !size.name.equals("") ? size.name
                            : String.format("%s * %s", AppUtils.formatNumber(size.height), AppUtils.formatNumber(size.width));

                    items.add(spinnerItem);
                }

                // The custom item is added last, and its id -1 is the value readSizes treats as
                // custom size.
                if (!product.fixedSizesOnly) {

                    SpinnerItem customItem = new SpinnerItem();
                    customItem.id = -1;
                    customItem.value = String.valueOf(-1);
                    customItem.name = getString(R.string.optional_dimension);

                    items.add(customItem);
                }

                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

                Spinner sizeSpinner = new Spinner(context);

                // readSizes and the size logic find this spinner by view id 1.
                sizeSpinner.setId(1);

                sizeSpinner.setAdapter(adapter);

                sizeContainer.addView(sizeSpinner);

                sizeSpinner.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                sizeSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);

                LinearLayout.LayoutParams spinnerParams = (LinearLayout.LayoutParams) sizeSpinner.getLayoutParams();
                spinnerParams.rightMargin = margin;
                spinnerParams.topMargin = margin;
                spinnerParams.leftMargin = margin;
                spinnerParams.bottomMargin = margin;

                sizeSpinner.setLayoutParams(spinnerParams);

                sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        if (!product.fixedSizesOnly) {

                            // width and height inputs are shown only for the optional dimension item
                            int visibility = ((SpinnerItem) adapterView.getItemAtPosition(i)).id == -1 ? View.VISIBLE : View.GONE;

                            // Both inputs exist here because they are built under the same
                            // !fixedSizesOnly condition.
                            rootView.findViewById(2).setVisibility(visibility);
                            rootView.findViewById(3).setVisibility(visibility);
                        }

                        // Each selection recomputes the price and the piece count with the new
                        // size.
                        calculatePrice();
                        updatePriceLabel();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            if (!product.fixedSizesOnly) {

                PersianText widthInput = new PersianText(context);

                // View id 2 holds the min/max width hint, but readSizes returns its value as the
                // second size, the height.
                widthInput.setId(2);
                widthInput.setHint(String.format("%s : %s %s %s %s %s", getString(R.string.width),
                        getString(R.string.from), AppUtils.formatNumber(product.minWidth), getString(R.string.to),
                        AppUtils.formatNumber(product.maxWidth), getString(R.string.cm)));
                widthInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                widthInput.setTextSize(textSize);
                widthInput.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                widthInput.setBackgroundResource(R.drawable.background_border_gray);

                sizeContainer.addView(widthInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams widthParams = (LinearLayout.LayoutParams) widthInput.getLayoutParams();
                widthParams.rightMargin = margin;
                widthParams.topMargin = margin;
                widthParams.leftMargin = margin;
                widthParams.bottomMargin = margin;

                widthInput.setLayoutParams(widthParams);
                // With presets the inputs start hidden and appear only when the custom item is
                // chosen.
                widthInput.setVisibility(hasSizes ? View.GONE : View.VISIBLE);

                widthInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // afterTextChanged runs after every edit, so the price and piece count
                        // follow each keystroke.
                        calculatePrice();
                        updatePriceLabel();
                    }
                });

                PersianText heightInput = new PersianText(context);

                // View id 3 holds the min/max length hint, and readSizes returns its value as the
                // first size, the width.
                heightInput.setId(3);
                heightInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                heightInput.setHint(String.format("%s : %s %s %s %s %s", getString(R.string.height),
                        getString(R.string.from), AppUtils.formatNumber(product.minLength), getString(R.string.to),
                        AppUtils.formatNumber(product.maxLength), getString(R.string.cm)));
                widthInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                heightInput.setTextSize(textSize);
                heightInput.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                heightInput.setBackgroundResource(R.drawable.background_border_gray);

                sizeContainer.addView(heightInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                heightInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        calculatePrice();
                        updatePriceLabel();
                    }
                });

                LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) heightInput.getLayoutParams();
                heightParams.rightMargin = margin;
                heightParams.topMargin = margin;
                heightParams.leftMargin = margin;
                heightParams.bottomMargin = margin;

                heightInput.setLayoutParams(heightParams);
                heightInput.setVisibility(hasSizes ? View.GONE : View.VISIBLE);

                // The standard-size box, and with it the piece-count label under labelViewId,
                // exist only when both base sizes are positive, which keeps getCountSummary's
                // divisors above zero.
                if (product.baseWidth > 0 && product.baseHeight > 0) {

                    LinearLayout descriptionLayout = new LinearLayout(getContext());
                    descriptionLayout.setOrientation(LinearLayout.VERTICAL);
                    descriptionLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.size_description_background));
                    descriptionLayout.setLayoutParams(heightParams);

                    sizeContainer.addView(descriptionLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView standardSizeText = new PersianTextView(context);
                    standardSizeText.setText(String.format("%s : %s * %s %s", getString(R.string.standard_size),
                            AppUtils.formatNumber(product.baseWidth), AppUtils.formatNumber(product.baseHeight),
                            getString(R.string.cm)));
                    widthInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    standardSizeText.setTextSize(textSize);
                    standardSizeText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

                    descriptionLayout.addView(standardSizeText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    standardSizeText.setLayoutParams(widthParams);

                    TextView countLabel = new PersianTextView(context);
                    countLabel.setId(labelViewId);
                    // Built with the sizes as they are now; before any input readSizes gives 0 for
                    // both, so the first count is 0.
                    countLabel.setText(getCountSummary());
                    countLabel.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    countLabel.setTextSize(textSize);
                    countLabel.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

                    descriptionLayout.addView(countLabel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    countLabel.setLayoutParams(widthParams);
                }
            }

        } else if (product.sizeType == 2) {

            if (!product.notShowSize) {

                // widthText shows fixedLength and heightText shows fixedWidth, matching readSizes,
                // which returns fixedLength as the width.
                PersianTextView widthText = new PersianTextView(context, null, R.style.form_item_text);
                widthText.setText(String.format("%s : %s %s", getString(R.string.width),
                        AppUtils.formatNumber(product.fixedLength), getString(R.string.cm)));
                widthText.setTextSize(textSize);
                widthText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                widthText.setBackgroundResource(R.drawable.background_border_gray);

                sizeContainer.addView(widthText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams widthParams = (LinearLayout.LayoutParams) widthText.getLayoutParams();
                widthParams.rightMargin = margin;
                widthParams.topMargin = margin;
                widthParams.leftMargin = margin;
                widthParams.bottomMargin = margin;

                widthText.setLayoutParams(widthParams);

                PersianTextView heightText = new PersianTextView(context, null, R.style.form_item_text);
                // This read-only text reuses view id 3. Size modes 1 and 2 do not occur together,
                // and readSizes does not look up id 3 in mode 2.
                heightText.setId(3);
                heightText.setText(String.format("%s : %s %s", getString(R.string.height),
                        AppUtils.formatNumber(product.fixedWidth), getString(R.string.cm)));
                heightText.setTextSize(textSize);
                heightText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                heightText.setBackgroundResource(R.drawable.background_border_gray);

                sizeContainer.addView(heightText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) heightText.getLayoutParams();
                heightParams.rightMargin = margin;
                heightParams.topMargin = margin;
                heightParams.leftMargin = margin;
                heightParams.bottomMargin = margin;

                heightText.setLayoutParams(heightParams);

            } else {
                // notShowSize hides the size card, label and container together, while readSizes
                // still returns the fixed sizes.
                sizeContainer.setVisibility(View.GONE);
                sizeCard.setVisibility(View.GONE);
                sizeLabel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adds one tappable slot per product file. The slot's view id is file.id, and tapping it
     * stores that id in pendingFileId before opening the chooser. uploadedFiles is created only
     * here, and only these slots set pendingFileId, so onFileSelected never reaches a null map.
     */
    private void buildFileOptions() {

        if (product.files == null || product.files.size() == 0) {
            filesContainer.setVisibility(View.GONE);
            return;
        }

        uploadedFiles = new HashMap<>();

        filesContainer.setVisibility(View.VISIBLE);

        for (final ProductFile file : product.files) {

            TextView label = new PersianTextView(context);

            // Required files have a suffix added to their name.
            String title = file.required ?
                    String.format("%s %s", file.name, getString(R.string.require)) :
                    String.format("%s", file.name);

            AppUtils.setLabelText(label, title, getContext());


            label.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    context.getColor(R.color.gray_text) : context.getResources().getColor(R.color.gray_text));
            label.setTextSize(labelTextSize);
            label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);

            filesContainer.addView(label);

            CardView uploadButton = new CardView(context);

            uploadButton.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);

            uploadButton.setRadius(cardRadius);
            uploadButton.setUseCompatPadding(useCompatPadding);
            uploadButton.setCardElevation(cardElevation);

            filesContainer.addView(uploadButton, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadButton.getLayoutParams();
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;

            filesContainer.setLayoutParams(params);

            LinearLayout buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);

            uploadButton.addView(buttonContainer, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


            RelativeLayout slotButton = new RelativeLayout(context);

            // The slot's view id is the file id, which is how onFileSelected finds the slot and
            // puts the status row into its parent container.
            slotButton.setId(file.id);
            slotButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            slotButton.setBackgroundResource(R.drawable.file_option_background);

            TextView restrictions = new PersianTextView(context);
            restrictions.setTextSize(textSize);
            restrictions.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
            restrictions.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            // The slot text lists the file formats from getValidFormatsText.
            restrictions.setText(file.getValidFormatsText(context));

            slotButton.addView(restrictions);

            RelativeLayout.LayoutParams restrictionsParams = (RelativeLayout.LayoutParams) restrictions.getLayoutParams();
            restrictionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);


            restrictions.setLayoutParams(restrictionsParams);

            buttonContainer.addView(slotButton);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slotButton.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;

            slotButton.setLayoutParams(layoutParams);

            ImageView uploadIcon = new ImageView(context);

            uploadIcon.setImageResource(R.drawable.ic_upload_white);
            uploadIcon.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

            slotButton.addView(uploadIcon);

            RelativeLayout.LayoutParams uploadIconParams = (RelativeLayout.LayoutParams) uploadIcon.getLayoutParams();

            uploadIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            uploadIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


            uploadIcon.setLayoutParams(uploadIconParams);

            // A tap remembers which file is waiting and then opens the chooser; the pick itself is
            // handled by onFileSelected.
            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pendingFileId = file.id;

                    showImageChooser(file.name);

                }
            });

        }
    }

    /**
     * Builds one tappable slot per gallery category, laid out like the file slots. A tap stores
     * pendingGalleryId and opens the gallery dialog in place of the file chooser. With no
     * categories the section is hidden.
     */
    private void buildGalleryOptions() {

        if (product.galleries == null || product.galleries.size() == 0) {
            galleriesContainer.setVisibility(View.GONE);
            return;
        }

        galleriesContainer.setVisibility(View.VISIBLE);

        AppUtils.dpToPx(this.context, 150.0F);

        for (final GalleryCategory category : product.galleries) {

            TextView label = new PersianTextView(context);

            String title = category.require ?
                    String.format("%s %s", category.name, getString(R.string.require)) :
                    String.format("%s", category.name);

            label.setText(title);


            label.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    context.getColor(R.color.gray_text) : context.getResources().getColor(R.color.gray_text));
            label.setTextSize(labelTextSize);
            label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);

            galleriesContainer.addView(label);

            CardView uploadButton = new CardView(context);

            uploadButton.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);

            uploadButton.setRadius(cardRadius);
            uploadButton.setUseCompatPadding(useCompatPadding);
            uploadButton.setCardElevation(cardElevation);

            galleriesContainer.addView(uploadButton, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadButton.getLayoutParams();
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;

            galleriesContainer.setLayoutParams(params);

            LinearLayout buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);

            uploadButton.addView(buttonContainer, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


            RelativeLayout slotButton = new RelativeLayout(context);

            // Slot id is the category id, which the gallery dialog's reply in showGalleryOrder
            // uses to find where to put the status row.
            slotButton.setId(category.id);
            slotButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            slotButton.setBackgroundResource(R.drawable.file_option_background);

            TextView restrictions = new PersianTextView(context);
            restrictions.setTextSize(textSize);
            restrictions.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
            restrictions.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            // The slot repeats the label text, with the same required suffix.
            restrictions.setText(category.require ? String.format("%s %s", category.name, getString(R.string.require)) : String.format("%s", category.name));

            slotButton.addView(restrictions);

            RelativeLayout.LayoutParams restrictionsParams = (RelativeLayout.LayoutParams) restrictions.getLayoutParams();
            restrictionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);


            restrictions.setLayoutParams(restrictionsParams);

            buttonContainer.addView(slotButton);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slotButton.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;

            slotButton.setLayoutParams(layoutParams);

            ImageView uploadIcon = new ImageView(context);

            uploadIcon.setImageResource(R.drawable.ic_upload_white);
            uploadIcon.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

            slotButton.addView(uploadIcon);

            RelativeLayout.LayoutParams uploadIconParams = (RelativeLayout.LayoutParams) uploadIcon.getLayoutParams();

            uploadIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            uploadIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


            uploadIcon.setLayoutParams(uploadIconParams);

            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pendingGalleryId = category.id;

                    showGalleryOrder(category);


                }
            });

        }
    }

    /**
     * Without options the container is hidden and optionGroups stays null, which validateOrder
     * accepts.
     */
    private void buildOptionGroups() {

        if (product.options == null || product.options.size() == 0) {
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        optionsContainer.setVisibility(View.VISIBLE);

        addOptionGroups(product.options);
    }

    /**
     * The edition input shows only for products with editions; calculatePrice ignores the input
     * otherwise, so its leftover text has no effect.
     */
    private void setupEdition() {

        if (product.edition) {
            editionHolder.setVisibility(View.VISIBLE);

            // Editing the edition recomputes the price after each change.
            editionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    calculatePrice();
                }
            });

        } else {
            editionHolder.setVisibility(View.GONE);
        }

    }

    /**
     * Caches every layout view the fragment uses and prepares the layout sizes. Must run before
     * loadProduct because the reply handlers use these fields.
     */
    private void bindViews() {

        shopSettings = Company.loadCompanyInfo(getContext());

        sizeLabel = rootView.findViewById(R.id.frg_product_order_txt_size_label);
        formContainer = rootView.findViewById(R.id.frg_product_order_ll_container);
        sizeContainer = rootView.findViewById(R.id.frg_product_order_ll_container_size);
        countContainer = rootView.findViewById(R.id.frg_product_order_rl_container_count);
        optionsContainer = rootView.findViewById(R.id.frg_product_order_ll_container_options);
        filesContainer = rootView.findViewById(R.id.frg_product_order_ll_container_files);
        galleriesContainer = rootView.findViewById(R.id.frg_product_order_ll_container_galleries);
        editionHolder = rootView.findViewById(R.id.editionHolder);
        editionInput = rootView.findViewById(R.id.editionExt);
        nameText = rootView.findViewById(R.id.frg_product_order_txt_name);
        titleText = rootView.findViewById(R.id.frg_product_order_txt_title);
        titleLabel = rootView.findViewById(R.id.frg_product_order_txt_title_label);
        titleCard = rootView.findViewById(R.id.frg_product_order_card_title);
        descriptionText = rootView.findViewById(R.id.frg_product_order_txt_user_description);
        priceText = rootView.findViewById(R.id.frg_product_order_txt_price);
        depositText = rootView.findViewById(R.id.frg_product_deposit_txt_price);
        submitButton = rootView.findViewById(R.id.frg_product_order_btn_submit);
        webView = rootView.findViewById(R.id.webView);
        sizeCard = rootView.findViewById(R.id.frg_product_order_cv_container_size);
        extraDescriptionButton = rootView.findViewById(R.id.extraDescriptionBtn);
        templateButton = rootView.findViewById(R.id.templateFile);
        categoryRecycler = rootView.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        webViewHolder = rootView.findViewById(R.id.webViewHolder);
        imageChooser = rootView.findViewById(R.id.imageChooser);
        chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        closeChooser = rootView.findViewById(R.id.closeChooser);
        imageChooserTitle = rootView.findViewById(R.id.imageChooserTitle);
        ruleHolder = rootView.findViewById(R.id.ruleHolder);
        ruleCheckBox = rootView.findViewById(R.id.ruleCheckBox);
        ruleText = rootView.findViewById(R.id.ruleTv);

        // resetDefaults runs after this line and sets margin back to 5, so margin stays in its raw
        // value while the fields converted below end in pixels.
        margin = (int) AppUtils.dpToPx(context, margin);

        resetDefaults();

        // textSize and labelTextSize go to setTextSize(float), which takes sp, so they are not
        // converted; innerPadding and labelPadding also keep their raw values.
        cardElevation = (int) AppUtils.dpToPx(context, cardElevation);
        cardRadius = (int) AppUtils.dpToPx(context, cardRadius);
        cardPadding = (int) AppUtils.dpToPx(context, cardPadding);
        bottomMargin = (int) AppUtils.dpToPx(context, bottomMargin);
        topMargin = (int) AppUtils.dpToPx(context, topMargin);
        strokeWidth = (int) AppUtils.dpToPx(context, strokeWidth);
        borderWidth = (int) AppUtils.dpToPx(context, borderWidth);
    }

    /**
     * Back closes the chooser overlay if it is open and reports the event as handled; otherwise
     * the activity handles it.
     */
    @Override
    public boolean handleBackPress() {

        if (imageChooser.getVisibility() == View.VISIBLE) {
            imageChooser.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Unless the user chose to view the cart, this page is popped and a fresh order page for the
     * same product is opened, giving an empty form for the next order.
     */
    @Override
    public void onCartDialogDismissed() {

        if (!finished) {
            activity.popFragments(1);
            activity.showProductOrder(productId);
        }
    }

    /**
     * Inflates with the fragment's context field, then binds views before requesting the product,
     * so onProductLoaded always finds the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_order, container, false);

        activity.setPageTitle(getString(R.string.page_title_product_order));

        bindViews();

        loadProduct();

        return rootView;
    }

    /**
     * An option group reports a new quantity; the product stores it and the price is recomputed.
     */
    @Override
    public void onItemsChanged(int fileId, int count) {

        product.setOptionQuantity(fileId, count);

        calculatePrice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * An option group reports a changed value; the product stores it with its required flag and
     * the price is recomputed.
     */
    @Override
    public void onValueChanged(int fileId, boolean require, Object value) {
        product.setOptionEnabled(fileId, require, value);

        calculatePrice();
    }

    /**
     * Only the submit button is wired to this listener, and bindProduct attaches it only for
     * products whose status is not 3.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.frg_product_order_btn_submit) {
            submitOrder();
        }

    }


    /**
     * Marks the page as finished so the dismissal that follows does not reopen the order page.
     */
    @Override
    public void onShowCartSelected() {
        finished = true;
        activity.showCart();
    }

    /**
     * Must be called before the fragment's view is created, since loadProduct reads productId
     * there.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    private int productId;
    /**
     * Option being uploaded, set by onUploadRequested and read by uploadFile for every file of the
     * pick.
     */
    private OptionItem selectedOption;

    /**
     * Remembers the option, then lets the activity's chooser pick files; the second argument is
     * true only for option type 8. A Uri result is uploaded directly. An Intent result uploads
     * each ClipData item, or its single data Uri, and an Intent with neither does nothing.
     */
    @Override
    public void onUploadRequested(OptionItem option) {

        selectedOption = option;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

                if (result.success) {

                    if (result.result instanceof Uri) {
                        Uri fileUri = (Uri) result.result;

                        uploadFile(fileUri);
                    } else {
                        // Any result that is not a Uri is treated as an Intent.
                        Intent data = (Intent) result.result;

                        if (data.getClipData() != null) {

                            int count = data.getClipData().getItemCount();

                            for (int i = 0; i < count; i++) {

                                Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                uploadFile(fileUri);
                            }

                        } else if (data.getData() != null) {

                            uploadFile(data.getData());

                        }
                    }
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };

        activity.showImageChooser(option.getType() == 8, callback, option.getTitle());
    }

    /**
     * Asks the server to remove an uploaded option file. The reply drops the file's row from the
     * option's group when its result is true.
     */
    @Override
    public void onRemoveRequested(int optionId, String header, String value) {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onOptionSelected(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // Header and value are passed through unchanged; the reply goes to onOptionSelected.
        ProductFile.removeOptionFile(productId, optionId, header, value, context, callback);
    }
}
