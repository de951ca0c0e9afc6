/*
 * Supplies three checkout pages and creates a new fragment whenever the pager asks for one.
 * Position 0 is payment, position 1 is address or payment depending on company settings, and
 * position 2 is the cart.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.checkout.CartAddressFragment;
import app.checkout.CartFragment;
import app.checkout.PaymentFragment;
import app.model.Company;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    public MainPagerAdapter(FragmentManager fm, int behaviour, Context context){
        super(fm, behaviour);
        this.context = context;
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new PaymentFragment();
            case 1:
                Company info = Company.loadCompanyInfo(this.context);
                // Missing company info means neither option is disabled. When disableSendCart is
                // set, page 1 becomes a second payment page; otherwise the address fragment
                // receives both flags.
                boolean sendLater = info != null && info.disableSendLater;
                boolean sendCart = info != null && info.disableSendCart;

                return sendCart ? new PaymentFragment() : CartAddressFragment.newInstance(sendLater, sendCart);
            case 2:
                return new CartFragment();
            // Any other position falls back to the cart page.
            default:
                return new CartFragment();
        }
    }
}
