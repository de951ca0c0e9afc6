/*
 * Renders a ticket conversation in which each Ticket is one message. Type 2 messages use
 * holder_ticket_user and show the signed-in user's name and picture from UserSession. Types 0 and
 * 1 use holder_ticket_admin and show the assigned staff name or the company name, along with the
 * company logo. getItemViewType, onCreateViewHolder and onBindViewHolder all branch on
 * Ticket.type, and any message with an attachment gets a button that opens the attachment's URL in
 * an external app. Recycled holders are reset through clear.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.model.Ticket;
import app.model.UserSession;

import app.transform.CircleTransform;

import app.holder.BaseViewHolder;
import app.holder.TicketAdminViewHolder;
import app.holder.TicketUserViewHolder;

import java.util.List;

public class TicketChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * May be null. Only getItemCount guards against that, and RecyclerView binds only positions
     * below the count it reports.
     */
    private List<Ticket> tickets;

    public TicketChatAdapter(Context context , List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // type 2 uses the user layout, types 1 and 0 the admin layout
        if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.holder_ticket_user, parent, false);
            return new TicketUserViewHolder(view);
        }
        if(viewType == 1 || viewType == 0 ){
            View view = LayoutInflater.from(context).inflate(R.layout.holder_ticket_admin, parent, false);
            return new TicketAdminViewHolder(view);
        }
        // Any other type still gets the admin layout, but onBindViewHolder binds none of its fields because
        // neither branch there matches.
        View view = LayoutInflater.from(context).inflate(R.layout.holder_ticket_admin, parent, false);
        return new TicketAdminViewHolder(view);
    }

    /**
     * onCreateViewHolder and onBindViewHolder both branch on this value, and onBindViewHolder casts
     * the holder to match, so the two must agree for every type.
     */
    @Override
    public int getItemViewType(int position) {
        return tickets.get(position).type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final Ticket ticket = tickets.get(position);
        // getDimension returns pixels, so dividing by density gives back the dp number. For
        // example, 96 px at density 2.0 gives 48, which then becomes Picasso's resize in pixels.
        int imageSize = (int) (context.getResources().getDimension(R.dimen.userAvatarImageSize) / context.getResources().getDisplayMetrics().density);
        if(ticket.type == 2){

            TicketUserViewHolder ticketUserViewHolder = ((TicketUserViewHolder)holder);
            // The sender name comes from the current session rather than from the ticket, and
            // loadCurrentUser is read again for the picture below.
            ticketUserViewHolder.nameText.setText(UserSession.loadCurrentUser(context).name);
            ticketUserViewHolder.dateText.setText(ticket.datePersian);
            ticketUserViewHolder.contentText.setText(ticket.content);
            String userPic = UserSession.loadCurrentUser(context).pic;
            // A null or empty picture falls back to the bundled no_profile drawable, cropped and
            // circled like a real picture.
            if(userPic == null || userPic.equalsIgnoreCase("")){
                Picasso.get()
                        .load(R.drawable.no_profile)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform(new CircleTransform())
                        .into(ticketUserViewHolder.avatarImage);
            }else{
                String url = "https://client.example/" + userPic;
                Picasso.get()
                        .load(url)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform(new CircleTransform())
                        .into(ticketUserViewHolder.avatarImage);
            }

            // Hiding the button also clears its listener, so a recycled holder keeps no click
            // target from the message it showed before.
            if(ticket.attachment == null || ticket.attachment.equalsIgnoreCase("")){
                ticketUserViewHolder.attachmentButton.setVisibility(View.GONE);
                ticketUserViewHolder.attachmentButton.setOnClickListener(null);
            }else{
                ticketUserViewHolder.attachmentButton.setVisibility(View.VISIBLE);
                ticketUserViewHolder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is built at click time from the fixed host prefix and
                        // ticket.attachment, and ACTION_VIEW lets the system pick the app that
                        // opens it.
                        String url = "https://client.example/" + ticket.attachment;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                });
            }
        }
        if(ticket.type == 1 || ticket.type == 0 ){
            TicketAdminViewHolder ticketAdminViewHolder = ((TicketAdminViewHolder)holder);
            // Company info is loaded on every admin bind and may be null, in which case the logo
            // step below is skipped entirely.
            app.model.Company company = app.model.Company.loadCompanyInfo(context);
            // Without an assigned name, the company's settingName is shown instead (nothing without
            // company info).
            if(ticket.userAssignedIdName == null || ticket.userAssignedIdName.equalsIgnoreCase("")){
                ticketAdminViewHolder.nameText.setText(company != null ? company.settingName : null);
            }else{
                ticketAdminViewHolder.nameText.setText(ticket.userAssignedIdName);
            }
            ticketAdminViewHolder.dateText.setText(ticket.datePersian);
            ticketAdminViewHolder.contentText.setText(ticket.content);
            if(company != null){
                if(company.settingHeaderLogo == null || company.settingHeaderLogo.equalsIgnoreCase("")){
                    Picasso.get()
                            .load(R.drawable.no_profile)
                            .centerCrop()
                            .resize(imageSize, imageSize)
                            .transform(new CircleTransform())
                            .into(ticketAdminViewHolder.avatarImage);
                }else{
                    // Unlike the no_profile fallback, the logo URL is loaded without the centerCrop,
                    // resize and transform calls.
                    String url = "https://client.example/" + company.settingHeaderLogo;
                    Picasso.get()
                            .load(url)
                            .into(ticketAdminViewHolder.avatarImage);
                }
            }
            // Attachments are handled the same way as for user messages: an empty value hides and
            // unhooks the button, and otherwise a tap opens the file URL.
            if(ticket.attachment == null || ticket.attachment.equalsIgnoreCase("")){
                ticketAdminViewHolder.attachmentButton.setVisibility(View.GONE);
                ticketAdminViewHolder.attachmentButton.setOnClickListener(null);
            }else{
                ticketAdminViewHolder.attachmentButton.setVisibility(View.VISIBLE);
                ticketAdminViewHolder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://client.example/" + ticket.attachment;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs before RecyclerView reuses the holder for another position.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        return tickets != null ? tickets.size() : 0 ;
    }

}
