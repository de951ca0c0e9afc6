/*
 * Builds and submits a sign-up form. The form has fixed fields from the layout, plus extra fields
 * whose kind and required flags come from validation rules fetched from the server. Each rule's
 * code picks the widget and becomes that widget's view id. Focus-loss listeners run local format
 * checks and then server availability checks, whose asynchronous replies set the boolean flags
 * that validateForm later reads. Toggling the partner box calls buildFormFields(false), which only
 * rewrites hints and labels of views made on the first pass. On submit, the form is validated,
 * packed into ContentValues keyed by field name or rule code, and sent. The submit button stays
 * disabled until onRegisterResult restores it and reports to the parent fragment.
 */
package register;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.google.android.material.textfield.TextInputLayout;

import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.Department;
import app.model.Region;
import app.model.SpinnerItem;
import app.model.State;
import app.model.UserSession;
import app.model.ValidationRule;

import app.adapter.SpinnerItemAdapter;

import app.util.AppUtils;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so that both the submit button and the generated law text route
 * through onClick, which tells them apart by view id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Fixed ids for the law check box and its text. The text is placed LEFT_OF checkBoxId, and
     * onClick matches lawTextId. They differ from the rule-code ids 1 to 15 and from the offset
     * ids 7 + 58789 and 8 + 9999 used by buildFormFields.
     */
    private final int checkBoxId = 1000, lawTextId = 1001;

    /**
     * Loaded in onCreateView before bindViews runs. It is null when no company info is available.
     * It decides whether the mobile doubles as the username and whether validateForm demands the
     * law check box.
     */
    private Company settings = null;
    private PersianText nameText, usernameText, emailText, mobileText, passwordText, passwordConfirmText;
    private CheckBox partnerCheckBox;
    private Spinner cityStateSpinner;
    private PersianButton submitButton;
    private LinearLayout containerLayout;
    private RelativeLayout partnerContainer;

    /**
     * emailValid starts true, so an empty optional email passes. buildFormFields sets it false and
     * sets the matching required flag when the rule for code 1 marks email as required in the
     * current partner state.
     */
    private boolean emailValid = true, emailRequired = false, emailRequiredPartner = false;
    private boolean mobileRequiredFlag = false;
    /**
     * usernameValidFormat becomes true only on a success reply in checkUsernameAvailable.
     * validateForm rejects the form while it is false, unless the mobile is used as the username.
     */
    private boolean usernameValidFormat = false, usernameTaken = false; // when username is not used before the value is true
    /**
     * Although it starts true, validateForm calls validateMobile first. That call sets the flag
     * false for empty or malformed input, and only a success reply from the server sets it back to
     * true.
     */
    private boolean mobileValid = true;
    /**
     * Set true only by the password focus listener, once the text has at least 4 characters.
     * validateForm refuses to submit while it is false.
     */
    private boolean passwordValid = false;
    /**
     * Mirrors the law check box on each click. It is checked by validateForm only when the company
     * has a non-empty law setting.
     */
    private boolean lawAccepted = false;
    /**
     * Each of these two flags makes the other field required in validateForm. A non-empty address
     * demands a city, and a city with a non-zero id demands an address.
     */
    private boolean addressFilled;
    private boolean cityChosen;
    /**
     * Starts true so that forms without rule 11 pass. buildFormFields sets it false whenever rule
     * 11 is present, on both create and rebuild passes.
     */
    private boolean nationalCodeValid = true;

    /**
     * Assigned in onAttach from the parent fragment and cleared in onDetach.
     */
    private RegisterListener listener;
    /**
     * Null until loadFormFields gets a successful reply. buildFormFields returns early while it is
     * null, and validateForm refuses to submit while it is null.
     */
    private List<ValidationRule> formFields;


    /**
     * Sends the email to UserSession.sendEmailCode. The reply decides emailValid: success means
     * the address may be used, and failure clears the flag and shows the "used before" message.
     * The isAdded guard matters because the reply can arrive after the fragment has left its
     * activity, when getString and the views are no longer usable.
     */
    private void checkEmailAvailable(final String email) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if (result.success) {
                    emailValid = true;
                } else {
                    emailValid = false;
                    AppUtils.showMessage(context, getString(R.string.error_email_used_before));
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        UserSession.sendEmailCode(email, context, callback);
    }

    /**
     * Same round trip as the email check, using UserSession.sendMobileCode. Only a success reply
     * restores mobileValid to true after validateMobile has run.
     */
    private void checkMobileAvailable(final String mobile) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if (result.success) {
                    mobileValid = true;
                } else {
                    mobileValid = false;
                    AppUtils.showMessage(context, getString(R.string.error_mobile_used_before));
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        UserSession.sendMobileCode(mobile, context, callback);
    }

    /**
     * A success reply marks the username as well formed and not taken. A failure sets
     * usernameTaken but leaves usernameValidFormat unchanged. usernameTaken also switches the
     * username watcher in bindViews into re-checking on every keystroke.
     */
    private void checkUsernameAvailable(final String username) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if (result.success) {
                    usernameValidFormat = true;
                    usernameTaken = false;
                } else {
                    usernameTaken = true;
                    AppUtils.showMessage(context, getString(R.string.error_username_used_before));
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        UserSession.sendUsernameCode(username, context, callback);
    }

    /**
     * Fills the city spinner (view id 7) with the cities of the chosen province, using
     * State.fetchCities. Each city becomes a SpinnerItem whose id is the city id.
     */
    private void loadCities(int stateId) {
        // Id 0 is the header item of the province spinner. Picking it empties the city spinner and
        // clears cityChosen, so the address no longer demands a city.
        if (stateId == 0) {
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, new ArrayList<SpinnerItem>());
            cityStateSpinner.setAdapter(adapter);
            this.cityChosen = false;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if (result.success) {
                    // The reply payload is expected to be a List<State> for this request, and the
                    // cast relies on that.
                    @SuppressWarnings("unchecked")
                    List<State> states = (List<State>) result.result;
                    List<SpinnerItem> items = new ArrayList<SpinnerItem>();
                    // No id-0 header is added here, unlike the province list. Once a non-empty
                    // list is set, its first city is the selection, and that selection counts as a
                    // chosen city.
                    for (State state : states) {
                        SpinnerItem item = new SpinnerItem();
                        item.id = state.id;
                        item.value = String.valueOf(item.id);
                        item.name = state.name;
                        items.add(item);
                    }

                    final SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
                    // The listener is attached before setAdapter. The selection the spinner
                    // reports for the new list therefore also reaches cityChosen.
                    cityStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            SpinnerItem item = (SpinnerItem) parent.getSelectedItem();
                            // Any non-zero id counts as a chosen city. validateForm then requires
                            // the address field (code 10).
                            cityChosen = item.id != 0;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    cityStateSpinner.setAdapter(adapter);
                } else {
                    if (result.errors.size() > 0) {
                        String message = result.errors.get(0);

                    }
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };

        State.fetchCities(stateId, context, callback);
    }

    /**
     * Runs once from onCreateView. On success it stores the rules and calls buildFormFields(true),
     * which creates the widgets. Every later rebuild uses create=false.
     */
    private void loadFormFields() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if (result.success) {
                    // The payload is treated as a List<ValidationRule>. Once this is set, the
                    // partner toggle and validateForm can use the rules.
                    RegisterFragment.this.formFields = (List<ValidationRule>) result.result;
                    buildFormFields(true);
                } else {
                    if (result.errors.size() > 0) {
                        String message = result.errors.get(0);

                    }
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        ValidationRule.fetchRules(context, callback);
    }

    /**
     * With create=true, it appends a widget for each rule to containerLayout and then adds the law
     * row. With create=false, it finds the views made earlier by id and only rewrites their hint,
     * label or header text. Each label is built as "<name> - <rule.desc>", or just "<name>" when
     * rule.desc is empty, then gets " <require>" when req (or reqPartner, for partners) is set.
     * For example, name "Phone", desc "work" and req true give "Phone - work <require>".
     */
    private void buildFormFields(boolean create) {
        // The partner check box can fire before the rules arrive. Without this return, the loop
        // would fail on the null list.
        if (this.formFields == null) return;

        // getString and view creation need an attached fragment. The rules reply or the partner
        // toggle may come after detach.
        if (!isAdded()) return;

        // Chooses which rule flag applies to every field below: reqPartner when the partner box is
        // checked, req otherwise.
        boolean isPartner = partnerCheckBox.isChecked();
        // Margins of 5 dp and padding of 7 dp, converted to pixels once and shared by every
        // generated view.
        int margin = (int) AppUtils.dpToPx(context, 5);
        int padding = (int) AppUtils.dpToPx(context, 7);

        // rule.code is the field type and also the id of the view made for it
        for (ValidationRule rule : this.formFields) {
            // No widget is made for email. The rule only rewrites the layout's email hint, which
            // replaces any suffix bindViews appended. When email is required, emailValid is set
            // false so that an empty email fails validateForm.
            if (rule.code == 1) {
                String desc = rule.desc;
                // Calls equalsIgnoreCase on rule.desc, so every rule must carry a non-null desc.
                // The same holds in each branch below.
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.email), rule.desc);
                } else {
                    desc = getString(R.string.email);
                }

                // The email branch alone records required state in fields (emailRequired or
                // emailRequiredPartner), which validateEmail reads when the box is empty.
                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += String.format(" %s", getString(R.string.require));
                        this.emailValid = false;
                        this.emailRequiredPartner = true;
                    }
                } else {
                    if (rule.req) {
                        desc += String.format(" %s", getString(R.string.require));
                        this.emailValid = false;
                        this.emailRequired = true;
                    }
                }

                emailText.setHint(desc);
            }
            // Like email, mobile has no generated widget and only updates the layout's mobile
            // hint.
            if (rule.code == 2) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.mobile), rule.desc);
                } else {
                    desc = getString(R.string.mobile);
                }

                // Mobile is labelled required whatever req and reqPartner say, matching
                // validateMobile, which treats an empty mobile as invalid.
                desc += String.format(" %s", getString(R.string.require));
                mobileText.setHint(desc);
            }
            // Phone field: a PersianText with view id 3. Both validateForm and submitRegistration
            // look it up by that id.
            if (rule.code == 3) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.phone), rule.desc);
                } else {
                    desc = getString(R.string.phone);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += String.format(" %s", getString(R.string.require));
                    }
                } else {
                    if (rule.req) {
                        desc += String.format(" %s", getString(R.string.require));
                    }
                }

                // The first pass creates the view. A rebuild finds it by id and changes only its
                // hint, so text the user has typed is kept.
                if (create) {
                    PersianText phoneText = new PersianText(context);
                    phoneText.setId(rule.code);
                    phoneText.setHint(desc);
                    // The phone keypad input type. The text is right-aligned and vertically
                    // centred, like the other phone fields (codes 12 and 13).
                    phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
                    phoneText.setTextSize(12);
                    phoneText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    phoneText.setPadding(padding, padding, padding, padding);
                    phoneText.setBackgroundResource(R.drawable.background_border_gray);

                    // Adding with a width and height makes the LinearLayout create
                    // LinearLayout.LayoutParams, which is why the cast on the next line holds. The
                    // margins are then changed and applied again with setLayoutParams.
                    containerLayout.addView(phoneText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    phoneText.setLayoutParams(layoutParams);
                } else {
                    // Finds the view made with id 3 on the first pass. The null check covers a
                    // rule that arrives on a rebuild without a view having been made for it.
                    PersianText phoneText = rootView.findViewById(rule.code);
                    if (phoneText != null) {
                        phoneText.setHint(desc);
                    }
                }
            }
            // Office field: a plain text input with view id 4, built and updated like the phone
            // field.
            if (rule.code == 4) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.office), rule.desc);
                } else {
                    desc = getString(R.string.office);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText officeText = new PersianText(context);
                    officeText.setId(rule.code);
                    officeText.setHint(desc);
                    officeText.setInputType(InputType.TYPE_CLASS_TEXT);
                    officeText.setTextSize(12);
                    officeText.setPadding(padding, padding, padding, padding);
                    officeText.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(officeText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) officeText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    officeText.setLayoutParams(layoutParams);
                } else {
                    PersianText officeText = rootView.findViewById(rule.code);
                    if (officeText != null) {
                        officeText.setHint(desc);
                    }
                }
            }
            // Postal code field: view id 5 with numeric input. Only emptiness is checked later,
            // not length.
            if (rule.code == 5) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.postal_code), rule.desc);
                } else {
                    desc = getString(R.string.postal_code);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText postalCodeText = new PersianText(context);
                    postalCodeText.setId(rule.code);
                    postalCodeText.setHint(desc);
                    postalCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    postalCodeText.setTextSize(12);
                    postalCodeText.setPadding(padding, padding, padding, padding);
                    postalCodeText.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(postalCodeText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) postalCodeText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    postalCodeText.setLayoutParams(layoutParams);
                } else {
                    PersianText postalCodeText = rootView.findViewById(rule.code);
                    if (postalCodeText != null) {
                        postalCodeText.setHint(desc);
                    }
                }
            }
            // Gender is a spinner with view id 6. It always has the three items below, and the
            // header doubles as the labelled prompt.
            if (rule.code == 6) {
                List<SpinnerItem> items = new ArrayList<SpinnerItem>();
                // Ids here are 0 for the header, 2 for male and 3 for female. Submit sends the id,
                // not value, so the server gets 0, 2 or 3 under key "6".
                SpinnerItem headerItem = new SpinnerItem();
                headerItem.id = 0;
                headerItem.value = getString(R.string.gender);
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.gender), rule.desc);
                } else {
                    desc = getString(R.string.gender);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }
                // The header shows the built label with its required suffix. Its id of 0 is what
                // validateForm treats as "no gender chosen".
                headerItem.name = desc;

                SpinnerItem maleItem = new SpinnerItem();
                maleItem.id = 2;
                maleItem.value = String.valueOf(1);
                maleItem.name = getString(R.string.male);

                SpinnerItem femaleItem = new SpinnerItem();
                femaleItem.id = 3;
                femaleItem.value = String.valueOf(2);
                femaleItem.name = getString(R.string.female);

                items.add(headerItem);
                items.add(maleItem);
                items.add(femaleItem);

                // A fresh adapter is built on every pass. On rebuild, setAdapter replaces the
                // list, and the spinner's selection goes back to the header, so a partner toggle
                // clears a chosen gender.
                final SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

                if (create) {
                    Spinner genderSpinner = new Spinner(context);
                    genderSpinner.setId(rule.code);
                    genderSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    genderSpinner.setPadding(padding, padding, padding, padding);
                    genderSpinner.setAdapter(adapter);

                    containerLayout.addView(genderSpinner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genderSpinner.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    genderSpinner.setLayoutParams(layoutParams);
                } else {
                    Spinner genderSpinner = rootView.findViewById(rule.code);
                    if (genderSpinner != null) {
                        genderSpinner.setAdapter(adapter);
                    }
                }
            }
            // The city/state row is a label above two spinners that share one row. The city
            // spinner gets view id 7 and is also kept in cityStateSpinner for loadCities. The
            // province spinner has no id and is reached only through the final local captured by
            // the callback.
            if (rule.code == 7) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.select_city_state), rule.desc);
                } else {
                    desc = getString(R.string.select_city_state);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                // Only the first pass builds the row and requests the province list. A rebuild
                // changes just the label text.
                if (create) {
                    final Spinner stateSpinner = new Spinner(context);
                    stateSpinner.setPadding(padding, padding, padding, padding);
                    stateSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    LinearLayout stateLayout = new LinearLayout(context);
                    // Both spinners are added with width 0 and later given weight 1. With
                    // weightSum 2, each takes half the row.
                    stateLayout.setWeightSum(2);

                    // Held in a field so that loadCities can swap its adapter every time a
                    // province is picked.
                    cityStateSpinner = new Spinner(context);
                    cityStateSpinner.setPadding(padding, padding, padding, padding);
                    cityStateSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    cityStateSpinner.setId(7);

                    // The city spinner is added first and the province spinner second, so the city
                    // spinner is the row's first child.
                    stateLayout.addView(cityStateSpinner, 0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    stateLayout.addView(stateSpinner, 0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams stateLayoutParams = (LinearLayout.LayoutParams) stateSpinner.getLayoutParams();
                    stateLayoutParams.rightMargin = margin;
                    stateLayoutParams.topMargin = margin;
                    stateLayoutParams.leftMargin = margin;
                    stateLayoutParams.bottomMargin = margin;
                    stateLayoutParams.weight = 1;

                    LinearLayout.LayoutParams cityLayoutParams = (LinearLayout.LayoutParams) cityStateSpinner.getLayoutParams();
                    cityLayoutParams.rightMargin = margin;
                    cityLayoutParams.topMargin = margin;
                    cityLayoutParams.leftMargin = margin;
                    cityLayoutParams.bottomMargin = margin;
                    cityLayoutParams.weight = 1;

                    // Margins and weights take effect only once the changed params are set back on
                    // each spinner.
                    stateSpinner.setLayoutParams(stateLayoutParams);
                    cityStateSpinner.setLayoutParams(cityLayoutParams);

                    LinearLayout container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.VERTICAL);

                    TextView cityStateText = new PersianTextView(context);
                    cityStateText.setText(desc);
                    cityStateText.setGravity(Gravity.RIGHT);
                    // The offset keeps the label's id (58796 for code 7) clear of ids 1 to 15, so
                    // a rebuild can find the label without matching a field.
                    cityStateText.setId(rule.code + 58789);

                    container.addView(cityStateText);
                    LinearLayout.LayoutParams cityStateTextParams = (LinearLayout.LayoutParams) cityStateText.getLayoutParams();
                    cityStateTextParams.gravity = Gravity.RIGHT;
                    cityStateTextParams.rightMargin = margin;
                    cityStateTextParams.topMargin = margin;
                    cityStateTextParams.leftMargin = margin;
                    cityStateTextParams.bottomMargin = margin;
                    cityStateText.setLayoutParams(cityStateTextParams);

                    container.addView(stateLayout);
                    containerLayout.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                    // Fills the province spinner once the region list arrives. A failed request
                    // leaves it with no adapter, so no city can be loaded.
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResult(ApiResult result) {
                            if (!isAdded()) return;

                            if (result.success) {
                                @SuppressWarnings("unchecked")
                                List<Region> regions = (List<Region>) result.result;
                                List<SpinnerItem> items = new ArrayList<SpinnerItem>();
                                // The id-0 header comes first. Selecting it calls loadCities(0),
                                // which empties the city spinner.
                                SpinnerItem item = new SpinnerItem();
                                item.id = 0;
                                item.value = getString(R.string.state);
                                item.name = getString(R.string.state);
                                items.add(item);
                                for (Region region : regions) {
                                    item = new SpinnerItem();
                                    item.id = region.id;
                                    item.value = String.valueOf(item.id);
                                    item.name = region.name;
                                    items.add(item);
                                }

                                final SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
                                stateSpinner.setAdapter(adapter);
                                // Every province selection, including the header, reloads the city
                                // list through loadCities with that province's id.
                                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads the item through the adapter captured in this
                                        // callback, by the reported position.
                                        SpinnerItem spinnerItem = adapter.getItem(position);
                                        int province = spinnerItem.id;
                                        loadCities(province);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            } else {
                                if (result.errors.size() > 0) {
                                    String message = result.errors.get(0);

                                }
                            }
                        }

                        @Override
                        public void onResponse(String message) {

                        }
                    };
                    Region.fetchRegions(context, callback);
                } else {
                    // Looks up the label by its offset id (code + 58789). The spinners and their
                    // selections are left untouched.
                    PersianTextView cityStateText = rootView.findViewById(rule.code + 58789);
                    if (cityStateText != null) {
                        cityStateText.setText(desc);
                    }
                }
            }
            // Birthday: a disabled text field (id 8) inside a TextInputLayout (id 8 + 9999 =
            // 10007), with a button beside it that opens the Persian date picker. The picked date
            // is the only way text gets into the field.
            if (rule.code == 8) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.birthday), rule.desc);
                } else {
                    desc = getString(R.string.birthday);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                // The text view is the one validateForm and submitRegistration read by id 8. The
                // layout has its own id so a rebuild can reach its hint.
                if (create) {
                    TextInputLayout birthdayLayout = new TextInputLayout(context);
                    PersianText birthdayText = new PersianText(context);
                    birthdayText.setId(rule.code);
                    // The layout gets its own offset id, so it never clashes with the text view's
                    // id 8.
                    birthdayLayout.setId(rule.code + 9999);
                    birthdayText.setHint(desc);

                    LinearLayout birthdayTextContainer = new LinearLayout(context);
                    birthdayTextContainer.setOrientation(LinearLayout.HORIZONTAL);
                    // The row totals 10: the text layout later gets weight 8 and the button weight
                    // 2, an 80/20 split.
                    birthdayTextContainer.setWeightSum(10);
                    // Disabled so that typing cannot put free text in the field. Only
                    // onDateSelected writes it.
                    birthdayText.setEnabled(false);
                    birthdayText.setTextSize(12);
                    birthdayText.setPadding(padding, padding, padding, padding);

                    birthdayLayout.addView(birthdayText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    PersianButton selectButton = new PersianButton(context);
                    selectButton.setText(getString(R.string.select_date));
                    selectButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                    selectButton.setBackgroundResource(R.drawable.file_option_background);
                    selectButton.setTextSize(12);
                    // Each click opens a new date picker dialog with the year floor set to 1300.
                    // Only a confirmed date changes the field.
                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ir.hamsaa.persiandatepicker.PersianDatePickerDialog(context)
                                    .setPositiveButtonString(getString(R.string.ok))
                                    .setNegativeButton(getString(R.string.canceled))
                                    .setTodayButton(getString(R.string.today))
                                    .setTodayButtonVisible(true)
                                    .setMaxYear(-1)
                                    .setMinYear(1300)
                                    .setActionTextColor(Color.GRAY)
                                    .setListener(new PersianPickerListener() {
                                        @Override
                                        public void onDateSelected(PersianPickerDate persianDate) {
                                            // Year, month and day are joined with slashes and no
                                            // zero padding. Year 1370, month 5 and day 3 give
                                            // "1370/5/3", and that string is what gets submitted
                                            // under key "8".
                                            String birthday = String.format("%s/%s/%s", persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay());
                                            birthdayText.setText(birthday);
                                        }
                                    })
                                    .show();
                        }
                    });

                    // The button is added before the text layout, both with width 0, so the
                    // weights set below decide the split.
                    birthdayTextContainer.addView(selectButton, 0, LinearLayout.LayoutParams.WRAP_CONTENT);


                    birthdayTextContainer.addView(birthdayLayout, 0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerLayout.addView(birthdayTextContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) birthdayLayout.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    layoutParams.weight = 8;
                    LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) selectButton.getLayoutParams();
                    buttonLayoutParams.rightMargin = margin;
                    buttonLayoutParams.topMargin = margin;
                    buttonLayoutParams.leftMargin = margin;
                    buttonLayoutParams.bottomMargin = margin;
                    buttonLayoutParams.weight = 2;
                    birthdayLayout.setLayoutParams(layoutParams);
                    selectButton.setLayoutParams(buttonLayoutParams);
                } else {
                    // On rebuild, both the inner text view and the surrounding TextInputLayout get
                    // the new hint. Each is cleared first and then set.
                    PersianText birthdayText = rootView.findViewById(rule.code);
                    if (birthdayText != null) {
                        birthdayText.setHint("");
                        birthdayText.setHint(desc);
                    }

                    TextInputLayout birthdayLayout = rootView.findViewById(rule.code + 9999);
                    if (birthdayLayout != null) {
                        birthdayLayout.setHint("");
                        birthdayLayout.setHint(desc);
                    }
                }
            }
            // Occupation is a spinner with view id 9. Its items come from
            // Department.loadOccupations, with an id-0 header showing the built label.
            if (rule.code == 9) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.occupation), rule.desc);
                } else {
                    desc = getString(R.string.occupation);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    Spinner occupationSpinner = new Spinner(context);
                    occupationSpinner.setPadding(padding, padding, padding, padding);
                    occupationSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    occupationSpinner.setId(rule.code);

                    containerLayout.addView(occupationSpinner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) occupationSpinner.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    occupationSpinner.setLayoutParams(layoutParams);


                    // Copied to a final local so that the anonymous callback can use the label as
                    // the header name when the list arrives.
                    final String defaultFilterTitle = desc;
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResult(ApiResult result) {
                            if (result.success && isAdded()) {
                                @SuppressWarnings("unchecked")
                                List<Department> departments = (List<Department>) result.result;
                                List<SpinnerItem> items = new ArrayList<SpinnerItem>();

                                // The header's value is the plain occupation string, but submit
                                // sends the id, which is 0 when the header is still selected.
                                SpinnerItem item = new SpinnerItem();
                                item.id = 0;
                                item.value = getString(R.string.occupation);
                                item.name = defaultFilterTitle;
                                items.add(item);

                                for (Department department : departments) {
                                    item = new SpinnerItem();
                                    item.id = department.departmentId;
                                    item.value = String.valueOf(item.id);
                                    item.name = department.name;
                                    items.add(item);
                                }

                                final SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

                                occupationSpinner.setAdapter(adapter);
                            } else {
                                if (result.errors.size() > 0) {
                                    String message = result.errors.get(0);

                                }
                            }
                        }

                        @Override
                        public void onResponse(String message) {

                        }
                    };
                    Department.loadOccupations(context, callback);
                } else {
                    // On rebuild, the header's name is changed in place on the existing adapter,
                    // and the same adapter is set again so the spinner shows the new label.
                    // Setting it again also moves the selection back to the header.
                    Spinner occupationSpinner = rootView.findViewById(rule.code);
                    if (occupationSpinner != null) {
                        SpinnerItemAdapter adapter = (SpinnerItemAdapter) occupationSpinner.getAdapter();
                        if (adapter != null) {
                            List<SpinnerItem> items = adapter.getItems();
                            // The list is empty until occupations load, and there is no header to
                            // rename then.
                            if (items.size() > 0) {
                                SpinnerItem firstItem = items.get(0);
                                firstItem.name = desc;
                            }

                            occupationSpinner.setAdapter(adapter);
                        }
                    }
                }
            }
            // Address field: a text input with view id 10. Its watcher keeps addressFilled
            // current.
            if (rule.code == 10) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.address), rule.desc);
                } else {
                    desc = getString(R.string.address);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText addressText = new PersianText(context);
                    addressText.setId(rule.code);
                    addressText.setHint(desc);
                    addressText.setInputType(InputType.TYPE_CLASS_TEXT);
                    addressText.setTextSize(12);
                    addressText.setPadding(padding, padding, padding, padding);
                    addressText.setBackgroundResource(R.drawable.background_border_gray);
                    // Only afterTextChanged does work. It runs on each edit, so clearing the field
                    // makes the city optional again.
                    addressText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any non-empty text, even a single space, counts as filled, and
                            // validateForm then requires a city.
                            addressFilled = !s.toString().equals("");
                        }
                    });

                    containerLayout.addView(addressText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addressText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    addressText.setLayoutParams(layoutParams);
                } else {
                    PersianText addressText = rootView.findViewById(rule.code);
                    if (addressText != null) {
                        addressText.setHint(desc);
                    }
                }
            }
            // National code: a numeric text field with view id 11, checked when it loses focus.
            if (rule.code == 11) {
                // This runs on every pass, so each partner toggle requires the user to leave the
                // field again with a valid code. Whether or not the rule marks the field required,
                // validateForm blocks submit until that focus check passes.
                nationalCodeValid = false;
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.national_code), rule.desc);
                } else {
                    desc = getString(R.string.national_code);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    final PersianText nationalCodeText = new PersianText(context);
                    nationalCodeText.setId(rule.code);
                    nationalCodeText.setHint(desc);
                    nationalCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    nationalCodeText.setTextSize(12);
                    nationalCodeText.setPadding(padding, padding, padding, padding);
                    nationalCodeText.setBackgroundResource(R.drawable.background_border_gray);

                    // On focus loss, the check first requires exactly 10 characters, then requires
                    // that they are all digits. For example, "12345" fails on length, and
                    // "123456789a" has 10 characters but fails the digit pattern.
                    nationalCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                String code = nationalCodeText.getText().toString();
                                // An empty field also fails here, so leaving the field blank after
                                // touching it keeps the form blocked.
                                if (code.length() != 10) {
                                    nationalCodeValid = false;
                                    AppUtils.showMessage(context, getString(R.string.error_national_code_min_is_10));
                                    return;
                                }
                                // The pattern accepts only ASCII digits 0 to 9 across the whole
                                // string.
                                Pattern patternNumber = Pattern.compile("^[0-9]+$");
                                Matcher matcherNumber = patternNumber.matcher(code);
                                if (matcherNumber.matches()) {
                                    nationalCodeValid = true;
                                    return;
                                }
                                nationalCodeValid = false;
                                AppUtils.showMessage(context, getString(R.string.error_national_malformed));
                            }
                        }
                    });

                    containerLayout.addView(nationalCodeText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nationalCodeText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    nationalCodeText.setLayoutParams(layoutParams);
                } else {
                    PersianText nationalCodeText = rootView.findViewById(rule.code);
                    if (nationalCodeText != null) {
                        nationalCodeText.setHint(desc);
                    }
                }
            }
            // Second telephone: view id 12, phone keypad, right-aligned. Only emptiness is checked
            // against the rule.
            if (rule.code == 12) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.tel_2), rule.desc);
                } else {
                    desc = getString(R.string.tel_2);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText phone2Text = new PersianText(context);
                    phone2Text.setId(rule.code);
                    phone2Text.setHint(desc);
                    phone2Text.setInputType(InputType.TYPE_CLASS_PHONE);
                    phone2Text.setTextSize(12);
                    phone2Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    phone2Text.setPadding(padding, padding, padding, padding);
                    phone2Text.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(phone2Text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phone2Text.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    phone2Text.setLayoutParams(layoutParams);
                } else {
                    PersianText phone2Text = rootView.findViewById(rule.code);
                    if (phone2Text != null) {
                        phone2Text.setHint(desc);
                    }
                }
            }
            // Third telephone: view id 13, set up the same way as the second.
            if (rule.code == 13) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.tel_3), rule.desc);
                } else {
                    desc = getString(R.string.tel_3);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText phone3Text = new PersianText(context);
                    phone3Text.setId(rule.code);
                    phone3Text.setHint(desc);
                    phone3Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    phone3Text.setInputType(InputType.TYPE_CLASS_PHONE);
                    phone3Text.setTextSize(12);
                    phone3Text.setPadding(padding, padding, padding, padding);
                    phone3Text.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(phone3Text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phone3Text.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    phone3Text.setLayoutParams(layoutParams);
                } else {
                    PersianText phone3Text = rootView.findViewById(rule.code);
                    if (phone3Text != null) {
                        phone3Text.setHint(desc);
                    }
                }
            }
            // Free text for how the user heard of the service: view id 14, checked only for
            // emptiness.
            if (rule.code == 14) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.method_acquainting), rule.desc);
                } else {
                    desc = getString(R.string.method_acquainting);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText howText = new PersianText(context);
                    howText.setId(rule.code);
                    howText.setHint(desc);
                    howText.setInputType(InputType.TYPE_CLASS_TEXT);
                    howText.setTextSize(12);
                    howText.setPadding(padding, padding, padding, padding);
                    howText.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(howText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) howText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    howText.setLayoutParams(layoutParams);
                } else {
                    PersianText howText = rootView.findViewById(rule.code);
                    if (howText != null) {
                        howText.setHint(desc);
                    }
                }
            }
            // Reagent code: view id 15, plain text. Its value is sent under key "15" like the
            // other text fields.
            if (rule.code == 15) {
                String desc = rule.desc;
                if (!desc.equalsIgnoreCase("")) {
                    desc = String.format("%s - %s", getString(R.string.reagent_code), rule.desc);
                } else {
                    desc = getString(R.string.reagent_code);
                }

                if (isPartner) {
                    if (rule.reqPartner) {
                        desc += " " + getString(R.string.require);
                    }
                } else {
                    if (rule.req) {
                        desc += " " + getString(R.string.require);
                    }
                }

                if (create) {
                    PersianText reagentText = new PersianText(context);
                    reagentText.setId(rule.code);
                    reagentText.setHint(desc);
                    reagentText.setInputType(InputType.TYPE_CLASS_TEXT);
                    reagentText.setTextSize(12);
                    reagentText.setPadding(padding, padding, padding, padding);
                    reagentText.setBackgroundResource(R.drawable.background_border_gray);

                    containerLayout.addView(reagentText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reagentText.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    reagentText.setLayoutParams(layoutParams);
                } else {
                    PersianText reagentText = rootView.findViewById(rule.code);
                    if (reagentText != null) {
                        reagentText.setHint(desc);
                    }
                }
            }
        }

        // Company info is read again here only to decide whether to add the law row. Returning on
        // null skips just that row, because the fields are already built.
        Company data = Company.loadCompanyInfo(context);
        if (data == null) return;

        String settingSiteLaw = data.settingSiteLaw;

        // The row is added on the first pass only, so rebuilds never add a second row. It also
        // needs a non-empty settingSiteLaw, the same condition validateForm uses to demand
        // acceptance.
        if (settingSiteLaw != null && !settingSiteLaw.equalsIgnoreCase("") && create) {
            RelativeLayout relativeLayout = new RelativeLayout(context);

            final CheckBox lawCheckBox = new CheckBox(context);
            lawCheckBox.setId(checkBoxId);
            relativeLayout.addView(lawCheckBox);
            // A click listener reads isChecked after the box toggles, so lawAccepted always
            // matches the visible state.
            lawCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterFragment.this.lawAccepted = lawCheckBox.isChecked();
                }
            });
            RelativeLayout.LayoutParams checkBoxParams = (RelativeLayout.LayoutParams) lawCheckBox.getLayoutParams();
            // The check box is centred vertically against the right edge. The text is then placed
            // LEFT_OF it, which needs checkBoxId already set on the box.
            checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            checkBoxParams.bottomMargin = margin;
            checkBoxParams.leftMargin = margin;
            checkBoxParams.topMargin = margin;
            checkBoxParams.rightMargin = margin;
            lawCheckBox.setLayoutParams(checkBoxParams);

            TextView lawTextView = new PersianTextView(context);
            lawTextView.setId(lawTextId);
            lawTextView.setText(getString(R.string.read_law));
            relativeLayout.addView(lawTextView);
            RelativeLayout.LayoutParams lawTextParams = (RelativeLayout.LayoutParams) lawTextView.getLayoutParams();
            lawTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Positions the text relative to the box by id, so both views must sit in the same
            // RelativeLayout.
            lawTextParams.addRule(RelativeLayout.LEFT_OF, checkBoxId);
            lawTextParams.bottomMargin = margin;
            lawTextParams.leftMargin = margin;
            lawTextParams.topMargin = margin;
            lawTextParams.rightMargin = margin;
            lawTextView.setLayoutParams(lawTextParams);
            // Clicks on the text go to onClick, which matches lawTextId and opens the law page in
            // a browser.
            lawTextView.setOnClickListener(this);

            containerLayout.addView(relativeLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Runs when the register request completes. It undoes the sending state that
     * submitRegistration set, then either hands the mobile text to the parent or shows the first
     * server error.
     */
    private void onRegisterResult(ApiResult result) {
        if (!isAdded()) return;

        // Restoring the text and the click listener lets the user submit again after a failure.
        // submitRegistration removed the listener while the request was in flight.
        submitButton.setText(getString(R.string.register));
        submitButton.setOnClickListener(this);

        // On failure, errors is expected to hold at least one message, because element 0 is read
        // without a size check.
        if (result.success) {
            listener.onRegisterSuccess(mobileText.getText().toString());
        } else {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }

    /**
     * Must run after rootView is inflated and after settings is loaded. It looks up the fixed
     * views, applies the merged-username layout and wires the focus listeners that drive the
     * validity flags.
     */
    private void bindViews() {
        containerLayout = rootView.findViewById(R.id.frg_register_ll_container);
        partnerContainer = rootView.findViewById(R.id.frg_register_rl_container_partner);
        nameText = rootView.findViewById(R.id.frg_register_txt_name);
        emailText = rootView.findViewById(R.id.frg_register_txt_email);
        usernameText = rootView.findViewById(R.id.frg_register_txt_username);
        mobileText = rootView.findViewById(R.id.frg_register_txt_mobile);
        passwordText = rootView.findViewById(R.id.frg_register_txt_password);
        passwordConfirmText = rootView.findViewById(R.id.frg_register_txt_password_confirm);
        submitButton = rootView.findViewById(R.id.frg_register_btn_submit);
        partnerCheckBox = rootView.findViewById(R.id.frg_register_ch_partner);

        // When the mobile doubles as the username, the username box is hidden. Its hint then
        // explains this, and email is marked optional. Submit and validateForm read the username
        // from the mobile text in this mode.
        if (settings != null && settings.mergeUsernameMobile) {
            usernameText.setVisibility(View.GONE);
            String desc = emailText.getHint().toString() + getString(R.string.optional);
            emailText.setHint(desc);
            desc = mobileText.getHint().toString() + String.format(" (%s)", getString(R.string.your_mobile_is_your_username));
            mobileText.setHint(desc);
        }

        // After a reply has marked the username taken, every keystroke queries the server again
        // until a success reply clears usernameTaken. Otherwise the check waits for focus loss.
        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (usernameTaken) {
                    checkUsernameAvailable(usernameText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Toggling between personal and partner sign-up only rebuilds labels and required
        // suffixes. Existing views and their text stay.
        partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RegisterFragment.this.buildFormFields(false);
            }
        });
        submitButton.setOnClickListener(this);

        // On focus loss, the username's format is checked, and well-formed names are sent to the
        // server.
        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegisterFragment.this.validateUsername();
                }
            }
        });
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegisterFragment.this.validateEmail();
                }
            }
        });
        // An empty password leaves passwordValid as it was. A password of 3 characters shows the
        // minimum-length message, and one of 4 or more sets the flag true.
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordText.getText().toString();
                    if (password.equalsIgnoreCase("")) {
                        return;
                    }
                    // Compares the length in Java chars, so "abcd" passes and "abc" shows
                    // error_password_min_is_4.
                    if (password.length() < 4) {
                        AppUtils.showMessage(context, getString(R.string.error_password_min_is_4));
                        return;
                    }
                    passwordValid = true;
                }
            }
        });
        // Mobile format and availability are checked on focus loss, and again by validateForm at
        // submit.
        mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegisterFragment.this.validateMobile();
                }
            }
        });
        // When the company disables partner sign-up, the partner box is hidden. It stays
        // unchecked, so only the req flags apply.
        Company data = Company.loadCompanyInfo(context);
        if (data != null && data.settingPartnerDisable) {
            partnerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs validateForm first and stops if it fails. Otherwise it collects the fixed fields and
     * every rule field, saves the credentials with the parent and sends the registration.
     */
    private void submitRegistration() {
        if (!validateForm()) return;

        String name = nameText.getText().toString();
        // In merged mode, the username sent is the mobile text. The hidden username box is
        // ignored.
        String username = settings != null && settings.mergeUsernameMobile ? mobileText.getText().toString() : usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        // Fixed fields use named keys. Rule fields below use their rule code as a string key, such
        // as "7" for the city.
        ContentValues data = new ContentValues();

        // Add default fields
        data.put("name", name);
        data.put("username", username);
        data.put("password", password);
        data.put("email", email);
        data.put("mobile", mobile);
        // The partner state travels as the integer 1 or 0.
        data.put("is_partner", isPartner ? 1 : 0);

        // Add custom fields
        for (ValidationRule rule : this.formFields) {
            int viewId = rule.code;
            // A null selected item, as with an empty city list, leaves key "7" out of the request.
            // An exception from the lookup aborts the submit with the generic failure message.
            if (rule.code == 7) {
                try {
                    Spinner citySpinner = rootView.findViewById(7);
                    SpinnerItem cityItem = (SpinnerItem) citySpinner.getSelectedItem();
                    // getSelectedItem returns null when the spinner has no items, for example
                    // before a province is picked.
                    if (cityItem != null) {
                        data.put(String.valueOf(rule.code), cityItem.id);
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(context, getString(R.string.error_register_failed));
                    return;
                }
                continue;
            }
            // Sends 0, 2 or 3 as described at the gender items. Nothing checks for a null item
            // here, so any failure lands in the catch.
            if (rule.code == 6) {
                try {
                    Spinner genderSpinner = rootView.findViewById(6);
                    SpinnerItem genderItem = (SpinnerItem) genderSpinner.getSelectedItem();
                    data.put(String.valueOf(rule.code), genderItem.id);
                } catch (Exception e) {
                    AppUtils.showMessage(context, getString(R.string.error_register_failed));
                    return;
                }
                continue;
            }
            // Sends the department id, or 0 when the header is still selected and the field is
            // optional.
            if (rule.code == 9) {
                try {
                    Spinner occupationSpinner = rootView.findViewById(9);
                    SpinnerItem occupationItem = (SpinnerItem) occupationSpinner.getSelectedItem();
                    data.put(String.valueOf(rule.code), occupationItem.id);
                } catch (Exception e) {
                    AppUtils.showMessage(context, getString(R.string.error_register_failed));
                    return;
                }
                continue;
            }
            // only the text fields remain; email and mobile are already added above
            if (viewId != 3 && viewId != 4 && viewId != 5 && viewId != 8 && (viewId < 10 || viewId > 15)) continue;
            // Assumes a PersianText with this id was created on the first buildFormFields pass.
            String value = ((PersianText) rootView.findViewById(viewId)).getText().toString();
            data.put(String.valueOf(rule.code), value);
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onRegisterResult(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // The parent receives the credentials before the request is sent, whatever its outcome.
        listener.saveCredentials(username, password);
        UserSession.register(data, context, callback);
        // Removing the click listener keeps repeated taps from sending a second request.
        // onRegisterResult puts it back.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * When the box is not empty, the address must match the platform email pattern before it is
     * sent for the server check. When the box is empty, the result depends on whether email is
     * required in the current partner state.
     */
    private void validateEmail() {
        String email = emailText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();
        if (!email.equalsIgnoreCase("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Matcher emailMatcher = emailPattern.matcher(email);
            // A well-formed address is checked with the server here, and its reply sets emailValid.
            // A malformed address makes it false.
            if (emailMatcher.matches()) {
                checkEmailAvailable(email);
                return;
            }
            emailValid = false;
            AppUtils.showMessage(context, getString(R.string.error_email_malformed));
        } else {
            // Worked cases, where r is emailRequired and rp is emailRequiredPartner. Not partner,
            // r true: (false || false) && ... gives false. Partner, rp true: true && !true gives
            // false. Partner, only r true: true && true gives true. Not partner, neither set:
            // true.
            emailValid = (isPartner || !emailRequired) && !(isPartner && emailRequiredPartner);
        }
    }


    /**
     * A non-empty mobile must be exactly 11 characters, all digits, before it is sent for the
     * server check. An empty mobile is always invalid.
     */
    private void validateMobile() {
        String mobile = mobileText.getText().toString();
        if (!mobile.equalsIgnoreCase("")) {
            // For example, "1234567890" (10 characters) shows the length message and marks the
            // mobile invalid.
            if (mobile.length() != 11) {
                mobileValid = false;
                AppUtils.showMessage(context, getString(R.string.error_mobile_min_is_11));
                return;
            }
            // Rejects any non-digit. An 11-character string with a letter in it shows the
            // malformed-mobile message instead.
            Pattern patternNumber = Pattern.compile("^[0-9]+$");
            Matcher matcherNumber = patternNumber.matcher(mobile);
            if (matcherNumber.matches()) {
                checkMobileAvailable(mobile);
                return;
            }
            mobileValid = false;
            AppUtils.showMessage(context, getString(R.string.error_mobile_malformed));
        } else {
            // Clears the flag directly, without a message. validateForm then shows
            // error_mobile_invalid.
            mobileValid = false;
        }
    }

    /**
     * Allows only ASCII letters and digits. "user_1" fails on the underscore, shows a message and
     * leaves the flags unchanged. An empty box does nothing.
     */
    private void validateUsername() {
        String username = usernameText.getText().toString();
        if (!username.equalsIgnoreCase("")) {
            // Anchored on both ends, so every character must match.
            Pattern patternEnglish = Pattern.compile("^[a-zA-Z0-9]+$");
            Matcher matcherEnglish = patternEnglish.matcher(username);
            if (!matcherEnglish.matches()) {
                AppUtils.showMessage(context, getString(R.string.error_username_english_and_number));
                return;
            }
            // Only names that pass the format test reach the server. Its reply sets
            // usernameValidFormat and usernameTaken.
            checkUsernameAvailable(username);
        }
    }

    /**
     * The checks up to the law check return at the first failure, each with its own message. The
     * emptiness checks after that all run, so one press can show several messages before returning
     * the combined result.
     */
    private boolean validateForm() {
        // Without the rules there are no generated fields to check or submit, so registration is
        // refused.
        if (this.formFields == null) {
            AppUtils.showMessage(context, getString(R.string.error_no_register_filed));
            return false;
        }

        // The username flags matter only when a separate username box is shown. In merged mode the
        // mobile checks cover it.
        if (settings == null || !settings.mergeUsernameMobile) {
            if (usernameTaken) {
                AppUtils.showMessage(context, getString(R.string.error_username_used_before));
                return false;
            }
            if (!usernameValidFormat) {
                AppUtils.showMessage(context, getString(R.string.error_username_invalid));
                return false;
            }
        }

        // validateEmail may start an asynchronous server check. The flag tested next holds the
        // state from earlier checks, not the reply to this call.
        validateEmail();
        if (!emailValid) {
            AppUtils.showMessage(context, getString(R.string.error_email_invalid));
            return false;
        }

        // Runs the mobile format checks again at submit. An empty or malformed mobile fails here
        // even if the user never focused the field.
        validateMobile();
        if (!mobileValid) {
            AppUtils.showMessage(context, getString(R.string.error_mobile_invalid));
            return false;
        }

        // Reflects the last focus-loss check of the national code field, or false set by
        // buildFormFields when rule 11 exists.
        if (!nationalCodeValid) {
            AppUtils.showMessage(context, getString(R.string.error_national_code_invalid));
            return false;
        }

        // Stays false until the password field has lost focus holding at least 4 characters.
        if (!passwordValid) {
            AppUtils.showMessage(context, getString(R.string.error_password_invalid));
            return false;
        }

        // Asked for only when the company has a law path, the one case buildFormFields adds the box.
        if (!this.lawAccepted && settings != null && settings.settingSiteLaw != null && !settings.settingSiteLaw.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_law_checked));
            return false;
        }

        // The texts are read again for the emptiness checks. In merged mode, the username is the
        // mobile.
        String name = nameText.getText().toString();
        String username = settings != null && settings.mergeUsernameMobile ? mobileText.getText().toString() : usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String passwordConfirm = passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();

        // Collects all remaining failures instead of returning at the first, so every missing
        // field is reported in one pass.
        boolean validationPassed = true;
        if (name.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_name));
            validationPassed = false;
        }
        if (username.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_username));
            validationPassed = false;
        }

        if (password.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_password));
            validationPassed = false;
        }
        if (!passwordConfirm.equalsIgnoreCase(password)) {
            AppUtils.showMessage(context, getString(R.string.error_no_password_confirm));
            validationPassed = false;
        }
        // Fails only when both email and mobile are empty.
        if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_email_or_mobile_require));
            validationPassed = false;
        }

        // Each rule picks reqPartner or req from the partner box, the same choice buildFormFields
        // used for the "require" suffix.
        for (ValidationRule rule : this.formFields) {
            if (rule.code == 1) {
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (email.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_email));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (email.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_email));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 2) {
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (mobile.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_mobile));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (mobile.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_mobile));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 3) {
                // Reads the generated view by its rule code. The cast assumes the first pass
                // created a PersianText with id 3.
                String phone = ((PersianText) rootView.findViewById(3)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (phone.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_phone));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (phone.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_phone));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 4) {
                String office = ((PersianText) rootView.findViewById(4)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (office.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_office));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (office.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_office));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 5) {
                String postalCode = ((PersianText) rootView.findViewById(5)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (postalCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_postal_code));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (postalCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_postal_code));
                            validationPassed = false;
                        }
                    }
                }
            }
            // Gender is required, when the rule says so, by rejecting the id-0 header.
            if (rule.code == 6) {
                Spinner genderSpinner = rootView.findViewById(6);
                // The gender spinner always has three items, so an item is always selected.
                SpinnerItem genderItem = (SpinnerItem) genderSpinner.getSelectedItem();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (genderItem.id == 0) {
                            AppUtils.showMessage(context, getString(R.string.error_no_gender));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (genderItem.id == 0) {
                            AppUtils.showMessage(context, getString(R.string.error_no_gender));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 7) {
                // The city item can be null when the city list is empty. Reading its id then
                // throws, and the catch reports a missing city. This happens only when the city is
                // required, because the id is read only inside the required branches.
                try {
                    Spinner citySpinner = rootView.findViewById(7);
                    SpinnerItem cityItem = (SpinnerItem) citySpinner.getSelectedItem();
                    // a filled address makes the city required too
                    if (isPartner) {
                        if (rule.reqPartner || this.addressFilled) {
                            if (cityItem.id == 0) {
                                AppUtils.showMessage(context, getString(R.string.error_no_city));
                                validationPassed = false;
                            }
                        }
                    } else {
                        if (rule.req || this.addressFilled) {
                            if (cityItem.id == 0) {
                                AppUtils.showMessage(context, getString(R.string.error_no_city));
                                validationPassed = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(context, getString(R.string.error_no_city));
                    validationPassed = false;
                }
            }
            if (rule.code == 8) {
                String birthday = ((PersianText) rootView.findViewById(8)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (birthday.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_birthday));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (birthday.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_birthday));
                            validationPassed = false;
                        }
                    }
                }
            }
            // Before occupations load, the spinner has no adapter and getSelectedItem is null. If
            // the field is required, the catch reports a missing occupation.
            if (rule.code == 9) {
                try {
                    Spinner departmentSpinner = rootView.findViewById(9);
                    SpinnerItem departmentItem = (SpinnerItem) departmentSpinner.getSelectedItem();
                    if (isPartner) {
                        if (rule.reqPartner) {
                            if (departmentItem.id == 0) {
                                AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                                validationPassed = false;
                            }
                        }
                    } else {
                        if (rule.req) {
                            if (departmentItem.id == 0) {
                                AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                                validationPassed = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                    validationPassed = false;
                }
            }
            if (rule.code == 10) {
                String address = ((PersianText) rootView.findViewById(10)).getText().toString();
                // a chosen city makes the address required too
                if (isPartner) {
                    if (rule.reqPartner || this.cityChosen) {
                        if (address.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_address));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req || this.cityChosen) {
                        if (address.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_address));
                            validationPassed = false;
                        }
                    }
                }
            }
            // Only emptiness is checked here. Length and digits are enforced by the focus check
            // through nationalCodeValid.
            if (rule.code == 11) {
                String nationalCode = ((PersianText) rootView.findViewById(11)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (nationalCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_national_code));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (nationalCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_national_code));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 12) {
                String tel2 = ((PersianText) rootView.findViewById(12)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (tel2.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_tel_2));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (tel2.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_tel_2));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 13) {
                String tel3 = ((PersianText) rootView.findViewById(13)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (tel3.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_tel_3));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (tel3.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_tel_3));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 14) {
                String how = ((PersianText) rootView.findViewById(14)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (how.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_method_acquainting));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (how.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_method_acquainting));
                            validationPassed = false;
                        }
                    }
                }
            }
            if (rule.code == 15) {
                String reagentCode = ((PersianText) rootView.findViewById(15)).getText().toString();
                if (isPartner) {
                    if (rule.reqPartner) {
                        if (reagentCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_reagent_code));
                            validationPassed = false;
                        }
                    }
                } else {
                    if (rule.req) {
                        if (reagentCode.equalsIgnoreCase("")) {
                            AppUtils.showMessage(context, getString(R.string.error_no_reagent_code));
                            validationPassed = false;
                        }
                    }
                }
            }
        }

        // True only when no emptiness check above failed.
        return validationPassed;
    }

    /**
     * Runs before onCreateView, so the listener is in place before the form can be submitted.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from getParentFragment(). Attaching fails with a RuntimeException unless it
        // implements RegisterListener.
        if (getParentFragment() instanceof RegisterListener) {
            listener = (RegisterListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The order matters. settings must be loaded before bindViews reads mergeUsernameMobile, and
     * bindViews must set containerLayout and partnerCheckBox before the rules reply triggers
     * buildFormFields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the company info through the context field. The result may be null, which every
        // use of settings checks for.
        settings = Company.loadCompanyInfo(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_register, container, false);
        // Binds the views before the rules request starts, so the reply can add generated views to
        // containerLayout.
        bindViews();
        this.loadFormFields();
        return rootView;
    }

    /**
     * Clearing the listener here lines up with the isAdded guard in onRegisterResult, which
     * returns before the listener is used.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Submit goes to submitRegistration. A click on the law text opens the law page in a browser.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frg_register_btn_submit) {
            submitRegistration();
        }
        // Company info is read again at click time. If it is unavailable, nothing opens.
        if (id == lawTextId) {
            Company data = Company.loadCompanyInfo(context);
            if (data == null) return;

            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
            String settingSiteLaw = data.settingSiteLaw;
            // A setting of "0" is treated as an empty path, so only the domain is opened.
            if (settingSiteLaw.equals("0")) settingSiteLaw = "";
            // The scheme prefix, domain and path are joined with no separator added, so the path
            // must carry its own leading slash.
            browserIntent.setData(Uri.parse("http://" + data.masterDomain + settingSiteLaw));
            v.getContext().startActivity(browserIntent);
        }
    }

    /**
     * Implemented by whatever getParentFragment() returns. onRegisterSuccess gets the mobile text, and
     * saveCredentials is called before the request goes out.
     */
    public interface RegisterListener {
        /**
         * Receives the mobile text as it is when the success reply arrives.
         */
        void onRegisterSuccess(String mobile);

        /**
         * The username is the mobile text in merged mode and the username box otherwise.
         */
        void saveCredentials(String username, String password);
    }
}
