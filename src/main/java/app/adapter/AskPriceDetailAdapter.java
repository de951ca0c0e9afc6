/*
 * Shows the reply thread of one price request. Replies with userType 2 are customer messages in
 * holder_ask_price_user, and replies with userType 0 or 1 are staff messages in
 * holder_ask_price_admin that can also carry a suggestion file and a price offer. getItemViewType
 * passes the reply's userType to onCreateViewHolder, and onBindViewHolder casts the holder by the
 * same value. On the latest offer, the accept button sends the reply id and a combined text to
 * OnOfferActionListener unless the request is already OfferAccepted. Company info loaded in the
 * constructor supplies the HTML base domain and the fallback staff avatar.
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

import app.model.AskPrice;
import app.model.AskPriceReply;

import app.util.AppUtils;

import app.transform.CircleTransform;

import app.holder.AskPriceAdminViewHolder;
import app.holder.AskPriceUserViewHolder;
import app.holder.BaseViewHolder;

import java.util.List;

public class AskPriceDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * May be null. getItemCount then returns 0, so no position is ever typed or bound.
     */
    private List<AskPriceReply> replies;
    /**
     * Loaded once at construction and may be null; both branches check it before use.
     */
    private final app.model.Company   company;
    /**
     * Only its status and username are read, and they decide how the accept button on the latest
     * offer appears.
     */
    private AskPrice askPrice;
    /**
     * May be null. The accept button then stays visible but does nothing when tapped.
     */
    private OnOfferActionListener listener;

    public AskPriceDetailAdapter(Context context , List<AskPriceReply> replies , AskPrice  askPrice , OnOfferActionListener listener) {
        this.context = context;
        this.replies = replies;
        this.askPrice = askPrice;
        this.listener = listener;
        // If company info changes after construction, this adapter does not pick up the change;
        // only a new adapter reads it again.
        company = app.model.Company.loadCompanyInfo(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // type 2 uses the user layout, types 1 and 0 the admin layout
        if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.holder_ask_price_user, parent, false);
            return new AskPriceUserViewHolder(view);
        }
        if(viewType == 1 || viewType == 0){
            View view = LayoutInflater.from(context).inflate(R.layout.holder_ask_price_admin, parent, false);
            return new AskPriceAdminViewHolder(view);
        }
        // Any other userType still gets the admin layout, but onBindViewHolder matches neither of
        // its branches, so the row is left unbound.
        View view = LayoutInflater.from(context).inflate(R.layout.holder_ask_price_admin, parent, false);
        return new AskPriceAdminViewHolder(view);
    }

    /**
     * onCreateViewHolder and onBindViewHolder both branch on userType, and onBindViewHolder casts
     * the holder to match, so they must agree.
     */
    @Override
    public int getItemViewType(int position) {
        return replies.get(position).userType;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final AskPriceReply askPriceReply = replies.get(position);
        // getDimension returns pixels, so dividing by density gives back the dp number. For
        // example, 96 px at density 2.0 becomes 48, which Picasso then uses as the pixel size of
        // the square avatar.
        int imageSize = (int) (context.getResources().getDimension(R.dimen.userAvatarImageSize) / context.getResources().getDisplayMetrics().density);
        if(askPriceReply.userType == 2){

            AskPriceUserViewHolder askPriceUserViewHolder = ((AskPriceUserViewHolder)holder);
            askPriceUserViewHolder.nameText.setText(askPriceReply.username);
            askPriceUserViewHolder.dateText.setText(askPriceReply.datePersian);
            // Without company info, a null domain is passed to setHtmlText, and AppUtils decides
            // how links resolve in that case.
            AppUtils.setHtmlText(askPriceUserViewHolder.contentText ,askPriceReply.content , company != null ? company.masterDomain : null , context);
            String userPic = askPriceReply.userPic;
            // A null or empty picture path shows the bundled no_profile drawable, cropped and
            // circled at the same size as a real avatar.
            if(userPic == null || userPic.equalsIgnoreCase("")){

                Picasso.get()
                        .load(R.drawable.no_profile)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform(new CircleTransform())
                        .into(askPriceUserViewHolder.avatarImage);
            }else{
                String url = "https://client.example/" + userPic;
                Picasso.get()
                        .load(url)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform(new CircleTransform())
                        .into(askPriceUserViewHolder.avatarImage);
            }

            // An empty file hides the attachment button and removes its listener, so a recycled
            // holder cannot open the previous reply's file.
            if(askPriceReply.file == null || askPriceReply.file.equalsIgnoreCase("")){
                askPriceUserViewHolder.attachmentButton.setVisibility(View.GONE);
                askPriceUserViewHolder.attachmentButton.setOnClickListener(null);
            }else{
                askPriceUserViewHolder.attachmentButton.setVisibility(View.VISIBLE);
                askPriceUserViewHolder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is built at click time from the fixed host prefix and the
                        // reply's file path, and ACTION_VIEW lets the system choose the app that
                        // opens it.
                        String url = "https://client.example/" + askPriceReply.file;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                });
            }
        }
        // This is a separate if rather than an else, but userType 2 matches neither admin value,
        // so at most one branch runs per bind.
        if(askPriceReply.userType == 1 || askPriceReply.userType == 0 ){
            AskPriceAdminViewHolder askPriceAdminViewHolder = ((AskPriceAdminViewHolder)holder);
            askPriceAdminViewHolder.nameText.setText(askPriceReply.username);
            askPriceAdminViewHolder.dateText.setText(askPriceReply.datePersian);
            AppUtils.formatHtml(context , askPriceReply.content);
            // With company info, the content goes through setHtmlText using the company's
            // masterDomain. Otherwise, formatHtml's result is set directly on the text view.
            if(company != null)
                AppUtils.setHtmlText(askPriceAdminViewHolder.contentText ,askPriceReply.content , company.masterDomain , context);
            else
                askPriceAdminViewHolder.contentText.setText(AppUtils.formatHtml(context,askPriceReply.content));

            // The avatar is chosen in this order: the reply's own picture, then the company header
            // logo, then no_profile. If there is no company info and no reply picture, nothing is
            // loaded.
            if(askPriceReply.userPic == null || askPriceReply.userPic.equalsIgnoreCase("")){
                if(company != null){
                    if(company.settingHeaderLogo == null || company.settingHeaderLogo.equalsIgnoreCase("")){
                        Picasso.get()
                                .load(R.drawable.no_profile)
                                .centerCrop()
                                .resize(imageSize, imageSize)
                                .transform(new CircleTransform())
                                .into(askPriceAdminViewHolder.avatarImage);
                    }else{
                        // The logo is loaded as it is, without the crop, resize and circle
                        // transform applied to the other avatars.
                        String url = "https://client.example/" + company.settingHeaderLogo;
                        Picasso.get()
                                .load(url)
                                .into(askPriceAdminViewHolder.avatarImage);
                    }
                }

            }else{
                String url = "https://client.example/" + askPriceReply.userPic;
                Picasso.get()
                        .load(url)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform(new CircleTransform())
                        .into(askPriceAdminViewHolder.avatarImage);
            }
            if(askPriceReply.file == null || askPriceReply.file.equalsIgnoreCase("")){
                askPriceAdminViewHolder.attachmentButton.setVisibility(View.GONE);
                askPriceAdminViewHolder.attachmentButton.setOnClickListener(null);
            }else{
                askPriceAdminViewHolder.attachmentButton.setVisibility(View.VISIBLE);
                askPriceAdminViewHolder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://client.example/" + askPriceReply.file;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                });
            }
            // The suggestion file is handled like the attachment. Its own button is hidden and
            // unhooked when the path is empty, and otherwise a tap opens its URL.
            if(askPriceReply.suggestionFile == null || askPriceReply.suggestionFile.equalsIgnoreCase("")){
                askPriceAdminViewHolder.suggestionFileButton.setVisibility(View.GONE);
                askPriceAdminViewHolder.suggestionFileButton.setOnClickListener(null);
            }else{
                askPriceAdminViewHolder.suggestionFileButton.setVisibility(View.VISIBLE);
                askPriceAdminViewHolder.suggestionFileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://client.example/" + askPriceReply.suggestionFile;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browserIntent);
                    }
                });
            }
            // Only a positive price makes this reply an offer. A zero or negative price hides the
            // price text and the accept button.
            if(askPriceReply.price > 0){
                // Each positive extra field appends " and <label> : value". For example, price
                // 5000 and count 2 with the other fields at 0 give "<suggestion_price> : 5000
                // <and> <count> : 2", with the labels taken from string resources.
                String message = "";
                message += String.format("%s : %s", context.getString(R.string.suggestion_price), askPriceReply.price);
                if(askPriceReply.count > 0){
                    message += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.count), askPriceReply.count);
                }
                if(askPriceReply.depositPrice > 0){
                    message += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.deposit_price),askPriceReply.depositPrice);
                }
                if(askPriceReply.width > 0){
                    message += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.width),askPriceReply.width);
                }
                if(askPriceReply.height > 0){
                    message += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.height),askPriceReply.height);
                }
                askPriceAdminViewHolder.priceText.setText(message);
                // Builds the text sent to the listener: a newline, the reply content with HTML
                // stripped, a blank line, then the offer message. The variable is effectively
                // final, which lets the click handler capture it.
                String content = String.format("\n%s \n\n %s" , AppUtils.stripHtml(askPriceReply.content), message);
                // There are three states. The latest suggestion with status other than 1 is
                // clickable. The latest suggestion with status 1 shows the fixed label plus
                // askPrice.username and is not clickable. Any other reply hides the button.
                if(askPriceReply.lastSuggest && askPrice.status != AskPrice.Status.OfferAccepted){
                    askPriceAdminViewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null listener leaves the button visible but inert.
                            if(listener != null){
                                listener.onOfferAction(askPriceReply.id , content);
                            }
                        }
                    });
                    askPriceAdminViewHolder.acceptButton.setVisibility(View.VISIBLE);
                }else if(askPriceReply.lastSuggest) {
                    askPriceAdminViewHolder.acceptButton.setVisibility(View.VISIBLE);
                    // The fixed label is joined to askPrice.username with a single space.
                    String title = String.format("%s %s", "پذیرفته شده توسط" , askPrice.username);
                    askPriceAdminViewHolder.acceptButton.setText(title);
                    askPriceAdminViewHolder.acceptButton.setOnClickListener(null);
                }else{
                    askPriceAdminViewHolder.acceptButton.setVisibility(View.GONE);
                }
            }else{
                askPriceAdminViewHolder.priceText.setVisibility(View.GONE);
                askPriceAdminViewHolder.acceptButton.setVisibility(View.GONE);
                return;
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the holder through its clear method before RecyclerView reuses it for another
        // position.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        return replies != null ? replies.size() : 0 ;
    }

    /**
     * Receives the accepted reply's id and the combined text built in onBindViewHolder.
     */
    public interface OnOfferActionListener{
        void onOfferAction(int id , String content);
    }
}
