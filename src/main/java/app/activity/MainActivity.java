/*
 * Hosts every page of the app as a fragment in one container and keeps the side drawer, toolbar
 * title, cart badge, notification badge and an image chooser around it. Each show method checks
 * and sets the currentPage id, then calls replaceFragment. replaceFragment pushes the fragment
 * onto the back stack under a page tag and refreshes the cart count from the server, and
 * onBackPressed maps the tag of the new top entry back to a page id. The init methods bind views
 * by id and must run after a layout is set, since onCreate only prepares the fragment manager,
 * analytics and the toast style. Image picks go from showImageChooser through openCamera or
 * openGallery to onActivityResult, which hands the result to the stored pickCallback.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.address.AddressFormFragment;
import app.address.AddressListFragment;
import app.askprice.ui.AskPriceCreateFragment;
import app.askprice.ui.AskPriceDetailFragment;
import app.askprice.ui.AskPriceListFragment;
import app.fragment.BillOrderListFragment;
import app.fragment.CategoryFragment;
import app.fragment.ProductCategoryFragment;
import app.fragment.CheckSubmitFragment;
import app.fragment.ChargeFragment;
import app.fragment.ContactUsFragment;
import app.fragment.CreditFragment;
import app.fragment.FeedbackFragment;
import app.fragment.FinancialFragment;
import app.fragment.HomeFragment;
import app.fragment.LoginFragment;
import app.fragment.NotificationFragment;
import app.fragment.ProductCategoryFastFragment;
import app.fragment.ProductOrderFragment;
import app.fragment.ReceiptSubmitFragment;
import app.fragment.RegisterFragment;
import app.fragment.TransactionListFragment;
import app.fragment.BackPressHandler;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.Address;
import app.model.Company;
import app.model.Contact;
import app.model.ContentItem;
import app.model.DynamicListInfo;
import app.model.Invoice;
import app.model.Notification;
import app.model.Ticket;
import app.model.Transaction;
import app.model.UserSession;
import app.orders.OrderDetailFragment;
import app.orders.OrderListFragment;
import app.product.ProductDetailFragment;
import app.ui.cart.CartDetailsFragment;
import app.ui.cart.CartFragment;
import app.ui.cart.CartHistoryFragment;

import app.util.AppUtils;
import account.ChangePasswordFragment;
import account.ForgotPasswordFragment;
import account.MobileActivationFragment;
import account.PasswordRecoveryFragment;
import catalog.DynamicListFragment;
import catalog.PriceListFragment;
import shipment.SendOrdersFragment;
import content.ArticlePageFragment;
import content.NewsPageFragment;
import content.StaticPageFragment;
import content.TemplatePageFragment;
import app.network.AttachmentReader;
import app.callback.ResponseCallback;
import ticket.TicketCreateFragment;
import ticket.TicketDetailFragment;
import ticket.TicketListFragment;
import dashboard.DashboardFragment;
import checkout.FinalizeCartFragment;

import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.chapiroos.app.chapiroos.view.activity.ActivitySearchCompany;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Base activity that hosts the drawer, toolbar, cart badge and page fragments.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both are set to this activity in onCreate, so helpers that need a Context or an activity,
     * such as the keyboard helper in toggleDrawer, get the same instance.
     */
    protected Context context;
    protected AppCompatActivity activity;
    protected Toolbar toolbar;
    protected ImageView menuImage;
    protected ImageView notificationImage;
    /**
     * Null when the layout has no view with the drawer id; toggleDrawer, initDrawer and
     * onBackPressed check for that before using it.
     */
    protected DrawerLayout drawerLayout;
    protected ScrollView drawerScroll;
    protected PersianButton loginButton;

    /**
     * Drawer rows looked up in initDrawer, each routing its click to onClick; they stay null until
     * initDrawer has run against a layout that contains the drawer.
     */
    protected RelativeLayout loginItem;
    protected RelativeLayout dashboardItem;
    protected RelativeLayout orderListItem;
    protected RelativeLayout categoriesItem;
    protected RelativeLayout categoriesFastItem;
    protected RelativeLayout askPriceItem;
    protected RelativeLayout messageBoxItem;
    protected RelativeLayout creditAccountItem;
    protected RelativeLayout moneyBagItem;
    protected RelativeLayout contactUsItem;
    protected RelativeLayout logoutItem;
    protected RelativeLayout changeCompanyItem;
    protected RelativeLayout registerItem;
    protected RelativeLayout mainItem;
    protected RelativeLayout chargeItem;
    protected RelativeLayout priceListItem;
    protected RelativeLayout feedbackItem;
    protected LinearLayout loginContainer;
    protected LinearLayout profileContainer;
    protected RelativeLayout billOrderListItem;
    protected RelativeLayout sendOrdersItem;

    /**
     * Profile header views in the drawer, filled by initDrawer for a logged-in user and by
     * loadCompanyImage for the logo.
     */
    protected PersianTextView companyNameText;
    protected PersianTextView userNameText;
    protected ImageView companyProfileImage;
    protected ImageView companyImage;

    /**
     * Bound again by both initNotification and changeCompany, and hidden until
     * onNotificationCountUpdate receives a positive unseen count.
     */
    protected FrameLayout notificationContainer;
    protected PersianTextView notificationCountText;

    /**
     * Support fragment manager set in onCreate; the names of its back stack entries are the page
     * tags declared below.
     */
    protected FragmentManager fragmentManager;
    protected TextView versionText;
    protected PersianTextView pageTitleText;

    /**
     * Whether the gallery may return several files; set by showImageChooser and read when the
     * gallery option is tapped.
     */
    private boolean allowMultiple;
    /**
     * Built on the first badge animation and reused afterwards; restoreAnimation scales from 0.4
     * back to full size.
     */
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation restoreAnimation;
    /**
     * Cart badge container, bound in initDrawer and again in initCart, and shown only while the
     * count is above zero.
     */
    private FrameLayout cartContainer;
    private PersianTextView cartCountText;
    /**
     * Cached cart item count, overwritten by the server count in onCartUpdate and moved by one in
     * incrementCartBadge and decrementCartBadge; the badge text catches up when the shrink
     * animation ends.
     */
    public int cartItemCount = 0;
    /**
     * Id of the page on top, one of the PAGE_ constants, or 0 when not known. Most show methods
     * return early when it already equals their own page, so the same page is not pushed twice in
     * a row.
     */
    protected int currentPage = 0;
    /**
     * Request codes passed to startActivityForResult and to permission requests; onActivityResult
     * and onRequestPermissionsResult compare against them to route each result.
     */
    public static int REQUEST_FILE_PICK = 1000;
    public static int REQUEST_IMAGE_CAPTURE = 1100;
    public static int REQUEST_STORAGE_PERMISSION = 1001;
    public static int REQUEST_CAMERA_PERMISSION = 1002;

    // page ids kept in currentPage
    private static final int PAGE_MAIN = 1;
    private static final int PAGE_REGISTER = 2;
    private static final int PAGE_MOBILE_ACTIVATION = 3;
    private static final int PAGE_LOGIN = 4;
    private static final int PAGE_DASHBOARD = 5;
    private static final int PAGE_ORDER = 6;
    private static final int PAGE_ORDER_DETAIL = 7;
    private static final int PAGE_ASK_PRICE_LIST = 8;
    private static final int PAGE_ASK_PRICE_DETAIL = 9;
    private static final int PAGE_ASK_PRICE_CREATE = 10;
    private static final int PAGE_TICKET_LIST = 11;
    private static final int PAGE_TICKET_DETAIL = 12;
    private static final int PAGE_TICKET_CREATE = 13;
    private static final int PAGE_TRANSACTION_LIST = 14;
    private static final int PAGE_CREDIT = 15;
    private static final int PAGE_STATIC_PAGE = 16;
    private static final int PAGE_PRODUCT_CATEGORY = 17;
    private static final int PAGE_PRODUCT_ORDER = 18;
    private static final int PAGE_PRODUCT_PREVIEW = 20;
    private static final int PAGE_CATEGORY = 22;
    private static final int PAGE_FEEDBACK = 24;
    private static final int PAGE_PRICE_LIST = 25;
    private static final int PAGE_NOTIFICATIONS = 26;
    private static final int PAGE_CHARGE = 27;
    private static final int PAGE_CONTACT_US = 28;
    /**
     * These ids are only ever compared for equality with currentPage and never ordered, so they
     * only need to be distinct from each other.
     */
    private static final int PAGE_FORGOT_PASSWORD = 45;
    private static final int PAGE_PASSWORD_RECOVERY = 29;
    private static final int PAGE_CHANGE_PASSWORD = 30;
    private static final int PAGE_CART = 31;
    private static final int PAGE_FINALIZE_CART = 32;
    private static final int PAGE_NEW_ADDRESS = 33;
    private static final int PAGE_ADDRESS_LIST = 34;
    private static final int PAGE_CART_HISTORY = 35;
    private static final int PAGE_CART_DETAIL = 36;
    private static final int PAGE_BILL_ORDER_LIST = 37;
    private static final int PAGE_DYNAMIC_LIST = 38;
    private static final int PAGE_FINANCIAL = 40;
    private static final int PAGE_CHECK_SUBMIT = 41;
    private static final int PAGE_RECEIPT_SUBMIT = 42;
    private static final int PAGE_SEND_ORDERS = 43;
    private static final int PAGE_PRODUCT_BANNER = 44;
    private static final int PAGE_ARTICLE_PAGE = 46;
    private static final int PAGE_NEWS = 47;
    private static final int PAGE_TEMPLATE_PAGE = 48;
    private static final int PAGE_PRODUCT_CATEGORY_FAST = 100;

    // back stack tags of the pages
    private static final String TAG_PAGE_MAIN = "frg_main";
    private static final String TAG_PAGE_REGISTER = "frg_register";
    private static final String TAG_PAGE_MOBILE_ACTIVATION = "frg_mobile_activation";
    private static final String TAG_PAGE_LOGIN = "frg_login";
    private static final String TAG_PAGE_DASHBOARD = "frg_dashboard";
    private static final String TAG_PAGE_ORDER = "frg_order";
    private static final String TAG_PAGE_ORDER_DETAIL = "frg_order_detail";
    private static final String TAG_PAGE_ASK_PRICE_LIST = "frg_ask_price_list";
    private static final String TAG_PAGE_ASK_PRICE_DETAIL = "frg_ask_price_detail";
    private static final String TAG_PAGE_ASK_PRICE_CREATE = "frg_ask_price_create";
    private static final String TAG_PAGE_TICKET_LIST = "frg_ticket_list";
    private static final String TAG_PAGE_TICKET_DETAIL = "frg_ticket_detail";
    private static final String TAG_PAGE_TICKET_CREATE = "frg_ticket_create";
    private static final String TAG_PAGE_TRANSACTION_LIST = "frg_transaction_list";
    private static final String TAG_PAGE_CREDIT = "frg_credit";
    private static final String TAG_PAGE_STATIC_PAGE = "frg_static_page";
    private static final String TAG_PAGE_PRODUCT_CATEGORY = "frg_product_category";
    private static final String TAG_PAGE_PRODUCT_ORDER = "frg_product_order";
    private static final String TAG_PAGE_PRODUCT_ORDER_PREVIEW = "frg_product_order_review";
    private static final String TAG_PAGE_CATEGORY = "frg_category_list";
    private static final String TAG_PAGE_FEEDBACK = "frg_feedback";
    private static final String TAG_PAGE_PRICE_LIST = "frg_price_list";
    private static final String TAG_PAGE_NOTIFICATIONS = "frg_notifications";
    private static final String TAG_PAGE_CHARGE = "frg_charge";
    private static final String TAG_PAGE_CONTACT_US = "frg_contact_us";
    private static final String TAG_PAGE_FORGOT_PASSWORD = "frg_forgot_password";
    private static final String TAG_PAGE_PASSWORD_RECOVERY = "frg_password_recovery";
    private static final String TAG_PAGE_CHANGE_PASSWORD = "frg_change_password";
    private static final String TAG_PAGE_USER_CART = "frg_user_cart";
    private static final String TAG_PAGE_FINALIZE_CART = "frg_finalize_cart";
    private static final String TAG_PAGE_NEW_ADDRESS = "frg_new_address";
    private static final String TAG_PAGE_ADDRESS_LIST = "frg_address_list";
    private static final String TAG_PAGE_CART_HISTORY = "frg_cart_history";
    private static final String TAG_PAGE_CART_DETAIL = "frg_cart_detail";
    private static final String TAG_PAGE_BILL_ORDER_LIST = "frg_bill_order_list";
    private static final String TAG_PAGE_DYNAMIC_LIST = "frg_dynamic_list";
    private static final String TAG_PAGE_FINANCIAL = "frg_financial";
    private static final String TAG_PAGE_SUBMIT_CHECK = "frg_submit_check";
    private static final String TAG_PAGE_SUBMIT_RECEIPT = "frg_submit_receipt";
    private static final String TAG_PAGE_SEND_ORDERS = "frg_send_orders";
    private static final String TAG_PAGE_PRODUCT_BANNER = "frg_product_banner";
    private static final String TAG_PAGE_ARTICLE_PAGE = "frg_article_page";
    private static final String TAG_PAGE_NEWS = "frg_news_page";
    private static final String TAG_PAGE_TEMPLATE_PAGE = "frg_template_page";
    private static final String TAG_PAGE_PRODUCT_CATEGORY_FAST = "frg_product_category_fast";

    /**
     * Absolute path of the last temp file made for the camera; createImageFile sets it and
     * onActivityResult compresses and returns that same file.
     */
    private String photoPath;
    private LinearLayout imageChooserPanel;
    private LinearLayout chooseFromGalleryOption;
    private LinearLayout chooseFromCameraOption;
    private ImageView closeChooserButton;
    private PersianTextView imageChooserTitle;
    /**
     * Receiver of the next pick or capture result. Each showImageChooser call replaces it, and
     * nothing clears it after a result is delivered, so a later result also reaches the last
     * callback set.
     */
    private ResponseCallback pickCallback;
    private RelativeLayout addressItem;
    private RelativeLayout basketListItem;
    private RelativeLayout financialItem;
    /**
     * True from the start to the end of the shrink animation; animateCartBadge returns at once
     * while it is set.
     */
    private boolean animating = false;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Pulses the cart count text: it shrinks to 40 percent around its centre over 150 ms, then
     * grows back over 150 ms. A call made while a shrink is running returns at once, and the
     * running animation's end handler writes whatever cartItemCount holds at that moment. Example:
     * the badge shows 3, an increment makes it 4 and starts a shrink, a second increment during
     * that shrink makes it 5 and returns early, and the text goes from 3 to 5 when the shrink
     * ends.
     */
    private void animateCartBadge() {
        if (shrinkAnimation!=null && animating){
            return;
        }

        // fillAfter keeps the shrunken size once the shrink is over, so the text does not jump
        // back to full size before the restore animation starts.
        if (shrinkAnimation==null || restoreAnimation==null){
            shrinkAnimation = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            restoreAnimation = new ScaleAnimation(0.4f, 1.f, 0.4f, 1.f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        shrinkAnimation.setDuration(150);
        restoreAnimation.setDuration(150);

        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        restoreAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        restoreAnimation.setFillAfter(true);

        // The listener is attached on every call and removed in onAnimationEnd, so only the shrink
        // started here writes the new count.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The restore starts first and the text is set right after, so the new number
                // appears while the view is still small and grows back with it.
                cartCountText.startAnimation(restoreAnimation);
                setCartCount(cartItemCount);
                shrinkAnimation.setAnimationListener(null);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        cartCountText.startAnimation(shrinkAnimation);
    }

    /**
     * Camera option: hides the chooser, keeps the callback stored by showImageChooser, then
     * launches the capture.
     */
    private void onChooseCamera() {
        imageChooserPanel.setVisibility(View.GONE);
        setPickCallback(pickCallback);
        openCamera();
    }

    /**
     * Gallery option: the allowMultiple flag stored by showImageChooser selects between the single
     * and the multiple file picker; both deliver under the same request code.
     */
    private void onChooseGallery() {
        imageChooserPanel.setVisibility(View.GONE);
        setPickCallback(pickCallback);

        if (allowMultiple) {
            openGalleryMultiple();
        } else {
            openGallery();
        }
    }

    /**
     * Creates an empty JPEG file in the directory reported by AttachmentReader and stores its path
     * in photoPath, which onActivityResult reads after the camera returns. createTempFile adds
     * random digits between the time-based prefix and the suffix, so two captures in the same
     * millisecond still get different names. Throws IOException when the file cannot be created,
     * for example when the directory does not exist.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "img_" + System.currentTimeMillis();
        AttachmentReader attachmentReader = new AttachmentReader(this);
        File storageDir = new File(attachmentReader.getDirectory());

        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Maps a clicked drawer view id to its page. Each id is tested on its own, and the header
     * login button and the login row open the same page. The drawer is toggled after any id,
     * including ids that match no row, so a tap in the open drawer also closes it.
     */
    private void onDrawerItemClick(int id) {

        if (id == com.chapSohrabi.R.id.drawer_btn_drawer_item_header_login) {
            showLogin();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_login) {
            showLogin();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_register) {
            showRegister();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_main) {
            showMain();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_address) {
            showAddressList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_dashboard) {
            showDashboard();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_bill_order_list) {
            showBillOrderList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_send_orders) {
            // Fixed arguments are passed here, type 2 for send orders and status 4 for the
            // financial page below; their meaning lies in those fragments' factories.
            showSendOrders(2);
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_financial) {
            showFinancial(4);
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_order_list) {
            showOrders();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_basket_list) {
            showCartHistory();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_ask_price) {
            showAskPriceList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_message_box) {
            showTicketList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_credit_account) {
            showTransactionList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_money_bag) {
            showCredit();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_categories) {
            showCategories();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_categories_fast) {
            showCategoryFast();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_price_list) {
            showPriceList();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_charge) {
            showCharge();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_feedback) {
            showFeedback();
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_contact_us) {
            showContactUs();
        }

        // Drawer logout ignores both callback methods; logoutWithCallback clears the session and
        // then runs changeCompany.
        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_logout) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {

                }

                @Override
                public void onResponse(String message) {

                }
            };
            logoutWithCallback(callback);
        }

        if (id == com.chapSohrabi.R.id.drawer_rl_container_drawer_item_change_company) {
            changeCompany();
        }

        toggleDrawer();
    }

    /**
     * Handles the server cart count. Nothing happens while no user is stored. On success
     * result.result must be an Integer: a count above zero sets the badge text, shows the badge
     * and links it to the cart page, while zero, a negative count or a failed call hides it.
     * Example: a result of 3 shows the badge with 3, and a result of 0 hides the badge and leaves
     * the field at 0.
     */
    private void onCartUpdate(ApiResult result) {
        UserSession user = UserSession.loadCurrentUser(context);
        if(user==null) return;
        if (result.success) {
            cartItemCount = (Integer) result.result;

            if (cartItemCount > 0) {
                setCartCount(cartItemCount);
                cartContainer.setVisibility(View.VISIBLE);

                cartContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCart();
                    }
                });

                return;
            }
        }

        cartContainer.setVisibility(View.GONE);
    }

    /**
     * Updates only the field and the badge text; callers decide whether the badge is visible.
     */
    private void setCartCount(int cartItemCount) {
        this.cartItemCount = cartItemCount;
        this.cartCountText.setText(String.valueOf(cartItemCount));
    }

    /**
     * The pattern used by most show methods: a repeat call while this page is on top does nothing,
     * otherwise the page is pushed and currentPage updated.
     */
    public void showNewAddress() {
        if (currentPage == PAGE_NEW_ADDRESS) {
            return;
        }

        replaceFragment(new AddressFormFragment(), TAG_PAGE_NEW_ADDRESS);
        this.currentPage = PAGE_NEW_ADDRESS;
    }

    public void showNewsPage() {
        if (currentPage == PAGE_NEWS) {
            return;
        }

        replaceFragment(new NewsPageFragment(), TAG_PAGE_NEWS);
        this.currentPage = PAGE_NEWS;
    }

    public void showNotifications() {
        if (currentPage == PAGE_NOTIFICATIONS) {
            return;
        }

        replaceFragment(new NotificationFragment(), TAG_PAGE_NOTIFICATIONS);
        currentPage = PAGE_NOTIFICATIONS;
    }

    /**
     * No guard here, so each call pushes another order list entry even when the list is already on
     * top.
     */
    public void showOrders() {
        replaceFragment(new OrderListFragment(), TAG_PAGE_ORDER);
        this.currentPage = PAGE_ORDER;
    }

    /**
     * Also without a guard: each call pushes a new detail page for the given order id, and back
     * returns to the previous one.
     */
    public void showOrderDetail(int orderId) {
        currentPage = PAGE_ORDER_DETAIL;
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setOrderId(orderId);
        replaceFragment(fragment, TAG_PAGE_ORDER_DETAIL);
    }

    public void showPasswordRecovery(Contact contact) {
        if (currentPage == PAGE_PASSWORD_RECOVERY) {
            return;
        }

        replaceFragment(PasswordRecoveryFragment.newInstance(contact), TAG_PAGE_PASSWORD_RECOVERY);
        this.currentPage = PAGE_PASSWORD_RECOVERY;
    }

    public void showPriceList() {
        if (currentPage == PAGE_PRICE_LIST) {
            return;
        }

        replaceFragment(new PriceListFragment(), TAG_PAGE_PRICE_LIST);
        this.currentPage = PAGE_PRICE_LIST;
    }

    /**
     * Without a guard, so opening one category from another stacks them and back returns to the
     * earlier category.
     */
    public void showProductCategory(int categoryId, String title) {
        ProductCategoryFragment fragment = new ProductCategoryFragment();

        fragment.setCategoryId(categoryId);
        fragment.setCategoryTitle(title);

        replaceFragment(fragment, TAG_PAGE_PRODUCT_CATEGORY);
        this.currentPage = PAGE_PRODUCT_CATEGORY;
    }

    public void showCategoryFast() {
        if (currentPage == PAGE_PRODUCT_CATEGORY_FAST) {
            return;
        }

        replaceFragment(new ProductCategoryFastFragment(), TAG_PAGE_PRODUCT_CATEGORY_FAST);
        this.currentPage = PAGE_PRODUCT_CATEGORY_FAST;
    }

    /**
     * When the fast category page is already on top this returns without applying the category and
     * query, so the filter only takes effect when coming from another page.
     */
    public void showCategoryFastFiltered(int categoryId, String query) {
        if(currentPage == PAGE_PRODUCT_CATEGORY_FAST){
            return;
        }

        ProductCategoryFastFragment fragment = new ProductCategoryFastFragment();
        fragment.setCategory(categoryId, query);
        replaceFragment(fragment, TAG_PAGE_PRODUCT_CATEGORY_FAST);

        this.currentPage = PAGE_PRODUCT_CATEGORY_FAST;
    }

    public void showCategories() {
        if (currentPage == PAGE_CATEGORY) {
            return;
        }

        replaceFragment(new CategoryFragment(), TAG_PAGE_CATEGORY);
        currentPage = PAGE_CATEGORY;
    }

    /**
     * Without a guard; each product pushes its own order page onto the stack.
     */
    public void showProductOrder(int productId) {
        ProductOrderFragment fragment = new ProductOrderFragment();

        fragment.setProductId(productId);

        replaceFragment(fragment, TAG_PAGE_PRODUCT_ORDER);
        this.currentPage = PAGE_PRODUCT_ORDER;
    }

    public void showRegister() {
        if (currentPage == PAGE_REGISTER) {
            return;
        }

        replaceFragment(new RegisterFragment(), TAG_PAGE_REGISTER);
        this.currentPage = PAGE_REGISTER;
    }

    /**
     * currentPage is set before the push here; the order does not change the result, because
     * replaceFragment never reads currentPage.
     */
    public void showSendOrders(int type) {
        if (currentPage == PAGE_SEND_ORDERS) {
            return;
        }

        this.currentPage = PAGE_SEND_ORDERS;
        replaceFragment(SendOrdersFragment.newInstance(type), TAG_PAGE_SEND_ORDERS);
    }

    /**
     * Resets state after logout or when the user leaves a company, with the companyId resource
     * choosing the path. With value 1 the saved company and the cached home and category data are
     * cleared and the company search screen replaces this activity. With any other value the
     * company stays, the drawer is rebuilt for the current session and the main page is shown.
     * Both paths hide the notification and cart badges and clear the ticket, ask-price and
     * transaction load flags so those lists load again; cartContainer must already be bound.
     */
    public void changeCompany() {
        if(getResources().getInteger(com.chapSohrabi.R.integer.companyId)==1){
            Company.saveCompanyId(0, context);
            Company.saveCompanyInfo("", context);
            HomeFragment.categories =null;
            HomeFragment.shortcuts =null;
            HomeFragment.homeInfo =null;
            HomeFragment.sliders =null;
            CategoryFragment.cachedCategories =null;
            this.notificationContainer = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_fl_container_notification);
            this.notificationContainer.setVisibility(View.GONE);
            cartContainer.setVisibility(View.GONE);
            Ticket.ticketsLoaded = false;
            AskPrice.cacheLoaded =false;
            Transaction.transactionsLoaded =false;

            // finish follows startActivity, so this activity closes and the new screen starts with
            // no page stack from here.
            startActivity(new Intent(this, ActivitySearchCompany.class));
            finish();
        }else{
            this.notificationContainer = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_fl_container_notification);
            this.notificationContainer.setVisibility(View.GONE);
            cartContainer.setVisibility(View.GONE);
            Ticket.ticketsLoaded = false;
            AskPrice.cacheLoaded =false;
            Transaction.transactionsLoaded =false;
            // initDrawer reads the stored session again, so right after a logout the drawer
            // switches to its logged-out rows.
            initDrawer();
            showMain();
        }

    }


    /**
     * Without a guard, unlike showStaticPageContent, so static pages opened by id can stack on
     * each other.
     */
    public void showStaticPage(int pageId) {
        StaticPageFragment fragment = new StaticPageFragment();

        fragment.setPageId(pageId);

        replaceFragment(fragment, TAG_PAGE_STATIC_PAGE);
        this.currentPage = PAGE_STATIC_PAGE;
    }

    /**
     * Guarded by the shared static page id, so content is not shown while any static page is on
     * top, including one opened by id.
     */
    public void showStaticPageContent(ContentItem item) {
        if (currentPage == PAGE_STATIC_PAGE) {
            return;
        }

        StaticPageFragment fragment = new StaticPageFragment();

        fragment.setContentItem(item);

        replaceFragment(fragment, TAG_PAGE_STATIC_PAGE);
        this.currentPage = PAGE_STATIC_PAGE;
    }


    public void showSubmitCheck() {
        this.currentPage = PAGE_CHECK_SUBMIT;
        replaceFragment(new CheckSubmitFragment(), TAG_PAGE_SUBMIT_CHECK);
    }

    public void showSubmitReceipt() {
        this.currentPage = PAGE_RECEIPT_SUBMIT;
        replaceFragment(new ReceiptSubmitFragment(), TAG_PAGE_SUBMIT_RECEIPT);
    }

    public void showTemplatePage() {
        if (currentPage == PAGE_TEMPLATE_PAGE) {
            return;
        }

        replaceFragment(new TemplatePageFragment(), TAG_PAGE_TEMPLATE_PAGE);
        this.currentPage = PAGE_TEMPLATE_PAGE;
    }

    public void showTicketList() {
        if (currentPage == PAGE_TICKET_LIST) {
            return;
        }

        replaceFragment(new TicketListFragment(), TAG_PAGE_TICKET_LIST);
        this.currentPage = PAGE_TICKET_LIST;
    }

    public void showTicketCreate() {
        if (currentPage == PAGE_TICKET_CREATE) {
            return;
        }

        replaceFragment(new TicketCreateFragment(), TAG_PAGE_TICKET_CREATE);
        this.currentPage = PAGE_TICKET_CREATE;
    }

    /**
     * The guard is on the page kind, not on the id: while a ticket detail is on top, opening
     * another ticket id is ignored.
     */
    public void showTicketDetail(int ticketId) {
        if (currentPage == PAGE_TICKET_DETAIL) {
            return;
        }

        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setTicketId(ticketId);
        replaceFragment(fragment, TAG_PAGE_TICKET_DETAIL);
        this.currentPage = PAGE_TICKET_DETAIL;
    }

    public void showTransactionList() {
        if (currentPage == PAGE_TRANSACTION_LIST) {
            return;
        }

        replaceFragment(new TransactionListFragment(), TAG_PAGE_TRANSACTION_LIST);
        this.currentPage = PAGE_TRANSACTION_LIST;
    }

    /**
     * Decodes file at 1/sampleSize of its width and height, so sample 2 keeps a quarter of the
     * pixels. It writes the result as JPEG at the given quality to path and repeats with double
     * the sample size and a quarter of the quality while file is still above the size limit. When
     * path names the same file, as it does from onActivityResult, the length check measures the
     * rewritten output. Example: the first pass uses 2 and 70, the next 4 and 17, then 8 and 4 by
     * integer division.
     */
    public void compressImage(File file, int sampleSize, int quality, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            // Opening the stream truncates the file at path before anything is written; with a
            // null bitmap it stays empty.
            FileOutputStream fos = new FileOutputStream(path);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            fos.close();

            long fileSizeInKB = file.length() / 1024;

            // compress again with a larger sample size while the file is over 50000 KB
            if (fileSizeInKB > 50 * 1000) {
                compressImage(file, sampleSize * 2, quality / 4, path);
            }

            // Recycled only after the recursive call returns; that call decodes its own bitmap
            // from the rewritten file.
            if (bitmap != null) {
                bitmap.recycle();
            }

        } catch (Exception e) {
            // Any exception is recorded to Crashlytics and swallowed, so the caller continues with
            // whatever the file holds at that point.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * From finalize cart, a product order page or a product detail page, one back stack entry is
     * queued for popping first, so the cart takes that page's place instead of stacking on it.
     * popFragments does not change currentPage, so the guard below still sees the old page and the
     * cart is pushed. Example: with main then product order on the stack, showCart leaves main
     * then cart.
     */
    public void showCart() {

        if (currentPage == PAGE_FINALIZE_CART || currentPage == PAGE_PRODUCT_ORDER || currentPage == PAGE_PRODUCT_BANNER) {
            popFragments(1);
        }

        if (currentPage == PAGE_CART) {
            return;
        }

        replaceFragment(new CartFragment(), TAG_PAGE_USER_CART);
        this.currentPage = PAGE_CART;
    }

    public void showBillOrderList() {
        if (currentPage == PAGE_BILL_ORDER_LIST) {
            return;
        }

        this.currentPage = PAGE_BILL_ORDER_LIST;
        replaceFragment(new BillOrderListFragment(), TAG_PAGE_BILL_ORDER_LIST);
    }

    /**
     * Lowers the count by one, and once it falls below 1 hides the badge and removes its click
     * listener; the pulse still starts on the hidden text. Example: from 1 the count becomes 0 and
     * the badge disappears.
     */
    public void decrementCartBadge() {

        this.cartItemCount--;

        if (this.cartItemCount < 1) {
            cartContainer.setVisibility(View.GONE);
            cartContainer.setOnClickListener(null);
        }

        animateCartBadge();
    }


    public void showAddressList() {

        if (currentPage == PAGE_ADDRESS_LIST) {
            return;
        }

        replaceFragment(new AddressListFragment(), TAG_PAGE_ADDRESS_LIST);
        this.currentPage = PAGE_ADDRESS_LIST;
    }

    /**
     * Stores the callback and the multiple flag for whichever option is tapped next, then shows
     * the panel; a null message gives an empty title. initImageChooser must have run before this.
     */
    public void showImageChooser(boolean allowMultiple, ResponseCallback callback, String message) {
        this.pickCallback = callback;
        this.allowMultiple = allowMultiple;

        this.imageChooserTitle.setText(message == null ? "" : message);
        this.imageChooserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The drawer opens from the right edge, and the keyboard is hidden on every toggle, whether
     * the drawer opens or closes.
     */
    public void toggleDrawer() {

        if (drawerLayout == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }

        AppUtils.hideKeyboard(activity);
    }

    public void hideImageChooser() {
        this.imageChooserPanel.setVisibility(View.GONE);
    }

    /**
     * Pops at once until one back stack entry is left, keeping the first page ever pushed.
     * Example: 4 entries lead to 3 immediate pops, and with no entries nothing happens.
     * currentPage is left alone here; showMain and showMainFragment set it.
     */
    public void popToMainFragment() {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount > 0) {
            while (fragmentCount != 1) {
                fragmentManager.popBackStackImmediate();
                fragmentCount--;
            }
        }
    }

    /**
     * Shows the badge with its click handler when it was hidden, adds one to the count and starts
     * the pulse; the text shows the new number when the shrink ends.
     */
    public void incrementCartBadge() {
        if (cartContainer.getVisibility() == View.GONE) {
            cartContainer.setVisibility(View.VISIBLE);
            cartContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCart();
                }
            });
        }

        this.cartItemCount++;

        animateCartBadge();
    }

    public void showArticlePage() {
        if (currentPage == PAGE_ARTICLE_PAGE) {
            return;
        }

        replaceFragment(new ArticlePageFragment(), TAG_PAGE_ARTICLE_PAGE);
        this.currentPage = PAGE_ARTICLE_PAGE;
    }

    /**
     * Logs out with a callback that ignores both of its methods.
     */
    public void logout() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String message) {

            }
        };

        logoutWithCallback(callback);
    }

    public void showAskPriceList() {

        if (currentPage == PAGE_ASK_PRICE_LIST) {
            return;
        }

        replaceFragment(new AskPriceListFragment(), TAG_PAGE_ASK_PRICE_LIST);
        this.currentPage = PAGE_ASK_PRICE_LIST;
    }

    public void logoutWithCallback(ResponseCallback callback) {
        UserSession.logout(getApplicationContext(), callback);
        // changeCompany runs as soon as UserSession.logout returns, not from the callback, so the drawer
        // is rebuilt without waiting for the callback.
        changeCompany();
    }

    /**
     * While the create page is on top, a second call is ignored even when it names another
     * company.
     */
    public void showAskPriceCreate(int companyId, String companyName) {
        if (currentPage == PAGE_ASK_PRICE_CREATE) {
            return;
        }

        replaceFragment(AskPriceCreateFragment.newInstance(companyId, companyName), TAG_PAGE_ASK_PRICE_CREATE);
        this.currentPage = PAGE_ASK_PRICE_CREATE;
    }

    public void showAskPriceDetail(int askPriceId) {
        if (currentPage == PAGE_ASK_PRICE_DETAIL) {
            return;
        }

        AskPriceDetailFragment fragment = new AskPriceDetailFragment();
        fragment.setAskPriceId(askPriceId);
        replaceFragment(fragment, TAG_PAGE_ASK_PRICE_DETAIL);
        this.currentPage = PAGE_ASK_PRICE_DETAIL;
    }

    /**
     * Same pattern as onCartUpdate for unseen notifications: a success carrying an Integer above
     * zero sets the count, shows the bell and links it to the notification page, and anything else
     * hides it. Unlike onCartUpdate it does not check for a stored user first.
     */
    public void onNotificationCountUpdate(ApiResult result) {
        if (result.success) {
            int count = (Integer) result.result;

            if (count > 0) {
                setNotificationCount(count);
                notificationContainer.setVisibility(View.VISIBLE);

                notificationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotifications();
                    }
                });

                return;
            }
        }

        notificationContainer.setVisibility(View.GONE);
    }

    public void showProductBanner(int productId) {
        if (currentPage == PAGE_PRODUCT_BANNER) {
            return;
        }

        replaceFragment(ProductDetailFragment.newInstance(productId), TAG_PAGE_PRODUCT_BANNER);
        this.currentPage = PAGE_PRODUCT_BANNER;
    }


    /**
     * Creates the target file, turns it into a content URI through FileProvider and asks the
     * camera app to write the full-size photo there; onActivityResult then finds it through
     * photoPath. When the file cannot be created the error is printed and no camera starts, so the
     * pick callback receives nothing.
     */
    public void openCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Create the File where the photo should go
            File photoFile = createImageFile();
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.sampleprint.provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            // The capture intent is wrapped in a chooser, so the user picks among the installed
            // camera apps.
            startActivityForResult(Intent.createChooser(takePictureIntent, getString(com.chapSohrabi.R.string.choose_image_from_gallery)), REQUEST_IMAGE_CAPTURE);
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
    }

    public void showCartDetail(int cartId) {
        currentPage = PAGE_CART_DETAIL;
        CartDetailsFragment fragment = new CartDetailsFragment();
        fragment.setOrderId(cartId);
        replaceFragment(fragment, TAG_PAGE_CART_DETAIL);
    }

    /**
     * Asks for any single document of any type through ACTION_GET_CONTENT; the returned Intent
     * goes unchanged to the pick callback.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(com.chapSohrabi.R.string.choose_image_from_gallery)), REQUEST_FILE_PICK);
    }

    public void showCartHistory() {

        if (currentPage == PAGE_CART_HISTORY) {
            return;
        }

        replaceFragment(new CartHistoryFragment(), TAG_PAGE_CART_HISTORY);
        this.currentPage = PAGE_CART_HISTORY;
    }

    /**
     * EXTRA_ALLOW_MULTIPLE is added only on API 18 and later; older systems get a single pick
     * under the same request code, so the callback can receive either one data URI or clip data.
     */
    public void openGalleryMultiple() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        startActivityForResult(Intent.createChooser(intent, getString(com.chapSohrabi.R.string.choose_image_from_gallery)), REQUEST_FILE_PICK);
    }

    public void showChangePassword() {
        if (currentPage == PAGE_CHANGE_PASSWORD) {
            return;
        }

        replaceFragment(new ChangePasswordFragment(), TAG_PAGE_CHANGE_PASSWORD);
        currentPage = PAGE_CHANGE_PASSWORD;
    }

    /**
     * Goes back count pages. When the back stack is already empty, the home page is shown instead
     * and the loop stops. popBackStack only queues the pop, so the entry count read in later
     * iterations has not dropped yet, and currentPage is not updated here.
     */
    public void popFragments(int count) {

        for (int i = 0; i < count; i++) {

            if (fragmentManager != null) {
                int entryCount = fragmentManager.getBackStackEntryCount();

                if (entryCount == 0) {
                    showMainFragment(true);
                    return;
                }

                fragmentManager.popBackStack();
            }
        }
    }

    public void showCharge() {
        if (currentPage == PAGE_CHARGE) {
            return;
        }

        replaceFragment(new ChargeFragment(), TAG_PAGE_CHARGE);
        currentPage = PAGE_CHARGE;
    }

    /**
     * Runs after every replaceFragment. Without a stored user it returns before touching any view.
     * Otherwise it rebinds the badge views, shows the cached count at once and asks Invoice for
     * the server count, which arrives in onCartUpdate and may hide the badge again.
     */
    public void initCart() {
        UserSession user = UserSession.loadCurrentUser(context);
        if(user==null) return;
        this.cartContainer = findViewById(com.chapSohrabi.R.id.containerCart);
        this.cartCountText = findViewById(com.chapSohrabi.R.id.cartItemCount);

        this.cartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });

        cartCountText.setText(String.valueOf(cartItemCount));

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCartUpdate(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        Invoice.getCartCount(context, callback);
    }

    public void showContactUs() {
        if (currentPage == PAGE_CONTACT_US) {
            return;
        }

        replaceFragment(new ContactUsFragment(), TAG_PAGE_CONTACT_US);
        currentPage = PAGE_CONTACT_US;
    }

    public void showCredit() {
        if (currentPage == PAGE_CREDIT) {
            return;
        }

        replaceFragment(new CreditFragment(), TAG_PAGE_CREDIT);
        this.currentPage = PAGE_CREDIT;
    }

    /**
     * Fills the drawer's company image. The companyId resource picks a bundled logo for two ids
     * and nothing for a third; any other id uses the saved company's header logo path and skips it
     * when it is missing or empty. Picasso fits each image within 1024 by 768, keeping its aspect
     * ratio and never enlarging a smaller image.
     */
    protected void loadCompanyImage() {

        Picasso picasso;
        switch (getResources().getInteger(com.chapSohrabi.R.integer.companyId)) {
            case 60:
                picasso = Picasso.get();
                picasso.load(com.chapSohrabi.R.drawable.logo_jad).resize(1024, 768).centerInside().onlyScaleDown().into(companyImage);
                break;
            case 179:
                picasso = Picasso.get();
                picasso.load(com.chapSohrabi.R.drawable.ic_logo_white).resize(1024, 768).centerInside().onlyScaleDown().into(companyImage);
                break;
            case 586:

                break;
            default:
                Company company = Company.loadCompanyInfo(context);

                if (company != null) {
                    if (company.settingHeaderLogo != null && !company.settingHeaderLogo.equalsIgnoreCase("")) {
                        String url = "https://client.sampleprint.example/" + company.settingHeaderLogo;
                        Picasso.get().load(url).resize(1024, 768).centerInside().onlyScaleDown().into(companyImage);
                    }
                }

                break;
        }
    }

    /**
     * Routes results by request code. A file pick passes the whole result Intent, which may carry
     * one URI or clip data, to the pick callback, and a pick with null data is dropped. A capture
     * compresses the photo in place at sample 2 and quality 70, then passes its file URI; it
     * relies on photoPath having been set by createImageFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks fall through silently. The callback gets neither onResult nor
        // onResponse.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FILE_PICK) {
                if (pickCallback != null && data != null) {
                    ApiResult result = new ApiResult();
                    result.success = true;
                    result.result = data;
                    pickCallback.onResult(result);
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // No data check here: with EXTRA_OUTPUT set, the camera writes to the file and may
                // return no Intent at all.
                if (pickCallback != null) {
                    ApiResult result = new ApiResult();
                    result.success = true;

                    File file = new File(photoPath);

                    // Compression writes over the same path, so the URI built below points at the
                    // smaller file.
                    compressImage(file, 2, 70, photoPath);


                    result.result = Uri.fromFile(file);

                    pickCallback.onResult(result);
                }
            }
        }
    }

    /**
     * Handles back in a fixed order: close an open drawer, finish when the fragment manager holds
     * no fragments, close the image chooser, let a BackPressHandler page consume it, then pop one
     * entry through the framework and finish once the stack is empty. After a pop, currentPage is
     * rebuilt from the tag of the new top entry.
     */
    @Override
    public void onBackPressed() {

        /**
         * If Drawer menu is opened, and back pressed then only hide the menu.
         */
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            toggleDrawer();
            return;
        }

        /**
         * If there are no page in stack, exit immediately from app.
         */
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.size() == 0) {
            finish();
            return;
        }
        /**
         * The top page may consume the back press itself.
         */
        Fragment topFragment = fragments.get(fragments.size() - 1);
        // This check comes before the page is offered the back press, so an open chooser is always
        // closed first and the page below it is not asked.
        if(imageChooserPanel.getVisibility() == View.VISIBLE){
            imageChooserPanel.setVisibility(View.GONE);
            return;
        }

        // A page implementing BackPressHandler consumes back by returning true; nothing is popped
        // then.
        if (topFragment instanceof BackPressHandler) {
            if (((BackPressHandler) topFragment).handleBackPress()) return;
        }

        // With entries on the back stack the framework pops the top one immediately, so the count
        // read below already reflects that pop.
        super.onBackPressed();

        /**
         * If all page fragment is popped out of stack, then exit the app.
         */
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount == 0) {
            finish();
            return;
        }

        // The name of the new top back-stack entry is mapped back to currentPage. Tags not listed
        // here leave it at 0 (no page), so no show* guard compares against the page that was just
        // left.
        String pageTagName = fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName();
        currentPage = 0;

        if(pageTagName!=null){
            // Example: going back from a cart detail page to the cart history entry sets
            // PAGE_CART_HISTORY, so showCartHistory is ignored until the user leaves that page
            // again.
            if (pageTagName.equals(TAG_PAGE_PRODUCT_ORDER))
                currentPage = PAGE_PRODUCT_ORDER;

            if (pageTagName.equals(TAG_PAGE_ARTICLE_PAGE))
                currentPage = PAGE_ARTICLE_PAGE;

            if (pageTagName.equals(TAG_PAGE_NEWS))
                currentPage = PAGE_NEWS;

            if (pageTagName.equals(TAG_PAGE_TEMPLATE_PAGE))
                currentPage = PAGE_TEMPLATE_PAGE;

            if (pageTagName.equals(TAG_PAGE_PRODUCT_BANNER))
                currentPage = PAGE_PRODUCT_BANNER;

            if (pageTagName.equals(TAG_PAGE_DASHBOARD))
                currentPage = PAGE_DASHBOARD;

            if (pageTagName.equals(TAG_PAGE_CREDIT))
                currentPage = PAGE_CREDIT;

            if (pageTagName.equals(TAG_PAGE_DYNAMIC_LIST))
                currentPage = PAGE_DYNAMIC_LIST;

            if (pageTagName.equals(TAG_PAGE_CATEGORY))
                currentPage = PAGE_CATEGORY;

            if (pageTagName.equals(TAG_PAGE_SEND_ORDERS))
                currentPage = PAGE_SEND_ORDERS;

            if (pageTagName.equals(TAG_PAGE_MAIN))
                currentPage = PAGE_MAIN;

            if (pageTagName.equals(TAG_PAGE_FINANCIAL))
                currentPage = PAGE_FINANCIAL;

            if (pageTagName.equals(TAG_PAGE_USER_CART))
                currentPage = PAGE_CART;

            if (pageTagName.equals(TAG_PAGE_CART_HISTORY))
                currentPage = PAGE_CART_HISTORY;

            if (pageTagName.equals(TAG_PAGE_ADDRESS_LIST))
                currentPage = PAGE_ADDRESS_LIST;

            if (pageTagName.equals(TAG_PAGE_PRODUCT_ORDER_PREVIEW))
                currentPage = PAGE_PRODUCT_PREVIEW;

            if (pageTagName.equals(TAG_PAGE_BILL_ORDER_LIST))
                currentPage = PAGE_BILL_ORDER_LIST;

            if (pageTagName.equals(TAG_PAGE_LOGIN))
                currentPage = PAGE_LOGIN;

            if (pageTagName.equals(TAG_PAGE_FORGOT_PASSWORD))
                currentPage = PAGE_FORGOT_PASSWORD;

            if (pageTagName.equals(TAG_PAGE_PRICE_LIST))
                currentPage = PAGE_PRICE_LIST;

            if (pageTagName.equals(TAG_PAGE_PASSWORD_RECOVERY))
                currentPage = PAGE_PASSWORD_RECOVERY;

            if (pageTagName.equals(TAG_PAGE_ORDER))
                currentPage = PAGE_ORDER;

            if (pageTagName.equals(TAG_PAGE_FINALIZE_CART))
                currentPage = PAGE_FINALIZE_CART;

            if (pageTagName.equals(TAG_PAGE_ASK_PRICE_LIST))
                currentPage = PAGE_ASK_PRICE_LIST;

            if (pageTagName.equals(TAG_PAGE_TICKET_LIST))
                currentPage = PAGE_TICKET_LIST;

            if (pageTagName.equals(TAG_PAGE_NOTIFICATIONS))
                currentPage = PAGE_NOTIFICATIONS;

            if (pageTagName.equals(TAG_PAGE_CART_DETAIL))
                currentPage = PAGE_CART_DETAIL;

            if (pageTagName.equals(TAG_PAGE_PRODUCT_CATEGORY))
                currentPage = PAGE_PRODUCT_CATEGORY;

            // The feedback tag is not in the list above. With the reset to 0 above, currentPage can
            // no longer stay at feedback when the page popped to has an unlisted tag, so this
            // check no longer matches.
            if (currentPage == PAGE_FEEDBACK)
                currentPage = PAGE_MAIN;
        }


    }

    /**
     * The toolbar menu icon only toggles the drawer; every other view registered with this
     * listener goes through onDrawerItemClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == com.chapSohrabi.R.id.activity_main_toolbar_img_menu) {
            toggleDrawer();
            return;
        }

        onDrawerItemClick(id);
    }

    /**
     * Prepares shared objects only: no layout is set and no init method runs here, so the view
     * fields stay null until initToolbar, initDrawer, initNotification, initImageChooser and
     * initCart are called. The toast font is loaded from the app assets, and a VM policy built
     * with no checks replaces the current StrictMode VM policy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        fragmentManager = getSupportFragmentManager();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "IRANSansMobile.ttf");
        es.dmoral.toasty.Toasty.Config.getInstance()
                .tintIcon(true)
                .setToastTypeface(typeface)                                // Sets custom Font
                .setTextSize(14)                                         // Sets Text Size
                .allowQueue(true)
                .apply();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Only the first grant result is checked. A denial of storage or camera access shows the same
     * message, and a grant does nothing further, so the action that asked for the permission has
     * to be started again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showMessage(context, getString(com.chapSohrabi.R.string.alert_please_allow_access));
            }
        }

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showMessage(context, getString(com.chapSohrabi.R.string.alert_please_allow_access));
            }
        }
    }

    public void showDashboard() {
        if (currentPage == PAGE_DASHBOARD) {
            return;
        }

        replaceFragment(new DashboardFragment(), TAG_PAGE_DASHBOARD);
        currentPage = PAGE_DASHBOARD;
    }

    /**
     * Guarded on the page kind, so while a dynamic list is on top, a second one with other list
     * info is ignored.
     */
    public void showDynamicList(DynamicListInfo listInfo) {
        if (currentPage == PAGE_DYNAMIC_LIST) {
            return;
        }

        this.currentPage = PAGE_DYNAMIC_LIST;
        replaceFragment(DynamicListFragment.newInstance(listInfo), TAG_PAGE_DYNAMIC_LIST);
    }

    /**
     * Binds the drawer rows and sets their visibility from the stored session. It also runs from
     * changeCompany; setting the listeners and visibilities again simply overwrites them. When the
     * layout has no drawer it returns at once and every drawer field stays null.
     */
    public void initDrawer() {
        this.drawerLayout = findViewById(com.chapSohrabi.R.id.activity_main_drawer);
        if (drawerLayout == null) {
            return;
        }

        this.drawerScroll = findViewById(com.chapSohrabi.R.id.drawer_sv_container);
        versionText = findViewById(com.chapSohrabi.R.id.appVersionTxt);

        loginItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_login);
        dashboardItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_dashboard);
        basketListItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_basket_list);
        orderListItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_order_list);
        categoriesItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_categories);
        categoriesFastItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_categories_fast);
        billOrderListItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_bill_order_list);
        sendOrdersItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_send_orders);
        financialItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_financial);
        askPriceItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_ask_price);
        messageBoxItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_message_box);
        addressItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_address);
        creditAccountItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_credit_account);
        moneyBagItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_money_bag);
        contactUsItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_contact_us);
        logoutItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_logout);
        changeCompanyItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_change_company);
        loginButton = findViewById(com.chapSohrabi.R.id.drawer_btn_drawer_item_header_login);
        registerItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_register);
        mainItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_main);
        priceListItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_price_list);
        feedbackItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_feedback);
        chargeItem = findViewById(com.chapSohrabi.R.id.drawer_rl_container_drawer_item_charge);
        loginContainer = findViewById(com.chapSohrabi.R.id.drawer_ll_container_login);
        profileContainer = findViewById(com.chapSohrabi.R.id.drawer_ll_container_profile);
        userNameText = findViewById(com.chapSohrabi.R.id.drawer_txt_user);
        companyNameText = findViewById(com.chapSohrabi.R.id.drawer_txt_company);
        companyProfileImage = findViewById(com.chapSohrabi.R.id.drawer_img_company_profile);
        companyImage = findViewById(com.chapSohrabi.R.id.drawer_img_company);
        // The cart badge is bound here too, so changeCompany can hide it even when initCart
        // returned early for lack of a stored user.
        cartContainer = findViewById(com.chapSohrabi.R.id.containerCart);

        loginButton.setOnClickListener(this);
        loginItem.setOnClickListener(this);
        registerItem.setOnClickListener(this);
        mainItem.setOnClickListener(this);
        dashboardItem.setOnClickListener(this);
        billOrderListItem.setOnClickListener(this);
        sendOrdersItem.setOnClickListener(this);
        financialItem.setOnClickListener(this);
        orderListItem.setOnClickListener(this);
        basketListItem.setOnClickListener(this);
        askPriceItem.setOnClickListener(this);
        messageBoxItem.setOnClickListener(this);
        creditAccountItem.setOnClickListener(this);
        moneyBagItem.setOnClickListener(this);
        contactUsItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        // The change-company row gets a listener and visibility changes only when companyId is 1;
        // otherwise it keeps its layout state and does nothing when tapped.
        if(getResources().getInteger(com.chapSohrabi.R.integer.companyId)==1)
            changeCompanyItem.setOnClickListener(this);
        categoriesItem.setOnClickListener(this);
        categoriesFastItem.setOnClickListener(this);
        priceListItem.setOnClickListener(this);
        chargeItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);

        versionText.setText(String.format("%s : %s", getString(com.chapSohrabi.R.string.appVersion), "2.4.28"));

        UserSession user = UserSession.loadCurrentUser(context);

        // A stored user with userId above zero gets the logged-in drawer; no user, or an id of 0
        // or less, gets the logged-out one. Rows named in neither branch, such as main, categories
        // and price list, keep their layout visibility, and the ask-price row is only made visible
        // here and never hidden.
        if (user != null && user.userId > 0) {

            registerItem.setVisibility(View.GONE);
            loginItem.setVisibility(View.GONE);
            if(getResources().getInteger(com.chapSohrabi.R.integer.companyId)==1)
                changeCompanyItem.setVisibility(View.GONE);

            loginContainer.setVisibility(View.GONE);
            addressItem.setVisibility(View.VISIBLE);
            profileContainer.setVisibility(View.VISIBLE);
            billOrderListItem.setVisibility(View.VISIBLE);
            sendOrdersItem.setVisibility(View.VISIBLE);
            financialItem.setVisibility(View.VISIBLE);
            dashboardItem.setVisibility(View.VISIBLE);
            orderListItem.setVisibility(View.VISIBLE);
            basketListItem.setVisibility(View.VISIBLE);
            askPriceItem.setVisibility(View.VISIBLE);
            messageBoxItem.setVisibility(View.VISIBLE);
            creditAccountItem.setVisibility(View.VISIBLE);
            moneyBagItem.setVisibility(View.VISIBLE);
            logoutItem.setVisibility(View.VISIBLE);
            chargeItem.setVisibility(View.VISIBLE);
            feedbackItem.setVisibility(View.VISIBLE);

            Company company = Company.loadCompanyInfo(context);
            // A missing company gives null text, which leaves the label empty.
            companyNameText.setText(company != null ? company.settingName : null);
            userNameText.setText(user.name);

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.success) {
                        UserSession user = UserSession.loadCurrentUser(context);
                    }
                }

                @Override
                public void onResponse(String message) {

                }
            };

            // Refreshes the stored session from the server; the drawer already shows the values
            // loaded above.
            UserSession.refreshSession(context, callback);

        } else {

            profileContainer.setVisibility(View.GONE);
            dashboardItem.setVisibility(View.GONE);
            orderListItem.setVisibility(View.GONE);
            billOrderListItem.setVisibility(View.GONE);
            sendOrdersItem.setVisibility(View.GONE);
            financialItem.setVisibility(View.GONE);
            basketListItem.setVisibility(View.GONE);
            messageBoxItem.setVisibility(View.GONE);
            creditAccountItem.setVisibility(View.GONE);
            moneyBagItem.setVisibility(View.GONE);
            logoutItem.setVisibility(View.GONE);
            chargeItem.setVisibility(View.GONE);
            feedbackItem.setVisibility(View.GONE);
            addressItem.setVisibility(View.GONE);

            registerItem.setVisibility(View.VISIBLE);
            loginItem.setVisibility(View.VISIBLE);
            if(getResources().getInteger(com.chapSohrabi.R.integer.companyId)==1)
                changeCompanyItem.setVisibility(View.VISIBLE);

            loginContainer.setVisibility(View.VISIBLE);
        }
        
        // Runs in both branches, so the logo appears whether or not a user is stored.
        loadCompanyImage();
    }

    /**
     * Does nothing until initToolbar has found the title view.
     */
    public void setPageTitle(String title) {
        if (pageTitleText != null)
            pageTitleText.setText(title);
    }

    public void showForgotPassword() {
        if (currentPage == PAGE_FORGOT_PASSWORD) {
            return;
        }

        replaceFragment(new ForgotPasswordFragment(), TAG_PAGE_FORGOT_PASSWORD);
        currentPage = PAGE_FORGOT_PASSWORD;
    }

    public void registerEmptyCallback() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String message) {

            }
        };
    }

    public void showLogin() {
        if (currentPage == PAGE_LOGIN) {
            return;
        }

        replaceFragment(new LoginFragment(), TAG_PAGE_LOGIN);
        currentPage = PAGE_LOGIN;
    }

    /**
     * Makes the layout's toolbar the action bar and turns off its own title, logo, home and custom
     * views, so the page title shows only in pageTitleText. With no toolbar it returns early,
     * leaving menuImage and pageTitleText null.
     */
    public void initToolbar() {
        this.toolbar = findViewById(com.chapSohrabi.R.id.activity_main_toolbar);
        
        if (toolbar == null) {
            return;
        }

        this.menuImage = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_img_menu);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        menuImage.setOnClickListener(this);

        this.pageTitleText = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_txt_page_title);
    }

    /**
     * Pops back to the first entry and marks it as the main page; nothing is pushed, so the first
     * page ever added stays on screen.
     */
    public void showMain() {
        popToMainFragment();

        if (currentPage == PAGE_MAIN) {
            return;
        }

        this.currentPage = PAGE_MAIN;
    }

    /**
     * The bell views are always bound, but the unseen count is requested only for a logged-in
     * user. The container is hidden right after the request starts, and onNotificationCountUpdate
     * shows it when a positive count arrives.
     */
    public void initNotification() {

        UserSession user = UserSession.loadCurrentUser(context);

        this.notificationImage = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_img_notification);
        this.notificationContainer = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_fl_container_notification);
        this.notificationCountText = findViewById(com.chapSohrabi.R.id.activity_main_toolbar_txt_notification_count);

        if (user != null && user.userId > 0) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {
                    onNotificationCountUpdate(result);
                }

                @Override
                public void onResponse(String message) {

                }
            };

            Notification.loadUnseenCount(context, callback);
        }

        notificationContainer.setVisibility(View.GONE);
    }

    /**
     * Like showMain, but with forceShowHomeFragment it also pushes a new HomeFragment tagged as
     * main. When currentPage is already main it returns before pushing, even if the stack is
     * empty. popFragments calls it with true when nothing is left to pop: no pops happen,
     * currentPage becomes main and the home page is pushed.
     */
    public void showMainFragment(boolean forceShowHomeFragment) {
        popToMainFragment();

        if (currentPage == PAGE_MAIN) {
            return;
        }

        this.currentPage = PAGE_MAIN;

        if (forceShowHomeFragment) {
            replaceFragment(new HomeFragment(), TAG_PAGE_MAIN);
        }
    }

    public void showMobileActivation(String mobileNumber) {
        if (currentPage == PAGE_MOBILE_ACTIVATION) {
            return;
        }

        MobileActivationFragment fragment = new MobileActivationFragment();
        fragment.setMobile(mobileNumber);
        replaceFragment(fragment, TAG_PAGE_MOBILE_ACTIVATION);
        currentPage = PAGE_MOBILE_ACTIVATION;
    }


    // === Fragment Management ===

    public void replaceFragment(Fragment frg, String tag) {
        // Swaps the container's fragment and records it on the back stack under tag, which
        // onBackPressed maps back to a page id; a null tag falls back to a fixed name that maps to
        // no page. commit is asynchronous, so the new page appears after this method returns. Each
        // navigation is also logged as a screen in Firebase Analytics and refreshes the cart
        // badge.
        fragmentManager.beginTransaction()
                .replace(com.chapSohrabi.R.id.activity_main_frg_container, frg)
                .addToBackStack(tag != null ? tag : "custom_tag")
                .commit();

        firebaseAnalytics.setCurrentScreen(this, tag, null);

        initCart();
    }

    /**
     * Opens the address form filled from address; it shares the new-address guard and tag with
     * showNewAddress.
     */
    public void showNewAddressWith(Address address) {
        if (currentPage == PAGE_NEW_ADDRESS) {
            return;
        }

        replaceFragment(AddressFormFragment.newInstance(address), TAG_PAGE_NEW_ADDRESS);
        this.currentPage = PAGE_NEW_ADDRESS;
    }

    // image chooser and camera

    public void initImageChooser() {
        // Must run before showImageChooser, hideImageChooser or any back press, since all of them
        // read imageChooserPanel.
        this.imageChooserPanel = findViewById(com.chapSohrabi.R.id.imageChooser);
        this.chooseFromGalleryOption = findViewById(com.chapSohrabi.R.id.chooseFromGallery);
        this.chooseFromCameraOption = findViewById(com.chapSohrabi.R.id.chooseFromCamera);
        this.closeChooserButton = findViewById(com.chapSohrabi.R.id.closeChooser);
        this.imageChooserTitle = findViewById(com.chapSohrabi.R.id.imageChooserTitle);

        this.chooseFromCameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseCamera();
            }
        });

        this.chooseFromGalleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseGallery();
            }
        });

        // Closing hides the panel without clearing pickCallback, so the stored callback stays in
        // place for the next pick.
        this.closeChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooserPanel.setVisibility(View.GONE);
            }
        });
    }

    public void showFeedback() {
        if (currentPage == PAGE_FEEDBACK) {
            return;
        }

        replaceFragment(new FeedbackFragment(), TAG_PAGE_FEEDBACK);
        this.currentPage = PAGE_FEEDBACK;
    }

    /**
     * Sets only the text; onNotificationCountUpdate decides whether the bell is visible.
     */
    public void setNotificationCount(int notificationCount) {
        notificationCountText.setText(String.valueOf(notificationCount));
    }

    public void showFinalizeCart() {
        if (currentPage == PAGE_FINALIZE_CART) {
            return;
        }

        replaceFragment(new FinalizeCartFragment(), TAG_PAGE_FINALIZE_CART);
        this.currentPage = PAGE_FINALIZE_CART;
    }

    /**
     * Replaces the receiver of the next pick or capture result without showing the chooser.
     */
    public void setPickCallback(ResponseCallback pickCallback) {
        this.pickCallback = pickCallback;
    }

    /**
     * The status is fixed when the page is pushed; while the financial page is on top, a call with
     * another status is ignored.
     */
    public void showFinancial(int status) {
        if (currentPage == PAGE_FINANCIAL) {
            return;
        }

        this.currentPage = PAGE_FINANCIAL;
        replaceFragment(FinancialFragment.newInstance(status), TAG_PAGE_FINANCIAL);
    }
    
}
