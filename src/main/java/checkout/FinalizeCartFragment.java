/*
 * Runs the checkout as three pages in a non-swipeable pager, starting on the cart at index 2. Next
 * moves the index down after checking the address step, and Previous moves it up. The child steps
 * report through the activity into this fragment's listener methods, which only store the values:
 * cart id, totals, address, send type, decide-later flag and discount. The payment step reads the
 * formatted amounts back. Paying runs two requests in a fixed order: the cart is submitted with
 * the stored choices, then a payment is requested from the bank chosen in the spinner, and the
 * bank page is opened.
 */
package checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.widget.CustomSwipeViewPager;

import app.adapter.MainPagerAdapter;
import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import app.checkout.CartAddressFragment;
import app.checkout.CartFragment;
import app.checkout.PaymentFragment;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.BankModule;
import app.model.Company;
import app.model.CreditResult;
import app.model.Invoice;
import app.model.SpinnerItem;
import app.model.UserSession;
import app.util.AppUtils;
import enums.SwipeDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkout: the cart (page 2), the address and send type (page 1) and the payment (page 0),
 * walked from the last page down with the buttons. The steps report to the activity, which passes
 * their calls on here; this page keeps the choices and pays: the cart is submitted with them, then
 * a payment through the bank module chosen under the payment step is requested and the bank's
 * page opened.
 */
