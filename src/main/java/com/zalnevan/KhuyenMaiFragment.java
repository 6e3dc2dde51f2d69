/*
 * Shows a one-column list of promotions from PromoAdapter above the user's formatted point total,
 * read from the profile string passed to newInstance.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.files.PromoAdapter;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;

public class KhuyenMaiFragment extends Fragment {

    RecyclerView recyclerView;
    TextView pointsText;
    String userId;

    public GeneralFunctions helper;

    /**
     * The value is kept in the arguments so that onCreateView can still read it after recreation.
     */
    public static KhuyenMaiFragment newInstance(String userId) {
        KhuyenMaiFragment fragment = new KhuyenMaiFragment();
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_khuyenmai, container, false);
        if (getArguments() != null) {
            userId = getArguments().getString("userId", "");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_khuyenmai);
        pointsText = (TextView) view.findViewById(R.id.tv_points);
        // A grid with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(new PromoAdapter());
        helper = new GeneralFunctions(getActivity());


        // The "user_accumlate" value, looked up in the profile string, is formatted by the helper
        // and followed by a fixed suffix.
        pointsText.setText(helper.formatAmount(GeneralFunctions.getJsonValue("user_accumlate", userId)) + " điểm");

        return view;
    }
}
