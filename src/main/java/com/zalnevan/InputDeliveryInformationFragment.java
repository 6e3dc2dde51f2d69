/*
 * Collects one party's contact, location and, for the receiver, shipment details in a full-screen
 * dialog, validates them, and publishes the result on the default EventBus before closing.
 * Arguments choose sender or receiver mode, may carry an existing DeliveryInfoInput to edit, and
 * may carry a nearby latitude and longitude. The location comes back from SearchActivity and a
 * phone number from the contacts picker, both through onActivityResult. The continue button reads
 * the shared deliveryInfo, the form fields and the two selection indexes. An image-verification
 * event refreshes userProfileJson, which the COD field checks before it unlocks.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adapter.files.StringArrayAdapter;
import com.common.AppConstants;
import com.common.AppUtils;
import com.event.DeliveryInfoInputChangedEvent;
import com.event.ImageVerifyUploadedEvent;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.R;
import com.torrovik.user.SearchActivity;
import com.torrovik.user.UserVerificationActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.model.DeliveryInfoInput;
import com.model.LocationInput;
import com.model.response.GetDetailResponse;
import com.network.ApiClient;
import com.ui.BottomSheetListView;
import com.ui.editBox.MaterialEditText;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each dialog instance edits one DeliveryInfoInput; listeners set up in onCreateView read and
 * update the fields below until dismiss.
 */
public class InputDeliveryInformationFragment extends BaseDialogFragment {

    public static String TAG = "InputDeliveryInformationFragment";

    /**
     * Argument key whose value is compared with SENDER_INPUT_TYPE or RECEIVER_INPUT_TYPE; any
     * value other than the receiver one is treated as sender mode.
     */
    public static String INPUT_TYPE_KEY = "INPUT_TYPE";
    public static String SENDER_INPUT_TYPE = "INPUT_SENDER";
    public static String RECEIVER_INPUT_TYPE = "INPUT_RECEIVER";
    /**
     * Argument key for the profile JSON that isUserLoggedIn checks before COD entry is allowed.
     */
    public static String USER_PROFILE_JSON_KEY = "USER_PROFILE_JSON";
    public static String EDIT_DELIVERY_INFO_KEY = "EDIT_DELIVERY_INFO";
    /**
     * These nearby coordinates are used only when deliveryInfo has no location yet, as the start
     * point of the location search.
     */
    public static String LOCATION_NEARBY_LAT_KEY = "LOCATION_NEARBY_LAT";
    public static String LOCATION_NEARBY_LON_KEY = "LOCATION_NEARBY_LON";


    GeneralFunctions preferences;
    /**
     * Mode string from the arguments; it stays empty when no arguments are given, which every
     * check here treats as sender mode.
     */
    private String inputType = "";
    @BindView(R.id.locationImage)
    ImageView locationImage;
    @BindView(R.id.fullAddress)
    TextView fullAddress;
    @BindView(R.id.shortAddress)
    TextView shortAddress;
    @BindView(R.id.edtName)
    MaterialEditText edtName;
    @BindView(R.id.edtPhone)
    MaterialEditText edtPhone;
    @BindView(R.id.edtCOD)
    MaterialEditText edtCOD;
    @BindView(R.id.edtDescription)
    MaterialEditText edtDescription;
    @BindView(R.id.errorCategoryNotInput)
    TextView errorCategoryNotInput;
    @BindView(R.id.errorWeightNotInput)
    TextView errorWeightNotInput;
    @BindView(R.id.errorLocationNotInput)
    TextView errorLocationNotInput;
    @BindView(R.id.errorInvalidCOD)
    TextView errorInvalidCOD;
    @BindView(R.id.addFromContact)
    ImageView addFromContact;
    @BindView(R.id.selectedWeight)
    TextView selectedWeight;
    @BindView(R.id.selectedCategory)
    TextView selectedCategory;
    @BindView(R.id.selectWeight)
    LinearLayout selectWeight;
    @BindView(R.id.selectCategory)
    LinearLayout selectCategory;
    @BindView(R.id.locationHolder)
    LinearLayout locationHolder;
    @BindView(R.id.extraDetails)
    LinearLayout extraDetails;
    @BindView(R.id.btnContinue)
    AppCompatButton btnContinue;
    @BindView(R.id.codNoteText)
    TextView codNoteText;

