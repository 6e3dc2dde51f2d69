/*
 * Shows the user's referral code, read from the profile JSON passed in the launching intent, and
 * lets the user copy it or share an invite. The invite button logs an analytics event, then
 * createShareLink builds a long Firebase Dynamic Link carrying the code as a query parameter and
 * asks Firebase to shorten it. shareInviteText then runs once, with the short link on success or
 * with null on failure, and null makes the message fall back to the plain invite link. Both
 * buttons read referralCode, which init sets, so init must run before any click. Visible text
 * comes through generalFunc.getLangText, which is given a string resource and a label key.
 */
package com.gv.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.App;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class InviteFriendsActivity extends AppCompatActivity implements View.OnClickListener {

    GeneralFunctions generalFunc;
    TextView inviteCodeTxt;
    private MaterialButton inviteButton;
    private ImageButton copyCodeButton;
    String userProfileJson = "";
    /**
     * Filled from the vRefCode profile field in init; it is trimmed wherever it is shown or
     * shared, but copied to the clipboard untrimmed.
     */
    String referralCode = "";

    /**
     * Builds the long link synchronously and shortens it asynchronously; applicationName is not
     * used here and is only passed on to shareInviteText on every path.
     */
    private void createShareLink(final String applicationName) {
        try {
            String share_title = generalFunc.getLangText(this.getString(R.string.invite_title), "LBL_INVITE_FRIEND_TITLE_TXT");
            // The code is appended after a space, so a code of "AB12 " ends the preview
            // description with " AB12".
            String share_description = generalFunc.getLangText(this.getString(R.string.invite_description), "LBL_INVITE_FRIEND_DESCRIPTION_TXT") + " " + referralCode.trim();
            // An empty default means no image unless the label supplies one; the builder below
            // only parses it into a Uri when it is non-empty.
            String share_image = generalFunc.getLangText("", "LBL_INVITE_FRIEND_IMAGE_TXT");

            // The target link is the invite link label plus "?referral_code=" and the trimmed
            // code, placed under the domain prefix taken from another label.
            DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(generalFunc.getLangText(this.getString(R.string.invite_link), "LBL_INVITE_FRIEND_LINK_TXT") + "?referral_code=" + referralCode.trim()))
                    .setDomainUriPrefix(generalFunc.getLangText(this.getString(R.string.url_page_link_prefix), "LBL_INVITE_FRIEND_PAGE_LINK_TXT"))
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder("com.torrovik.user")
                                    .setMinimumVersion(1)
                                    .build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("com.example.rider")
                                    .setAppStoreId("YOUR_APP_STORE_ID")
                                    .setMinimumVersion("3.8")
                                    .build())
                    .setSocialMetaTagParameters(
                            new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(share_title)
                                    .setDescription(share_description)
                                    .setImageUrl(!TextUtils.isEmpty(share_image) ? Uri.parse(share_image) : null)
                                    .build())
                    .buildDynamicLink();

            // getUri only assembles the long URL locally; the network call happens in the
            // shortening step below.
            Uri dynamicLinkUri = dynamicLink.getUri();

            // creating the shortURL
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(dynamicLinkUri)
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {

                            // A failed task or an empty result both fall back to sharing without a
                            // short link.
                            if(task.isSuccessful() && task.getResult() != null) {
                                Uri shortLink = task.getResult().getShortLink();
                                shareInviteText(applicationName, shortLink.toString());
                            } else {
                                shareInviteText(applicationName, null);
                            }
                        }
                    });
        } catch (Exception e) {
            shareInviteText(applicationName, null);
        }
    }

    /**
     * Returns false for a null or empty name without asking the package manager; getPackageInfo
     * throws when the package is absent, which also yields false.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private void shareInviteText(String applicationName, String shortLink) {
        boolean isAvailable = isPackageInstalled(applicationName);
        // Message format is "<content> <link>. <code label>: <code>"; with shortLink null, the
        // invite link label stands in for the link.
        String messageText = generalFunc.getLangText(this.getString(R.string.invite_share_content), "LBL_INVITE_FRIEND_SHARE_CONTENT_TXT") +
                " " + (TextUtils.isEmpty(shortLink) ? generalFunc.getLangText(this.getString(R.string.invite_link), "LBL_INVITE_FRIEND_LINK_TXT") : shortLink) + ". " +
                generalFunc.getLangText(this.getString(R.string.invite_my_refer_code), "MY_REFERAL_CODE") + ": " + referralCode.trim();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Only an installed target app is pinned; otherwise the chooser lists every app that
        // accepts text/plain. The invite button passes null, so that path always shows the full
        // chooser.
        if (isAvailable) {
            sharingIntent.setPackage(applicationName);
        }
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, generalFunc.getLangText(this.getString(R.string.invite_subject), "LBL_INVITE_FRIEND_TXT"));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        // The chooser title is a fixed literal rather than a language label.
        startActivity(Intent.createChooser(sharingIntent, "Chia sẻ"));
    }


    /**
     * generalFunc is created first because later steps, and the click handlers, depend on it.
     */
    private void init() {
        generalFunc = new GeneralFunctions(getActivityContext());
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        inviteCodeTxt = (TextView) findViewById(R.id.invitecodeTxt);
        inviteButton = (MaterialButton) findViewById(R.id.btnInvite);
        copyCodeButton = (ImageButton) findViewById(R.id.copy_invite_code_img);
        inviteButton.setOnClickListener(this);
        copyCodeButton.setOnClickListener(this);


        // The code is read once here; the copy and share paths reuse this value and never re-read
        // the profile.
        referralCode = GeneralFunctions.getJsonValue("vRefCode", userProfileJson);
        inviteCodeTxt.setText(referralCode.trim());

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().s(true);
            getSupportActionBar().t(true);
        }
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.backImgView) {
            InviteFriendsActivity.super.onBackPressed();
        } else if (id == R.id.btnInvite) {
            Bundle params = new Bundle();
            // The event is logged before the link is built, so it is recorded even if sharing
            // later falls back or fails.
            App.getInstance().getFirebaseAnalytics().logEvent("passenger_invite_others", params);
            createShareLink(null);
        } else if (id == R.id.copy_invite_code_img) {
            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            // The clip label is a fixed prefix joined with the app name; the clip text is the raw,
            // untrimmed code.
            ClipData clipData = ClipData.newPlainText("Mã mời " + getString(R.string.app_name), referralCode);
            clipboardManager.setPrimaryClip(clipData);

            // The icon switches to a checkmark after a copy and is not switched back anywhere in
            // this activity.
            copyCodeButton.setImageDrawable(getDrawable(R.drawable.ic_checkmark_done));
            Toast.makeText(this, "Đã sao chép mã mời của bạn", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen; all other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public Context getActivityContext() {
        return InviteFriendsActivity.this;
    }

}
