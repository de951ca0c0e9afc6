/*
 * Shows factor files as cards with a factor code, a title and an optional image, and reports the
 * tapped card's factorId to OnCardSelectedListener. The image is shown only when fileName is
 * non-empty, loading from a fixed https host plus the normalized path; otherwise it is hidden.
 * setCards replaces the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.SendCardHolder;
import app.model.FactorFile;
import app.util.AppUtils;

import java.util.List;

public class SendCardAdapter extends RecyclerView.Adapter<SendCardHolder> {

    private Context context;
    private List<FactorFile> cards;
    private OnCardSelectedListener listener;

    public SendCardAdapter(Context context , List<FactorFile> cards , OnCardSelectedListener listener) {
        this.context=context;
        this.cards=cards;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(SendCardHolder holder, int position) {
        FactorFile factorFile= cards.get(position);
        // Visibility is set in both branches so a reused card never keeps the previous card's
        // image state.
        if (factorFile.fileName!=null && !factorFile.fileName.equals("")) {
            holder.image.setVisibility(View.VISIBLE);
            String imageUrl = "https://client.printshop.example/" + AppUtils.normalizePath(factorFile.fileName);
            Picasso.get().load(imageUrl).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Only the code text is clickable, not the whole card.
        holder.codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position captured at bind time, so the list is expected to stay
                    // unchanged until the rows are rebound.
                    listener.onCardSelected(cards.get(position).factorId);
                }
            }
        });

        // factorCode must be non-null; an empty code shows "-".
        holder.codeText.setText((factorFile.factorCode.equals("")? "-" : factorFile.factorCode));
        holder.titleText.setText(factorFile.factorTitle);
    }

    @Override
    public SendCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_card_item, parent,false);
        return new SendCardHolder(view);
    }

    @Override
    public int getItemCount() {
        // cards must not be null here.
        return cards.size();
    }

    public void setCards(List<FactorFile> cards) {
        this.cards = cards;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    public interface OnCardSelectedListener {
        void onCardSelected(int cardId);
    }
}
