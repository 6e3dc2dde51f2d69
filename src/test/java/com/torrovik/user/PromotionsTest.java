/*
 * Checks the points and referral screens for a user whom the server gives 350 points and twelve
 * promotion-wallet lines. Most tests open home with that user already signed in. They read the
 * points and the referral code, TV followed by the user id, load the points history as a page of
 * ten and then the last two, and share an invite link through an installed messaging app. The last
 * test registers a new number after a referral link opened the app and checks that the new account
 * records the inviting user.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ui.MaterialRippleLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    private BackendServer server;
    private Phone phone;
    private String userId;

    /** A user has points and twelve lines in the promotion wallet. */
    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        userId = server.addUser("0912345678", "Minh", "Tran", "minh@example.com");
        // user_accumlate is the points field that the offers screen shows as "350 điểm".
        server.user(userId).put("user_accumlate", "350");
        for (int i = 1; i <= 12; i++) {
            // Amounts run 1000, 2000 … 12000, one per line, with the line number in the
            // description.
            server.wallets().addPromoTransaction(userId, 1000 * i, "Thưởng chuyến đi " + i);
        }
    }

    /** The user signed in on this phone opens the app. */
    private void openHome() {
        // No sign-in screen is passed: the user's stored session is put on the phone before home
        // opens, so each test calls openHome itself, after any setup it needs.
        Phone.signedInBefore(userId, server.user(userId).toString());
        phone = RideBookingTest.homeScreen();
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    @Test
    public void theOffersShowThePointsAndTheInviteTabTheReferralCode() {
        openHome();
        phone.tap(R.id.ll_uudai);
        Activity offers = phone.waitForNextScreen(5000);
        phone.idle(500);
        assertTrue(Phone.texts(offers.getWindow().getDecorView()).contains("350 điểm"));

        ((ViewPager) offers.findViewById(R.id.view_pager)).setCurrentItem(1);
        phone.idle(500);
        // The second page of the offers pager shows the referral code, TV followed by the user id.
        assertTrue(Phone.texts(offers.getWindow().getDecorView()).contains("TV" + userId));
        ((MaterialRippleLayout) offers.findViewById(R.id.btn_type3)).getChildView().performClick();
        // The share button starts a chooser; the share intent itself is its EXTRA_INTENT, whose
        // text must end with the code.
        Intent share = shadowOf(offers).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(". Mã giới thiệu : TV" + userId));
    }

    @Test
    public void thePointsHistoryShowsTheServersLinesPageByPage() throws Exception {
        openHome();
        phone.tap(R.id.pointHolder);
        Activity history = phone.waitForNextScreen(5000);
        phone.idle(1500);
        RecyclerView list = history.findViewById(R.id.rvHistory);
        // The first page holds ten of the twelve lines. 78000 is 1000 × (1 + 2 + … + 12), the sum
        // of all twelve lines, not the amount of any single line.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(history.getWindow().getDecorView()).contains("78000"));

        // pulling down loads the next page after the first: the gesture calls the layout's listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.wipeRefresh))).onRefresh();
        phone.idle(1500);
        // The second page adds the last two lines: 10 + 2 = 12.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void invitingSharesALinkThatHoldsTheReferralCode() {
        openHome();
        // Installing a package under the messaging app's name gives its share button an app to
        // send to.
        PackageInfo zalo = new PackageInfo();
        zalo.packageName = "com.zing.zalo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(zalo);
        phone.tap(R.id.btnInvite);
        Activity invite = phone.waitForNextScreen(5000);

        phone.tap(R.id.shareZalo);
        phone.idle(500);
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.zing.zalo", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The regex keeps the first token starting with http up to the ". " after it; that link's
        // link query parameter must be the invite URL with the referral code.
        String link = text.replaceFirst("(?s).*?(http\\S+)\\. .*", "$1");
        assertEquals("http://127.0.0.1:8089/invite?referral_code=TV" + userId, Uri.parse(link).getQueryParameter("link"));
    }

    @Test
    public void aReferralCodeThatOpenedTheAppIsSentWithTheSignUp() throws Exception {
        phone = new Phone();
        // The outer link carries the encoded invite URL in its link parameter, in the same shape
        // as the shared invite.
        String link = "http://127.0.0.1:8089/link?link=" + Uri.encode("http://127.0.0.1:8089/invite?referral_code=TV" + userId);
        // the phone hands the link to the app that the package manager finds for it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the VIEW intent finds the activity that the app registers for such links, so
        // the app is opened the way a browser would open it.
        ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        phone.open(view.setClassName(handler.packageName, handler.name));
        phone.waitForNextScreen(15000);

        phone.type(R.id.inputPhoneNumber, "0901234567");
        phone.tap(R.id.buttonNext);
        phone.waitForNextScreen(10000);
        phone.type(R.id.otpView, server.lastSmsCode("0901234567"));
        phone.tap(R.id.next_button);
        // A new number follows the same path as a first sign-up: code screen, then entry screen,
        // then registration.
        phone.waitForNextScreen(10000);
        Activity register = phone.waitForNextScreen(10000);
        phone.type(R.id.fNameBox, "Lan");
        ((MaterialRippleLayout) register.findViewById(R.id.btn_type2)).getChildView().performClick();
        phone.waitForNextScreen(10000);

        // The new account's iRefUserId must be the inviting user's id, taken from the TV-prefixed
        // code.
        assertEquals(userId, server.user(server.userIdByPhone("0901234567")).getString("iRefUserId"));
    }
}
