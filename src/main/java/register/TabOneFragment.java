package register;

import app.fragment.LoginFragment;

/**
 * The login tab of TabsPagerAdapter: the login form itself.
 */
public class TabOneFragment extends LoginFragment {
}
