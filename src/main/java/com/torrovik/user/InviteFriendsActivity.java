/*
 * Shows an invite screen built from the profile JSON passed in the launching intent, and lets the
 * user share a referral link. onCreate inflates the layout. initViews binds the views and attaches
 * click listeners, then setLabels fills the text and copies the referral code from the JSON into a
 * field that every share path reads, so it must run before any share. Each button logs an
 * analytics event and calls createAndShareLink with a target package or null. That method builds a
 * long dynamic link and asks for a short one. On success, failure or exception it ends in
 * shareContent, which starts a chooser for a plain-text ACTION_SEND intent.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.App;
import com.zenvitor.files.GeneralFunctions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class InviteFriendsActivity extends AppCompatActivity {

    TextView titleText, shareLabel, inviteCodeText, shareText, detailText;
    ImageView backImage, inviteQueryImage;
    private AppCompatButton inviteButton;
    private ImageView facebookImage, zaloImage;
    private TextView guideText1, guideText2, guideText3;
    GeneralFunctions localeHelper;
    /**
     * Replaced in initViews by the intent extra, which is null when the launching intent carries
     * no "UserProfileJson" extra.
     */
    String userProfileJson = "";
    /**
     * Filled by setLabels from the "vRefCode" key and appended, trimmed, to both the long link and
     * the share text.
     */
    String referralCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initViews();
    }

    private void initViews() {
        // Created first because setLabels and every share method read labels through localeHelper.
        localeHelper = new GeneralFunctions(asContext());
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        titleText = findViewById(R.id.titleTxt);
        shareLabel = findViewById(R.id.shareTxtLbl);
        inviteCodeText = findViewById(R.id.invitecodeTxt);
        shareText = findViewById(R.id.shareTxt);
        detailText = findViewById(R.id.detailTxt);
        backImage = findViewById(R.id.backImgView);
        inviteQueryImage = findViewById(R.id.inviteQueryImg);
        inviteButton = findViewById(R.id.btnInvite);
        // Each clickable view gets its own listener instance, but all of them dispatch on the
        // clicked view's id, so they behave the same.
        inviteButton.setOnClickListener(new ButtonClickListener());
        backImage.setOnClickListener(new ButtonClickListener());
        facebookImage = findViewById(R.id.shareFacebook);
        zaloImage = findViewById(R.id.shareZalo);
        facebookImage.setOnClickListener(new ButtonClickListener());
        zaloImage.setOnClickListener(new ButtonClickListener());

        guideText1 = findViewById(R.id.inviteGuide1);
        guideText2 = findViewById(R.id.inviteGuide2);
        guideText3 = findViewById(R.id.inviteGuide3);
        // Called last because it writes to every view looked up above and needs userProfileJson
        // from the intent.
        setLabels();
    }
    public void setLabels() {
        // An empty first argument gives this label no string-resource default, unlike the guide
        // texts below, which pass one.
        titleText.setText(localeHelper.getLabel("", "LBL_FREE_RIDE"));
        titleText.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        guideText1.setText(localeHelper.getLabel(this.getString(R.string.invite_guide_1),"LBL_INVITE_FRIEND_GUIDE1_TXT"));
        guideText2.setText(localeHelper.getLabel(this.getString(R.string.invite_guide_2),"LBL_INVITE_FRIEND_GUIDE2_TXT"));
        guideText3.setText(localeHelper.getLabel(this.getString(R.string.invite_guide_3),"LBL_INVITE_FRIEND_GUIDE3_TXT"));

        inviteButton.setText(localeHelper.getLabel("", "LBL_INVITE_FRIEND_TXT"));
        detailText.setText(localeHelper.getLabel("", "LBL_DETAILS"));
        shareText.setText(localeHelper.getLabel("", "LBL_INVITE_FRIEND_SHARE_TXT"));
        shareLabel.setText(localeHelper.getLabel("", "LBL_INVITE_FRIEND_SHARE"));
        referralCode = GeneralFunctions.getJsonValue("vRefCode", userProfileJson);
        // Trimming only affects the displayed code; the stored field keeps any surrounding
        // whitespace and is trimmed again at each use.
        inviteCodeText.setText(referralCode.trim());
    }
    /**
     * A null sharePackageName means no target app; it is passed unchanged to shareContent in every
     * branch.
     */
    private void createAndShareLink(final String sharePackageName) {
        try {
            String invite_title = localeHelper.getLabel(this.getString(R.string.invite_title), "LBL_INVITE_FRIEND_TITLE_TXT");
            // The description ends with the trimmed referral code, so a code " AB12 " gives
            // "<description> AB12".
            String invite_des = localeHelper.getLabel(this.getString(R.string.invite_description), "LBL_INVITE_FRIEND_DESCRIPTION_TXT") + " " + referralCode.trim();
            String invite_image= localeHelper.getLabel("", "LBL_INVITE_FRIEND_IMAGE_TXT");

            // The deep link is the invite-link label plus "?referral_code=" plus the trimmed code,
            // e.g. "<link>?referral_code=AB12"; the domain prefix also comes from a label with a
            // string-resource default.
            DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(localeHelper.getLabel(this.getString( R.string.invite_link), "LBL_INVITE_FRIEND_LINK_TXT") + "?referral_code=" + referralCode.trim()))
                    .setDomainUriPrefix(localeHelper.getLabel(this.getString( R.string.url_page_link_prefix), "LBL_INVITE_FRIEND_PAGE_LINK_TXT"))
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder("com.example.passenger")
                                    .setMinimumVersion(1)
                                    .build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("com.example.taxi")
                                    .setAppStoreId("APP_STORE_ID")
                                    .setMinimumVersion("3.8")
                                    .build())
                    .setSocialMetaTagParameters(
                            new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(invite_title)
                                    .setDescription(invite_des)
                                    .setImageUrl(!TextUtils.isEmpty(invite_image) ? Uri.parse(invite_image) : null)
                                    .build())
                    .buildDynamicLink();

            // The short-link request is asynchronous; binding the listener to this activity ties
            // its delivery to the activity's lifecycle, so sharing happens in the callback rather
            // than here.
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLongLink(dynamicLink.getUri())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // A failed task or a null result still shares, with a null link, so
                            // shareContent falls back to the long invite-link label.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Uri shortLink = task.getResult().getShortLink();
                                shareContent(sharePackageName, shortLink.toString());
                            } else {
                                shareContent(sharePackageName, null);
                            }
                        }
                    });
        }catch (Exception e){
            // Any exception while building the link shares at once without a short link, so a
            // click always reaches the chooser unless shareContent itself throws.
            shareContent(sharePackageName, null);
        }
    }

    private void shareToZalo() {
        String sharePackageName = "com.zing.zalo";
        createAndShareLink(sharePackageName);
    }
    private void shareToFacebook() {
        String sharePackageName = "com.facebook.katana";
        createAndShareLink(sharePackageName);
    }
    /**
     * Builds "<share content> <link>. <code label>: <code>"; with short link S and code AB12 this
     * gives "<share content> S. <code label>: AB12", and an empty or null shortLinkText puts the
     * invite-link label where S would be.
     */
    private void shareContent(String sharePackageName,String shortLinkText ) {
        boolean isPackageExist = isPackageInstalled(sharePackageName);
        String invite_share_content = localeHelper.getLabel(this.getString(R.string.invite_share_content), "LBL_INVITE_FRIEND_SHARE_CONTENT_TXT") +" "
                +(TextUtils.isEmpty(shortLinkText) ? localeHelper.getLabel(this.getString( R.string.invite_link), "LBL_INVITE_FRIEND_LINK_TXT") : shortLinkText)
                +". " +localeHelper.getLabel(this.getString( R.string.invite_my_refer_code), "MY_REFERAL_CODE") +": "+referralCode.trim();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The intent is pinned to the target app only when that package is installed; otherwise,
        // and for a null package, any app handling text/plain can appear.
        if(isPackageExist) intent.setPackage(sharePackageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, localeHelper.getLabel(this.getString( R.string.invite_subject), "LBL_INVITE_FRIEND_TXT"));
        intent.putExtra(Intent.EXTRA_TEXT, invite_share_content);
        // The chooser wraps the intent even when a package is set, and its title is a fixed
        // literal rather than a label.
        startActivity(Intent.createChooser(intent, "Chia sẻ"));
    }
    /**
     * Returns false for a null or empty name and for any exception from the package manager, which
     * covers a package that is not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return info != null;
        } catch (Exception ignore) {
        }
        return false;
    }
    public class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id, so one listener class serves the back image, the invite
            // button and both share images; other ids do nothing.
            int i = v.getId();
            if (i == R.id.backImgView) {
                // Calls AppCompatActivity's back handling directly through the qualified super
                // reference.
                InviteFriendsActivity.super.onBackPressed();
            } else if (i == R.id.btnInvite) {
                Bundle params = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_invite_others", params);
                // Passing null skips package pinning, so the user picks any app from the chooser.
                createAndShareLink(null);

            } else if (i == R.id.shareFacebook) {
                Bundle params = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_invite_facebook", params);
                shareToFacebook();
            } else if (i == R.id.shareZalo) {
                Bundle params = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_invite_zalo", params);
                shareToZalo();
            }
        }

    }

    /**
     * Returns the activity itself as a Context, used to build localeHelper.
     */
    public Context asContext(){
        return (Context) InviteFriendsActivity.this;
    }

}
