package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import app.fragment.HomeFragment;
import app.fragment.LoginFragment;
import app.model.UserSession;

public class ForgotPasswordFragmentTest extends ShopHarness {

    /** From the login page's link to the recovery page of this username. */
    private void recover(String username) {
        start();
        click(R.id.drawer_rl_container_drawer_item_login);
        click(R.id.forgetPass);
        assertTrue(page() instanceof ForgotPasswordFragment);
        type(R.id.frg_forgot_password_txt_username, username);
        click(R.id.frg_forgot_password_btn_submit);
    }

    private void changePassword(String code, String password, String confirm) {
        type(R.id.frg_change_password_txt_code, code);
        type(R.id.frg_change_password_txt_password, password);
        type(R.id.frg_change_password_txt_password_confirm, confirm);
        click(R.id.frg_change_password_btn_submit);
    }

    @Test
    public void aCodeByMobileSetsANewPasswordThatSignsIn() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        recover("sara");
        waitFor(() -> page() instanceof PasswordRecoveryFragment);
        // The recovery page shows the mobile masked, keeping the first four and last three digits.
        assertTrue(screen().contains("0912***567"));
        click(R.id.frg_password_recovery_btn_submit);
        waitFor(() -> page() instanceof ChangePasswordFragment);
        changePassword(backend.code("09121234567"), "newpass1", "newpass1");
        waitFor(() -> page() instanceof LoginFragment);
        assertEquals("newpass1", backend.user("sara").str("_password"));

        type(R.id.frg_login_txt_username, "sara");
        type(R.id.frg_login_txt_password, "newpass1");
        click(R.id.frg_login_btn_submit);
        waitFor(() -> page() instanceof HomeFragment);
        assertTrue(UserSession.isLoggedIn(activity));
    }

    @Test
    public void unknownUserEmptyFieldsAndAWrongCodeAreRefused() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        // An empty username is refused on the client with a string resource, while an unknown one
        // gets the server's own text.
        recover("");
        waitForToast(string(R.string.error_no_username));
        type(R.id.frg_forgot_password_txt_username, "nobody");
        click(R.id.frg_forgot_password_btn_submit);
        waitForToast("No user with this username");
        assertTrue(page() instanceof ForgotPasswordFragment);

        type(R.id.frg_forgot_password_txt_username, "sara");
        click(R.id.frg_forgot_password_btn_submit);
        waitFor(() -> page() instanceof PasswordRecoveryFragment);
        assertTrue(screen().contains("s***a@mail.example"));
        // Switches the channel to e-mail, so the code is filed under the address instead of the
        // mobile.
        click(R.id.frg_password_recovery_rb_email);
        click(R.id.frg_password_recovery_btn_submit);
        waitFor(() -> page() instanceof ChangePasswordFragment);
        String code = backend.code("sara@mail.example");
        assertTrue(code != null);

        changePassword("", "newpass1", "newpass1");
        waitForToast(string(R.string.error_no_code));
        changePassword(code, "newpass1", "newpass2");
        waitForToast(string(R.string.error_password_invalid));
        // Prefixing a digit always yields a code different from the real one, so the server must
        // refuse it.
        changePassword("9" + code, "newpass1", "newpass1");
        waitForToast("The code is wrong");
        // None of the three refused attempts changed the stored password.
        assertEquals("secret1", backend.user("sara").str("_password"));
    }
}
