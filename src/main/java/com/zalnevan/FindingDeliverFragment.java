/*
 * Shows a full-screen dialog while a driver is being searched for: an animated image, a ripple
 * animation, a disabled book-now button and a map fixed on the sender's coordinates. newInstance
 * puts the latitude and longitude into the arguments, onCreate reads them back, and onMapReady
 * centres the map on them once the nested map fragment delivers its GoogleMap. Both the back card
 * and the home menu item open the same confirmation dialog. Only a confirmed yes notifies the
 * registered CancelListener and then dismisses this fragment.
 */
package com.zalnevan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.torrovik.user.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.skyfishjy.library.RippleBackground;

public class FindingDeliverFragment extends BaseDialogFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Called after the user confirms cancelling; it is set through setCancelListener, not through
     * the arguments.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Both default to 0.0 when the arguments or keys are missing, which puts the camera at
     * latitude 0, longitude 0.
     */
    private double senderLatitude;
    private double senderLongitude;
    private CancelListener cancelListener;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private CardView backCardView;
    private RippleBackground rippleBackground;

    public static FindingDeliverFragment newInstance(double senderLatitude, double senderLongitude) {
        FindingDeliverFragment fragment = new FindingDeliverFragment();
        Bundle args = new Bundle();
        args.putDouble("sender_latitude", senderLatitude);
        args.putDouble("sender_longitude", senderLongitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is created, so the full-screen theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GVTaxiTheme_App);

        if (getArguments() != null) {
            senderLatitude = getArguments().getDouble("sender_latitude");
            senderLongitude = getArguments().getDouble("sender_longitude");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finding_deliver, container, false);
        ImageView imageView = view.findViewById(R.id.finding_gif_image);
        Glide.with(requireContext()).load(R.drawable.finding_driver).into(imageView);

        Button btnBookNow = view.findViewById(R.id.button_book_now);
        // Shown disabled with secondary colours so it can't be pressed during the search.
        btnBookNow.setEnabled(false);
        btnBookNow.setBackgroundColor(getResources().getColor(R.color.secondary_01));
        btnBookNow.setTextColor(getResources().getColor(R.color.secondary_06));

        // Looked up in the child fragment manager because the map is nested in this fragment's
        // layout. If it isn't found, getMapAsync is skipped and onMapReady never runs.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        backCardView = view.findViewById(R.id.back_card_view);
        backCardView.setOnClickListener(this);
        rippleBackground = view.findViewById(R.id.ripple_background);
        rippleBackground.startRippleAnimation();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Equal 16dp top and bottom padding keeps the centred point clear of the edges. Gestures
        // are then disabled so the user can't move the camera away from the sender.
        googleMap.setPadding(0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp), 0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp));
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        LatLng senderLocation = new LatLng(senderLatitude, senderLongitude);
        // moveCamera jumps to the sender at once, then animateCamera eases to zoom level 15.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(senderLocation));
        this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item goes through onClick with the back card so both paths show the same
        // dialog; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onClick(backCardView);
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backCardView.getId()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
            builder.setTitle(R.string.title_cancel_request);
            // A non-cancelable dialog closes only through its yes or no button, not by back press
            // or an outside tap.
            builder.setCancelable(false);
            builder.setMessage(R.string.message_cancel_requesting_confirm);
            builder.setPositiveButton(getString(R.string.text_yes), this::onCancelConfirmed);
            builder.setNegativeButton(getString(R.string.text_no), FindingDeliverFragment::dismissCancelDialog);
            builder.show();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Closes the confirmation dialog, notifies the listener if one is set, then dismisses this
     * fragment, even when no listener is set.
     */
    private void onCancelConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        if (cancelListener != null) {
            cancelListener.onCancel();
        }

        dismiss();
    }

    /**
     * Closes only the confirmation dialog; the search screen stays open.
     */
    private static void dismissCancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
