/*
 * Shows a bottom-anchored dialog of trip types and reports the user's choice to the host activity.
 * Each of seven tappable views maps to a fixed label and an index from 0 to 6. Its handler passes
 * them to ItemSelectListener.onItemSelected and then dismisses the dialog, so one tap both selects
 * and closes.
 */
package com.zalnevan;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrovik.user.ItemSelectListener;
import com.torrovik.user.R;

public class TripTypeFragment extends DialogFragment {

    RelativeLayout nowArea, reserArea, formAirportArea, toAirportArea, tourArea, limousineArea;
    /**
     * Assigned from the host activity in onCreateView; every click handler calls it before
     * dismissing.
     */
    public ItemSelectListener callback;
    LinearLayout areaLayout;

    public TripTypeFragment() {
    }

    @Override
    public void onResume() {

        Window window = getDialog().getWindow();
        if (window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            // Height is 1.6 times the screen width, so a 720-pixel width gives a 720 by 1152
            // window, anchored to the bottom with dimming cleared.
            int height = (int) (size.x * 1.6);
            window.setLayout(width, height);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }


        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must implement ItemSelectListener, or this cast throws
        // ClassCastException.
        callback = (ItemSelectListener) getActivity();
        View view = inflater.inflate(R.layout.trip_type_fragment, container);
        nowArea = (RelativeLayout) view.findViewById(R.id.nowArea);
        reserArea = (RelativeLayout) view.findViewById(R.id.reserArea);
        formAirportArea = (RelativeLayout) view.findViewById(R.id.formAirportArea);
        toAirportArea = (RelativeLayout) view.findViewById(R.id.toAirportArea);
        areaLayout = (LinearLayout) view.findViewById(R.id.area);
        tourArea = (RelativeLayout) view.findViewById(R.id.tourArea);
        limousineArea = (RelativeLayout) view.findViewById(R.id.limousineArea);

        // Views map to indices as nowArea 0, reserArea 1, formAirportArea 2, toAirportArea 3,
        // limousineArea 4, tourArea 5 and the area container 6.
        nowArea.setOnClickListener(v -> onInCityClick(v));
        reserArea.setOnClickListener(v -> onIntercityClick(v));
        formAirportArea.setOnClickListener(v -> onPickupAirportClick(v));
        toAirportArea.setOnClickListener(v -> onDropAirportClick(v));
        limousineArea.setOnClickListener(v -> onLimoTicketClick(v));
        tourArea.setOnClickListener(v -> onDriverRentClick(v));
        areaLayout.setOnClickListener(v -> onOtherClick(v));

        return view;
    }

    private void onInCityClick(View view) {
        // The choice is reported before dismiss, so the listener runs first.
        callback.onItemSelected("Trong Ph\u1ed1", 0);

        getDialog().dismiss();
    }

    private void onIntercityClick(View view) {

        callback.onItemSelected("\u0110i T\u1ec9nh", 1);
        getDialog().dismiss();
    }

    private void onPickupAirportClick(View view) {

        callback.onItemSelected("\u0110\u00f3n S\u00e2n Bay", 2);
        getDialog().dismiss();
    }

    private void onDropAirportClick(View view) {

        callback.onItemSelected("\u0110\u01b0a S\u00e2n Bay", 3);
        getDialog().dismiss();
    }

    private void onLimoTicketClick(View view) {

        callback.onItemSelected("V\u00e9 xe Limousine", 4);
        getDialog().dismiss();
    }

    private void onDriverRentClick(View view) {
        callback.onItemSelected("Thu\u00ea l\u00e1i xe", 5);


        getDialog().dismiss();
    }

    private void onOtherClick(View view) {

        // The container reports an empty label with index 6, unlike the six areas, which each send
        // a named label.
        callback.onItemSelected("", 6);


        getDialog().dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because setStyle only has effect before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.TripTypeDialog);
    }
}