public class FinalizeCartFragment extends BaseFragment implements CartFragment.CartListener,
        CartAddressFragment.AddressListener, PaymentFragment.PaymentListener {

    /**
     * Pages are numbered backwards: the walk starts at 2, Next lowers the index and Previous
     * raises it.
     */
    private static final int PAGE_PAYMENT = 0;
    private static final int PAGE_ADDRESS = 1;
    private static final int PAGE_CART = 2;
    /**
     * The payment id returned by selectBank is appended to this address.
     */
    private static final String BANK_PAGE_URL = "https://core.printshop.example/frontend/web/bank?id=";

    private CustomSwipeViewPager viewPager;
    private PersianButton nextButton;
    private PersianButton previousButton;
    private View bankHolder;
    private Spinner bankSpinner;

    /**
     * Set by the cart step; selectBank uses it after the cart has been submitted.
     */
    private int cartId;
    private double totalCount;
    private double totalPrice;
    /**
     * -1 means not chosen yet. goNext treats any value of 0 or below as missing.
     */
    private int addressId = -1;
    private int sendTypeId = -1;
    private int categoryId = -1;
    /**
     * When set, the send type price is left out of the amounts and the address checks in goNext
     * are skipped.
     */
    private boolean decideLater;
    private double sendTypePrice;
    private double discountAmount;
    /**
     * Starts empty, so pay sends an empty code when no discount was saved.
     */
    private String discountCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_finalize_cart, container, false);
        activity.setPageTitle(getString(R.string.page_title_finalize_cart));

        viewPager = rootView.findViewById(R.id.frg_finalize_cart_pager);
        nextButton = rootView.findViewById(R.id.frg_finalize_cart_btn_next);
        previousButton = rootView.findViewById(R.id.frg_finalize_cart_btn_previous);
        bankHolder = rootView.findViewById(R.id.frg_finalize_cart_bank_holder);
        bankSpinner = rootView.findViewById(R.id.frg_finalize_cart_spinner_banks);

        // With this behaviour, only the page on screen is moved to the resumed state.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context));
        // All three steps stay alive, so the address choices survive a look back at the cart.
        viewPager.setOffscreenPageLimit(2);
        // Swiping is off, so only the buttons, which run the checks in goNext, can change pages.
        viewPager.setAllowedSwipeDirection(SwipeDirection.none);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
        viewPager.setCurrentItem(PAGE_CART, false);
        // The buttons are set by hand for the start page, so they are right before any page change
        // is reported.
        updateButtons(PAGE_CART);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous moves one index up, toward the cart; navigateToPage ignores anything
                // past 2.
                navigateToPage(viewPager.getCurrentItem() + 1);
            }
        });
        loadBanks();
        return rootView;
    }

    private void updateButtons(int position) {
        // The bank choice shows only on the payment page, where Next is hidden; Previous is hidden
        // only on the cart.
        bankHolder.setVisibility(position == PAGE_PAYMENT ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(position == PAGE_PAYMENT ? View.GONE : View.VISIBLE);
        previousButton.setVisibility(position == PAGE_CART ? View.GONE : View.VISIBLE);
    }

    /**
     * The address step lets go only with an address and a send type, or with decide-later ticked.
     * When the company disables send carts, page 1 is a payment page and needs nothing.
     */
    private void goNext() {
        int current = viewPager.getCurrentItem();
        // Only leaving the address step is checked; the cart step may always move on.
        if (current == PAGE_ADDRESS) {
            Company company = Company.loadCompanyInfo(context);
            // Missing company info counts as send carts being enabled, so the checks apply.
            boolean sendCart = company == null || !company.disableSendCart;
            if (sendCart && !decideLater) {
                if (addressId <= 0) {
                    AppUtils.showMessage(context, getString(R.string.address_needs_select));
                    return;
                }
                if (sendTypeId <= 0) {
                    AppUtils.showMessage(context, getString(R.string.finalize_select_send_type));
                    return;
                }
            }
        }
        AppUtils.hideKeyboard(activity);
        // From the payment page this would be -1, which navigateToPage ignores.
        navigateToPage(current - 1);
    }

    private void loadBanks() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onBanksLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        BankModule.fetchBankModules(context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onBanksLoaded(ApiResult result) {
        // A failed load leaves the spinner empty, so pay later reports that there is no bank
        // module.
        if (!isAdded() || !result.success)
            return;
        List<BankModule> banks = (List<BankModule>) result.result;
        List<SpinnerItem> items = new ArrayList<>();
        if (banks != null) {
            for (BankModule bank : banks) {
                // A null or empty title falls back to the name for the module's type.
                String name = (bank.title == null || bank.title.equals("")) ? BankModule.getBankModuleName(bank.type, context) : bank.title;
                // The spinner item id is the bank module id, which pay passes on to selectBank.
                items.add(new SpinnerItem(bank.id, name, name));
            }
        }
        bankSpinner.setAdapter(new SpinnerItemAdapter(context, items));
    }

    public void navigateToPage(int page) {
        // Out-of-range pages are dropped, as is any call made before the view exists.
        if (viewPager == null || page < PAGE_PAYMENT || page > PAGE_CART)
            return;
        viewPager.setCurrentItem(page);
    }

    // === CartListener ===

    @Override
    public void onCartItemSelected(int orderId) {
        activity.showOrderDetail(orderId);
    }

    @Override
    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    @Override
    public void setTotalCount(double totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void showProgress() {
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void hideProgress() {
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    // === AddressListener ===

    @Override
    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    @Override
    public void setSendTypeId(int sendTypeId) {
        this.sendTypeId = sendTypeId;
    }

    @Override
    public void setDecideLater(boolean decide) {
        this.decideLater = decide;
    }

    @Override
    public void setSendTypePrice(double price) {
        this.sendTypePrice = price;
    }

    @Override
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean isDecideLater() {
        return decideLater;
    }

    // === PaymentListener ===

    @Override
    public void applyDiscount(double amount) {
        this.discountAmount = amount;
    }

    @Override
    public void saveDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    @Override
    public String getDiscountAmount() {
        return AppUtils.formatPrice(context, discountAmount, true);
    }

    @Override
    public String getTotalPaid() {
        return AppUtils.formatPrice(context, totalPrice, true);
    }

    @Override
    public String getSendTypePrice() {
        // Shown as 0 under decide-later, matching what getPaymentAmount leaves out.
        return AppUtils.formatPrice(context, decideLater ? 0 : sendTypePrice, true);
    }

    @Override
    public String getPaymentAmount() {
        // For example, a price of 100000 plus 20000 for sending minus a 150000 discount gives
        // -30000, which is shown as 0. Under decide-later the send price is left out.
        double amount = totalPrice + (decideLater ? 0 : sendTypePrice) - discountAmount;
        return AppUtils.formatPrice(context, Math.max(0, amount), true);
    }

    /**
     * Submits the cart with the discount code, send type and address, then asks for its bank
     * payment.
     */
    @Override
    public void pay() {
        if (!isAdded())
            return;
        // A logged-out user is sent to login and nothing is submitted.
        if (!UserSession.isLoggedIn(context)) {
            activity.showLogin();
            return;
        }
        // The bank is read now and captured for the callback, so changing the spinner during the
        // request has no effect.
        final SpinnerItem bank = (SpinnerItem) bankSpinner.getSelectedItem();
        if (bank == null) {
            AppUtils.showMessage(context, getString(R.string.no_bank_module));
            return;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCartSubmitted(result, bank.id);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The progress stays up across both requests; each failure or final result hides it.
        showProgress();
        // Step one submits the cart with the stored choices. The bank payment is requested only if
        // this succeeds.
        Invoice.requestPayment(context, decideLater, discountCode, sendTypeId, addressId, callback);
    }

    private void onCartSubmitted(ApiResult result, int bankModuleId) {
        // A late result after detach is dropped, leaving the second request unsent.
        if (!isAdded())
            return;
        if (!result.success) {
            hideProgress();
            showErrors(result);
            return;
        }
        // Code 1: the user's credit paid the cart, so there is nothing left for the bank.
        if (result.result instanceof CreditResult && ((CreditResult) result.result).code == 1) {
            hideProgress();
            AppUtils.showMessage(context, getString(R.string.cart_paid_from_credit));
            activity.initCart();
            return;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onBankPaymentCreated(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // Step two asks for a payment on the chosen bank for the cart id that the cart step
        // reported.
        Invoice.selectBank(context, bankModuleId, cartId, callback);
    }

    private void onBankPaymentCreated(ApiResult result) {
        // Dropped after detach, so the bank page is not opened then.
        if (!isAdded())
            return;
        hideProgress();
        if (result.success) {
            // The payment goes on in the browser, outside the app; the cart is closed now.
            AppUtils.openUrl(context, BANK_PAGE_URL + result.result);
            // The activity resets the cart the same way as after a credit payment.
            activity.initCart();
        } else {
            showErrors(result);
        }
    }
}
