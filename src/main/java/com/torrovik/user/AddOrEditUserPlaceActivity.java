/*
 * Lets the user create or edit one saved place. onCreate binds the views, registers the
 * address-picker launcher and then calls initFromIntent. initFromIntent picks the stored place
 * whose id matches the EXTRA_SAVED_ID extra, or makes a blank one, and refreshViews mirrors
 * currentPlace into the form. Tapping the address row opens SearchActivity in delivery mode, and
 * onAddressPicked copies the returned address, place id and coordinates into currentPlace before
 * refreshing. Save writes the typed name and detail into currentPlace and stores it through the
 * repository, while delete asks for confirmation first. Each path ends in a notice dialog that
 * closes the activity.
 */
package com.torrovik.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ui.LabeledTextInputLayout;

import com.data.SavedPlacesRepository;
import com.data.SavedPlace;

/**
 * An Activity with UI to add/edit a user's saved place info like title,
 * address, detail address, geo coordinates; where you get it from
 * its start/end intent
 */
public class AddOrEditUserPlaceActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Single shared repository obtained with the application context; used here to list, save and
     * delete places.
     */
    private SavedPlacesRepository placeRepository;
    /**
     * The place shown in the form. initFromIntent sets it and it is not null after that, and on
     * save it is replaced by whatever savePlace returns.
     */
    private SavedPlace currentPlace;

    private LabeledTextInputLayout nameInput;
    private LabeledTextInputLayout detailInput;

    private MaterialButton saveButton;
    private MaterialButton deleteButton;

    private View addressLayout;

    private TextView addressText;

    /**
     * Registered in onCreate, as registerForActivityResult requires before the activity starts; it
     * is launched only from the address row click.
     */
    private ActivityResultLauncher<Intent> addressLauncher;

    /**
     * Fallback coordinates read from the start intent, defaulting to 0 when the extras are absent;
     * they are sent to SearchActivity only while currentPlace has no latitude or longitude.
     */
    private double directionLat = 0;
    private double directionLon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_user_place);
        placeRepository = SavedPlacesRepository.getInstance(getApplicationContext());

        nameInput = findViewById(R.id.place_name_text_input_layout);
        detailInput = findViewById(R.id.place_detail_text_input_layout);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        addressLayout = findViewById(R.id.place_address_layout);
        addressLayout.setOnClickListener(this);

        addressText = findViewById(R.id.address);

        //init the top toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //set "back" to toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The callback routes every SearchActivity result to onAddressPicked, whatever the result
        // code.
        addressLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onAddressPicked);

        initFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //back to previous activity
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** init the activity from the start intent info */
    private void initFromIntent() {
        Intent intent = getIntent();

        // With no extra the id is -1. If no stored place has that id, the loop below leaves
        // currentPlace null and a blank place is created.
        int savedPlaceId = intent.getIntExtra("EXTRA_SAVED_ID", -1);

        // Linear scan over every saved place with no early exit, so if two places shared the id,
        // the later one in the list would win.
        for (SavedPlace place: placeRepository.savedPlaceDao.getAll()) {
            if (savedPlaceId == place.getId()) {
                currentPlace = place;
            }
        }

        if (currentPlace == null) {
            //new saved place info
            currentPlace = new SavedPlace("", "", "", null, null);
        }

        // Runs before the direction extras are read; those values are needed only later, when the
        // address row is clicked.
        refreshViews();

        directionLat = intent.getDoubleExtra("input_direction_lat", 0);
        directionLon = intent.getDoubleExtra("input_direction_lon", 0);
    }

    /** refresh the views to display state of `currentPlace` */
    private void refreshViews() {
        //display saved name and detail if has
        if (!currentPlace.getName().isEmpty()) {
            nameInput.getEditText().setText(currentPlace.getName());
            detailInput.getEditText().setText(currentPlace.getDetail());
        }

        // Save is enabled only when an address exists. A new place stays unsavable until
        // onAddressPicked sets an address and calls this method again.
        if (currentPlace.getAddress() == null || currentPlace.getAddress().isEmpty()) {
            addressText.setText(R.string.hint_input_location);
            saveButton.setEnabled(false);
        } else {
            addressText.setText(currentPlace.getAddress());
            saveButton.setEnabled(true);
        }

        // An id of -1 is treated as a new place: the title switches to the add title and the
        // delete button is hidden.
        if (currentPlace == null || currentPlace.getId() == -1) {
            //hide the "delete" button for a new saved place
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.add_place_title);
            }
            deleteButton.setVisibility(View.GONE);
        } else {
            //show "delete" button for editing an old saved place
            deleteButton.setVisibility(View.VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.edit_place_title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, so each clickable view needs a distinct id in the
        // layout.
        if (v.getId() == saveButton.getId()) {
            //click `save` button, which saves the place
            currentPlace.setName(nameInput.getEditText().getText().toString());
            // The detail is trimmed before storing, while the name is kept exactly as typed.
            currentPlace.setDetail(detailInput.getEditText().getText()
                    .toString().trim());

            // The instance that savePlace returns replaces currentPlace, so any later save or
            // delete works on that object.
            currentPlace = placeRepository.savePlace(currentPlace);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.you_saved_place_info);
            // The activity finishes only when OK is pressed; dismissing the notice another way
            // leaves the form open.
            builder.setPositiveButton(R.string.text_ok, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                finish();
            });
            builder.setTitle(R.string.title_notification);
            builder.show();
        } else if (v.getId() == deleteButton.getId()) {
            //click `delete` button, which deletes the place
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.confirm_delete_this_place);
            builder.setPositiveButton(R.string.text_delete, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                //delete the saved place info
                placeRepository.delete(currentPlace);

                // This notice is shown only after the delete has run, and finishing is tied to its
                // dismiss listener below.
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(AddOrEditUserPlaceActivity.this);
                alertDialogBuilder.setMessage(R.string.you_deleted_place_info);
                alertDialogBuilder.setPositiveButton(R.string.text_ok, (dialogInterface1,i2) -> dialogInterface.dismiss());
                // Finish runs on any dismissal of this notice, including back or tapping outside,
                // not only on OK.
                alertDialogBuilder.setOnDismissListener(dialogInterface2 -> finish());
                alertDialogBuilder.setTitle(R.string.title_notification);
                alertDialogBuilder.show();
            });
            builder.setNegativeButton(R.string.text_cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setTitle(R.string.delete_this_place);
            builder.show();
        } else if (v.getId() == addressLayout.getId()) {
            //when clicks the location address, prompts user to input a location
            Bundle bn = new Bundle();
            // The place's own coordinates take priority; the start intent's direction coordinates
            // are used only when a value is null.
            bn.putDouble("la", (currentPlace.getLatitude() == null) ?
                    directionLat : currentPlace.getLatitude());
            bn.putDouble("lo", (currentPlace.getLongitude() == null) ?
                    directionLon : currentPlace.getLongitude());
            bn.putString("source", currentPlace.getAddress());
            // SearchActivity's single-point (delivery) mode returns the picked address, lat and lng.
            bn.putString("REQUEST_TYPE", "REQUEST_DELIVERY");

            Intent searchLocationIntent = new Intent(this, SearchActivity.class);
            searchLocationIntent.putExtras(bn);
            addressLauncher.launch(searchLocationIntent);
        }
    }

    /** handles the result from SearchActivity for the address */
    private void onAddressPicked(ActivityResult result) {
        // Any result other than RESULT_OK is ignored, leaving currentPlace unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // A missing or empty address also leaves the place untouched, so an earlier pick
            // survives a blank result.
            if (!data.hasExtra("address")
                    || TextUtils.isEmpty(data.getStringExtra("address"))) {
                return;
            }

            String address = data.getStringExtra("address");
            currentPlace.setAddress(address);

            String place_id = data.getStringExtra("place_id");
            currentPlace.setPlaceId(place_id);

            // Latitude and longitude default to 0 when the result omits them.
            double lat = data.getDoubleExtra("lat", 0);
            currentPlace.setLatitude(lat);

            double lng = data.getDoubleExtra("lng", 0);
            currentPlace.setLongitude(lng);

            // Re-renders the form; with an address now set, the save button becomes enabled.
            refreshViews();
        }
    }
}
