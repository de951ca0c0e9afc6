/*
 * Lists Ticket records as holder_ticket rows showing the title, the id, a status label from
 * Ticket.getStatusText and the Persian date. Tapping the row's container calls
 * MainActivity.showTicketDetail with the ticket's id, which requires the context to be a
 * MainActivity. Recycled holders are reset through clear, and getItemCount treats a null list as
 * empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.model.Ticket;

import app.holder.TicketViewHolder;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {

    private Context context;
    private List<Ticket> tickets;
    private app.model.Company company;
    public TicketAdapter(Context context , List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
        company = app.model.Company.loadCompanyInfo(context);
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_ticket, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        // The ticket is captured at bind time, so the click handler opens the id bound here
        // instead of looking the row up again.
        final Ticket ticket = tickets.get(position);
        holder.titleText.setText(ticket.title);
        holder.idText.setText(String.valueOf(ticket.id));
       holder.statusText.setText(Ticket.getStatusText(ticket.status, context));
        holder.dateText.setText(ticket.datePersian);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).showTicketDetail(ticket.id);
            }
        });
    }

    @Override
    public void onViewRecycled(TicketViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
    }

    @Override
    public int getItemCount() {
        return tickets != null ? tickets.size() : 0 ;
    }

}
