/*
 * Starts the app's main screen. It settles which company the session works on, builds the
 * inherited shell (toolbar, drawer, notifications, image chooser, cart badge) and opens the home
 * page. When the multi-company build has no stored company, it hands off to ActivitySearchCompany
 * instead, and a stored company's details are refreshed from the server in the background. A
 * server denial later resets the session and cached lists before the login page opens. The
 * listener calls from the cart, address and payment pages all go through checkout(), which finds
 * the FinalizeCartFragment in the main container; when none is there, the call is ignored.
 */
package com.chapiroos.app.chapiroos.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.callback.ResponseCallback;
import app.checkout.CartAddressFragment;
import app.checkout.CartFragment;
import app.checkout.PaymentFragment;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.Company;
import app.model.Ticket;
import app.model.Transaction;
import app.model.UserOrder;
import app.model.UserSession;
import app.util.AppUtils;
import app.util.JsonReader;
import checkout.FinalizeCartFragment;

/**
 * The launcher: settles the company, builds MainActivity's shell and shows the home page. It also
 * answers the host calls MainActivity has no method for, and passes the checkout steps' listener
 * calls on to the FinalizeCartFragment on screen.
 */
public class ActivityMain extends MainActivity implements CartFragment.CartListener,
        CartAddressFragment.AddressListener, PaymentFragment.PaymentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any init call or findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The multi-company build (companyId 1) works on the company picked in
        // ActivitySearchCompany; other builds are bound to their own.
        int companyId = getResources().getInteger(R.integer.companyId);
        if (companyId == 1) {
            // The stored id is read as a number: a stored "12" selects company 12, while a value
            // that reads as 0 or less means no company has been picked yet.
            companyId = JsonReader.parseInt(Company.getCompanyId(context));
            if (companyId <= 0) {
                // The picker starts and this activity finishes before any shell is built, so no
                // half-built main screen stays behind the picker.
                startActivity(new Intent(this, ActivitySearchCompany.class));
                finish();
                return;
            }
        } else {
            // Bound builds store their own id so that code reading Company.getCompanyId, such as
            // the dashboard request, sees the same company.
            Company.saveCompanyId(companyId, context);
        }
        // The fetch runs in the background while the shell below is built from whatever company
        // info is already stored.
        Company.fetchCompany(companyId, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // The drawer shows the company's name and logo from the stored info.
                if (result.success && !isFinishing()) {
                    initDrawer();
                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        initToolbar();
        initDrawer();
        initNotification();
        initImageChooser();
        initCart();

        // This runs only on a fresh start; after recreation the fragment manager restores the page
        // that was on screen, and adding the home page again would stack a duplicate.
        if (savedInstanceState == null) {
            showMainFragment(true);
        }
    }

    /**
     * The server refused the token (code 403): the local user is dropped with its cached lists,
     * the shell is rebuilt for a guest and the login page is shown.
     */
    public void onAccessDenied() {
        // A denial that arrives while the activity is closing does nothing.
        if (isFinishing()) {
            return;
        }

        new UserSession().saveToPrefs(context);
        // These static flags make each list load again from the server, instead of showing data
        // cached under the previous session.
        UserOrder.cached = false;
        Ticket.ticketsLoaded = false;
        AskPrice.cacheLoaded = false;
        Transaction.transactionsLoaded = false;

        // The drawer and notifications are rebuilt after the session is replaced, so they reflect
        // a guest.
        initDrawer();
        initNotification();
        // The cart container is hidden rather than reinitialised, and the null check covers a
        // layout without it.
        View cartContainer = findViewById(R.id.containerCart);
        if (cartContainer != null) {
            cartContainer.setVisibility(View.GONE);
        }

        AppUtils.showMessage(context, getString(R.string.alert_session_expired));
        showLogin();
    }

    /**
     * The last item left the cart.
     */
    public void showEmptyCart() {
        AppUtils.showMessage(context, getString(R.string.youDoneHaveAnyBasketString));
        showMain();
    }

    /**
     * A slide that points at a special product group opens that group's ask-price form.
     */
    public void openGroup(int groupId) {
        showAskPriceCreate(groupId, "");
    }

    /**
     * An accepted offer is added to the user's cart, so the cart badge is read again.
     */
    public void onOfferAccepted() {
        initCart();
    }

    /**
     * The ask-price list is read from the server next time, with the accepted offer's status.
     */
    public void refreshData() {
        AskPrice.cacheLoaded = false;
    }

    /**
     * The banner order dropped its choices: a chooser still open for it is closed.
     */
    public void onSelectionCleared() {
        hideImageChooser();
    }

    // === Checkout steps (app.checkout pages inside FinalizeCartFragment) ===

    private FinalizeCartFragment checkout() {
        // The checkout is whatever fragment occupies the main container; any other page, or none,
        // gives null.
        Fragment page = fragmentManager.findFragmentById(R.id.activity_main_frg_container);
        return page instanceof FinalizeCartFragment ? (FinalizeCartFragment) page : null;
    }

    /**
     * Moves the checkout pager; nothing happens when the checkout is not on screen.
     */
    public void navigateToPage(int page) {
        FinalizeCartFragment checkout = checkout();
        // Every delegate below follows this pattern: a call that arrives after the checkout has
        // left the screen is dropped.
        if (checkout != null) checkout.navigateToPage(page);
    }

    @Override
    public void onCartItemSelected(int position) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.onCartItemSelected(position);
    }

    @Override
    public void setCartId(int cartId) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setCartId(cartId);
    }

    @Override
    public void setTotalCount(double totalCount) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setTotalCount(totalCount);
    }

    @Override
    public void showProgress() {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.showProgress();
    }

    @Override
    public void hideProgress() {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.hideProgress();
    }

    @Override
    public void setTotalPrice(double totalPrice) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setTotalPrice(totalPrice);
    }

    @Override
    public void setAddressId(int addressId) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setAddressId(addressId);
    }

    @Override
    public void setSendTypeId(int sendTypeId) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setSendTypeId(sendTypeId);
    }

    @Override
    public void setDecideLater(boolean decide) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setDecideLater(decide);
    }

    @Override
    public void setSendTypePrice(double price) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setSendTypePrice(price);
    }

    @Override
    public void setCategoryId(int categoryId) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.setCategoryId(categoryId);
    }

    @Override
    public boolean isDecideLater() {
        FinalizeCartFragment checkout = checkout();
        // Without a checkout on screen the answer is false.
        return checkout != null && checkout.isDecideLater();
    }

    @Override
    public void pay() {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.pay();
    }

    @Override
    public void applyDiscount(double amount) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.applyDiscount(amount);
    }

    @Override
    public void saveDiscountCode(String discountCode) {
        FinalizeCartFragment checkout = checkout();
        if (checkout != null) checkout.saveDiscountCode(discountCode);
    }

    @Override
    public String getDiscountAmount() {
        FinalizeCartFragment checkout = checkout();
        // The getters fall back to an empty string when no checkout is shown.
        return checkout != null ? checkout.getDiscountAmount() : "";
    }

    @Override
    public String getTotalPaid() {
        FinalizeCartFragment checkout = checkout();
        return checkout != null ? checkout.getTotalPaid() : "";
    }

    @Override
    public String getSendTypePrice() {
        FinalizeCartFragment checkout = checkout();
        return checkout != null ? checkout.getSendTypePrice() : "";
    }

    @Override
    public String getPaymentAmount() {
        FinalizeCartFragment checkout = checkout();
        return checkout != null ? checkout.getPaymentAmount() : "";
    }
}
