/*
 * Builds one of two pages of feature buttons, chosen by an integer index kept in the fragment
 * arguments, and sends every button's clicks to one shared View.OnClickListener. newInstance
 * stores the index in the arguments and the listener in a field. onCreate reads the index back
 * and, when no listener was passed in, takes the parent fragment or the host activity if either
 * implements OnClickListener. onCreateView then inflates the layout for the index and wires the
 * buttons, so the listener has to be settled in onCreate before the view is built.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torrovik.user.R;
import com.ui.widgets.ButtonIcon;

public class FeaturesFragment extends Fragment {
    /**
     * Read from the "index" argument. A value of 1 selects the second layout; any other value,
     * including the default 0 when the argument is missing, selects the first.
     */
    private int featureIndex;
    /**
     * Stays null when nothing was passed and neither the parent nor the activity implements
     * OnClickListener; the buttons are then given null.
     */
    private View.OnClickListener clickListener;

    public static FeaturesFragment newInstance(int index, View.OnClickListener clickListener) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        FeaturesFragment tabFragment = new FeaturesFragment();
        tabFragment.setArguments(args);
        // The listener is kept in a field, not in the arguments, so a fragment the system
        // recreates from its arguments alone takes it from its parent fragment or host activity.
        tabFragment.clickListener = clickListener;
        return tabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            featureIndex = getArguments().getInt("index", 0);
        }
        // The field is filled only when empty, so a listener passed to newInstance wins. The
        // parent fragment is checked before the activity.
        if (clickListener == null) {
            if (getParentFragment() instanceof View.OnClickListener) {
                clickListener = (View.OnClickListener) getParentFragment();
            } else if (getActivity() instanceof View.OnClickListener) {
                clickListener = (View.OnClickListener) getActivity();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Index 1 shows only the invite-friend button, while every other index shows eight
        // transport and service buttons plus invite-friend. Because one listener receives all of
        // them, it can tell clicks apart only by the clicked view.
        if (featureIndex == 1) {
            view = inflater.inflate(R.layout.fragment_features_2, container, false);
            ButtonIcon btnInviteFriend = view.findViewById(R.id.button_invite_friend);
            btnInviteFriend.setOnClickListener(clickListener);
        } else {
            view = inflater.inflate(R.layout.fragment_features_1, container, false);
            ButtonIcon btnBike = view.findViewById(R.id.button_bike);
            ButtonIcon btnCar = view.findViewById(R.id.button_car);
            ButtonIcon btnTaxi = view.findViewById(R.id.button_taxi);
            ButtonIcon btnElectricCar = view.findViewById(R.id.button_electric_car);
            ButtonIcon btnAirplane = view.findViewById(R.id.button_airplane);
            ButtonIcon btnTruck = view.findViewById(R.id.button_truck);
            ButtonIcon btnDelivery = view.findViewById(R.id.button_delivery);
            ButtonIcon btnReserveCar = view.findViewById(R.id.button_reserve_car);
            ButtonIcon btnInviteFriend1 = view.findViewById(R.id.button_invite_friend);

            btnBike.setOnClickListener(clickListener);
            btnCar.setOnClickListener(clickListener);
            btnTaxi.setOnClickListener(clickListener);
            btnElectricCar.setOnClickListener(clickListener);
            btnAirplane.setOnClickListener(clickListener);
            btnTruck.setOnClickListener(clickListener);
            btnDelivery.setOnClickListener(clickListener);
            btnReserveCar.setOnClickListener(clickListener);
            btnInviteFriend1.setOnClickListener(clickListener);
        }
        return view;
    }
}
