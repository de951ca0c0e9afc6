/*
 * Shows companies with a name, a location and a logo, and leaves the reaction to a chosen company
 * to a subclass through onCompanySelected. Because the class is abstract, it is used through a
 * subclass that implements that method.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.CompanyHolder;
import app.model.Company;

import java.util.List;

public abstract class CompanyAdapter extends RecyclerView.Adapter<CompanyHolder> {

    private Context context;
    private List<Company> companies;

    public CompanyAdapter(Context context, List<Company> companies){
        this.context = context;
        this.companies =  companies;
    }

    @Override
    public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.holder_company, parent, false);
        return new CompanyHolder(listItem);
    }

    @Override
    public void onBindViewHolder(CompanyHolder holder, int position) {
        final Company company = companies.get(position);

        holder.nameText.setText(company.name);
        // A state A and a city B show as "A , B".
        String locationText = String.format("%s , %s", company.stateName, company.cityName);
        holder.locationText.setText(locationText);
        String logoPath = "https://client.example/" + company.settingHeaderLogo;
        // The logo is scaled down to fit a 180 by 180 box, keeping its aspect ratio, and is never
        // enlarged.
        Picasso
                .get()
                .load(logoPath)
                .resize(180, 180)
                .onlyScaleDown()
                .centerInside()
                .into(holder.logoView);

        // Only the select view is clickable, not the whole row. company is final, so each listener
        // keeps its own row's company.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCompanySelected(company);
            }
        });
    }

    /**
     * Runs on the main thread from a click, and the subclass decides what selecting a company
     * does.
     */
    public abstract void onCompanySelected(Company company);

    @Override
    public void onViewRecycled(CompanyHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
    }

    public void updateItems(List<Company> companies){
        this.companies = companies;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (companies != null){
            return companies.size();
        }
        return 0;
    }
}
