/*
 * Lets the user find and pick a company, then starts the main screen with it. Choosing a state
 * loads its cities into the second spinner. The search button sends the typed name with the chosen
 * city and state ids, and the results fill the company list. Tapping a result fetches that
 * company, and ActivityMain starts only after that fetch succeeds. Every request shows the shared
 * loader and each reply hides it, unless the activity is already finishing.
 */
package com.chapiroos.app.chapiroos.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CompanyAdapter;
import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.Company;
import app.model.Region;
import app.model.SpinnerItem;
import app.model.State;
import app.util.AppUtils;

/**
 * Company picker of the multi-company build: state, city and name narrow the search; the picked
 * company is fetched and stored, then ActivityMain starts with it.
 */
public class ActivitySearchCompany extends AppCompatActivity implements View.OnClickListener {
    /**
     * This is the activity's content root, where the shared loader container is shown and hidden.
     */
    private View rootView;
    private Spinner stateSpinner;
    private Spinner citySpinner;
    private PersianText nameText;
    private CompanyAdapter companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);

        rootView = findViewById(android.R.id.content);
        stateSpinner = findViewById(R.id.activity_search_company_sp_state);
        citySpinner = findViewById(R.id.activity_search_company_sp_city);
        nameText = findViewById(R.id.activity_search_company_txt_name);
        PersianButton searchButton = findViewById(R.id.activity_search_company_btn_search);
        RecyclerView companiesRecycler = findViewById(R.id.activity_search_company_rv_companies);

        // The adapter starts empty and is filled by onCompaniesFound; its selection hook is
        // overridden here to start the company fetch.
        companyAdapter = new CompanyAdapter(this, new ArrayList<Company>()) {
            @Override
            public void onCompanySelected(Company company) {
                selectCompany(company);
            }
        };
        companiesRecycler.setLayoutManager(new LinearLayoutManager(this));
        companiesRecycler.setAdapter(companyAdapter);

        searchButton.setOnClickListener(this);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The heading row has id 0, so picking it clears the cities instead of requesting
                // them.
                int stateId = selectedId(stateSpinner);
                if (stateId > 0) {
                    loadCities(stateId);
                } else {
                    // An empty list still gets its heading row from setItems.
                    setItems(citySpinner, new ArrayList<SpinnerItem>());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The city spinner starts with only its heading until a state is chosen.
        setItems(citySpinner, new ArrayList<SpinnerItem>());

        loadStates();
    }

    /**
     * Row 0 is the "choose" heading, id 0, which leaves the filter out.
     */
    private void setItems(Spinner spinner, List<SpinnerItem> items) {
        // The heading is inserted into the caller's own list, shifting every entry down by one;
        // two states with ids 8 and 9 become three rows with ids 0, 8 and 9.
        items.add(0, new SpinnerItem(0, getString(R.string.select), ""));
        spinner.setAdapter(new SpinnerItemAdapter(this, items));
    }

    private static int selectedId(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        // A spinner with no selected item also gives 0.
        return item != null ? ((SpinnerItem) item).id : 0;
    }

    private void loadStates() {
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        Region.fetchRegions(this, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onStatesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onStatesLoaded(ApiResult result) {
        // A reply that lands after the activity began finishing is ignored, and no view is
        // touched.
        if (isFinishing()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        List<SpinnerItem> items = new ArrayList<>();
        // A failure without error text shows nothing, but the spinner is still reset to its
        // heading alone.
        if (result.success && result.result != null) {
            for (Region region : (List<Region>) result.result) {
                items.add(new SpinnerItem(region.id, region.name, ""));
            }
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(this, result.errors.get(0));
        }
        setItems(stateSpinner, items);
    }

    private void loadCities(int stateId) {
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Each state change sends a new request, and whichever reply is handled last sets the city
        // spinner.
        State.fetchCities(stateId, this, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCitiesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onCitiesLoaded(ApiResult result) {
        if (isFinishing()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        List<SpinnerItem> items = new ArrayList<>();
        if (result.success && result.result != null) {
            for (State city : (List<State>) result.result) {
                items.add(new SpinnerItem(city.id, city.name, ""));
            }
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(this, result.errors.get(0));
        }
        setItems(citySpinner, items);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_search_company_btn_search) {
            search();
        }
    }

    private void search() {
        // A missing text gives an empty name, and surrounding spaces are trimmed off before
        // sending.
        String name = nameText.getText() != null ? nameText.getText().toString().trim() : "";

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // In this call the city id comes before the state id.
        Company.searchCompanies(name, selectedId(citySpinner), selectedId(stateSpinner), this, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCompaniesFound(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onCompaniesFound(ApiResult result) {
        if (isFinishing()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        // On success the adapter always receives the new result, and an empty or missing list also
        // shows the no-item message.
        if (result.success) {
            List<Company> companies = (List<Company>) result.result;
            companyAdapter.updateItems(companies);
            if (companies == null || companies.size() == 0) {
                AppUtils.showMessage(this, getString(R.string.no_item));
            }
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(this, result.errors.get(0));
        }
    }

    private void selectCompany(Company company) {
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        Company.fetchCompany(company.companyId, this, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCompanyFetched(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onCompanyFetched(ApiResult result) {
        if (isFinishing()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            // finish removes the picker, so going back from the main screen does not return here;
            // on failure the user stays and can pick again.
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(this, result.errors.get(0));
        }
    }
}
