/*
 * Holds the editable controls of one cart row, looked up once per row. It loads no image, so it
 * keeps the base class's empty clear(), and its fields keep whatever the adapter last set.
 */
package app.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Editable cart row: a quantity stepper or a price-tier spinner (CartAdapter).
 */
public class CartHolder extends BaseViewHolder {
    public final TextView amountText;
    public final TextView depositText;
    public final TextView titleText;
    public final TextView detailsText;
    public final View optionButton;
    /**
     * quantityLayout and priceSpinner are the two inputs the class comment names, and which one
     * shows is up to the adapter.
     */
    public final View quantityLayout;
    public final Spinner priceSpinner;
    /**
     * quantityText is an EditText, so the count can be typed as well as changed through
     * increaseButton and decreaseButton.
     */
    public final EditText quantityText;
    public final View increaseButton;
    public final View decreaseButton;

    public CartHolder(View itemView) {
        super(itemView);
        amountText = itemView.findViewById(R.id.amountText);
        depositText = itemView.findViewById(R.id.depositText);
        titleText = itemView.findViewById(R.id.titleText);
        detailsText = itemView.findViewById(R.id.detailsText);
        optionButton = itemView.findViewById(R.id.optionButton);
        quantityLayout = itemView.findViewById(R.id.quantityLayout);
        priceSpinner = itemView.findViewById(R.id.priceSpinner);
        quantityText = itemView.findViewById(R.id.quantityText);
        increaseButton = itemView.findViewById(R.id.increaseButton);
        decreaseButton = itemView.findViewById(R.id.decreaseButton);
    }
}
