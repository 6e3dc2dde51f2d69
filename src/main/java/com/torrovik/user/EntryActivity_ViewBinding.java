package com.torrovik.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EntryActivity_ViewBinding implements Unbinder {
    private EntryActivity target;

    public EntryActivity_ViewBinding(EntryActivity target, View source) {
        this.target = target;

        target.btnSignIn = Utils.a(source, R.id.buttonNext, "field 'btnSignIn'", RelativeLayout.class);
        target.textViewAgreement = Utils.a(source, R.id.textViewAgreement, "field 'textViewAgreement'", TextView.class);
        target.inputPhoneNumber = Utils.a(source, R.id.inputPhoneNumber, "field 'inputPhoneNumber'", EditText.class);
        target.textNext = Utils.a(source, R.id.textNext, "field 'textNext'", TextView.class);
        target.imageForward = Utils.a(source, R.id.imageForward, "field 'imageForward'", ImageView.class);
        target.nextProgress = Utils.a(source, R.id.nextProgress, "field 'nextProgress'", ProgressBar.class);
    }
}
