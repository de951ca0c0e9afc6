/*
 * Drives registration and mobile activation against the fake backend. The register page adds
 * fields from the server's register_fields and the company settings, and reaches them by numeric
 * view ids. openRegister waits for the LAW view to know those fields are built. fill types every
 * field, then leaves the username, email, mobile and password fields, which starts per-field
 * checks whose results come back as toasts. submitUntil keeps pressing submit until a condition
 * holds, because those checks may still be pending. Tests change backend.seed or backend.company
 * before openRegister so the page is built from the changed rules.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.ShopHarness;
import account.MobileActivationFragment;
import server.Json;

public class RegisterFragmentTest extends ShopHarness {

    /**
     * LAW is the rules checkbox, clicked to accept before submit. OCCUPATION is a spinner whose
     * chosen index is saved as occupation_id.
     */
    private static final int LAW = 1000, OCCUPATION = 9;

    /** Opens the register page from the drawer and waits for the fields the server's rules add. */
    private void openRegister() {
        start();
        click(R.id.drawer_rl_container_drawer_item_register);
        assertTrue(page() instanceof RegisterFragment);
        waitFor(() -> activity.findViewById(LAW) != null);
    }

    private void fill(String name, String username, String email, String mobile, String password) {
        type(R.id.frg_register_txt_name, name);
        type(R.id.frg_register_txt_username, username);
        type(R.id.frg_register_txt_email, email);
        type(R.id.frg_register_txt_mobile, mobile);
        type(R.id.frg_register_txt_password, password);
        type(R.id.frg_register_txt_password_confirm, password);
        // Leaving a field fires its own check and toast, so fill leaves each checked field once
        // after all are typed.
        leave(R.id.frg_register_txt_username);
        leave(R.id.frg_register_txt_email);
        leave(R.id.frg_register_txt_mobile);
        leave(R.id.frg_register_txt_password);
    }

    /** Presses submit until the page leaves the form (the field checks' answers may still be on their way). */
    private void submitUntil(BooleanSupplier done) {
        // Each poll that finds the condition false clicks submit once more. A click made while
        // checks are still pending is therefore retried rather than failing the test.
        waitFor(() -> {
            if (done.getAsBoolean()) return true;
            click(R.id.frg_register_btn_submit);
            return false;
        });
    }

    @Test
    public void registerFromTheDrawerThenActivateTheMobile() {
        openRegister();
        assertTrue(activity.findViewById(OCCUPATION) != null);
        // The email may be left empty here. The account is created inactive until the SMS code is
        // entered.
        fill("Sara", "sara", "", "09121234567", "secret1");
        click(LAW);
        submitUntil(() -> page() instanceof MobileActivationFragment);
        Json user = backend.user("sara");
        assertEquals("09121234567", user.str("mobile"));
        assertFalse(user.bool("_active"));

        // The activation code is read from the backend by mobile number, as if taken from the SMS.
        type(R.id.frg_mobile_activation_txt_code, backend.code("09121234567"));
        click(R.id.frg_mobile_activation_btn_submit);
        waitFor(() -> page() instanceof LoginFragment);
        assertTrue(backend.user("sara").bool("_active"));
        type(R.id.frg_login_txt_username, "sara");
        type(R.id.frg_login_txt_password, "secret1");
        click(R.id.frg_login_btn_submit);
        waitFor(() -> page() instanceof HomeFragment);
    }

    @Test
    public void takenUsernameEmailAndMobileShortPasswordAndEmptyNameAreRefused() {
        signUp("sara", "secret1", "09120000001", "sara@mail.example");
        openRegister();
        // The taken username, email and mobile, and the three-character password, each raise their
        // own toast when their field is left.
        fill("", "sara", "sara@mail.example", "09120000001", "abc");
        waitForToast(string(R.string.error_username_used_before));
        waitForToast(string(R.string.error_email_used_before));
        waitForToast(string(R.string.error_mobile_used_before));
        waitForToast(string(R.string.error_password_min_is_4));
        click(LAW);
        click(R.id.frg_register_btn_submit);
        // Submitting with those errors adds no second user.
        assertEquals(1, backend.users.size());

        type(R.id.frg_register_txt_username, "sara2");
        type(R.id.frg_register_txt_password, "secret1");
        type(R.id.frg_register_txt_password_confirm, "secret1");
        leave(R.id.frg_register_txt_password);
        // The order of refusals is: the still-taken email, then the mobile after the email is
        // cleared, then the empty name after the mobile changes. Each refusal is cleared in turn
        // until the account is created.
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_email_invalid)));
        type(R.id.frg_register_txt_email, "");
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_mobile_invalid)));
        assertEquals(1, backend.users.size());

        type(R.id.frg_register_txt_mobile, "09120000002");
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_no_name)));
        type(R.id.frg_register_txt_name, "Sara");
        submitUntil(() -> page() instanceof MobileActivationFragment);
        assertEquals("09120000002", backend.user("sara2").str("mobile"));
    }

    @Test
    public void aMalformedEmailOrMobileIsNotSentAndTheLawMustBeAccepted() {
        openRegister();
        // The malformed email and ten-digit mobile are refused when their fields are left. On
        // submit they are reported as invalid, one after the other. The unticked rules box is
        // checked last, after both are fixed.
        fill("Sara", "sara", "sara@mail", "0912123456", "secret1");
        waitForToast(string(R.string.error_email_malformed));
        waitForToast(string(R.string.error_mobile_min_is_11));
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_email_invalid)));
        type(R.id.frg_register_txt_email, "sara@mail.example");
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_mobile_invalid)));
        type(R.id.frg_register_txt_mobile, "09121234567");
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_no_law_checked)));
        assertTrue(backend.users.isEmpty());
        click(LAW);
        submitUntil(() -> page() instanceof MobileActivationFragment);
        assertEquals("sara@mail.example", backend.user("sara").str("email"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRequiredGenderMustBePicked() {
        ((List<Object>) backend.seed.get("register_fields"))
                .add(Json.of("id", 6, "code", 6, "desc", "Gender", "req", true, "req_partner", true, "show", true));
        openRegister();
        fill("Sara", "sara", "", "09121234567", "secret1");
        click(LAW);
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_no_gender)));
        assertTrue(backend.users.isEmpty());

        // Entry 2 of the gender choices is saved as gender 3.
        select(activity.findViewById(6), 2);
        submitUntil(() -> page() instanceof MobileActivationFragment);
        assertEquals(3, backend.user("sara").i("gender"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNationalCodeCutShortAfterAValidOneIsNotSent() {
        ((List<Object>) backend.seed.get("register_fields"))
                .add(Json.of("id", 11, "code", 11, "desc", "National code", "req", false, "req_partner", false, "show", true));
        openRegister();
        fill("Sara", "sara", "", "09121234567", "secret1");
        click(LAW);
        // A valid ten-digit code is left first, then replaced with a five-digit one. The short
        // value must still be refused at submit even though a valid one passed before.
        type(11, "0012345678");
        leave(11);
        type(11, "00123");
        leave(11);
        waitForToast(string(R.string.error_national_code_min_is_10));
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_national_code_invalid)));
        assertTrue(backend.users.isEmpty());
    }

    @Test
    public void wrongActivationCodeLeavesTheAccountInactiveAndResendIssuesANewCode() {
        openRegister();
        fill("Sara", "sara", "", "09121234567", "secret1");
        click(LAW);
        submitUntil(() -> page() instanceof MobileActivationFragment);
        // Submitting with no code is refused before anything is sent.
        click(R.id.frg_mobile_activation_btn_submit);
        waitForToast(string(R.string.error_no_code));

        String first = backend.code("09121234567");
        // Putting "1" before the real code makes it one digit too long, so it cannot match.
        type(R.id.frg_mobile_activation_txt_code, "1" + first);
        click(R.id.frg_mobile_activation_btn_submit);
        waitForToast("The code is wrong");
        assertFalse(backend.user("sara").bool("_active"));

        // Clearing the stored codes lets the wait below tell the resent code from the first one.
        backend.codes.clear();
        click(R.id.frg_mobile_activation_txt_resend);
        waitFor(() -> backend.code("09121234567") != null);
        type(R.id.frg_mobile_activation_txt_code, backend.code("09121234567"));
        click(R.id.frg_mobile_activation_btn_submit);
        waitFor(() -> page() instanceof LoginFragment);
    }

    @Test
    public void aPartnerMustGiveTheEmailOccupationAndAddressTheRulesAskFor() {
        openRegister();
        // As a partner, the rules also require occupation and address. Both missing toasts come
        // from the same submit, and no user is stored.
        click(R.id.frg_register_ch_partner);
        fill("Sara", "sara", "sara@mail.example", "09121234567", "secret1");
        click(LAW);
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_no_occupation)));
        assertTrue(ShadowToast.showedToast(string(R.string.error_no_address)));
        assertNull(backend.user("sara"));

        Spinner city = activity.findViewById(7);
        ((Spinner) ((ViewGroup) city.getParent()).getChildAt(1)).setSelection(1);
        waitFor(() -> city.getCount() > 0);
        city.setSelection(0);
        ((Spinner) activity.findViewById(OCCUPATION)).setSelection(2);
        type(10, "5 Azadi St.");
        submitUntil(() -> page() instanceof MobileActivationFragment);
        Json user = backend.user("sara");
        // A partner is given the company's setting_partner_role as role_id.
        assertEquals(backend.company.i("setting_partner_role"), user.i("role_id"));
        assertEquals(2, user.i("occupation_id"));
        assertEquals(11, user.i("city"));
        assertEquals("5 Azadi St.", user.str("address"));
    }

    @Test
    public void whenTheCompanyMergesUsernameAndMobileTheMobileIsTheUsername() {
        // These settings hide the username field and the partner container, and make the third
        // register field required. That field is reported as the missing phone, and view 3 fills
        // it.
        backend.company.put("merge_username_mobile", true);
        backend.company.put("setting_partner_disable", true);
        backend.seed.list("register_fields").get(2).put("req", true);
        openRegister();
        assertEquals(View.GONE, activity.findViewById(R.id.frg_register_txt_username).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frg_register_rl_container_partner).getVisibility());
        fill("Sara", "", "", "09121234567", "secret1");
        click(LAW);
        submitUntil(() -> ShadowToast.showedToast(string(R.string.error_no_phone)));
        assertTrue(backend.users.isEmpty());

        type(3, "02155501000");
        submitUntil(() -> page() instanceof MobileActivationFragment);
        // The user is looked up by mobile number, because with the merge setting the mobile is the
        // username.
        assertEquals("Sara", backend.user("09121234567").str("name"));
        assertEquals("02155501000", backend.user("09121234567").str("phone"));
    }
}
