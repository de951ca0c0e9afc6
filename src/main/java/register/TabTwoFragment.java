/*
 * Shows the register form as a child fragment and acts on its two callbacks. The form first hands
 * over the username and password, which are kept here; when registration succeeds, a mobile number
 * leads to the activation page, and otherwise those kept credentials are used for an immediate
 * login. A successful login rebuilds the activity's drawer, toolbar, cart and notifications and
 * then leaves the page.
 */
package register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * The register tab of TabsPagerAdapter. It hosts RegisterFragment and answers its listener: a new
 * mobile goes to activation; without one, the user is signed in with the credentials just
 * registered.
 */
public class TabTwoFragment extends BaseFragment implements RegisterFragment.RegisterListener {
    /**
     * Start as empty strings, so a login run before saveCredentials was called sends empty
     * credentials rather than null.
     */
    private String username = "";
    private String password = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_tab_two, container, false);

        // On re-creation the child fragment manager restores RegisterFragment itself; adding one
        // again would stack a second form.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frg_tab_two_container, new RegisterFragment())
                    .commit();
        }
        return rootView;
    }

    @Override
    public void saveCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void onRegisterSuccess(String mobile) {
        // Both null and "" count as no mobile, and both fall through to the login below.
        if (mobile != null && !mobile.equals("")) {
            activity.showMobileActivation(mobile);
            return;
        }

        UserSession.login(username, password, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onLoginResult(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onLoginResult(ApiResult result) {
        // The login answer arrives later and may find this tab already detached; touching context,
        // resources or activity then would fail.
        if (!isAdded()) {
            return;
        }

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.alert_login_done));
            activity.initDrawer();
            activity.initToolbar();
            activity.initCart();
            activity.initNotification();
            activity.onBackPressed();
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
