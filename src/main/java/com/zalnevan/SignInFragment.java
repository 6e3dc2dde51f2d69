package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovik.user.R;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The e-mail sign-in form, whose views SignInFragment_ViewBinding binds. Nothing in this
 * generation of the app opens it: sign-in goes by phone number (EntryActivity).
 */
public class SignInFragment extends BaseFragment {
    MaterialEditText edtEmail;
    MaterialEditText edtPassword;
    MaterialRippleLayout btnSubmit;
    TextView tvForgetPassword;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // The bound fields are null before this call and after unbind.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the bound views, since the fragment can outlive its view.
        unbinder.unbind();
        super.onDestroyView();
    }
}
