/*
 * Screen for adding or editing invoice tax details: user name, company name, address, tax ID,
 * email and a default flag. An InvoiceInfo map in the launching intent selects edit mode and
 * pre-fills the fields, and their starting values are recorded. A shared text watcher and the
 * checkbox listener then enable Save only while some value differs from those starting values.
 * Saving validates every field and sends the trimmed values to the API, with the record id or "0"
 * when adding. On success it stores the new TaxInfo in App, returns the server's invoiceInfoId
 * with result code 1111 and closes.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.App;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.model.TaxInfo;
import com.model.response.PagingResponse;
import com.ui.LabeledTextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import com.common.AppUtils;
import com.common.AppConstants;
import com.network.ApiSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class UpdateBillActivity extends BaseActivity {

    //Toolbar
    private MaterialToolbar toolbar;
    //Views
    LabeledTextInputLayout userNameInput;
    LabeledTextInputLayout companyNameInput;
    LabeledTextInputLayout companyAddressInput;
    LabeledTextInputLayout taxIdInput;
    LabeledTextInputLayout emailInput;
    private CheckBox defaultCheckBox;
    MaterialButton saveButton;

    //Original Values

    String originalUserName = "";
    /**
     * Baseline values that updateSaveButtonState compares against. In add mode they stay empty and
     * false, so any typed text or a checked box enables Save.
     */
    String originalCompanyName = "";
    String originalCompanyAddress = "";
    String originalTaxId = "";
    String originalEmail = "";
    boolean originalDefault = false;


    //Global Var
    GeneralFunctions generalFunctions;
    /**
     * Map from the launching intent, where null means add mode; its "id" entry is sent as the
     * record id when saving.
     */
    private HashMap<String, String> invoiceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bill);
        generalFunctions = new GeneralFunctions(this);

        invoiceInfo = (HashMap<String, String>) getIntent().getSerializableExtra("InvoiceInfo");

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (invoiceInfo != null) {
                getSupportActionBar().setTitle(R.string.title_edit_invoice); // Edit mode
            } else {
                getSupportActionBar().setTitle(R.string.title_add_invoice); // Add mode
            }
        }
        // Init views
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        userNameInput = findViewById(R.id.userName);
        userNameInput.getEditText().addTextChangedListener(textWatcher);

        companyNameInput = findViewById(R.id.companyName);
        companyNameInput.getEditText().addTextChangedListener(textWatcher);

        companyAddressInput = findViewById(R.id.companyAddress);
        companyAddressInput.getEditText().addTextChangedListener(textWatcher);

        taxIdInput = findViewById(R.id.taxID);
        taxIdInput.getEditText().addTextChangedListener(textWatcher);

        emailInput = findViewById(R.id.emailView);
        emailInput.getEditText().addTextChangedListener(textWatcher);

        defaultCheckBox = findViewById(R.id.cb_setDefault);
        // Toggling the default box counts as a change, just like editing text.
        defaultCheckBox.setOnCheckedChangeListener(this::onDefaultCheckedChanged);

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTaxInfo();
            }
        });
        // This runs after the listeners are attached, so the pre-filled setText calls fire the
        // watcher; populateFields then turns Save off again.
        populateFields();
    }

    private void onDefaultCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateSaveButtonState();
    }

    private void populateFields() {
        // If toTaxInfo returns null, no field is filled and the originals keep their empty
        // defaults.
        TaxInfo taxInfo = AppUtils.toTaxInfo(invoiceInfo);
        if (taxInfo != null) {
            originalUserName = taxInfo.getUserName();
            userNameInput.getEditText().setText(originalUserName);

            originalCompanyName = taxInfo.getCompanyName();
            companyNameInput.getEditText().setText(originalCompanyName);

            originalCompanyAddress = taxInfo.getCompanyAddress();
            companyAddressInput.getEditText().setText(originalCompanyAddress);

            originalTaxId = taxInfo.getTaxID();
            taxIdInput.getEditText().setText(originalTaxId);

            originalEmail = taxInfo.getEmail();
            emailInput.getEditText().setText(originalEmail);

            originalDefault = taxInfo.getIDefault();
            defaultCheckBox.setChecked(originalDefault);
        }

        // The setText calls above pass through the text watcher and can enable Save, so it is
        // forced off here. A freshly opened form offers Save only after the user changes
        // something.
        saveButton.setEnabled(false);
    }

    private void updateSaveButtonState() {
        // Uses plain, untrimmed string equality against the originals. For example, an original
        // "ACME" edited to "ACME " enables Save, and changing it back to "ACME" disables Save
        // again.
        boolean hasChanges = !userNameInput.getEditText().getText().toString().equals(originalUserName)
                || !companyAddressInput.getEditText().getText().toString().equals(originalCompanyAddress)
                || !companyNameInput.getEditText().getText().toString().equals(originalCompanyName)
                || !taxIdInput.getEditText().getText().toString().equals(originalTaxId)
                || !emailInput.getEditText().getText().toString().equals(originalEmail)
                || defaultCheckBox.isChecked() != originalDefault;

        saveButton.setEnabled(hasChanges);
    }

    /**
     * Validates all fields before any request. Each check clears its old error first, and the
     * checks do not stop at the first failure, so every invalid field shows its message at once.
     */
    private void saveTaxInfo() {
        String requiredMsg = generalFunctions.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        boolean isValid = true;

        // Validate User Name
        userNameInput.setError(null);
        String userName = userNameInput.getEditText().getText().toString().trim();
        // Writes the trimmed name back into the field and moves the cursor to its end. This also
        // runs the text watcher, so the Save state follows the trimmed value.
        userNameInput.getEditText().setText(userName);
        userNameInput.getEditText().setSelection(userName.length());
        // An empty name gets the generic required-field label; a non-empty name must also pass
        // isValidName.
        if (!AppUtils.hasEditTextContent(userNameInput.getEditText())) {
            userNameInput.setError(requiredMsg);
            isValid = false;
        } else if (!generalFunctions.isValidName(userName)) {
            userNameInput.setError(getString(R.string.name_rules));
            isValid = false;
        }

// Validate Company Name
        companyNameInput.setError(null);
        // The company name, like the address below, needs at least three characters after trimming
        // and must pass both text checks; for example, "AB" fails on length alone.
        if (AppUtils.getTrimmedEditText(companyNameInput.getEditText()).length() < 3 ||
                generalFunctions.hasInvalidChars(AppUtils.getTrimmedEditText(companyNameInput.getEditText())) ||
                generalFunctions.hasInvalidText(AppUtils.getTrimmedEditText(companyNameInput.getEditText()))) {
            companyNameInput.setError("Tên công ty không hợp lệ");
            isValid = false;
        }

// Validate Company Address
        companyAddressInput.setError(null);
        if (AppUtils.getTrimmedEditText(companyAddressInput.getEditText()).length() < 3 ||
                generalFunctions.hasInvalidChars(AppUtils.getTrimmedEditText(companyAddressInput.getEditText())) ||
                generalFunctions.hasInvalidText(AppUtils.getTrimmedEditText(companyAddressInput.getEditText()))) {
            companyAddressInput.setError("Địa chỉ công ty không hợp lệ");
            isValid = false;
        }

// Validate Tax ID
        taxIdInput.setError(null);
        // After trimming, the tax ID must be 10 to 15 characters long, inclusive. A 9-digit value
        // fails on length, and short-circuiting skips isValidTaxId for it.
        if (AppUtils.getTrimmedEditText(taxIdInput.getEditText()).length() < 10 ||
                AppUtils.getTrimmedEditText(taxIdInput.getEditText()).length() > 15 ||
                !generalFunctions.isValidTaxId(AppUtils.getTrimmedEditText(taxIdInput.getEditText()))) {
            taxIdInput.setError("Mã số thuế không hợp lệ");
            isValid = false;
        }

// Validate Email
        emailInput.setError(null);
        // The email must pass isValidEmail and must also contain no characters flagged by
        // hasInvalidEmailChars.
        if (!generalFunctions.isValidEmail(AppUtils.getTrimmedEditText(emailInput.getEditText())) ||
                generalFunctions.hasInvalidEmailChars(AppUtils.getTrimmedEditText(emailInput.getEditText()))) {
            emailInput.setError("Email không hợp lệ");
            isValid = false;
        }

        if (!isValid) {
            return;
        }

        // The default flag is not stored in newTaxInfo; it is sent straight from the checkbox as
        // "1" or "0".
        final TaxInfo newTaxInfo = new TaxInfo();
        newTaxInfo.setUserName(AppUtils.getTrimmedEditText(userNameInput.getEditText()));
        newTaxInfo.setCompanyName(AppUtils.getTrimmedEditText(companyNameInput.getEditText()));
        newTaxInfo.setCompanyAddress(AppUtils.getTrimmedEditText(companyAddressInput.getEditText()));
        newTaxInfo.setTaxID(AppUtils.getTrimmedEditText(taxIdInput.getEditText()));
        newTaxInfo.setEmail(AppUtils.getTrimmedEditText(emailInput.getEditText()));

        // invoiceInfo's "id" marks an update of an existing record, and "0" is sent when adding.
        disposables.add(this.apiService.saveTaxInfo(
                generalFunctions.getMemberId(),
                newTaxInfo.getUserName(),
                newTaxInfo.getCompanyName(),
                newTaxInfo.getCompanyAddress(),
                newTaxInfo.getTaxID(),
                newTaxInfo.getEmail(),
                invoiceInfo != null ? invoiceInfo.get("id") : "0",
                defaultCheckBox.isChecked() ? "1" : "0"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseStr) {
                        PagingResponse response = new PagingResponse();
                        // An empty body is an error. Otherwise the success flag, the message and
                        // the raw body are all kept, because onNext reads invoiceInfoId from the
                        // raw body.
                        if (responseStr != null && !responseStr.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_ACTION, responseStr);
                            response.setSuccess(isDataAvail);

                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE, responseStr));
                            response.setResponse(responseStr);
                        } else {
                            response.setError(true);
                        }
                        return response;

                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs at subscription time, so the loading indicator appears
                        // before the request goes out; both onNext and onError hide it.
                        showLoading(true,null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        showLoading(false,null);
                        if(pagingResponse.isError()) {
                            generalFunctions.showError();
                        } else {
                            if (pagingResponse.isSuccess()) {

                                // The new values are cached app-wide only after the server reports
                                // success.
                                App.getInstance().setTaxInfo(newTaxInfo);

                                // Return the saved invoice info id to the previous screen
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("invoiceInfoId", GeneralFunctions.getJsonValue("invoiceInfoId",pagingResponse.getResponse()));
                                // 1111 is a custom result code, not RESULT_OK, so the caller must
                                // check for 1111 to pick up invoiceInfoId.
                                setResult(1111, resultIntent);
                                Toast.makeText(UpdateBillActivity.this, generalFunctions.getLabel("",pagingResponse.getMessage()), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // On failure the screen stays open with the entered values, so the
                                // user can correct them and save again.
                                generalFunctions.showGeneralMessage("",generalFunctions.getLabel("",pagingResponse.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false,null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {}
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press, which returns without setting a
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
