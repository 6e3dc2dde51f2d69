/*
 * Shows a dialog holding a grid whose items come from a TimeBookAdapter supplied by the caller.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.adapter.files.TimeBookAdapter;
import com.torrovik.user.R;

public class TimeLimoFragment extends DialogFragment {

    GridView limoGrid;
    TimeBookAdapter adapter;


    public TimeLimoFragment() {
    }


    public void setAdapter(TimeBookAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.dialog_time_limousine, container);
        limoGrid = (GridView) view.findViewById(R.id.gvTimeLimousine);
        // The grid takes whatever adapter is held when the view is built, so setAdapter must be
        // called before the dialog is shown.
        limoGrid.setAdapter(adapter);

        return view;
    }


}