    /**
     * Last text the COD watcher wrote into edtCOD, so that it can skip text it has already
     * formatted.
     */
    private String formattedCod = "";
    /**
     * Replaced by handleDetail after a successful profile refresh, so a later COD click sees the
     * new profile.
     */
    private String userProfileJson = "";
    /**
     * Shared by the location search, onActivityResult and the continue button; it stays null only
     * when the dialog has no arguments.
     */
    private DeliveryInfoInput deliveryInfo;


    /**
     * Filled lazily from a label the first time the category sheet opens, then reused.
     */
    List<String> goodsTypes = new ArrayList<>();
    List<String> weightOptions = new ArrayList<>();
    /**
     * Index into goodsTypes of the picked category, -1 when none has been picked in this dialog; a
     * category prefilled from deliveryInfo does not set it.
     */
    private int selectedCategoryIndex = -1;
    private int selectedWeightIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style; onStart also stretches the window to match its parent.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_input_delivery_information, container, false);
        // Binds the @BindView fields, so every view access below has to come after this call.
        ButterKnife.bind(this, view);

        preferences = new GeneralFunctions(getContext());
        if (getArguments() != null) {
            deliveryInfo = (DeliveryInfoInput) getArguments().getSerializable(EDIT_DELIVERY_INFO_KEY);
            // With arguments but no type, the dialog defaults to sender mode.
            inputType = getArguments().getString(INPUT_TYPE_KEY, SENDER_INPUT_TYPE);
            userProfileJson = getArguments().getString(USER_PROFILE_JSON_KEY, "");
            // With no DeliveryInfoInput to edit, a fresh one is created whose receiver flag
            // follows the mode, so openLocationSearch can tell which pin the search is for.
            if (this.deliveryInfo == null) {
                this.deliveryInfo = new DeliveryInfoInput();
                this.deliveryInfo.setReceiver(RECEIVER_INPUT_TYPE.equals(inputType));
            }

            // Edit mode with a known address shows it at once, and the search is not opened
            // automatically further down.
            if (this.deliveryInfo != null && this.deliveryInfo.getLocation() != null && !TextUtils.isEmpty(this.deliveryInfo.getLocation().getAddress())) {
                showFullAddress(this.deliveryInfo.getLocation().getAddress());
            }
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_white_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Receiver mode gets the receiver title and name label; every other mode gets the sender
        // ones.
        toolbar.setTitle(RECEIVER_INPUT_TYPE.equals(this.inputType) ? R.string.title_save_delivery_receiver_information : R.string.title_save_delivery_sender_information);
        edtName.setBothText(getString(RECEIVER_INPUT_TYPE.equals(this.inputType) ? R.string.title_receiver_name : R.string.title_sender_name));
        edtPhone.setBothText(getString(R.string.title_phone));
        edtCOD.setBothText(getString(R.string.title_cod));
        edtCOD.setShowClearButton(false);
        edtDescription.setBothText(getString(R.string.title_delivery_description));
        // The symbol of the Vietnamese dong is stripped from COD text before parsing, together
        // with separators.
        Currency currency = Currency.getInstance("VND");
        String currencySymbol = currency.getSymbol();
        edtCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user that isUserLoggedIn accepts can type a COD amount; any other user is
                // sent to UserVerificationActivity with the current profile JSON.
                AppUtils.setKeyboardAlwaysHidden(getActivity());
                // COD input is only allowed for verified users
                if (!preferences.isUserLoggedIn(userProfileJson)) {
                    Bundle bn = new Bundle();
                    bn.putString(UserVerificationActivity.PROFILE_JSON_EXTRA, userProfileJson);
                    new ActivityLauncher(getContext()).startAct(UserVerificationActivity.class, bn);
                } else {
                    // On the first accepted click the field becomes focusable, takes focus and the
                    // soft keyboard is forced open; later clicks find it focusable and do nothing
                    // more.
                    if (!edtCOD.isFocusable()) {
                        edtCOD.setFocusableInTouchMode(true);
                        edtCOD.setFocusable(true);
                        edtCOD.requestFocus();
                        if(getContext() != null){
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }
        });
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is removed before rewriting the text and added back afterwards,
                // otherwise setText would call it again.
                edtPhone.removeTextChangedListener(this);
                // Keeps digits only and puts the caret at the end, so "090-123 4567" becomes
                // "0901234567".
                String inputPhone = s.toString().replaceAll("\\D+", "");
                edtPhone.setText(inputPhone);
                edtPhone.setSelection(inputPhone.length());
                edtPhone.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtCOD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text equal to the last formatted value came from this watcher, so it is skipped.
                if (!s.toString().equals(formattedCod)) {
                    // Keep only the digits, dropping the currency symbol and separators
                    String userInput = s.toString().replaceAll("[" + currencySymbol + ",]", "").replaceAll("[" + currencySymbol + ".]", "").replaceAll("\\D+", "");
                    // When nothing numeric is left, the note is hidden and the text is left as
                    // typed.
                    if (!TextUtils.isEmpty(userInput)) {
                        edtCOD.removeTextChangedListener(this);
                        DecimalFormat formatter = new DecimalFormat("#,###");
                        // A digit string beyond the int range, roughly ten or more digits typed or
                        // pasted at once, is capped at Integer.MAX_VALUE before the clamp below.
                        int parsed = new BigInteger(userInput).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                        // Amounts are clamped to 500,000 before display, so typing "600000" shows
                        // "500,000" and the note reports 0 left.
                        if (parsed > 500000) {
                            parsed = 500000;
                        }
                        String formatted = formatter.format(parsed);
                        // The note shows how much is left below the cap: typing "12345" displays
                        // "12,345" and the note gets formatter.format(487655), which is "487,655";
                        // amounts under 1,000, such as "999", hide the note.
                        if (parsed >= 1000 && parsed <= 500000) {
                            codNoteText.setText(String.format(getString(R.string.title_cod_price_left), formatter.format(500000 - parsed)));
                            codNoteText.setVisibility(View.VISIBLE);
                        } else {
                            codNoteText.setVisibility(View.GONE);
                        }
                        // Stored before setText so that a callback with this same text is
                        // recognized as already formatted.
                        formattedCod = formatted;
                        edtCOD.setText(formatted);
                        edtCOD.setSelection(formatted.length());
                        edtCOD.addTextChangedListener(this);
                    } else {
                        codNoteText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every check runs before the combined test, so all errors are shown at once rather than
        // stopping at the first failure.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A location only exists once an edit argument supplied one or the search result
                // set one in onActivityResult.
                boolean isLocationFilled = deliveryInfo != null && deliveryInfo.getLocation() != null;
                errorLocationNotInput.setVisibility(isLocationFilled ? View.GONE : View.VISIBLE);

                boolean isCorrectCod = true;
                errorInvalidCOD.setVisibility(View.GONE);
                // Only receivers carry COD; an empty amount is allowed, and a non-empty one has to
                // be between 1,000 and 500,000.
                if (RECEIVER_INPUT_TYPE.equals(inputType)) {
                    String userInput = edtCOD.getText().toString().replaceAll("[" + currencySymbol + ",]", "").replaceAll("[" + currencySymbol + ".]", "").replaceAll("\\D+", "");
                    if (!TextUtils.isEmpty(userInput)) {
                        // The watcher keeps the displayed amount at or below 500,000, so this
                        // digit string fits in an int.
                        int parsed = Integer.parseInt(userInput);
                        isCorrectCod = parsed >= 1000 && parsed <= 500000;
                        if (!isCorrectCod) {
                            codNoteText.setVisibility(View.GONE);
                            errorInvalidCOD.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Category and weight are required in receiver mode only; sender mode treats them
                // as already satisfied.
                boolean isCategorySelected = RECEIVER_INPUT_TYPE.equals(inputType) ? !TextUtils.isEmpty(selectedCategory.getText()) : true;
                errorCategoryNotInput.setVisibility(!isCategorySelected ? View.VISIBLE : View.GONE);

                boolean isWeightSelected = RECEIVER_INPUT_TYPE.equals(inputType) ? !TextUtils.isEmpty(selectedWeight.getText()) : true;
                errorWeightNotInput.setVisibility(!isWeightSelected ? View.VISIBLE : View.GONE);

                String ERROR_MSG_FIELD_REQ = LabelStrings.getInstance().fieldRequiredError;
                // When the name is empty, the value returned by showFieldError becomes the
                // validity result, after it shows the required-field error on edtName.
                boolean isNameValid = AppUtils.isMaterialTextFilled(edtName) || AppUtils.showFieldError(edtName, ERROR_MSG_FIELD_REQ);

                boolean isPhoneValid;
                // A filled phone has to have at least 10 characters; the phone watcher leaves only
                // digits, so "0901234567" passes and "090123456" fails.
                if (AppUtils.isMaterialTextFilled(edtPhone)) {
                    isPhoneValid = true;
                    if (edtPhone.getText() == null || edtPhone.getText().toString().length() < 10) {
                        isPhoneValid = AppUtils.showFieldError(edtPhone, getString(R.string.message_invalid_phone_required_length));
                    }
                } else {
                    isPhoneValid = AppUtils.showFieldError(edtPhone, ERROR_MSG_FIELD_REQ);
                }
                // Only a fully valid form is written back and published; otherwise the dialog
                // stays open with its errors visible.
                if (isLocationFilled && isNameValid && isPhoneValid && isCorrectCod && isCategorySelected && isWeightSelected) {
                    DeliveryInfoInputChangedEvent changedEvent = new DeliveryInfoInputChangedEvent();
                    if (deliveryInfo == null) {
                        deliveryInfo = new DeliveryInfoInput();
                    }
                    // Receiver-only data is written as null for senders, so a sender record
                    // carries no category or weight.
                    deliveryInfo.setReceiver(RECEIVER_INPUT_TYPE.equals(inputType));
                    deliveryInfo.setName(edtName.getText().toString());
                    deliveryInfo.setPhone(edtPhone.getText().toString());
                    deliveryInfo.setLocation(deliveryInfo.getLocation());
                    deliveryInfo.setCategory(RECEIVER_INPUT_TYPE.equals(inputType) ? selectedCategory.getText().toString() : null);
                    deliveryInfo.setWeight(RECEIVER_INPUT_TYPE.equals(inputType) ? selectedWeight.getText().toString() : null);
                    // An empty COD box leaves the previous cod value in deliveryInfo untouched.
                    if (RECEIVER_INPUT_TYPE.equals(inputType)) {
                        String userInput = edtCOD.getText().toString().replaceAll("[" + currencySymbol + ",]", "").replaceAll("[" + currencySymbol + ".]", "").replaceAll("\\D+", "");
                        if (!TextUtils.isEmpty(userInput)) {
                            deliveryInfo.setCod(Integer.parseInt(userInput));
                        }
                        deliveryInfo.setDescription(edtDescription.getText().toString());
                    }
                    changedEvent.setDeliveryInfoInput(deliveryInfo);
                    // The same deliveryInfo object is posted; listeners of
                    // DeliveryInfoInputChangedEvent receive it and the dialog then closes.
                    org.greenrobot.eventbus.EventBus.getDefault().post(changedEvent);
                    dismiss();
                }
            }
        });
        // Hides the keyboard and reopens the search, whose result comes back under request code
        // 10001.
        locationHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setKeyboardAlwaysHidden(getActivity());
                openLocationSearch();
            }
        });
        // The category sheet uses the same bottom-sheet layout and list as the weight picker; the
        // done area just closes it without changing the selection.
        selectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setKeyboardAlwaysHidden(getActivity());
                final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(R.layout.bottom_sheet_delivery_weight);
                BottomSheetListView listView = dialog.findViewById(R.id.listViewWeight);

                final RelativeLayout doneLayout = (RelativeLayout) dialog.findViewById(R.id.doneLayout);
                doneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                if (goodsTypes.size() == 0) {
                    // Goods types come as a single ';'-separated label
                    String goodsTypeString = preferences.getLabel("", "LBL_GOODS_TYPES");
                    // An empty label leaves goodsTypes empty, so the sheet shows an empty list and
                    // a later open tries the label again.
                    if(!TextUtils.isEmpty(goodsTypeString)){
                        String[] goodsTypesArray = goodsTypeString.split(";");
                        if (goodsTypesArray.length > 0) {
                            for (int i = 0; i < goodsTypesArray.length; i++) {
                                goodsTypes.add(goodsTypesArray[i]);
                            }
                        }
                    }
                }
                // The current index goes to the adapter; it is -1 until a row is picked.
                listView.setAdapter(new StringArrayAdapter(getContext(), R.layout.item_delivery_weight, goodsTypes, selectedCategoryIndex));
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String cat = (String) adapterView.getItemAtPosition(i);
                        // The index is stored so the next open of the sheet gets the same
                        // selection, and the shown text comes from the list at that index.
                        selectedCategoryIndex = i;
                        selectedCategory.setText(goodsTypes.get(selectedCategoryIndex));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        selectWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setKeyboardAlwaysHidden(getActivity());
                final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(R.layout.bottom_sheet_delivery_weight);
                BottomSheetListView listView = dialog.findViewById(R.id.listViewWeight);

                final RelativeLayout doneLayout = (RelativeLayout) dialog.findViewById(R.id.doneLayout);
                doneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Built once: 31 entries, index 0 with its own text label and indexes 1 to 30 as
                // "1kg" to "30kg".
                if (weightOptions.size() == 0) {
                    for (int i = 0; i < 31; i++) {
                        String prefix = i + "kg";
                        if (i == 0) {
                            prefix = "Nhỏ hơn 1kg";
                        }
                        weightOptions.add(prefix);
                    }
                }
                listView.setAdapter(new StringArrayAdapter(getContext(), R.layout.item_delivery_weight, weightOptions, selectedWeightIndex));
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String cat = (String) adapterView.getItemAtPosition(i);
                        selectedWeightIndex = i;
                        selectedWeight.setText(weightOptions.get(selectedWeightIndex));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        addFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The second setType replaces the first, so the picker lists phone entries;
                    // any failure to start it shows a toast instead of throwing.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // Request code 2121 is matched in onActivityResult to read the picked number.
                    startActivityForResult(intent, 2121);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.message_can_not_open_contacts), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Receiver mode shows the description and extra fields, the destination pin and the
        // receiver error text; sender mode gets the source pin and sender error text.
        if (RECEIVER_INPUT_TYPE.equals(inputType)) {
            edtDescription.setVisibility(View.VISIBLE);
            extraDetails.setVisibility(View.VISIBLE);
            locationImage.setImageResource(R.drawable.pindest);
            errorLocationNotInput.setText(R.string.message_error_delivery_input_location_receiver);
            // If the address view still holds the other mode's placeholder, it is swapped for this
            // mode's placeholder; a real address is left as is.
            if (getString(R.string.title_input_sender_location).equals(fullAddress.getText().toString())) {
                fullAddress.setText(R.string.title_input_receiver_location);
            }
        } else {
            locationImage.setImageResource(R.drawable.pinsource);
            errorLocationNotInput.setText(R.string.message_error_delivery_input_location_sender);
            if (getString(R.string.title_input_receiver_location).equals(fullAddress.getText().toString())) {
                fullAddress.setText(R.string.title_input_sender_location);
            }
        }

        // Prefills from the object being edited; each field is set only when it has a value, so
        // empty fields keep their layout defaults.
        if (deliveryInfo != null) {
            if (!TextUtils.isEmpty(deliveryInfo.getName())) {
                edtName.setText(deliveryInfo.getName());
            }
            if (!TextUtils.isEmpty(deliveryInfo.getPhone())) {
                edtPhone.setText(deliveryInfo.getPhone());
            }
            // Setting the COD text runs the COD watcher registered above, which reformats it,
            // records formattedCod and may show the remaining-amount note.
            if (deliveryInfo.getCod() > 0) {
                DecimalFormat formatter = new DecimalFormat("#,###");
                String formatted = formatter.format(deliveryInfo.getCod());
                edtCOD.setText(formatted);
            }
            if (!TextUtils.isEmpty(deliveryInfo.getCategory())) {
                selectedCategory.setText(deliveryInfo.getCategory());
            }
            if (!TextUtils.isEmpty(deliveryInfo.getWeight())) {
                selectedWeight.setText(deliveryInfo.getWeight());
            }
            if (!TextUtils.isEmpty(deliveryInfo.getDescription())) {
                edtDescription.setText(deliveryInfo.getDescription());
            }
        }
        // With no usable address the search opens right away; openLocationSearch returns early
        // when there are no arguments, because deliveryInfo is then null.
        if (deliveryInfo == null || deliveryInfo.getLocation() == null || TextUtils.isEmpty(deliveryInfo.getLocation().getAddress())) {
            openLocationSearch();
        }
        // The isRegistered check stops a second registration when the view is created again for
        // the same fragment; onDestroy unregisters it.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread after a verification image upload; it requests the Firebase instance
     * ID and then refreshes the user profile with that token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageVerifyUploadedEvent(final ImageVerifyUploadedEvent verifyUploadedEvent) {
        // A fragment no longer attached to an activity ignores the event.
        if (getActivity() == null) {
            return;
        }
        if (verifyUploadedEvent != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> fetchUserDetail(task))
                    .addOnFailureListener(e -> e.printStackTrace());
        }
    }

    /**
     * The profile request is sent even without a device token: a failed task or an exception while
     * reading it leaves the token null.
     */
    private void fetchUserDetail(final Task<InstanceIdResult> task) {
        String deviceToken = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                deviceToken = ((InstanceIdResult) task.getResult()).getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            deviceToken = null;
        }

        // The member id comes from the inherited generalFunc; the request also sends the platform
        // name, app version, app type and token.
        final Observable<String> apiCall = ApiClient.getService(getActivity(), generalFunc).getDetail(generalFunc.getMemberId(),
                "Android",
                AppUtils.getAppVersion(),
                AppConstants.APP_TYPE,
                deviceToken);
        // The request runs on the io scheduler, the parsing on the computation scheduler and
        // handleDetail on the main thread; the subscription goes into the inherited disposables.
        disposables.add((io.reactivex.disposables.Disposable) apiCall.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new Function<String, GetDetailResponse>() {
            @Override
            public GetDetailResponse apply(String response) {
                GetDetailResponse orderDetailResponse = new GetDetailResponse();
                // A null or empty body is marked as an error; otherwise success comes from the
                // status key and the message key holds the profile JSON.
                if (response == null || response.equals("")) {
                    orderDetailResponse.setError(true);
                    return orderDetailResponse;
                } else {
                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_STATUS_KEY, response);
                    String message = GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE_KEY, response);
                    orderDetailResponse.setSuccess(isDataAvail);
                    orderDetailResponse.setMessage(message);
                }
                return orderDetailResponse;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleDetail((GetDetailResponse) o);
            }

            @Override
            public void onComplete() {

            }

            @Override
            protected void onStart() {
                super.onStart();
            }
        }));
    }

    /**
     * Hides the loader, and only on success stores the returned profile both in userProfileJson
     * and under the "User_Profile" key, so the next COD click checks the refreshed profile.
     */
    private void handleDetail(GetDetailResponse detailResponse) {

        showLoader(false, null);
        if (!detailResponse.isError() && detailResponse.isSuccess()) {
            userProfileJson = detailResponse.getMessage();
            generalFunc.storeData("User_Profile", detailResponse.getMessage());
        }
    }

    /**
     * Launches SearchActivity for request code 10001; without a deliveryInfo there is nothing to
     * put the result in, so it returns.
     */
    private void openLocationSearch() {
        if (this.deliveryInfo == null) {
            return;
        }
        Bundle bn = new Bundle();
        // The address goes under "destination" for a receiver and "source" for a sender, with
        // coordinates under "la" and "lo".
        bn.putString("REQUEST_TYPE", "REQUEST_DELIVERY");
        if (this.deliveryInfo.getLocation() != null) {
            bn.putString(this.deliveryInfo.isReceiver() ? "destination" : "source", this.deliveryInfo.getLocation().getAddress());
            bn.putDouble("la", this.deliveryInfo.getLocation().getLatitude());
            bn.putDouble("lo", this.deliveryInfo.getLocation().getLongitude());
        } else if (getArguments() != null) {
            bn.putDouble("la", getArguments().getDouble(LOCATION_NEARBY_LAT_KEY));
            bn.putDouble("lo", getArguments().getDouble(LOCATION_NEARBY_LON_KEY));
        }
        // "check" is 1 for receiver mode and 0 for sender mode.
        bn.putInt("check", this.deliveryInfo.isReceiver() ? 1 : 0);
        Intent mainAct = new Intent(getActivity(), SearchActivity.class);
        mainAct.putExtras(bn);
        startActivityForResult(mainAct, 10001);
    }

    /**
     * Shows the whole address, and when it has a comma also a short form made of its first two
     * comma-separated parts.
     */
    private void showFullAddress(String fullAddressInString) {
        if (!TextUtils.isEmpty(fullAddressInString)) {
            fullAddress.setText(fullAddressInString);
            if (fullAddressInString.contains(",")) {
                String[] addressComps = fullAddressInString.split(",");
                if (addressComps.length > 0) {
                    String shortText = addressComps[0];
                    // "12 Le Loi, District 1, HCMC" gives the short text "12 Le Loi, District 1";
                    // an address without a comma leaves shortAddress as it was.
                    if (addressComps.length > 1) {
                        shortText += "," + addressComps[1];
                    }
                    shortAddress.setText(shortText);
                    shortAddress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The phone is reduced to digits here, and the phone watcher would strip non-digits from this
     * text again anyway.
     */
    private void fillContactFields(String name, String phone) {
        String formattedPhone = phone.replaceAll("\\D+", "");
        edtName.setText(name);
        edtPhone.setText(formattedPhone);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill the screen; a fragment shown without a dialog skips
            // this.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result is used only when OK and with a non-empty address; missing coordinates
        // become 0.0.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            if (data.hasExtra("address") && !TextUtils.isEmpty(data.getStringExtra("address"))) {
                if (deliveryInfo == null) {
                    this.deliveryInfo = new DeliveryInfoInput();
                }
                // The new LocationInput replaces any previous location, and the display updates
                // through showFullAddress.
                LocationInput input = new LocationInput();
                input.setAddress(data.getStringExtra("address"));
                input.setLatitude(data.getDoubleExtra("lat", 0.0));
                input.setLongitude(data.getDoubleExtra("lng", 0.0));
                input.setStateName(data.getStringExtra("stateName"));
                input.setCountryName(data.getStringExtra("countryName"));
                if (deliveryInfo == null) {
                    deliveryInfo = new DeliveryInfoInput();
                }
                deliveryInfo.setLocation(input);
                showFullAddress(data.getStringExtra("address"));
            }
        } else if (requestCode == 2121 && data != null) {
            // The contact result is handled whenever data is present, whatever the result code.
            Uri contactData = data.getData();
            if (contactData != null) {
                if (getActivity() == null) {
                    return;
                }
                ContentResolver cr = getActivity().getContentResolver();
                // Only the first row of the picked entry is read; try-with-resources closes the
                // cursor afterwards.
                try (Cursor cursor = cr.query(contactData, new String[]{
                        ContactsContract.Data.DATA1, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA2
                }, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // DATA1 of a phone entry holds its number, which fillContactFields writes
                        // into the phone field with the display name.
                        String contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        fillContactFields(contactName, contactPhone);
                    }
                }
            }

        }
    }
}
