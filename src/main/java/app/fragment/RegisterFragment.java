/*
 * Builds, validates and submits a registration form whose extra fields are chosen by server rules.
 * onCreateView loads the company config, binds the fixed views and requests the rules. Their reply
 * runs buildFormFields, which adds one view per recognised rule code from 3 to 15 and gives its
 * main input that code as id, so later steps can find it by number. Focus-loss listeners, text
 * watchers and server replies keep a set of boolean flags such as emailValid, mobileValid and
 * nationalCodeValid, and validateForm combines those flags with the current field contents. The
 * partner checkbox reruns buildFormFields(false) to relabel the required fields. The submit button
 * sends everything through UserSession.register and stops taking clicks until the reply arrives.
 */
package app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import app.model.ApiResult;
import app.model.Company;
import app.model.Department;
import app.model.Region;
import app.model.SpinnerItem;
import app.model.State;
import app.model.UserSession;
import app.model.ValidationRule;
import app.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Acts as its own OnClickListener: the submit button and the law link built in buildFormFields
 * both go to onClick, which tells them apart by view id. Validation state lives in boolean fields
 * shared by focus listeners, server callbacks, buildFormFields and validateForm, so the order in
 * which those run decides what a submit sees.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Read once in onCreateView and not reloaded here. Every use checks it for null: with a null
     * config the username box stays visible, no law row is built and the partner area is shown.
     * onClick loads the company settings afresh instead of using this copy.
     */
    private Company config = null;
    private PersianText nameText;
    private PersianText emailText;
    private PersianText mobileText;
    private PersianText passwordText;
    private PersianText passwordConfirmText;
    private PersianText usernameText;
    private PersianButton submitButton;
    private LinearLayout containerLayout;
    private RelativeLayout partnerLayout;
    private CheckBox partnerCheckBox;
    private Spinner citySpinner;
    /**
     * Rules in the order the server sent them. In each rule, code picks the field, req and
     * reqPartner say whether it is required for a normal or a partner signup, and desc is shown
     * after the label. The list is null until loadFormFields succeeds; until then buildFormFields
     * does nothing and validateForm refuses to pass.
     */
    private List<ValidationRule> formFields;
    /**
     * Set by buildFormFields when the email rule is required in the mode active during that build.
     * validateEmail reads the flag for the current mode to decide whether an empty box is
     * acceptable. This class only ever sets these two flags to true.
     */
    private boolean emailRequired = false;
    private boolean partnerEmailRequired = false;
    /**
     * Starts true so an optional email left empty passes. buildFormFields sets it false when the
     * email is required, and a malformed address or a failed server reply also sets it false. A
     * success reply, or an empty box in a mode where email is optional, sets it back to true.
     */
    private boolean emailValid = true;
    private boolean initialized = false;
    /**
     * Becomes true on a successful availability reply and is not set back to false by this class.
     * A failed reply marks the name as taken instead, which is why validateForm tests
     * usernameTaken first.
     */
    private boolean usernameValid = false;
    /**
     * While this is true, every edit of the username box sends a new availability request through
     * the TextWatcher in bindViews, until a success reply clears it.
     */
    private boolean usernameTaken = false;
    /**
     * Starts true. validateMobile sets it false at once for an empty or malformed number, while a
     * well-formed one waits on checkMobileAvailable. Its value at submit time can therefore come
     * from the reply to an earlier number.
     */
    private boolean mobileValid = true;
    /**
     * Set true when the password box loses focus holding four or more characters. A shorter entry
     * shows a message and leaves the flag as it was.
     */
    private boolean passwordValid = false;
    /**
     * Holds the law checkbox's checked state after each click. validateForm requires it only when
     * the same conditions that build the law row hold.
     */
    private boolean lawAccepted = false;
    /**
     * True while the address box holds any text. validateForm then asks for a city even when the
     * city rule is not required.
     */
    private boolean addressFilled;
    /**
     * True when the city spinner's chosen row has a non-zero id, and false after loadCities clears
     * the list for state 0. When it is true, validateForm asks for an address in either mode.
     */
    private boolean citySelected;
    /**
     * Ids for the law checkbox and its link, both created in buildFormFields. The link is laid out
     * LEFT_OF id 1000, and onClick recognises it by id 1001. Both stay clear of the ids 1 to 15
     * given to rule fields.
     */
    private final int readLawCheckBoxId = 1000, readLawLabelId = 1001;
    /**
     * Written by buildFormFields, which clears it whenever the rules include the national-code
     * field, and by that field's focus-loss check. validateForm reads it.
     */
    private boolean nationalCodeValid = true;

    /**
     * Android recreates fragments through a public no-argument constructor, so this stays empty
     * and all setup happens in onCreateView.
     */
    public RegisterFragment()
    {
    }

    /**
     * Order matters here. config must be loaded before bindViews, which reads mergeUsernameMobile
     * and settingPartnerDisable. bindViews must set partnerCheckBox and containerLayout before the
     * rules reply reaches buildFormFields. That reply comes later, so the dynamic fields are added
     * after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // load company config
        config = Company.loadCompanyInfo(context);


        // init views
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_register, container, false);
        activity.setPageTitle(getString(R.string.register));
        bindViews();


        // fetch server view fields
        loadFormFields();


        // At this point only the fixed fields from frg_register exist. The rule-driven fields
        // appear once loadFormFields gets its reply.
        return rootView;
    }

    /**
     * Asks the server about this email through UserSession.sendEmailCode. The reply updates emailValid and
     * on failure shows the already-used message.
     */
    private void checkEmailAvailable(String email)
    {
        // A new callback is made for each check, so replies for several addresses can be in flight
        // at once, and whichever arrives last decides emailValid.
        ResponseCallback resultCallback = new ResponseCallback()
        {
            // Replies can arrive after the fragment has left the screen. The isAdded check comes
            // first because getString and the views need an attached fragment.
            @Override
            public void onResult(ApiResult result)
            {
                // check active
                if (!isAdded())
                    return;

                // update interface
                if (result.success)
                {
                    // Only a success reply marks the email valid. A failure reply or a network
                    // error marks it invalid.
                    emailValid = true;
                }
                else
                {
                    emailValid = false;
                    AppUtils.showMessage(context, getString(R.string.error_email_used_before));
                }
            }

            @Override
            public void onResponse(String message)
            {

            }
        };


        // check email
        UserSession.sendEmailCode(email, context, resultCallback);
    }

    /**
     * Same flow as the email check, through UserSession.sendMobileCode. validateMobile calls it
     * only for an 11-character string of ASCII digits, so every number sent to the server has
     * already passed the local format checks.
     */
    private void checkMobileAvailable(String mobile)
    {
        ResponseCallback resultCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                // check active
                if (!isAdded())
                    return;

                // update interface
                if (result.success)
                {
                    // Only a success reply marks the mobile valid. A failure reply or a network
                    // error marks it invalid.
                    mobileValid = true;
                }
                else
                {
                    mobileValid = false;
                    AppUtils.showMessage(context, getString(R.string.error_mobile_used_before));
                }
            }

            @Override
            public void onResponse(String message)
            {

            }
        };


        // check mobile
        UserSession.sendMobileCode(mobile, context, resultCallback);
    }

    /**
     * Asks UserSession.sendUsernameCode about the name. validateUsername calls it on focus loss
     * for a name made only of letters and digits, and the username TextWatcher calls it on each
     * edit while usernameTaken is set.
     */
    private void checkUsernameAvailable(String username)
    {
        ResponseCallback resultCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                // check active
                if (!isAdded())
                    return;


                // update interface
                if (result.success)
                {
                    // A success clears usernameTaken, which also stops the re-checks on every
                    // keystroke.
                    usernameValid = true;
                    usernameTaken = false;
                }
                else
                {
                    // usernameValid is not touched here, so it keeps whatever an earlier success
                    // set. validateForm tests usernameTaken before usernameValid, so a taken name
                    // still fails.
                    usernameTaken = true;
                    AppUtils.showMessage(context, getString(R.string.error_username_used_before));
                }
            }

            @Override
            public void onResponse(String message)
            {

            }
        };


        // check username
        UserSession.sendUsernameCode(username, context, resultCallback);
    }

    /**
     * Called from the state spinner's selection listener with the chosen region id. For id 0, the
     * heading row, the city spinner is emptied and citySelected cleared first. The request below
     * is sent for every id, 0 included, and a successful reply replaces the adapter again with the
     * cities it returns.
     */
    private void loadCities(int stateId)
    {
        if(stateId == 0)
        {
            // empty
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, new ArrayList<SpinnerItem>());
            citySpinner.setAdapter(adapter);
            citySelected = false;
        }

        // api call
        ResponseCallback resultCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                // check active
                if (!isAdded())
                    return;


                // update interface
                if (result.success)
                {
                    // The reply's list is cast to State, and each entry becomes a row whose value
                    // is its id as text; for example, id 12 gives the value "12". No heading row
                    // with id 0 is added, unlike the state and occupation lists, so the first city
                    // in the reply is the starting selection.
                    List<State> stateList = (List<State>) result.result;
                    List<SpinnerItem> spinnerItemList = new ArrayList<>();
                    for (State state : stateList)
                    {
                        SpinnerItem item = new SpinnerItem();
                        item.id = state.id;
                        item.value = String.valueOf(item.id);
                        item.name = state.name;
                        spinnerItemList.add(item);
                    }


                    // adapter
                    SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItemList);
                    // The listener is attached again on every successful load. citySelected
                    // follows the chosen row and makes the address required in validateForm.
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {
                            // spinner item
                            SpinnerItem item = (SpinnerItem) parent.getSelectedItem();
                            citySelected = item.id != 0;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                    });
                    citySpinner.setAdapter(adapter);
                }
                else
                {
                    if (result.errors.size() > 0)
                    {
                        String message = result.errors.get(0);

                    }
                }
            }

            @Override
            public void onResponse(String message)
            {

            }
        };


        // fetch cities
        State.fetchCities(stateId, context, resultCallback);
    }

    /**
     * Fetches the rules through ValidationRule.fetchRules once per view creation. A success stores
     * them and calls buildFormFields(true), the only path that creates the dynamic views. A
     * failure leaves formFields null, so buildFormFields does nothing and validateForm reports
     * that the form has no fields.
     */
    private void loadFormFields()
    {
        ResponseCallback resultCallback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {
                // check active
                if (!isAdded())
                    return;


                // update interface
                if (result.success)
                {
                    // The cast expects fetchRules to put a List<ValidationRule> in result.result.
                    // Every later rebuild, validation and submit walks this same list object.
                    formFields = (List<ValidationRule>) result.result;
                    buildFormFields(true);
                }
                else
                {
                    if (result.errors.size() > 0)
                    {
                        String message = result.errors.get(0);

                    }
                }
            }

            @Override
            public void onResponse(String message)
            {

            }
        };


        // fetch data
        ValidationRule.fetchRules(context, resultCallback);
    }

    /**
     * Works in two modes. With initialLoad true it appends one view per recognised rule code to
     * containerLayout, in rule order, and starts the region and occupation requests. With false it
     * only finds those views by id and rewrites their labels, so the required markers follow the
     * partner checkbox. Codes outside 1 to 15 match no block and are skipped.
     */
    private void buildFormFields(boolean initialLoad)
    {
        // check
        if (formFields == null)
            return;

        // check active
        if (!isAdded())
            return;

        // partner
        boolean isPartner = partnerCheckBox.isChecked();


        // padding
        int marginFar = (int) AppUtils.dpToPx(context, 5);
        // Both values are converted from dp once per call. Every created view gets 7dp padding and
        // 5dp margins on all four sides.
        int padding = (int) AppUtils.dpToPx(context, 7);


        // loop to create input fields
        for (ValidationRule i : formFields)
        {
            // email
            if (i.code == 1)
            {
                // Each code block is a separate if, not an else-if. Because the codes differ, a
                // rule matches at most one block, but a duplicate code in the list would build a
                // second view with the same id and later lookups by id would find only one of
                // them. Every label follows one recipe: the base text, then " - " and desc when
                // desc is not empty, then a space and the require text for a required field. For
                // example, a base of Email with desc work gives "Email - work".
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.email), i.desc);
                else
                    label = getString(R.string.email);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += String.format(" %s", getString(R.string.require));
                        // A required email starts out invalid, and only a server-accepted address
                        // makes it valid again, because validateEmail treats an empty box as
                        // invalid in this mode. A rebuild into a mode where email is required sets
                        // emailValid false again, even after an address has passed.
                        emailValid = false;
                        partnerEmailRequired = true;
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += String.format(" %s", getString(R.string.require));
                        emailValid = false;
                        emailRequired = true;
                    }
                }


                // init
                emailText.setHint(label);
            }


            // mobile
            if (i.code == 2)
            {
                // The mobile hint always gets the require marker, whatever req and reqPartner say.
                // validateMobile in turn fails an empty mobile in either mode.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.mobile), i.desc);
                else
                    label = getString(R.string.mobile);


                // always required
                label += String.format(" %s", getString(R.string.require));
                mobileText.setHint(label);
            }


            // phone
            if (i.code == 3)
            {
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.phone), i.desc);
                else
                    label = getString(R.string.phone);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += String.format(" %s", getString(R.string.require));
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += String.format(" %s", getString(R.string.require));
                    }
                }


                // Only the first build creates the phone box. It takes id 3, the rule code, which
                // submitRegistration and validateForm use to read it back.
                if (initialLoad)
                {
                    // init
                    PersianText phoneText = new PersianText(context);
                    phoneText.setId(i.code);
                    phoneText.setHint(label);
                    phoneText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                    phoneText.setTextSize(12);
                    phoneText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    phoneText.setPadding(padding, padding, padding, padding);
                    phoneText.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(phoneText, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneText.getLayoutParams();
                    // addView(view, width, height) gave the child a LinearLayout.LayoutParams from
                    // containerLayout, which is why this cast holds. The edited params take effect
                    // only through the setLayoutParams call below.
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    phoneText.setLayoutParams(layoutParams);
                }
                else
                {
                    // On a rebuild the box is found by its code and only its hint changes, so text
                    // already typed survives the partner toggle. A null lookup is skipped.
                    PersianText phoneText = rootView.findViewById(i.code);
                    if (phoneText != null)
                    {
                        // update
                        phoneText.setHint(label);
                    }
                }
            }


            // office
            if (i.code == 4)
            {
                // Office is a free-text field with id 4. Its label recipe and rebuild path match
                // the phone field.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.office), i.desc);
                else
                    label = getString(R.string.office);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText officeText = new PersianText(context);
                    officeText.setId(i.code);
                    officeText.setHint(label);
                    officeText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    officeText.setTextSize(12);
                    officeText.setPadding(padding, padding, padding, padding);
                    officeText.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(officeText, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) officeText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    officeText.setLayoutParams(layoutParams);

                }
                else
                {
                    PersianText officeText = rootView.findViewById(i.code);
                    if (officeText != null)
                    {
                        // update
                        officeText.setHint(label);
                    }
                }
            }


            // postal code
            if (i.code == 5)
            {
                // Postal code uses numeric input and id 5. Only emptiness is checked later, not
                // the length or the digits.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.postal_code), i.desc);
                else
                    label = getString(R.string.postal_code);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText postalCodeText = new PersianText(context);
                    postalCodeText.setId(i.code);
                    postalCodeText.setHint(label);
                    postalCodeText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                    postalCodeText.setTextSize(12);
                    postalCodeText.setPadding(padding, padding, padding, padding);
                    postalCodeText.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(postalCodeText, MATCH_PARENT, WRAP_CONTENT);


                    // margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) postalCodeText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    postalCodeText.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText postalCodeText = rootView.findViewById(i.code);
                    if (postalCodeText != null)
                    {
                        // update
                        postalCodeText.setHint(label);
                    }
                }
            }

            // gender
            if (i.code == 6)
            {
                // The gender list is rebuilt from scratch on every call. It has a heading row with
                // id 0 that carries the label and required marker, male with id 2 and value "1",
                // and female with id 3 and value "2". validateForm treats id 0 as no choice made.
                List<SpinnerItem> spinnerItemList = new ArrayList<>();
                SpinnerItem item;

                item = new SpinnerItem();
                item.id = 0;
                item.value = getString(R.string.gender);
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.gender), i.desc);
                else
                    label = getString(R.string.gender);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // The heading row's name is the label, so the required marker shows inside the
                // spinner rather than as a hint.
                item.name = label;
                spinnerItemList.add(item);

                item = new SpinnerItem();
                item.id = 2;
                item.value = String.valueOf(1);
                item.name = getString(R.string.male);
                spinnerItemList.add(item);

                item = new SpinnerItem();
                item.id = 3;
                item.value = String.valueOf(2);
                item.name = getString(R.string.female);
                spinnerItemList.add(item);


                // adapter
                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItemList);


                // init
                if (initialLoad)
                {
                    // The spinner takes id 6 and the freshly built adapter. No field in this class
                    // holds a reference to it.
                    Spinner genderSpinner = new Spinner(context);
                    genderSpinner.setId(i.code);
                    genderSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    genderSpinner.setPadding(padding, padding, padding, padding);
                    genderSpinner.setAdapter(adapter);
                    containerLayout.addView(genderSpinner, MATCH_PARENT, WRAP_CONTENT);

                    // margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genderSpinner.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    genderSpinner.setLayoutParams(layoutParams);
                }
                else
                {
                    // A rebuild swaps in the new adapter so the heading row shows the updated
                    // marker. Spinner.setAdapter also moves the selection back to the first row,
                    // so a gender already chosen must be picked again after the partner toggle.
                    Spinner spinner = rootView.findViewById(i.code);
                    if (spinner != null)
                    {
                        // update
                        spinner.setAdapter(adapter);
                    }
                }
            }

            // state city
            if (i.code == 7)
            {
                // This label goes into a separate text view above the two spinners, since Spinner
                // has no hint of its own.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.select_city_state), i.desc);
                else
                    label = getString(R.string.select_city_state);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    // spinners
                    Spinner stateSpinner = new Spinner(context);
                    // The state spinner gets no id and no field; only the region callback below
                    // keeps a reference to it. Validation and submit therefore read the city and
                    // never the state.
                    stateSpinner.setPadding(padding, padding, padding, padding);
                    stateSpinner.setBackgroundResource(R.drawable.background_border_gray);


                    // spinners
                    LinearLayout cityStateLayout = new LinearLayout(context);
                    // The row is horizontal, which is LinearLayout's default. weightSum 2, weight
                    // 1 on each spinner and a width of 0 in addView give each spinner half the
                    // row.
                    cityStateLayout.setWeightSum(2);


                    // Kept in a field so loadCities can refill it. It starts with an empty adapter
                    // and takes id 7, so the lookups of view 7 in validateForm and
                    // submitRegistration read the chosen city.
                    citySpinner = new Spinner(context);
                    SpinnerItemAdapter adapter = new SpinnerItemAdapter(getContext(), new ArrayList<>());
                    citySpinner.setAdapter(adapter);
                    citySpinner.setPadding(padding, padding, padding, padding);
                    citySpinner.setBackgroundResource(R.drawable.background_border_gray);
                    citySpinner.setId(i.code);
                    // The city spinner is added before the state spinner, so it comes first in the
                    // row's layout direction.
                    cityStateLayout.addView(citySpinner, 0, WRAP_CONTENT);
                    cityStateLayout.addView(stateSpinner, 0, WRAP_CONTENT);


                    // margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateSpinner.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    layoutParams.weight = 1;

                    LinearLayout.LayoutParams cityLayoutParams = (LinearLayout.LayoutParams) citySpinner.getLayoutParams();
                    cityLayoutParams.topMargin = marginFar;
                    cityLayoutParams.bottomMargin = marginFar;
                    cityLayoutParams.rightMargin = marginFar;
                    cityLayoutParams.leftMargin = marginFar;
                    cityLayoutParams.weight = 1;
                    stateSpinner.setLayoutParams(layoutParams);
                    citySpinner.setLayoutParams(cityLayoutParams);


                    // label
                    LinearLayout labelLayout = new LinearLayout(context);
                    labelLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView spinnerLabel = new PersianTextView(context);
                    spinnerLabel.setText(label);
                    spinnerLabel.setGravity(Gravity.RIGHT);
                    // The label's id is the rule code plus a fixed offset: 7 + 58789 = 58796. A
                    // rebuild can therefore find the label without clashing with the city
                    // spinner's id 7.
                    spinnerLabel.setId(i.code + 58789);
                    labelLayout.addView(spinnerLabel);


                    // margin label
                    LinearLayout.LayoutParams layoutLabelParams = (LinearLayout.LayoutParams) spinnerLabel.getLayoutParams();
                    layoutLabelParams.gravity = Gravity.RIGHT;
                    layoutLabelParams.topMargin = marginFar;
                    layoutLabelParams.bottomMargin = marginFar;
                    layoutLabelParams.leftMargin = marginFar;
                    layoutLabelParams.rightMargin = marginFar;
                    spinnerLabel.setLayoutParams(layoutLabelParams);

                    // The vertical wrapper stacks the label above the spinner row, and the wrapper
                    // is what gets added to containerLayout.
                    labelLayout.addView(cityStateLayout);
                    containerLayout.addView(labelLayout, MATCH_PARENT, WRAP_CONTENT);


                    // data
                    ResponseCallback resultCallback = new ResponseCallback()
                    {
                        // Sent once, during the first build. It fills the state spinner with a
                        // heading row and the regions, and ties each state choice to loadCities.
                        @Override
                        public void onResult(ApiResult result)
                        {
                            // check active
                            if (!isAdded())
                                return;


                            // update interface
                            if (result.success)
                            {
                                List<Region> regionList = (List<Region>) result.result;
                                List<SpinnerItem> spinnerItemList = new ArrayList<>();
                                SpinnerItem item;


                                // default item
                                item = new SpinnerItem();
                                // The heading row has id 0. loadCities treats 0 as no state chosen
                                // and empties the city list.
                                item.id = 0;
                                item.value = getString(R.string.state);
                                item.name = getString(R.string.state);
                                spinnerItemList.add(item);


                                // Each region becomes a row holding its id, its id as text for the
                                // value, and its name.
                                for (Region region : regionList)
                                {
                                    item = new SpinnerItem();
                                    item.id = region.id;
                                    item.value = String.valueOf(item.id);
                                    item.name = region.name;
                                    spinnerItemList.add(item);
                                }


                                // adapter
                                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItemList);
                                stateSpinner.setAdapter(adapter);
                                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        // spinner item and params
                                        SpinnerItem item = adapter.getItem(position);
                                        // Every state choice sends its own city request, and each
                                        // successful reply replaces the city adapter. With quick
                                        // changes, the last reply to arrive sets the list.
                                        int stateId = item.id;


                                        // load cities of the selected state
                                        loadCities(stateId);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent)
                                    {

                                    }
                                });
                            }
                            else
                            {
                                if (result.errors.size() > 0)
                                {
                                    String message = result.errors.get(0);

                                }
                            }
                        }

                        @Override
                        public void onResponse(String message)
                        {

                        }
                    };


                    // fetch city states
                    Region.fetchRegions(context, resultCallback);

                }
                else
                {
                    // On a rebuild the label is found at code + 58789 and only its text changes.
                    // The spinners and their selections are left alone.
                    PersianTextView labelView = rootView.findViewById(i.code + 58789);
                    if (labelView != null)
                    {
                        labelView.setText(label);
                    }
                }
            }


            // birthday
            if (i.code == 8)
            {
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.birthday), i.desc);
                else
                    label = getString(R.string.birthday);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    // The date text box sits inside a TextInputLayout. The text keeps id 8 so it
                    // can be read back, and the wrapper gets 8 + 9999 = 10007 so a rebuild can
                    // relabel it too.
                    TextInputLayout inputLayout = new TextInputLayout(context);
                    PersianText birthdayText = new PersianText(context);
                    birthdayText.setId(i.code);
                    inputLayout.setId(i.code + 9999);
                    birthdayText.setHint(label);



                    LinearLayout birthdayLayout = new LinearLayout(context);
                    birthdayLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // weightSum 10 is split as 2 for the button and 8 for the input, so the button
                    // takes a fifth of the row and the date box four fifths.
                    birthdayLayout.setWeightSum(10);

                    // The box is disabled, so it cannot be typed into and the date picker is the
                    // only way to fill it.
                    birthdayText.setEnabled(false);
                    birthdayText.setTextSize(12);
                    birthdayText.setPadding(padding, padding, padding, padding);
                    inputLayout.addView(birthdayText, MATCH_PARENT, WRAP_CONTENT);
                    PersianButton birthdayButton = new PersianButton(context);
                    birthdayButton.setText(getString(R.string.select_date));
                    birthdayButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    birthdayButton.setBackgroundResource(R.drawable.file_option_background);
                    birthdayButton.setTextSize(12);
                    birthdayButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            new PersianDatePickerDialog(context)
                                    .setPositiveButtonString(getString(R.string.ok))
                                    .setNegativeButton(getString(R.string.canceled))
                                    .setTodayButton(getString(R.string.today))
                                    .setTodayButtonVisible(true)
                                    .setMaxYear(-1)
                                    .setMinYear(1300)
                                    .setActionTextColor(Color.GRAY)
                                    .setListener(new PersianPickerListener()
                                    {
                                        @Override
                                        public void onDateSelected(PersianPickerDate persianDate)
                                        {
                                            // Writes year, month and day joined by slashes with no
                                            // zero padding, so one-digit months and days stay one
                                            // digit. This text is what validateForm checks for
                                            // emptiness and what submitRegistration sends.
                                            birthdayText.setText(String.format("%s/%s/%s", persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay()));
                                        }
                                    })
                                    .show();
                        }
                    });
                    // The button is added first, then the wrapped input, each with width 0 so the
                    // weights set below decide the split.
                    birthdayLayout.addView(birthdayButton, 0, WRAP_CONTENT);
                    birthdayLayout.addView(inputLayout, 0, WRAP_CONTENT);
                    containerLayout.addView(birthdayLayout, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
                    inputLayoutParams.topMargin = marginFar;
                    inputLayoutParams.bottomMargin = marginFar;
                    inputLayoutParams.rightMargin = marginFar;
                    inputLayoutParams.leftMargin = marginFar;
                    inputLayoutParams.weight = 8;

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) birthdayButton.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    layoutParams.weight = 2;
                    inputLayout.setLayoutParams(inputLayoutParams);
                    birthdayButton.setLayoutParams(layoutParams);
                }
                else
                {
                    // On a rebuild both the inner text box and its TextInputLayout get the new
                    // label.
                    PersianText birthdayText = rootView.findViewById(i.code);
                    if (birthdayText != null)
                    {
                        // update
                        birthdayText.setHint("");
                        birthdayText.setHint(label);
                    }


                    // update text
                    TextInputLayout birthdayInputLayout = rootView.findViewById(i.code + 9999);
                    if(birthdayInputLayout != null)
                    {
                        birthdayInputLayout.setHint("");
                        birthdayInputLayout.setHint(label);
                    }
                }
            }


            // occupation
            if (i.code == 9)
            {
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.occupation), i.desc);
                else
                    label = getString(R.string.occupation);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    // The occupation spinner takes id 9 and has no adapter until the department
                    // reply arrives.
                    Spinner occupationSpinner = new Spinner(context);
                    occupationSpinner.setPadding(padding, padding, padding, padding);
                    occupationSpinner.setBackgroundResource(R.drawable.background_border_gray);
                    occupationSpinner.setId(i.code);
                    containerLayout.addView(occupationSpinner, MATCH_PARENT, WRAP_CONTENT);


                    // margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) occupationSpinner.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    occupationSpinner.setLayoutParams(layoutParams);


                    // capture
                    final String headingLabel = label;


                    // request result
                    ResponseCallback resultCallback = new ResponseCallback()
                    {
                        // Fills the spinner with a heading row and one row per department. Because
                        // the isAdded test is part of the success condition, a reply that arrives
                        // after the fragment has left goes to the else branch.
                        @Override
                        public void onResult(ApiResult result)
                        {
                            // update interface
                            if (result.success && isAdded())
                            {
                                List<Department> departmentList = (List<Department>) result.result;
                                List<SpinnerItem> spinnerItemList = new ArrayList<>();
                                SpinnerItem item;


                                // default item
                                item = new SpinnerItem();
                                // The heading row has id 0, which validateForm reads as no
                                // occupation chosen.
                                item.id = 0;
                                item.value = getString(R.string.occupation);
                                // label is reassigned above, so it is not effectively final and
                                // cannot be captured by this anonymous class; headingLabel is the
                                // final copy made for it. A later rebuild renames this row in
                                // place.
                                item.name = headingLabel;
                                spinnerItemList.add(item);


                                for (Department department : departmentList)
                                {
                                    item = new SpinnerItem();
                                    // The row id is the department's departmentId, and
                                    // submitRegistration sends that id.
                                    item.id = department.departmentId;
                                    item.value = String.valueOf(item.id);
                                    item.name = department.name;
                                    spinnerItemList.add(item);
                                }


                                // adapter
                                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItemList);
                                occupationSpinner.setAdapter(adapter);
                            }
                            else
                            {
                                if (result.errors.size() > 0)
                                {
                                    String message = result.errors.get(0);

                                }
                            }
                        }

                        @Override
                        public void onResponse(String message)
                        {

                        }
                    };


                    // API call
                    Department.loadOccupations(context, resultCallback);
                }
                else
                {
                    // On a rebuild the loaded departments are kept and only the heading row's name
                    // is rewritten; before the department reply arrives there is no adapter and
                    // nothing changes. Setting the same adapter again also moves the selection
                    // back to the heading row.
                    Spinner spinner = rootView.findViewById(i.code);
                    if (spinner != null)
                    {
                        SpinnerItemAdapter adapter = (SpinnerItemAdapter) spinner.getAdapter();
                        if (adapter != null)
                        {
                            // get items
                            List<SpinnerItem> itemList = adapter.getItems();
                            if (itemList.size() > 0)
                            {
                                itemList.get(0).name = label;
                            }


                            // update
                            spinner.setAdapter(adapter);
                        }
                    }
                }
            }

            // address
            if (i.code == 10)
            {
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.address), i.desc);
                else
                    label = getString(R.string.address);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    // Address is a free-text box with id 10. The watcher below keeps addressFilled
                    // current.
                    PersianText addressText = new PersianText(context);
                    addressText.setId(i.code);
                    addressText.setHint(label);
                    addressText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    addressText.setTextSize(12);
                    addressText.setPadding(padding, padding, padding, padding);
                    addressText.setBackgroundResource(R.drawable.background_border_gray);


                    // text change event
                    addressText.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                        }

                        // Runs after every edit, so addressFilled always matches whether the box
                        // holds text. validateForm uses this to demand a city.
                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            String text = s.toString();
                            addressFilled = !text.equals("");
                        }
                    });
                    containerLayout.addView(addressText, MATCH_PARENT, WRAP_CONTENT);


                    // margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addressText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    addressText.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText addressText = rootView.findViewById(i.code);
                    if (addressText != null)
                    {
                        // update
                        addressText.setHint(label);
                    }
                }
            }

            // national code
            if (i.code == 11)
            {
                // defaults
                nationalCodeValid = false;


                // The reset above runs on every call, rebuilds included. Toggling the partner
                // checkbox therefore makes a national code that already passed invalid again,
                // until its box loses focus once more.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.national_code), i.desc);
                else
                    label = getString(R.string.national_code);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText nationalCodeText = new PersianText(context);
                    nationalCodeText.setId(i.code);
                    nationalCodeText.setHint(label);
                    // The numeric input type only picks the keyboard. The focus-loss check below
                    // is what sets nationalCodeValid.
                    nationalCodeText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                    nationalCodeText.setTextSize(12);
                    nationalCodeText.setPadding(padding, padding, padding, padding);
                    nationalCodeText.setBackgroundResource(R.drawable.background_border_gray);
                    // Runs on focus loss only; typing alone does not change nationalCodeValid.
                    nationalCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus)
                        {
                            if (!hasFocus)
                            {
                                String nationalCode = nationalCodeText.getText().toString();
                                // Ten ASCII digits are required: "0123456789" passes, and
                                // "012345678" gets the length message. A failure makes
                                // nationalCodeValid false.
                                if (nationalCode.length() == 10)
                                {
                                    Pattern p = Pattern.compile("^[0-9]+$");
                                    Matcher m = p.matcher(nationalCode);
                                    boolean isNumber = m.matches();
                                    if (isNumber)
                                    {
                                        nationalCodeValid = true;
                                    }
                                    else
                                    {
                                        nationalCodeValid = false;
                                        AppUtils.showMessage(context, getString(R.string.error_national_malformed));
                                    }
                                }
                                else
                                {
                                    // Any length other than ten lands here and shows the length
                                    // message. That includes an empty box, so an empty field that
                                    // loses focus also fails, even when the rule marks it
                                    // optional.
                                    nationalCodeValid = false;
                                    AppUtils.showMessage(context, getString(R.string.error_national_code_min_is_10));
                                }
                            }
                        }
                    });
                    containerLayout.addView(nationalCodeText, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nationalCodeText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    nationalCodeText.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText nationalCodeText = rootView.findViewById(i.code);
                    if (nationalCodeText != null)
                    {
                        // update
                        nationalCodeText.setHint(label);
                    }
                }
            }

            // tel 2
            if (i.code == 12)
            {
                // A second phone field with id 12, built and relabelled the same way as the first
                // phone field.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.tel_2), i.desc);
                else
                    label = getString(R.string.tel_2);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    // init
                    PersianText tel2Text = new PersianText(context);
                    tel2Text.setId(i.code);
                    tel2Text.setHint(label);
                    tel2Text.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                    tel2Text.setTextSize(12);
                    tel2Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    tel2Text.setPadding(padding, padding, padding, padding);
                    tel2Text.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(tel2Text, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tel2Text.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    tel2Text.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText tel2Text = rootView.findViewById(i.code);
                    if (tel2Text != null)
                    {
                        // update
                        tel2Text.setHint(label);
                    }
                }
            }

            // tel 3
            if (i.code == 13)
            {
                // A third phone field with id 13, again following the phone field's pattern of
                // right-aligned phone input.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.tel_3), i.desc);
                else
                    label = getString(R.string.tel_3);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText tel3Text = new PersianText(context);
                    tel3Text.setId(i.code);
                    tel3Text.setHint(label);
                    tel3Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    tel3Text.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                    tel3Text.setTextSize(12);
                    tel3Text.setPadding(padding, padding, padding, padding);
                    tel3Text.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(tel3Text, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tel3Text.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    tel3Text.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText tel3Text = rootView.findViewById(i.code);
                    if (tel3Text != null)
                    {
                        // update
                        tel3Text.setHint(label);
                    }
                }
            }


            //  method acquainting
            if (i.code == 14)
            {
                // A free-text field with id 14. It is only checked for emptiness when required.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.method_acquainting), i.desc);
                else
                    label = getString(R.string.method_acquainting);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText acquaintingText = new PersianText(context);
                    acquaintingText.setId(i.code);
                    acquaintingText.setHint(label);
                    acquaintingText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    acquaintingText.setTextSize(12);
                    acquaintingText.setPadding(padding, padding, padding, padding);
                    acquaintingText.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(acquaintingText, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) acquaintingText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    acquaintingText.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText acquaintingText = rootView.findViewById(i.code);
                    if (acquaintingText != null)
                    {
                        // update
                        acquaintingText.setHint(label);
                    }
                }
            }


            //  reagent code
            if (i.code == 15)
            {
                // A free-text field with id 15. It too is only checked for emptiness when
                // required.
                String label;
                if (!i.desc.equalsIgnoreCase(""))
                    label = String.format("%s - %s", getString(R.string.reagent_code), i.desc);
                else
                    label = getString(R.string.reagent_code);


                //check
                if (isPartner)
                {
                    if (i.reqPartner)
                    {
                        label += " " + getString(R.string.require);
                    }
                }
                else
                {
                    if (i.req)
                    {
                        label += " " + getString(R.string.require);
                    }
                }


                // init
                if (initialLoad)
                {
                    PersianText reagentCodeText = new PersianText(context);
                    reagentCodeText.setId(i.code);
                    reagentCodeText.setHint(label);
                    reagentCodeText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    reagentCodeText.setTextSize(12);
                    reagentCodeText.setPadding(padding, padding, padding, padding);
                    reagentCodeText.setBackgroundResource(R.drawable.background_border_gray);
                    containerLayout.addView(reagentCodeText, MATCH_PARENT, WRAP_CONTENT);


                    // set margin
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reagentCodeText.getLayoutParams();
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    reagentCodeText.setLayoutParams(layoutParams);
                }
                else
                {
                    PersianText reagentCodeText = rootView.findViewById(i.code);
                    if (reagentCodeText != null)
                    {
                        // update
                        reagentCodeText.setHint(label);
                    }
                }
            }
        }


        // law checkbox
        final String law = config != null ? config.settingSiteLaw : null;
        // The law row is added only on the first build, and only when settingSiteLaw is not empty
        // and notLawRegister is false. validateForm applies the same conditions before it demands
        // lawAccepted. config is non-null inside this block, because law is null whenever config
        // is.
        if (law != null)
        {
            if (!law.equalsIgnoreCase(""))
            {
                if (initialLoad && !config.notLawRegister)
                {
                    // init
                    RelativeLayout layout = new RelativeLayout(context);


                    // checkbox
                    final CheckBox lawCheckBox = new CheckBox(context);
                    // The checkbox is aligned to the parent's right edge and centred vertically.
                    // The link is then placed LEFT_OF it by this id.
                    lawCheckBox.setId(readLawCheckBoxId);
                    layout.addView(lawCheckBox);


                    // checkbox event
                    lawCheckBox.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The click listener reads isChecked after the toggle, so lawAccepted
                            // holds the new state.
                            lawAccepted = lawCheckBox.isChecked();
                        }
                    });

                    // margin
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lawCheckBox.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.topMargin = marginFar;
                    layoutParams.bottomMargin = marginFar;
                    layoutParams.rightMargin = marginFar;
                    layoutParams.leftMargin = marginFar;
                    lawCheckBox.setLayoutParams(layoutParams);


                    // label
                    PersianTextView readLawLink = new PersianTextView(context);
                    readLawLink.setId(readLawLabelId);
                    readLawLink.setText(getString(R.string.read_law));
                    layout.addView(readLawLink);


                    // label position
                    RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams) readLawLink.getLayoutParams();
                    labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    labelLayoutParams.addRule(RelativeLayout.LEFT_OF, readLawCheckBoxId);
                    labelLayoutParams.topMargin = marginFar;
                    labelLayoutParams.bottomMargin = marginFar;
                    labelLayoutParams.rightMargin = marginFar;
                    labelLayoutParams.leftMargin = marginFar;
                    readLawLink.setLayoutParams(labelLayoutParams);
                    // The link uses this fragment's onClick, which finds it by readLawLabelId and
                    // opens the law page.
                    readLawLink.setOnClickListener(this);


                    // container
                    containerLayout.addView(layout, MATCH_PARENT, WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Called from the register callback. It returns early when the fragment is detached. Otherwise
     * it restores the button text and the listener that submitRegistration removed. On success it
     * hands the mobile number to the activity's mobile-activation step; on failure it shows the
     * first server error. A failure reply must carry at least one error, because index 0 is read
     * without a size check.
     */
    private void handleRegisterResponse(ApiResult result)
    {
        // check active
        if (!isAdded())
            return;


        // reset button
        submitButton.setText(getString(R.string.register));
        submitButton.setOnClickListener(this);

        // update interface
        if (result.success)
        {
            // The mobile is read from the box when the reply arrives, so an edit made while the
            // request was in flight is what gets passed on.
            String mobile = mobileText.getText().toString();
            activity.showMobileActivation(mobile);
        }
        else
        {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }

    /**
     * Looks up the fixed views and wires their listeners. Focus loss on username, email, password
     * and mobile runs the matching check, the partner checkbox triggers a label rebuild, and edits
     * to a taken username query the server again. config must be loaded before this runs, and this
     * must run before any rules reply.
     */
    private void bindViews()
    {
        containerLayout = this.rootView.findViewById(R.id.frg_register_ll_container);
        partnerLayout = this.rootView.findViewById(R.id.frg_register_rl_container_partner);
        nameText = this.rootView.findViewById(R.id.frg_register_txt_name);
        emailText = this.rootView.findViewById(R.id.frg_register_txt_email);
        usernameText = this.rootView.findViewById(R.id.frg_register_txt_username);
        mobileText = this.rootView.findViewById(R.id.frg_register_txt_mobile);
        passwordText = this.rootView.findViewById(R.id.frg_register_txt_password);
        passwordConfirmText = this.rootView.findViewById(R.id.frg_register_txt_password_confirm);
        submitButton = this.rootView.findViewById(R.id.frg_register_btn_submit);
        partnerCheckBox = this.rootView.findViewById(R.id.frg_register_ch_partner);


        // hide username
        if (config != null && config.mergeUsernameMobile)
        {
            // hide view
            usernameText.setVisibility(View.GONE);

            // update email & mobile hints
            String emailLabel = emailText.getHint().toString() + getString(R.string.optional);
            // With username and mobile merged, the username box is hidden and validateForm skips
            // its checks. The optional text is appended straight onto the layout hint, while the
            // mobile hint gets a space and parentheses. buildFormFields later replaces both hints
            // outright when the rules include codes 1 and 2.
            emailText.setHint(emailLabel);

            String mobileLabel = mobileText.getHint().toString() + String.format(" (%s)", getString(R.string.your_mobile_is_your_username));
            mobileText.setHint(mobileLabel);
        }


        // handle username is taken
        usernameText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing sends requests only after a failed availability reply. Each change then
                // sends one request with the whole box's text, until a success clears
                // usernameTaken.
                if (usernameTaken)
                {
                    checkUsernameAvailable(usernameText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        // rebuild field hints when partner state changes
        partnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Rebuilds labels only. Before the rules arrive, formFields is still null and the
                // call returns at once.
                buildFormFields(false);
            }
        });
        submitButton.setOnClickListener(this);
        usernameText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Leaving the box starts the format check and, for a well-formed name, the server
                // check.
                if (!hasFocus)
                {
                    validateUsername();
                }
            }
        });
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    validateEmail();
                }
            }
        });
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // An empty box is skipped without a message. Non-empty input is checked for
                    // length only: "abc" (3 characters) shows the minimum-length message, and
                    // "abcd" (4) sets passwordValid.
                    String password = passwordText.getText().toString();
                    if (!password.equalsIgnoreCase(""))
                    {
                        int passwordLength = password.length();
                        if (passwordLength >= 4)
                        {
                            passwordValid = true;
                        }
                        else
                        {
                            AppUtils.showMessage(context, getString(R.string.error_password_min_is_4));
                        }
                    }
                }
            }
        });
        mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    validateMobile();
                }
            }
        });


        // partner layout
        if (config != null)
        {
            // settingPartnerDisable hides the partner row. partnerCheckBox still exists, and every
            // rebuild, validation and submit still reads its state.
            if (config.settingPartnerDisable)
            {
                partnerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs validateForm and, only if it passes, builds a ContentValues with the fixed fields plus
     * one entry per rule with code 3 to 15, keyed by the code as text; for example, the postal
     * code goes under "5". The request goes out through UserSession.register, and the button stops
     * taking clicks until handleRegisterResponse restores it. A failure while reading a spinner
     * stops with a generic message before anything is sent.
     */
    private void submitRegistration()
    {
        // validate form
        if (validateForm())
        {
            // values
            String name = nameText.getText().toString();
            // The username follows the same rule as in validateForm: the mobile number when the
            // two are merged, otherwise the username box.
            String username = "";
            if (config != null && config.mergeUsernameMobile)
                username = mobileText.getText().toString();
            else
                username = usernameText.getText().toString();
            String mobile = mobileText.getText().toString();
            String email = emailText.getText().toString();
            String password = passwordText.getText().toString();
            String passwordConfirm = passwordConfirmText.getText().toString();
            boolean isPartner = partnerCheckBox.isChecked();


            // make values
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("username", username);
            values.put("password", password);
            values.put("email", email);
            values.put("mobile", mobile);
            // Partner state is sent as 1 or 0 under is_partner.
            values.put("is_partner", isPartner ? 1 : 0);


            // extra fields, keyed by their code
            for (ValidationRule item : formFields)
            {
                if (item.code == 3)// phone
                {
                    // Lookups by code work because this loop and buildFormFields walk the same
                    // formFields list, so every code seen here had its view built on the first
                    // pass.
                    PersianText phoneText = rootView.findViewById(3);
                    String value = phoneText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 4)// office
                {
                    PersianText officeText = rootView.findViewById(4);
                    String value = officeText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 5)// postal code
                {
                    PersianText postalCodeText = rootView.findViewById(5);
                    String value = postalCodeText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                // View 7 is the city spinner, not the state one. With no state chosen it has no
                // rows and getSelectedItem returns null, so nothing is put under "7"; otherwise
                // the city's id is sent.
                if (item.code == 7)// state city
                {
                    try
                    {
                        Spinner spinner = rootView.findViewById(7);
                        SpinnerItem selectedItem = (SpinnerItem) spinner.getSelectedItem();
                        if (selectedItem != null)
                        {
                            values.put(String.valueOf(item.code), selectedItem.id);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception here abandons the whole submission. Nothing has been sent,
                        // and the button keeps its normal text and listener.
                        AppUtils.showMessage(context, getString(R.string.error_register_failed));
                        return;
                    }
                }
                if (item.code == 6)// gender
                {
                    try
                    {
                        SpinnerItem selectedItem;
                        Spinner spinner = rootView.findViewById(6);
                        selectedItem = (SpinnerItem) spinner.getSelectedItem();
                        // Sends the item id, not its value: 0 for the heading row, 2 for male, 3
                        // for female.
                        values.put(String.valueOf(item.code), selectedItem.id);
                    }
                    catch (Exception e)
                    {
                        AppUtils.showMessage(context, getString(R.string.error_register_failed));
                        return;
                    }
                }
                // The birthday is sent as the year/month/day text written by the date picker, or
                // as an empty string.
                if (item.code == 8)// birthday
                {
                    PersianText birthdayText = rootView.findViewById(8);
                    String value = birthdayText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 9)// occupation
                {
                    try
                    {
                        SpinnerItem selectedItem;
                        Spinner spinner = rootView.findViewById(9);
                        selectedItem = (SpinnerItem) spinner.getSelectedItem();
                        // Sends the department id of the chosen row, or 0 for the heading row.
                        values.put(String.valueOf(item.code), selectedItem.id);
                    }
                    catch (Exception e)
                    {
                        AppUtils.showMessage(context, getString(R.string.error_register_failed));
                        return;
                    }
                }
                if (item.code == 10)// address
                {
                    PersianText addressText = rootView.findViewById(10);
                    String value = addressText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                // The national code is sent as typed. validateForm has already required
                // nationalCodeValid when this field exists.
                if (item.code == 11)// national code
                {
                    PersianText nationalCodeText = rootView.findViewById(11);
                    String value = nationalCodeText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 12)// tel 2
                {
                    PersianText tel2Text = rootView.findViewById(12);
                    String value = tel2Text.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 13)// tel 3
                {
                    PersianText tel3Text = rootView.findViewById(13);
                    String value = tel3Text.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 14)// method acquainting
                {
                    PersianText acquaintingText = rootView.findViewById(14);
                    String value = acquaintingText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
                if (item.code == 15)// reagent code
                {
                    PersianText reagentCodeText = rootView.findViewById(15);
                    String value = reagentCodeText.getText().toString();
                    values.put(String.valueOf(item.code), value);
                }
            }


            // result callback
            ResponseCallback resultCallback = new ResponseCallback()
            {
                @Override
                public void onResult(ApiResult result)
                {
                    // The reply goes to handleRegisterResponse, which does its own isAdded check.
                    handleRegisterResponse(result);
                }

                @Override
                public void onResponse(String message)
                {

                }
            };


            // submit
            UserSession.register(values, context, resultCallback);


            // update button
            submitButton.setText(getString(R.string.in_sending));
            // The listener is cleared after the request starts, which blocks a second submit until
            // handleRegisterResponse attaches it again. If the fragment is detached when the reply
            // comes, the listener is not restored.
            submitButton.setOnClickListener(null);
        }
    }

    /**
     * Called on focus loss and from validateForm. A non-empty address is checked against
     * Patterns.EMAIL_ADDRESS and, if it matches, sent to the server, whose reply sets emailValid
     * later. An empty box is decided at once from the required flag of the current mode: in normal
     * mode emailValid becomes !emailRequired, and in partner mode !partnerEmailRequired. For
     * example, normal mode with emailRequired true gives (false || false) && (true || ...) =
     * false.
     */
    private void validateEmail()
    {
        String email = emailText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();
        if (!email.equalsIgnoreCase(""))
        {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
                this.checkEmailAvailable(email);
            else
            {
                // A malformed address fails at once and never reaches the server.
                emailValid = false;
                AppUtils.showMessage(context, getString(R.string.error_email_malformed));
            }
        }
        else
        {
            // check email required
            emailValid = (isPartner || !emailRequired) && (!isPartner || !partnerEmailRequired);
        }
    }

    /**
     * An empty or malformed mobile is marked invalid at once, and a malformed one also shows a
     * message.
     */
    private void validateMobile()
    {
        String mobile = mobileText.getText().toString();
        if (!mobile.equalsIgnoreCase(""))
        {
            // Length is tested before the digit pattern. "1234567890" (10 characters) shows the
            // length message, while an 11-character value such as "123456789ab" shows the
            // malformed message.
            if (mobile.length() == 11)
            {
                // Only ASCII digits 0 to 9 match, so digits from other scripts count as malformed.
                Pattern p = Pattern.compile("^[0-9]+$");
                Matcher m = p.matcher(mobile);
                boolean isNumber = m.matches();
                if (isNumber)
                {
                    this.checkMobileAvailable(mobile);
                }
                else
                {
                    mobileValid = false;
                    AppUtils.showMessage(context, getString(R.string.error_mobile_malformed));
                }
            }
            else
            {
                mobileValid = false;
                AppUtils.showMessage(context, getString(R.string.error_mobile_min_is_11));
            }
        }
        else
        {
            // An empty mobile sets the flag false without a message. validateForm then shows the
            // invalid-mobile message.
            mobileValid = false;
        }
    }

    /**
     * Runs on focus loss. An empty box does nothing. A name made only of ASCII letters and digits,
     * such as "user42", goes to the server check. A name with a space, an underscore or a
     * non-Latin letter shows a message and leaves usernameValid and usernameTaken unchanged.
     */
    private void validateUsername()
    {
        String username = usernameText.getText().toString();
        if (!username.equalsIgnoreCase(""))
        {
            // check english
            Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
            Matcher m = p.matcher(username);
            boolean isEnglish = m.matches();

            if (isEnglish)
                this.checkUsernameAvailable(username);
            else
                AppUtils.showMessage(context, getString(R.string.error_username_english_and_number));
        }
    }

    /**
     * Returns false at the first failure among the gate checks, each with its own message: rules
     * loaded, username, email, mobile, national code, password and law. After those, every
     * remaining check runs and sets formValid false without stopping, so one submit can show
     * several messages. Flags are read as they stand, including ones that pending server replies
     * have yet to update.
     */
    private boolean validateForm()
    {
        // result
        boolean formValid = true;


        // no register form fields
        if (formFields == null)
        {
            // Shown when the rules never arrived, for example after a failed loadFormFields, so
            // nothing can be submitted without them.
            AppUtils.showMessage(context, getString(R.string.error_no_register_filed));
            return false;
        }


        // validate username
        if (config == null || !config.mergeUsernameMobile)
        {
            // These checks are skipped when the username is merged with the mobile, because the
            // username box is then hidden. usernameTaken is tested first, because a failed reply
            // does not clear usernameValid.
            if (usernameTaken)
            {
                AppUtils.showMessage(context, getString(R.string.error_username_used_before));
                return false;
            }
            else if (!usernameValid)
            {
                AppUtils.showMessage(context, getString(R.string.error_username_invalid));
                return false;
            }
        }


        // validate email
        this.validateEmail();
        // validateEmail may only start a server check, and its reply sets emailValid later. This
        // test therefore sees the value left by earlier replies, by buildFormFields and by a
        // malformed address.
        if (!emailValid)
        {
            AppUtils.showMessage(context, getString(R.string.error_email_invalid));
            return false;
        }


        // validate mobile
        this.validateMobile();
        // An empty or malformed mobile sets mobileValid to false right away. A well-formed one only
        // starts a server check, so this test sees the result of an earlier reply.
        if (!mobileValid)
        {
            AppUtils.showMessage(context, getString(R.string.error_mobile_invalid));
            return false;
        }

        // validate national code
        if (!nationalCodeValid)
        {
            // nationalCodeValid starts true and is forced false when the rules include code 11.
            // After that, the focus-loss check on that field sets it. A form with that field
            // cannot pass unless the user last left it holding ten digits.
            AppUtils.showMessage(context, getString(R.string.error_national_code_invalid));
            return false;
        }


        // validate password
        if (!passwordValid)
        {
            // passwordValid is set only by the password box's focus-loss check. Unless that check
            // has run on a password of four or more characters, this fails.
            AppUtils.showMessage(context, getString(R.string.error_password_invalid));
            return false;
        }

        // validate law
        if (config != null)
        {
            String law = config.settingSiteLaw;
            if (law != null)
            {
                if (!law.equalsIgnoreCase(""))
                {
                    if (!config.notLawRegister)
                    {
                        // These are the same conditions that decide whether buildFormFields builds
                        // the law checkbox, so the checkbox is demanded only when it exists.
                        if (!lawAccepted)
                        {
                            AppUtils.showMessage(context, getString(R.string.error_no_law_checked));
                            return false;
                        }
                    }
                }
            }
        }


        // field values
        String name = nameText.getText().toString();
        // Values are read from the boxes again here; submitRegistration reads them once more after
        // this returns.
        String username = "";
        if (config != null && config.mergeUsernameMobile)
            username = mobileText.getText().toString();
        else
            username = usernameText.getText().toString();
        String mobile = mobileText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String passwordConfirm = passwordConfirmText.getText().toString();
        boolean isPartner = partnerCheckBox.isChecked();


        // check fields
        if (name.equalsIgnoreCase(""))
        {
            AppUtils.showMessage(context, getString(R.string.error_no_name));
            formValid = false;
        }
        if (username.equalsIgnoreCase(""))
        {
            AppUtils.showMessage(context, getString(R.string.error_no_username));
            formValid = false;
        }
        if (password.equalsIgnoreCase(""))
        {
            AppUtils.showMessage(context, getString(R.string.error_no_password));
            formValid = false;
        }
        // The comparison ignores case, so "Abcd" and "abcd" count as a match.
        if (!passwordConfirm.equalsIgnoreCase(password))
        {
            AppUtils.showMessage(context, getString(R.string.error_no_password_confirm));
            formValid = false;
        }


        // email or mobile required
        if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase(""))
        {
            // This fails only when both boxes are empty.
            AppUtils.showMessage(context, getString(R.string.error_no_email_or_mobile_require));
            formValid = false;
        }


        // check register fields
        for (ValidationRule item : formFields)
        {
            // Each rule is checked against the current mode: reqPartner when the partner box is
            // ticked, req otherwise. The two branches exclude each other. A field required in
            // neither mode is not checked, except the city and address, which depend on each
            // other.
            if (item.code == 1)// email
            {
                if (isPartner && item.reqPartner)// email
                {
                    if (email.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_email));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// email
                {
                    if (email.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_email));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 2)// mobile
            {
                if (isPartner && item.reqPartner)// mobile
                {
                    if (mobile.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_mobile));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// mobile
                {
                    if (mobile.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_mobile));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 3)// phone
            {
                // Each field view is found by its code, as built on the first pass of
                // buildFormFields.
                PersianText phoneText = rootView.findViewById(3);
                String value = phoneText.getText().toString();
                if (isPartner && item.reqPartner)// phone
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_phone));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// phone
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_phone));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 4)// office
            {
                PersianText officeText = rootView.findViewById(4);
                String value = officeText.getText().toString();
                if (isPartner && item.reqPartner)// office
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_office));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// office
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_office));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 5)// postal code
            {
                PersianText postalCodeText = rootView.findViewById(5);
                String value = postalCodeText.getText().toString();
                if (isPartner && item.reqPartner)// postal code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_postal_code));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// postal code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_postal_code));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 6)// gender
            {
                SpinnerItem selectedItem;
                Spinner spinner = rootView.findViewById(6);
                // The gender spinner always has three rows, so it always has a selected item and
                // needs no try block.
                selectedItem = (SpinnerItem) spinner.getSelectedItem();
                if (isPartner && item.reqPartner)// gender
                {
                    if (selectedItem.id == 0)
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_gender));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// gender
                {
                    if (selectedItem.id == 0)
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_gender));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 7)// city state
            {
                // With no state chosen, the city spinner has no rows and selectedItem is null.
                // That matters only in a branch that reads its id, and the resulting exception is
                // reported as a missing city.
                try
                {
                    SpinnerItem selectedItem;
                    Spinner spinner = rootView.findViewById(7);
                    selectedItem = (SpinnerItem) spinner.getSelectedItem();
                    if (isPartner && item.reqPartner)// city
                    {
                        if (selectedItem.id == 0)
                        {
                            AppUtils.showMessage(context, getString(R.string.error_no_city));
                            formValid = false;
                        }
                    }
                    else if (!isPartner && item.req)// city
                    {
                        if (selectedItem.id == 0)
                        {
                            AppUtils.showMessage(context, getString(R.string.error_no_city));
                            formValid = false;
                        }
                    }
                    else
                    {
                        // Here the city is not required in this mode, but once any address text
                        // exists a city must be chosen too. This pairs with the address check,
                        // which demands an address once a city is chosen.
                        if(addressFilled)
                        {
                            if (selectedItem.id == 0)
                            {
                                AppUtils.showMessage(context, getString(R.string.error_no_city));
                                formValid = false;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    AppUtils.showMessage(context, getString(R.string.error_no_city));
                    formValid = false;
                }
            }
            else if (item.code == 8)// birthday
            {
                PersianText birthdayText = rootView.findViewById(8);
                String value = birthdayText.getText().toString();
                if (isPartner && item.reqPartner)// birthday
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_birthday));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// birthday
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_birthday));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 9)// occupation
            {
                // Before the department reply arrives the spinner has no adapter, so selectedItem
                // is null. In either required branch the resulting exception is caught and
                // reported as a missing occupation.
                try
                {
                    SpinnerItem selectedItem;
                    Spinner spinner = rootView.findViewById(9);
                    selectedItem = (SpinnerItem) spinner.getSelectedItem();
                    if (isPartner && item.reqPartner)// occupation
                    {
                        if (selectedItem.id == 0)
                        {
                            AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                            formValid = false;
                        }
                    }
                    else if (!isPartner && item.req)// occupation
                    {
                        if (selectedItem.id == 0)
                        {
                            AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                            formValid = false;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppUtils.showMessage(context, getString(R.string.error_no_occupation));
                    formValid = false;
                }
            }
            else if (item.code == 10)// address
            {
                PersianText addressText = rootView.findViewById(10);
                String value = addressText.getText().toString();
                // && binds tighter than ||, so the address is demanded when partner mode requires
                // it, or whenever a city is selected in either mode. The else-if covers the
                // normal-mode rule.
                if (isPartner && item.reqPartner || citySelected)// address
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_address));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// address
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_address));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 11)// national code
            {
                // Only emptiness is checked here. The ten-digit rule is enforced through
                // nationalCodeValid above.
                PersianText nationalCodeText = rootView.findViewById(11);
                String value = nationalCodeText.getText().toString();
                if (isPartner && item.reqPartner)// national code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_national_code));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// national code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_national_code));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 12)// tel 2
            {
                PersianText tel2Text = rootView.findViewById(12);
                String value = tel2Text.getText().toString();
                if (isPartner && item.reqPartner)// tel 2
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_tel_2));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// tel 2
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_tel_2));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 13)// tel 3
            {
                PersianText tel3Text = rootView.findViewById(13);
                String value = tel3Text.getText().toString();
                if (isPartner && item.reqPartner)// tel 3
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_tel_3));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// tel 3
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_tel_3));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 14)// method acquainting
            {
                PersianText methodText = rootView.findViewById(14);
                String value = methodText.getText().toString();
                if (isPartner && item.reqPartner)// method acquainting
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_method_acquainting));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// method acquainting
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_method_acquainting));
                        formValid = false;
                    }
                }
            }
            else if (item.code == 15)// reagent code
            {
                PersianText reagentCodeText = rootView.findViewById(15);
                String value = reagentCodeText.getText().toString();
                if (isPartner && item.reqPartner)// reagent code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_reagent_code));
                        formValid = false;
                    }
                }
                else if (!isPartner && item.req)// reagent code
                {
                    if (value.equalsIgnoreCase(""))
                    {
                        AppUtils.showMessage(context, getString(R.string.error_no_reagent_code));
                        formValid = false;
                    }
                }
            }
        }


        // result
        return formValid;
    }

    /**
     * Shared click handler. The submit button and the law link are told apart by id, and any other
     * id does nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // click on button
        if(id == R.id.frg_register_btn_submit)
        {
            // submit data
            this.submitRegistration();
        }


        // open website law
        if(id == readLawLabelId)
        {
            // load company info
            Company companyModel = Company.loadCompanyInfo(context);
            // The company settings are loaded again here rather than taken from config. Without
            // them the click does nothing.
            if(companyModel == null)
                return;

            // open
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String law = companyModel.settingSiteLaw;
            // A settingSiteLaw of "0" is treated like no law text, and then nothing opens.
            if(!companyModel.settingSiteLaw.equals("0"))
                law = companyModel.settingSiteLaw;
            else
                law = "";
            if(!law.equalsIgnoreCase(""))
            {
                String path;
                // StandardCharsets exists from API 19, KITKAT, so older devices encode with the
                // platform default charset instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    path = "/p/" + Base64.encodeToString(law.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                else
                    path = "/p/" + Base64.encodeToString(law.getBytes(), Base64.DEFAULT);
                intent.setData(Uri.parse("http://" + companyModel.masterDomain + path));

                v.getContext().startActivity(intent);
            }
        }
    }
}
