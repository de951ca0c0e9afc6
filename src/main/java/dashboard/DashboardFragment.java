/*
 * Builds the signed-in user's dashboard screen. With a stored user, it posts the company id and
 * token to the dashboard-data address and parses the raw reply itself in parseDashboard. Each
 * status entry then becomes a tab, whose page is created by OrderTabPagerAdapter. A 403 code hands
 * control to the activity's onAccessDenied before any failure message is shown, and replies that
 * arrive after the fragment is detached are dropped.
 */
package dashboard;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OrderTabPagerAdapter;
import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.DrawerItem;
import app.model.UserSession;
import app.network.ApiClient;
import app.util.AppUtils;
import app.util.JsonReader;

/**
 * The signed-in user's dashboard: one tab per order status, each with its order count, from
 * dashboard-data ({"result": [{"status": int, "title": str, "count": int}, ...]}).
 */
public class DashboardFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_dashboard, container, false);

        activity.setPageTitle(getString(R.string.drawer_item_dashboard));

        PersianTextView userText = rootView.findViewById(R.id.frg_dashboard_txt_user);
        tabLayout = rootView.findViewById(R.id.frg_dashboard_tabs);
        pager = rootView.findViewById(R.id.frg_dashboard_pager);

        UserSession user = UserSession.loadCurrentUser(context);
        // Without a stored user, neither the name nor the tabs are filled.
        if (user != null) {
            userText.setText(user.name);
            loadDashboard(user);
        }
        return rootView;
    }

    private void loadDashboard(UserSession user) {
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("token", user.token);

        // The reply is handled in onResponse from the raw text, and onResult is left empty because
        // parsing happens here.
        new ApiClient(context).post(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String response) {
                onDashboardLoaded(parseDashboard(response));
            }
        }, ApiUrls.dashboardDataUrl, params, false);
    }

    /**
     * On success the result is the JSONArray of status tabs.
     */
    static ApiResult parseDashboard(String response) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = new JSONObject(response);
            result.success = json.getBoolean("success");
            // The code is read on both paths, so a failed reply can still carry 403 to
            // onDashboardLoaded.
            result.statusCode = JsonReader.getInt(json, "code");
            if (result.success) {
                result.result = json.getJSONArray("result");
            } else {
                // Failure messages are expected as an array of strings, and each one becomes one
                // error.
                JSONArray errors = json.getJSONArray("message");
                for (int i = 0; i < errors.length(); i++) {
                    result.errors.add(errors.getString(i));
                }
            }
        } catch (Exception e) {
            // Bad JSON or a missing key turns into a failure whose only error is the exception's
            // message.
            result.success = false;
            result.errors.add(e.getMessage());
        }
        return result;
    }

    private void onDashboardLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        // The 403 check comes before the success check, so an expired session leads to the login
        // page rather than an error message.
        if (result.statusCode == 403) {
            activity.onAccessDenied();
            return;
        }
        if (!result.success) {
            if (result.errors.size() > 0) {
                AppUtils.showMessage(context, result.errors.get(0));
            }
            return;
        }

        JSONArray items = (JSONArray) result.result;
        List<DrawerItem> tabs = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not objects are skipped, so the tab count can be lower than the
            // array length.
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Status, title, the badge background and count are passed in that order; {"status":
            // 2, "title": "T", "count": 5} becomes one tab built from 2, T and 5.
            tabs.add(new DrawerItem(JsonReader.getInt(item, "status"), JsonReader.getString(item, "title"),
                    ContextCompat.getDrawable(context, R.drawable.badge_background), JsonReader.getInt(item, "count")));
        }

        // The pages are child fragments of this one, and only the visible page is resumed.
        OrderTabPagerAdapter adapter = new OrderTabPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context, tabs);
        pager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be set
        // after it runs.
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.createTabView(i));
            }
        }
    }
}
