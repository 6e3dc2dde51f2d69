/*
 * Tests the passengers' notification list, reached through the home screen's bottom navigation:
 * the page opened from it, read marking, paging and pushes. Each test starts a BackendServer
 * holding two notifications, signs a user in and opens the home screen. notificationsTab switches
 * to the list and lays it out. showRow and assertAllReadWithTheNextPage scroll a short layout of
 * the list to load further pages and check each title's color. The server lists notifications
 * newest first, so the one added last sits at row 0.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private BackendServer server;
    private Phone phone;

    /** The server holds two notifications for the passengers. */
    @Before
    public void openHome() throws Exception {
        server = BackendServer.start();
        RideBookingTest.signedInAtTheLake(server);
        // Added first, this notice gets id 1; once the second is added in front of it, it becomes
        // row 1 of the list.
        server.notices().add("Ưu đãi cuối tuần", "Giảm 30 nghìn cho chuyến xe", "<h1>Giảm 30 nghìn</h1><p>Áp dụng thứ Bảy</p>", "2026-12-12 09:00:00");
        server.notices().add("Tài xế mới", "Thêm 200 tài xế ở Hà Nội", "<p>Đón nhanh hơn</p>", "2026-12-13 10:00:00");
        phone = RideBookingTest.homeScreen();
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    private RecyclerView notificationsTab(Activity home) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        phone.idle(1500);
        RecyclerView list = home.findViewById(R.id.rvNoti);
        // Laying the list out creates the row holders that the tests look up by position. Rows
        // that were not laid out give null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aNotificationOpensWithItsPageAndThenShowsAsRead() {
        RecyclerView list = notificationsTab(phone.current());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(list).contains("Tài xế mới"));

        // the newest first
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = phone.waitForNextScreen(3000);
        phone.idle(1000);
        // The list's summaries leave out the HTML, so the detail screen must fetch the page from
        // the server before loading it into its first WebView. The shadow keeps the data of the
        // last loadDataWithBaseURL call.
        WebView page = (WebView) Phone.views(detail.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Giảm 30 nghìn</h1><p>Áp dụng thứ Bảy</p>"));

        phone.quit();
        // A fresh home screen reloads the list, so the read mark has to outlast the screens it was
        // made on.
        phone = RideBookingTest.homeScreen();
        RecyclerView again = notificationsTab(phone.current());
        TextView read = again.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle);
        TextView unread = again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle);
        int gray = ContextCompat.getColor(phone.current(), R.color.gray_text);
        // The opened row's title is drawn in gray_text, while row 0, never opened, uses another
        // color.
        assertEquals(gray, read.getCurrentTextColor());
        assertTrue(unread.getCurrentTextColor() != gray);
    }

    /** Lays the list out 400 px high, as scrolled to the given row. */
    private static void showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exact measure specs fix the height at 400 px, so only rows near the scrolled-to position
        // get holders. scrollToPosition comes before measuring so that the next layout starts at
        // that row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }

    /** A scroll that stops at the last row loads the next page; then every row shows as read. */
    private void assertAllReadWithTheNextPage(RecyclerView list, int total) {
        // Shows the last loaded row, then makes a one-pixel scroll and stops it at once. This ends
        // a scroll at the bottom of the list, which is what loads the next page.
        showRow(list, list.getAdapter().getItemCount() - 1);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        phone.idle(1500);
        // Only rows loaded into the adapter are counted, so this fails if the next page never
        // arrived.
        assertEquals(total, list.getAdapter().getItemCount());
        int gray = ContextCompat.getColor(list.getContext(), R.color.gray_text);
        for (int i = 0; i < total; i++) {
            // Each row is brought into the 400 px layout before its holder is read. The title is
            // passed as the failure message, so a failure names the row whose color is wrong.
            showRow(list, i);
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle);
            assertEquals(title.getText().toString(), gray, title.getCurrentTextColor());
        }
    }

    @Test
    public void markingAllReadCoversThePagesNotLoadedYet() {
        // Ten more notices make twelve in all; the new ones get ids 3 to 12 and sit ahead of the
        // two added in setup.
        for (int i = 1; i <= 10; i++) {
            server.notices().add("Tin số " + i, "Tóm tắt " + i, "<p>Tin số " + i + "</p>", "2026-12-14 08:00:00");
        }
        Activity home = phone.current();
        RecyclerView tab = notificationsTab(home);
        // The server's mark-all call marks every stored notification read, including those on
        // pages the list has not loaded yet. The check after it then expects all 12 rows in gray.
        home.findViewById(R.id.imgCheckAll).performClick();
        phone.idle(1500);
        assertAllReadWithTheNextPage(tab, 12);

        // the notifications screen of a push's alert has only the first page's ids on this phone
        Map<String, String> push = new HashMap<>();
        push.put("message", "Tin mới");
        push.put("hidepopup", "true");
        // With hidepopup set, the push brings up an alert dialog. Clicking each of its shown
        // buttons opens a separate notifications screen, and that screen's list must also show all
        // 12 rows read after paging.
        phone.receivePush(push);
        for (View button : Phone.views(phone.dialog().getWindow().getDecorView(), Button.class)) {
            if (button.isShown()) {
                button.performClick();
            }
        }
        Activity notifications = phone.waitForNextScreen(2000);
        phone.idle(1500);
        assertAllReadWithTheNextPage(notifications.findViewById(R.id.rvNoti), 12);
    }

    @Test
    public void aTextPushIsNotifiedAndItsAlertOpensTheNotifications() {
        Map<String, String> push = new HashMap<>();
        push.put("message", "Hôm nay giảm 50 nghìn mọi chuyến xe");
        push.put("hidepopup", "true");
        phone.receivePush(push);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one system notification is posted, and its content text is the push message.
        assertEquals(1, posted.size());
        assertEquals("Hôm nay giảm 50 nghìn mọi chuyến xe", shadowOf(posted.get(0)).getContentText().toString());

        View alert = phone.dialog().getWindow().getDecorView();
        assertTrue(Phone.texts(alert).contains("Hôm nay giảm 50 nghìn mọi chuyến xe"));
        for (View button : Phone.views(alert, Button.class)) {
            if (button.isShown()) {
                // Every visible button of the alert is clicked, and together they must open
                // NotiActivity within 2000 ms.
                button.performClick();
            }
        }
        assertEquals(NotiActivity.class, phone.waitForNextScreen(2000).getClass());

        Bundle legacy = new Bundle();
        legacy.putString("message", "Chuyến xe của bạn đã được xác nhận");
        // A message in Bundle form reaches the phone through receiveGcm and must be posted as
        // well. contains is used because the first push's notification is still listed.
        phone.receiveGcm(legacy);
        phone.idle(1000);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        assertTrue(texts.contains("Chuyến xe của bạn đã được xác nhận"));
    }
}
