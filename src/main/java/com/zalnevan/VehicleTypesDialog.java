/*
 * Shows a bottom-anchored dialog listing vehicle types from a caller-supplied VehicleAdapter, with
 * an info icon whose tap is forwarded to an optional InfoClickListener. The adapter and listener
 * are set through setters before showing, and the view reads the adapter once at creation.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.files.VehicleAdapter;
import com.torrovik.user.R;

public class VehicleTypesDialog extends DialogFragment implements View.OnClickListener {

    private VehicleAdapter typeAdapter;
    private InfoClickListener infoListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because setStyle only has effect before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.TypeOfRideDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        setShowsDialog(true);
        // The window is adjusted here, before inflation: bottom gravity, with FLAG_DIM_BEHIND
        // cleared so the screen behind is not darkened.
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();


            params.gravity = Gravity.BOTTOM;
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

        View view = inflater.inflate(R.layout.type_of_ride_dialog, container);

        //bind views
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(typeAdapter);

        ImageView ivInfo = (ImageView) view.findViewById(R.id.iv_info);
        ivInfo.setOnClickListener(this);


        return view;
    }

    public void setTypeAdapter(VehicleAdapter typeAdapter) {
        this.typeAdapter = typeAdapter;
    }


    @Override
    public void onClick(View v) {

        // dismissVehicleTypesDialog is called straight after showStaticPage, so listeners get both calls back
        // to back on every tap.
        if (v.getId() == R.id.iv_info) {
            // With no listener set, a tap on the info icon does nothing.
            if (infoListener != null) {
                infoListener.showStaticPage();
                infoListener.dismissVehicleTypesDialog();
            }
        }

    }

    public void setInfoListener(InfoClickListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Callback for the info icon, registered through setInfoListener.
     */
    public interface InfoClickListener {
        public void showStaticPage();

        public void dismissVehicleTypesDialog();
    }
}
