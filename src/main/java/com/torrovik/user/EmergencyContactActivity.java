/*
 * Shows the member's emergency contacts fetched from the server, lets the user add one by picking
 * a phone entry from the device contacts, and removes one after a confirmation dialog. Adding and
 * deleting each send one request and, on success, call loadContacts again, so the list is rebuilt
 * from the server rather than patched locally. The contacts list is shared by reference with the
 * adapter: loadContacts clears and refills it in place, then notifies the adapter. Each request's
 * subscription goes into the inherited disposables container, and each reply string is turned into
 * a PagingResponse before the screen reacts to it.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.model.response.PagingResponse;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.adapter.files.EmergencyContactAdapter;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.common.AppConstants;

import com.network.ApiSubscriber;

import io.reactivex.schedulers.Schedulers;

public class EmergencyContactActivity extends BaseActivity implements EmergencyContactAdapter.OnItemDeleteListener {

    GeneralFunctions generalFunctions;
    MaterialToolbar toolbar;
    AppCompatButton addButton;
    /**
     * Request code sent with the picker Intent; onActivityResult ignores any result that arrives
     * with a different code.
     */
    int pickContactRequestCode = 2121;
    EmergencyContactAdapter contactAdapter;
    ProgressBar progressBar;
    RecyclerView contactRecyclerView;
    ErrorView errorView;
    /**
     * Row data for the adapter, one map per contact with the keys ContactName, ContactPhone and
     * iEmergencyId. initViews hands this same instance to the adapter, so it must be changed in
     * place rather than replaced, or the adapter would keep showing the old list.
     */
    ArrayList<HashMap<String, String>> contacts;
    /**
     * Shown while there are contacts or a load is running; loadContacts hides it and shows
     * noContactArea when the server reports no data.
     */
    RelativeLayout dataContainer;
    LinearLayout noContactArea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the listener and loadContacts, because it creates addButton,
        // the contacts list and the adapter that both of those use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        initViews();
        addButton.setOnClickListener(addContactButtonListener);
        // Starts the first fetch; its result arrives asynchronously, after onCreate has returned.
        loadContacts();
        contactAdapter.setListener(this);
    }

    /**
     * Opens the system picker for phone entries; the chosen entry comes back through
     * onActivityResult.
     */
    View.OnClickListener addContactButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // Only the add button's id starts the picker; a click from any other view does
            // nothing.
            if (i == R.id.btn_type2) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // The reply is matched against pickContactRequestCode in onActivityResult.
                    startActivityForResult(intent, pickContactRequestCode);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.message_general_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void initViews() {
        // Created first because setupLabels, which runs at the end of this method, reads labels
        // through it.
        generalFunctions = new GeneralFunctions(getContext());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null here, so the up arrow is only enabled when one exists;
        // onOptionsItemSelected handles its click.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        progressBar = findViewById(R.id.loading);
        addButton = findViewById(R.id.btn_type2);
        contactRecyclerView = findViewById(R.id.emeContactRecyclerView);
        errorView = findViewById(R.id.errorView);
        dataContainer = findViewById(R.id.dataContainer);
        noContactArea = findViewById(R.id.noContactArea);
        contacts = new ArrayList<>();
        // The adapter receives the contacts list itself, so later changes to that list show up
        // after notifyDataSetChanged.
        contactAdapter = new EmergencyContactAdapter(getContext(), contacts);
        contactRecyclerView.setAdapter(contactAdapter);
        // Runs last because it needs both generalFunctions and addButton to be set.
        setupLabels();

    }

    public void setupLabels() {
        if (null != getSupportActionBar()) {
            // Title text is resolved through getLabel with an empty first argument, the same
            // pattern used for every label on this screen.
            getSupportActionBar().setTitle(generalFunctions.getLabel("", "Khẩn cấp S.O.S"));
        }
        String description = getString(R.string.emergency_description);
        SpannableString spannableString = new SpannableString(description);
        // Bolds the characters from index 5 up to, but not including, index 22; the description
        // string must be at least 22 characters long, or setSpan throws an
        // IndexOutOfBoundsException.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.emergency_description_text)).setText(spannableString);
        addButton.setText(generalFunctions.getLabel("", "LBL_ADD_CONTACTS"));
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Results for any other request code fall through to the base class call above and are
        // otherwise ignored.
        if (reqCode == pickContactRequestCode) {
            // When the picker returns no Intent or no URI, nothing is added and no request is
            // sent.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The cursor is closed by try-with-resources; only the number, name and type
                    // columns are asked for.
                    try (Cursor c = getContentResolver()
                            .query(uri,
                                    new String
                                            []{ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                            ContactsContract.CommonDataKinds.Phone.TYPE},
                                    null,
                                    null,
                                    null))
                    {
                        // moving the cursor to first position and
                        // fetching the contact number and name
                        if (c != null && c.moveToFirst()) {
                            // Only the first row is read, since the picked URI refers to a single
                            // phone entry.
                            int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            String phoneNumber = c.getString(phoneIndex);
                            String contactName = c.getString(nameIndex);
                            // Sends the name and number to the server; the on-screen list changes
                            // only after loadContacts runs on success.
                            addContact(contactName, phoneNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one add request for the current member and reports the outcome in a dialog. On success
     * it calls loadContacts, so the new entry appears only through a fresh fetch.
     */
    public void addContact(String contactName, String contactPhone) {
        disposables.add(
                apiService.addEmergencyContacts(generalFunctions.getMemberId(), contactName, contactPhone)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(
                                new Function<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String responseString) {
                                        PagingResponse pagingResponse = new PagingResponse();
                                        // A null or empty reply is treated as a network error;
                                        // otherwise success comes from checkDataAvail on the
                                        // action key and the message text from the message key.
                                        if (responseString != null && !responseString.equals("")) {
                                            pagingResponse.setSuccess(
                                                    GeneralFunctions.checkDataAvail(
                                                            AppConstants.ACTION_KEY,
                                                            responseString));
                                            pagingResponse.setMessage(
                                                    GeneralFunctions.getJsonValue(
                                                            AppConstants.MESSAGE_KEY, responseString));
                                        } else {
                                            pagingResponse.setNetworkError(true);
                                        }
                                        return pagingResponse;
                                    }
                                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(
                                new ApiSubscriber<PagingResponse>() {
                                    @Override
                                    protected void onStart() {
                                        super.onStart();
                                        // Shows the loading state as soon as the subscription
                                        // starts, before the request is sent.
                                        showLoading(true, null);
                                    }

                                    @Override
                                    public void onNext(PagingResponse pagingResponse) {
                                        showLoading(false, null);
                                        // A network error shows the generic error and leaves the
                                        // current list untouched.
                                        if (pagingResponse.isNetworkError()) {
                                            generalFunctions.showError();
                                        } else {
                                            if (pagingResponse.isSuccess()) {
                                                // Reloading clears and refetches the list; the
                                                // server's message is then shown in a dialog on this
                                                // activity's dialog context.
                                                loadContacts();
                                                generalFunctions.showGeneralMessage(generalFunctions.getDialogContext(EmergencyContactActivity.this), generalFunctions.getLabel("", pagingResponse.getMessage()));
                                            } else {
                                                // On failure, the server's message is looked up as a
                                                // label and shown; no reload happens.
                                                generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showLoading(false, null);
                                        // A thrown error, such as a failed connection, ends the
                                        // loading state the same way as a network-error reply.
                                        generalFunctions.showError();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }));
    }

    @Override
    public void onItemDelete(int position) {
        // The adapter position selects a row of contacts, and only its iEmergencyId is passed on;
        // the position must be valid for the current list.
        showDeleteDialog(contacts.get(position).get("iEmergencyId"));
    }

    /**
     * Asks for confirmation before deleting; the dialog cannot be dismissed by tapping outside it,
     * so a button choice is needed.
     */
    public void showDeleteDialog(String contactId) {
        GenerateAlertBox alertBox = new GenerateAlertBox(getContext());
        alertBox.setCancelable(false);
        // The lambda captures alertBox and contactId, so each dialog deletes only the contact it
        // was opened for.
        alertBox.setBtnClickListener(index -> handleDeleteChoice(alertBox, contactId, index));
        alertBox.setContentMessage("", generalFunctions.getLabel("", "LBL_CONFIRM_MSG_DELETE_EME_CONTACT"));
        alertBox.setPositiveBtn(generalFunctions.getLabel("", "LBL_BTN_OK_TXT"));
        alertBox.setNegativeBtn(generalFunctions.getLabel("", "LBL_CANCEL_TXT"));
        alertBox.showAlertBox();
    }

    private void handleDeleteChoice(GenerateAlertBox alertBox, String contactId, int btnChoice) {
        alertBox.closeAlertBox();
        // The dialog is closed for every choice, but only choice index 1 sends the delete request.
        if (btnChoice == 1) {
            deleteContact(contactId);
        }
    }

    /**
     * Mirrors addContact, but calls the delete endpoint with the contact's server id; success
     * reloads the list and shows the server's message, while failure shows the message without
     * reloading.
     */
    public void deleteContact(String contactId) {
        disposables.add(
                apiService.deleteEmergencyContacts(generalFunctions.getMemberId(), contactId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(
                                new Function<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String responseString) {
                                        PagingResponse pagingResponse = new PagingResponse();
                                        if (responseString != null && !responseString.equals("")) {
                                            pagingResponse.setSuccess(
                                                    GeneralFunctions.checkDataAvail(
                                                            AppConstants.ACTION_KEY,
                                                            responseString));
                                            pagingResponse.setMessage(
                                                    GeneralFunctions.getJsonValue(
                                                            AppConstants.MESSAGE_KEY, responseString));
                                        } else {
                                            pagingResponse.setNetworkError(true);
                                        }
                                        return pagingResponse;
                                    }
                                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(
                                new ApiSubscriber<PagingResponse>() {
                                    @Override
                                    protected void onStart() {
                                        super.onStart();
                                        showLoading(true, null);
                                    }

                                    @Override
                                    public void onNext(PagingResponse pagingResponse) {
                                        showLoading(false, null);
                                        if (pagingResponse.isNetworkError()) {
                                            generalFunctions.showError();
                                        } else {
                                            if (pagingResponse.isSuccess()) {
                                                loadContacts();
                                                generalFunctions.showGeneralMessage(generalFunctions.getDialogContext(EmergencyContactActivity.this), generalFunctions.getLabel("", pagingResponse.getMessage()));
                                            } else {
                                                generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showLoading(false, null);
                                        generalFunctions.showError();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }));
    }

    /**
     * Refetches the whole list for the current member and decides which parts of the screen are
     * visible from the result. It is called on create, after a successful add or delete, and from
     * the error view's retry.
     */
    public void loadContacts() {
        // The add button stays hidden until the reply decides whether another contact may be
        // added.
        findViewById(R.id.btn_type2).setVisibility(View.GONE);
        dataContainer.setVisibility(View.VISIBLE);
        noContactArea.setVisibility(View.GONE);
        // Clears any earlier error so a retry starts from the loading state.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Clearing before the request keeps a reload, such as after an add or delete, from
        // appending the server list onto the old rows. The adapter is notified here, so the old
        // rows leave the screen while the request is in flight.
        if (contacts.size() > 0) {
            contacts.clear();
            contactAdapter.notifyDataSetChanged();
        }
        disposables.add(
                apiService.loadEmergencyContacts(generalFunctions.getMemberId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(
                                new Function<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String responseString) {
                                        PagingResponse pagingResponse = new PagingResponse();
                                        // As in the add and delete calls, an empty or null reply
                                        // marks a network error; a reply without data is a
                                        // non-success with no list.
                                        if (responseString != null && !responseString.equals("")) {
                                            boolean isDataAvail =
                                                    GeneralFunctions.checkDataAvail(
                                                            AppConstants.ACTION_KEY, responseString);
                                            pagingResponse.setSuccess(isDataAvail);
                                            // The list is only parsed when data is available, so
                                            // getData is set only on the success path that onNext
                                            // reads.
                                            if (isDataAvail) {
                                                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                                JSONArray messageArray =
                                                        generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseString);
                                                // Each array entry becomes one map; vName and vPhone
                                                // are stored under ContactName and ContactPhone, and
                                                // the id keeps its own key, matching what
                                                // onItemDelete reads.
                                                for (int i = 0; i < messageArray.length(); i++) {
                                                    JSONObject obj_temp =
                                                            generalFunctions.getJsonObject(messageArray, i);
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put("ContactName",
                                                            GeneralFunctions.getJsonValue("vName", obj_temp.toString()));
                                                    map.put("ContactPhone",
                                                            GeneralFunctions.getJsonValue("vPhone", obj_temp.toString()));
                                                    map.put("iEmergencyId",
                                                            GeneralFunctions.getJsonValue("iEmergencyId", obj_temp.toString()));
                                                    list.add(map);
                                                }
                                                pagingResponse.setData(list);
                                            }
                                        } else {
                                            pagingResponse.setNetworkError(true);
                                        }
                                        return pagingResponse;
                                    }
                                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(
                                new ApiSubscriber<PagingResponse>() {
                                    @Override
                                    public void onNext(PagingResponse pagingResponse) {
                                        // Every outcome ends the spinner before the screen is
                                        // updated.
                                        hideLoading();
                                        if (!pagingResponse.isNetworkError()) {
                                            if (pagingResponse.isSuccess()) {
                                                contacts.addAll(pagingResponse.getData());
                                                contactAdapter.notifyDataSetChanged();
                                                // Five or more contacts hide the description and the
                                                // add button, and fewer show them; for example, 3
                                                // contacts keep the add button visible, while 5 hide
                                                // it.
                                                if (pagingResponse.getData().size() >= 5) {
                                                    findViewById(R.id.description).setVisibility(View.GONE);
                                                    findViewById(R.id.btn_type2).setVisibility(View.GONE);
                                                } else {
                                                    findViewById(R.id.description).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.btn_type2).setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // A non-success reply is shown as the empty state:
                                                // the list area is hidden, and the add button is
                                                // shown so the first contact can be added.
                                                noContactArea.setVisibility(View.VISIBLE);
                                                dataContainer.setVisibility(View.GONE);
                                                findViewById(R.id.btn_type2).setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // Network errors and thrown errors both lead to the
                                            // retry view, not to a dialog.
                                            showError();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                        showError();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }));
    }

    /**
     * Fills the error view with the error and no-internet labels and makes it visible; contacts
     * cleared by loadContacts stay cleared.
     */
    public void showError() {
        hideLoading();
        generalFunctions.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        // Retry runs a full loadContacts, which hides this error view again before fetching.
        errorView.setOnRetryListener(this::reloadContacts);
    }

    private void reloadContacts() {
        loadContacts();
    }

    /**
     * Only touches the spinner when it is visible, so calling it twice, as showError does after
     * onNext, has no further effect.
     */
    public void hideLoading() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initViews acts like the back button; other menu items go to
        // the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the activity itself, used wherever this screen needs a Context, including dialogs
     * and the adapter.
     */
    public Context getContext() {
        return EmergencyContactActivity.this;
    }
}
