/*
 * Shows a transport contract for one trip as a full-screen dialog. onCreateView fills the
 * passenger from the stored User_Profile JSON. When the TRIP_DATA argument holds trip JSON, it
 * also fills the driver, vehicle, addresses, distance, start and estimated end time, passenger
 * slots and fare rows. The passenger list starts with the signed-in user, gains one blank entry
 * for each further seat, and is then handed to a PassengerAdapter in the RecyclerView.
 * addFareDetails turns each fare JSON object into a row through addFareDetailRow, carrying
 * lastGroupId between objects to detect group changes. onStart stretches the dialog window over
 * the screen.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrovik.user.R;
import com.zenvitor.files.GeneralFunctions;

import com.adapter.files.PassengerAdapter;

import com.common.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportContractFragment extends BaseDialogFragment {
    public static String TAG = "TransportContractFragment";
    /**
     * Argument key under which callers pass the trip JSON string read in onCreateView.
     */
    public static String TRIP_DATA_KEY = "TRIP_DATA";
    @BindView(R.id.menuImageBtn)
    ImageView menuImageBtn;

    @BindView(R.id.contractPolicy)
    LinearLayout contractPolicy;
    
    @BindView(R.id.driverName)
    TextView driverName;
    
    @BindView(R.id.driverPhone)
    TextView driverPhone;
    
    @BindView(R.id.vehiclePlate)
    TextView vehiclePlate;
    
    @BindView(R.id.numberOfSeats)
    TextView numberOfSeats;
    
    @BindView(R.id.sourceAddress)
    TextView sourceAddress;
    
    @BindView(R.id.destAddress)
    TextView destAddress;
    
    @BindView(R.id.startTime)
    TextView startTime;
    
    @BindView(R.id.endTime)
    TextView endTime;
    
    @BindView(R.id.distance)
    TextView distance;
    
    @BindView(R.id.passengerName)
    TextView passengerName;
    
    @BindView(R.id.passengerPhone)
    TextView passengerPhone;
    
    @BindView(R.id.fareDetailDisplayArea)
    LinearLayout fareDetailDisplayArea;
    /**
     * Group id of the previous fare object; it starts at -1111 so a first object with any other
     * group id counts as a new group. It lives on the instance and is not reset between
     * addFareDetails calls.
     */
    int lastGroupId = -1111;
    
    @BindView(R.id.rvPassengers)
    RecyclerView rvPassengers;
    /**
     * Entries hold "name" and "year". The first is always the signed-in user, and any others are
     * blank seat slots.
     */
    ArrayList<HashMap<String, String>> passengerList = new ArrayList<>();
    PassengerAdapter passengerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_transport_contract, container, false);
        // Binding must happen before any bound view field is touched below.
        ButterKnife.bind(this, view);
        
        String userProfileJson = generalFunc.retrieveValue("User_Profile");
        String userName = GeneralFunctions.getJsonValue("vName", userProfileJson);
        String userPhoneNumber = GeneralFunctions.getJsonValue("vPhone", userProfileJson);
        
        // A leading 0 is added when missing, so "912345678" is shown as "0912345678"; the driver
        // number below is treated the same way.
        if (!userPhoneNumber.startsWith("0"))
            userPhoneNumber = "0" + userPhoneNumber;
        
        passengerName.setText(userName);
        passengerPhone.setText(userPhoneNumber);
        // The user's own passenger entry, with an empty year.
        HashMap<String, String> req = new HashMap<>();
        req.put("name", userName);
        req.put("year", "");
        passengerList.add(req);
        
        // Without arguments or trip JSON, only the passenger fields are shown and the list holds
        // just the user.
        if (getArguments() != null) {
            String tripData = getArguments().getString(TRIP_DATA_KEY);
            if (!TextUtils.isEmpty(tripData)) {
                // Driver fields come from the nested DriverDetails JSON, and the vehicle fields
                // from DriverCarDetails.
                String driverData = GeneralFunctions.getJsonValue("DriverDetails", tripData);
                String driverNumber = GeneralFunctions.getJsonValue("vPhone", driverData);
                
                if (!driverNumber.startsWith("0"))
                    driverNumber = "0" + driverNumber;
                
                driverName.setText(GeneralFunctions.getJsonValue("vName", driverData));
                driverPhone.setText(driverNumber);
                
                String driverCarData = GeneralFunctions.getJsonValue("DriverCarDetails", tripData);
                
                vehiclePlate.setText(GeneralFunctions.getJsonValue("vLicencePlate", driverCarData));
                
                String numOFSeats = GeneralFunctions.getJsonValue("iPersonSize", driverCarData);
                
                numberOfSeats.setText(numOFSeats);
                
                String tSourceAddress = GeneralFunctions.getJsonValue("tSaddress", tripData);
                sourceAddress.setText(tSourceAddress);
                
                String tDestAddress = GeneralFunctions.getJsonValue("tDaddress", tripData);
                destAddress.setText(tDestAddress);
                
                String tDistance = GeneralFunctions.getJsonValue("fDistance", tripData);
                // The distance text is shown as received, with " km" appended.
                distance.setText(tDistance + " km");
                
                // Any failure while parsing the date or the numbers is caught here and leaves both
                // time fields unset. The other trip fields are already filled by then.
                try {
                    String tStartDateStr = GeneralFunctions.getJsonValue("tStartDate", tripData);
                    // The start date must be year-month-day with 24-hour time, such as "2024-01-01
                    // 10:00:00" shape; other input throws and is caught.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date tStartDate = sdf.parse(tStartDateStr);
                    String DRIVER_ARRIVED_MIN_TIME_PER_MINUTE = GeneralFunctions.getJsonValue("DRIVER_ARRIVED_MIN_TIME_PER_MINUTE", userProfileJson);
                    
                    // estimated end time: minutes per km multiplied by the trip distance
                    int minutesToAdd = (int) Math.round(Integer.parseInt(DRIVER_ARRIVED_MIN_TIME_PER_MINUTE) * Double.parseDouble(tDistance));
                    
                    // For example, a rate of 2 and a distance of 12.4 gives round(24.8) = 25
                    // minutes, so a 10:00 start shows an end time of 10:25.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(tStartDate);
                    calendar.add(Calendar.MINUTE, minutesToAdd);
                    
                    // Start and end times share this day/month/year hours:minutes pattern.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    startTime.setText(formatter.format(tStartDate));
                    
                    String endTimeStr = formatter.format(calendar.getTime());
                    endTime.setText(endTimeStr);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                
                try {
                    // A seat count of 4 adds 3 blank entries, giving 4 in the list; counts of 1 or
                    // less add none, and a non-numeric count adds none because the exception is
                    // caught.
                    int nFreeOfSeats = Integer.parseInt(numOFSeats);
                    if (nFreeOfSeats > 1) {
                        for (int i = 0; i < (nFreeOfSeats - 1); i++) {
                            HashMap<String, String> item = new HashMap<>();
                            item.put("name", "");
                            item.put("year", "");
                            passengerList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                JSONArray fareDetails = null;
                // Fare rows are built only when the trip JSON has the fare array key.
                if (GeneralFunctions.hasJsonKey("HistoryFareDetailsNewArr", tripData)) {
                    fareDetails = GeneralFunctions.getJsonArray("HistoryFareDetailsNewArr", tripData);
                }
                
                if (fareDetails != null) {
                    addFareDetails(fareDetails);
                }
                
            }
        }
        
        // The menu button closes the dialog, and the policy row opens the contract policy URL from
        // resources.
        menuImageBtn.setOnClickListener(v -> dismiss());
        contractPolicy.setOnClickListener(v -> IntentUtils.openUrl(getActivity(), getString(R.string.url_web_contract_policy)));
        
        // The adapter is created after the list is complete, so it sees the user and all blank
        // seat entries.
        rvPassengers.setLayoutManager(new LinearLayoutManager(getContext()));
        passengerAdapter = new PassengerAdapter(getActivity(), passengerList);
        rvPassengers.setAdapter(passengerAdapter);
        return view;
    }
    
    /**
     * Rebuilds the fare area from a JSON array of single-row objects. For each object, the "bold"
     * and "group" keys are scanned case-insensitively, and the key at names() index 0 is used as
     * the label with its value as the amount. Only the last array element is passed as the bold,
     * divider-topped row; for a 3-element array, that is index 2.
     */
    private void addFareDetails(JSONArray fareDetails) {
        if (fareDetails == null) {
            return;
        }
        
        // Clears any rows from an earlier call so rows are not duplicated.
        if (fareDetailDisplayArea.getChildCount() > 0) {
            fareDetailDisplayArea.removeAllViewsInLayout();
        }
        
        for (int i = 0; i < fareDetails.length(); i++) {
            JSONObject eachFare = GeneralFunctions.getJsonObject(fareDetails, i);
            
            // Both flags default to true when their keys are absent.
            boolean isBold = true;
            boolean isGroup = true;
            
            try {
                for (int j = 0; j < eachFare.names().length(); j++) {
                    if ("bold".equalsIgnoreCase(eachFare.names().getString(j))) {
                        isBold = "true".equalsIgnoreCase(eachFare.get(eachFare.names().getString(j)).toString());
                    }
                    if ("group".equalsIgnoreCase(eachFare.names().getString(j))) {
                        // a new group starts whenever the group id changes
                        int groupId = Integer.parseInt(eachFare.get(eachFare.names().getString(j)).toString());
                        // With a fresh fragment, group ids 1, 1, 2 give isGroup values of true,
                        // false, true.
                        isGroup = lastGroupId != groupId;
                        lastGroupId = groupId;
                    }
                }
                
                addFareDetailRow(eachFare.names().getString(0), eachFare.get(eachFare.names().getString(0)).toString(),
                        fareDetails.length() - 1 == i, isGroup, isBold);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one fare row, passes both texts through formatAmount, and appends it to the fare
     * area. It returns without adding anything when the fragment has no activity.
     */
    private void addFareDetailRow(String titleHTxt, String titleVTxt, boolean setBoldStyle, boolean isGroup,
                                  boolean isVisible) {

        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row root's XML layout parameters are not applied; the
        // bold branch sets parameters explicitly instead.
        View view = inflater.inflate(R.layout.design_fare_deatil_row_details, null);

        TableRow FareDetailRow = (TableRow) view.findViewById(R.id.FareDetailRow);
        TableLayout tblLayout = (TableLayout) view.findViewById(R.id.fair_area);
        View dividerView = view.findViewById(R.id.divider);

        TextView titleHText = (TextView) view.findViewById(R.id.titleHTxt);
        TextView titleVText = (TextView) view.findViewById(R.id.titleVTxt);
        titleHText.setText(generalFunc.formatAmount(titleHTxt));
        titleVText.setText(generalFunc.formatAmount(titleVTxt));

        // The divider is visible only on the row drawn with the bold style.
        dividerView.setVisibility(setBoldStyle?View.VISIBLE:View.GONE);
        if (setBoldStyle) {
            // Height wraps the content here; the same params object is applied to both the table and the
            // row.
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            tblLayout.setLayoutParams(layoutParams);
            FareDetailRow.setLayoutParams(layoutParams);
            titleHText.setTypeface(Typeface.DEFAULT_BOLD);
            titleHText.setTextColor(Color.parseColor("#303030"));
            titleVText.setTypeface(Typeface.DEFAULT_BOLD);
            titleVText.setTextColor(Color.parseColor("#111111"));
        } else {
            // Text colours are the same in both branches; only the typeface differs between bold
            // and normal rows.
            titleHText.setTypeface(Typeface.DEFAULT);
            titleHText.setTextColor(Color.parseColor("#303030"));
            titleVText.setTypeface(Typeface.DEFAULT);
            titleVText.setTextColor(Color.parseColor("#111111"));
        }

        // Rows are appended in array order beneath earlier ones.
        fareDetailDisplayArea.addView(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is resized only when a dialog exists, setting both width and height to match
        // the parent.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }


    }
}
