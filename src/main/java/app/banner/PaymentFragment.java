/*
 * Shows the price breakdown of the current order, which it reads from the parent's
 * PaymentListener. The figures are print price, uselessPrice, a combined service total, the
 * payable total, an optional deposit, and a two-column grid of key-value order details.
 * onViewCreated finds the views and attaches an empty details adapter. onResume binds the prices
 * at once and fills the details after a 300 ms delay. The service total is the sum of four option
 * prices, and tapping its title expands or collapses a section that lists only the parts above
 * zero.
 */
package app.banner;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.adapter.OrderDetailsAdapter;
import app.fragment.BaseFragment;
import app.model.FactorPrice;
import app.model.KeyValue;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends BaseFragment {
    /* ------------------------------------------------------------------------
       ---------------------------- fields ------------------------------------
    ------------------------------------------------------------------------ */

    private PersianTextView printPriceText;
    private PersianTextView uselessPriceText;
    private PersianTextView optionPriceText;
    private PersianTextView totalPriceText;
    private PaymentListener listener;
    private PersianTextView depositAmountTitleText;
    private PersianTextView depositAmountPriceText;
    private PersianTextView optionPriceTotalTitleText;
    /**
     * Collapsed again on every bind; the click handler on the service title toggles it.
     */
    private LinearLayout extraOptionHolder;
    private LinearLayout whiteHolder;
    private LinearLayout punchHolder;
    private LinearLayout lifaHolder;
    private LinearLayout otherOptionsHolder;
    private PersianTextView whiteTotalPriceText;
    private PersianTextView lifaTotalPriceText;
    private PersianTextView otherPriceText;
    private PersianTextView punchTotalPriceText;
    /**
     * Starts empty and is filled by the delayed task in onResume.
     */
    private OrderDetailsAdapter detailsAdapter;

    /* ------------------------------------------------------------------------
       ---------------------------- initViews ---------------------------------
    ------------------------------------------------------------------------ */

    private double sumExtraOptions(FactorPrice order) {
        // A null order counts as having no extras, so the click handler then leaves the section
        // closed.
        if(order == null)
            return 0;
        // Sums the four parts shown in the expandable section. For example, lifa 1000, other 0,
        // punch 500 and white 0 give 1500.
        return order.lifaTotalPrice + order.orderOptionPrice + order.punchTotalPrice + order.whiteTotalPrice;
    }
    private void initViews() {
        ViewGroup paymentHolder = rootView.findViewById(R.id.paymentHolder);
        // The holder must have a layout transition set in its layout; otherwise this returns null.
        LayoutTransition layoutTransition = paymentHolder.getLayoutTransition();
        layoutTransition.setDuration(200);
        // CHANGING is off by default and is turned on so that the surrounding views animate over
        // 200 ms when the section opens or closes.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        printPriceText = rootView.findViewById(R.id.printPriceTxt);
        uselessPriceText = rootView.findViewById(R.id.uselessPriceTxt);
        optionPriceText = rootView.findViewById(R.id.optionPriceTxt);
        totalPriceText = rootView.findViewById(R.id.totalPriceTxt);
        depositAmountTitleText = rootView.findViewById(R.id.depositAmountTitleTxt);
        depositAmountPriceText = rootView.findViewById(R.id.depositAmountPriceTxt);
        RecyclerView orderDetailsRecyclerview = rootView.findViewById(R.id.orderDetailsRecyclerview);

        // option expandable views

        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        optionPriceTotalTitleText = rootView.findViewById(R.id.optionPriceTotalTitleTxt);
        whiteHolder = rootView.findViewById(R.id.whiteHolder);
        punchHolder = rootView.findViewById(R.id.punchHolder);
        lifaHolder = rootView.findViewById(R.id.lifaHolder);
        extraOptionHolder = rootView.findViewById(R.id.extraOptionHolder);
        otherOptionsHolder = rootView.findViewById(R.id.otherOptionsHolder);

        whiteTotalPriceText = rootView.findViewById(R.id.whiteTotalPrice);
        punchTotalPriceText = rootView.findViewById(R.id.punchTotalPrice);
        lifaTotalPriceText = rootView.findViewById(R.id.lifaTotalPrice);
        otherPriceText = rootView.findViewById(R.id.otherPrice);

        // Order details are laid out two per row.
        orderDetailsRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));

        orderDetailsRecyclerview.setAdapter(detailsAdapter = new OrderDetailsAdapter(new ArrayList<KeyValue>()));
        orderDetailsRecyclerview.setHasFixedSize(false);
        orderDetailsRecyclerview.setNestedScrollingEnabled(false);

        optionPriceTotalTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without a listener or when the sum of extras is zero or less, so
                // the section never opens empty.
                if (listener == null || sumExtraOptions(listener.getOrder()) <=0)
                    return;
                extraOptionHolder.setVisibility(extraOptionHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // Each tap re-checks the four rows against the current order. For example, white 0
                // and punch 300 leave only the punch row visible.
                whiteHolder.setVisibility(listener.getOrder().whiteTotalPrice > 0 ? View.VISIBLE : View.GONE);
                punchHolder.setVisibility(listener.getOrder().punchTotalPrice > 0 ? View.VISIBLE : View.GONE);
                lifaHolder.setVisibility(listener.getOrder().lifaTotalPrice > 0 ? View.VISIBLE : View.GONE);
                otherOptionsHolder.setVisibility(listener.getOrder().orderOptionPrice > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * @param order: current factor details
     *               -> will be displayed in fragment ui.
     */
    private void bindOrderDetails(FactorPrice order) {
        // 1. display price
        printPriceText.setText(AppUtils.formatPrice(getContext(), order.printPrice, true));
        uselessPriceText.setText(AppUtils.formatPrice(getContext(), order.uselessPrice, true));
        double extraOptionsTotal = sumExtraOptions(order);
        // The title is one of two fixed strings, and the one with a leading plus sign is used only
        // when the extras total is above zero.
        optionPriceTotalTitleText.setText(extraOptionsTotal >0 ? "+ هزینه خدمات:" : "هزینه خدمات");
        optionPriceText.setText(AppUtils.formatPrice(getContext(), extraOptionsTotal, true));
        // The total shows pureAmount as supplied by the order; it is not summed from the lines
        // above.
        totalPriceText.setText(AppUtils.formatPrice(getContext(), order.pureAmount, true));

        // Every bind collapses the section, so each resume starts with it closed.
        extraOptionHolder.setVisibility(View.GONE);

        // 2. show deposit amount , [in case of availablity is true]
        if (order.hasDeposit) {
            // The deposit row appears only when hasDeposit is set, and it shows paymentAmount.
            depositAmountTitleText.setVisibility(View.VISIBLE);
            depositAmountPriceText.setVisibility(View.VISIBLE);
            depositAmountPriceText.setText(AppUtils.formatPrice(getContext(), order.paymentAmount, true));
        } else {
            depositAmountTitleText.setVisibility(View.GONE);
            depositAmountPriceText.setVisibility(View.GONE);
        }

        // 3. display extra options price
        whiteTotalPriceText.setText(AppUtils.formatPrice(getContext(), order.whiteTotalPrice, true));
        // All four amounts are set even when zero; the click handler hides the zero rows.
        punchTotalPriceText.setText(AppUtils.formatPrice(getContext(), order.punchTotalPrice, true));
        lifaTotalPriceText.setText(AppUtils.formatPrice(getContext(), order.lifaTotalPrice, true));
        otherPriceText.setText(AppUtils.formatPrice(getContext(), order.orderOptionPrice, true));

    }


    /* ------------------------------------------------------------------------
       ---------------------------- Life Cycle --------------------------------
    ------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_banner_payment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, or attaching throws.
        if (getParentFragment() instanceof PaymentListener) {
            listener = (PaymentListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a delayed details task or a later tap does nothing after detaching.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view goes; initViews creates a new adapter when the view is
        // built again.
        detailsAdapter.setItems(new ArrayList<KeyValue>());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener == null)
            return;

        // Nothing is bound unless the fragment is attached to its activity.
        if (!isAdded()) {
            return;
        }
        // The Handler uses the calling thread's looper, the main thread here. The task checks the
        // adapter and the listener again because the fragment may detach during the 300 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detailsAdapter != null && listener != null) {
                    detailsAdapter.setItems(listener.getOrderDetails());
                }
            }
        }, 300);

        // Prices are bound right away, before the delayed details fill in; a null order leaves the
        // previous prices showing.
        FactorPrice order = listener.getOrder();
        if (order != null) {
            bindOrderDetails(order);
        }
    }

    /* ------------------------------------------------------------------------
       --------------- Interface Callback ------------------------------------
    ------------------------------------------------------------------------ */

    public interface PaymentListener {
        /**
         * Read both on resume and on every tap of the service title, so taps use the latest order.
         */
        FactorPrice getOrder();

        /**
         * Read only by the delayed task started in onResume.
         */
        List<KeyValue> getOrderDetails();
    }
}
