/*
 * Shows the user's referral code and shares it as plain text through the system chooser.
 * newInstance stores the given profile string in the arguments, and onCreateView reads it back and
 * binds the views. bindText then pulls "vRefCode" out of the profile string for both the display
 * and the message.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.R;
import com.ui.MaterialRippleLayout;

public class InviteFriendsFragments extends Fragment {

    TextView shareLabel, inviteCodeText, shareText, detailText;
    String referralCode = "";
    String inviteCode = "";
    GeneralFunctions helper;
    private Button shareButton;
    ImageView inviteImage;

    /**
     * The value goes both into the field and into the arguments, so onCreateView can still read it
     * after the fragment is recreated.
     */
    public static InviteFriendsFragments newInstance(String userId) {
        InviteFriendsFragments fragment = new InviteFriendsFragments();
        fragment.referralCode = userId;
        Bundle args = new Bundle();
        args.putString("referralCode", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitefriend, container, false);

        if (getArguments() != null) {
            referralCode = getArguments().getString("referralCode", "");
        }
        helper = new GeneralFunctions(getContext());
        shareLabel = (TextView) view.findViewById(R.id.shareTxtLbl);
        inviteCodeText = (TextView) view.findViewById(R.id.invitecodeTxt);
        shareText = (TextView) view.findViewById(R.id.shareTxt);
        detailText = (TextView) view.findViewById(R.id.detailTxt);
        inviteImage = (ImageView) view.findViewById(R.id.inviteQueryImg);

        // The button is the child of a ripple wrapper. It gets a freshly generated id, which the
        // share listener compares against.
        shareButton = (Button) ((MaterialRippleLayout) view.findViewById(R.id.btn_type3)).getChildView();
        shareButton.setId(AppUtils.newViewId());
        bindText();

        shareButton.setOnClickListener(new ShareClickListener());

        return view;
    }

    public class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == shareButton.getId()) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, LabelStrings.getInstance().inviteFriend);
                // The message is shareContent, ". ", the referral code label, " : " and the
                // trimmed code. For example, with code " AB12 " the message ends in " : AB12".
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        LabelStrings.getInstance().shareContent + ". " + helper.getLabel("", "MY_REFERAL_CODE") + " : " + inviteCode.trim()
                );
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        }

    }

    /**
     * Must run after the views are bound. It also fills inviteCode, which the share message uses.
     */
    public void bindText() {

        shareButton.setText(LabelStrings.getInstance().inviteFriend);
        detailText.setText(LabelStrings.getInstance().details);
        shareText.setText(LabelStrings.getInstance().inviteFriendShare);
        shareLabel.setText(LabelStrings.getInstance().inviteFriendShare);
        inviteCode = GeneralFunctions.getJsonValue("vRefCode", referralCode);

        inviteCodeText.setText(inviteCode.trim());
    }
}
