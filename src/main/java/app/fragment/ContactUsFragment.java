/*
 * Shows the company's contact page from what Company.loadCompanyInfo returns. Name, address,
 * phone, website and email go into text views, the logo is loaded with Picasso, and each social
 * icon either opens its link or is hidden. All the work happens once in bindContactInfo, called
 * from onCreateView after inflation because it looks up its views in rootView. If no company info
 * is found, every view keeps what the layout gives it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Company;
import app.util.AppUtils;

public class ContactUsFragment extends BaseFragment {

    private void bindContactInfo(){
        // text views
        TextView txtTitle = rootView.findViewById(R.id.frg_contact_us_txt_title);
        TextView txtAddress = rootView.findViewById(R.id.frg_contact_us_txt_address);
        TextView txtEmail = rootView.findViewById(R.id.frg_contact_us_txt_email);
        TextView txtPhone = rootView.findViewById(R.id.frg_contact_us_txt_phone);
        TextView txtSite = rootView.findViewById(R.id.frg_contact_us_txt_web_site);
        // image view
        ImageView imgLogo = rootView.findViewById(R.id.frg_contact_us_img_logo );
        // social view
        ImageView imgFacebook = rootView.findViewById(R.id.frg_contact_us_img_social_facebook);
        ImageView imgTwitter = rootView.findViewById(R.id.frg_contact_us_img_social_twitter);
        ImageView imgInstagram = rootView.findViewById(R.id.frg_contact_us_img_social_instagram);
        ImageView imgLinkedin = rootView.findViewById(R.id.frg_contact_us_img_social_linkedin);
        ImageView imgTelegram = rootView.findViewById(R.id.frg_contact_us_img_social_telegram);
        ImageView imgWhatsapp = rootView.findViewById(R.id.frg_contact_us_img_social_whatsapp);


        // final so the click listeners below can read the company's social links.
        final Company company = Company.loadCompanyInfo(context);
        // A null company ends binding here, after the views are looked up but before any is
        // filled.
        if (company == null)
            return;

        txtTitle.setText(company.settingName);
        txtAddress.setText(company.settingAddress);
        txtPhone.setText(company.settingPhone);
        txtSite.setText(company.masterDomain);
        txtEmail.setText(company.settingEmail);

        // set logo images
        RequestCreator creator;
        // The remote logo is used only when a header logo path is set and the company id is
        // neither 586 nor 60. Otherwise the bundled ic_logo drawable is shown.
        if (company.settingHeaderLogo != null && company.companyId != 586 && company.companyId != 60) {
            String domain = "https://client.printshop.example/";
            // settingHeaderLogo is appended to the domain unchanged, so it must be a relative
            // path.
            String url = domain + company.settingHeaderLogo;
            creator = Picasso.get().load(url);
        } else {
            creator = Picasso.get().load(R.drawable.ic_logo);
        }
        // Picasso loads the image off the main thread and sets it on imgLogo once ready.
        creator.into(imgLogo);




        // The same rule applies to every social link below: null or empty hides the icon with GONE
        // so it takes no space, and any other value makes the icon open that URL through
        // AppUtils.openUrl.
        if (company.settingSocialFacebook != null && !company.settingSocialFacebook.equalsIgnoreCase(""))
            imgFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read at tap time from the company loaded above.
                    AppUtils.openUrl(context, company.settingSocialFacebook);
                }
            });
        else
            imgFacebook.setVisibility(View.GONE);

        if (company.settingSocialTwitter != null && !company.settingSocialTwitter.equalsIgnoreCase(""))
            imgTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(context, company.settingSocialTwitter);
                }
            });
        else
            imgTwitter.setVisibility(View.GONE);

        if (company.settingSocialInstagram != null && !company.settingSocialInstagram.equalsIgnoreCase(""))
            imgInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(context, company.settingSocialInstagram);
                }
            });
        else
            imgInstagram.setVisibility(View.GONE);

        if (company.settingSocialLinkedin != null && !company.settingSocialLinkedin.equalsIgnoreCase(""))
            imgLinkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(context, company.settingSocialLinkedin);
                }
            });
        else
            imgLinkedin.setVisibility(View.GONE);
        if (company.settingSocialTelegram != null && !company.settingSocialTelegram.equalsIgnoreCase(""))
            imgTelegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(context, company.settingSocialTelegram);
                }
            });
        else
            imgTelegram.setVisibility(View.GONE);

        if (company.settingSocialWhatsapp != null && !company.settingSocialWhatsapp.equalsIgnoreCase(""))
            imgWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(context, company.settingSocialWhatsapp);
                }
            });
        else
            imgWhatsapp.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_contact_us, container, false);
        activity.setPageTitle(getString(R.string.page_title_contact_us));
        // Must follow the inflate, since bindContactInfo finds every view in rootView.
        bindContactInfo();
        return rootView;
    }
}
