/*
 * Stand-in for the phone that hosts the app (not part of the app): under Robolectric it does what
 * the user and the device do — location allowed, GPS on with a fix, the launcher started from the home
 * screen, taps and typing; no Play Store app — and follows the screens the app opens. The app's own classes do the
 * rest.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.common.AppPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torrovik.user.LauncherActivity;
import com.zenvitor.files.GeneralFunctions;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class Phone {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<Intent> openedBy = new ArrayList<>();
    private Activity current;

    /** Location allowed and GPS on, as a user sets them before booking rides. */
    public Phone() {
        Application app = RuntimeEnvironment.getApplication();
        startContentProviders(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the phone stands in central Hanoi, and its GPS has a fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // it has a camera, which the user lets the app use
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // no Play Store on this phone: its in-app review service cannot be bound
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
    }

    /** As Android does when the app's process starts, the manifest's content providers are created. */
    @SuppressWarnings("unchecked")
    private static void startContentProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user signed in on this phone before: the app kept the user's id, profile and login token. */
    public static void signedInBefore(String userId, String profileJson) {
        GeneralFunctions generalFunctions = new GeneralFunctions(RuntimeEnvironment.getApplication());
        generalFunctions.storeData("iMemberId", userId);
        generalFunctions.storeData("User_Profile", profileJson);
        AppPreferences.INSTANCE.putString(RuntimeEnvironment.getApplication(), "currentUserToken", "token-from-last-sign-in");
    }

    /** Taps the app's icon: the launcher activity starts. */
    public Activity launch() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    /** Starts the activity that the intent names, as the system does. */
    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            openedBy.add(intent);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread while the app waits on the network, up to the time given. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // the device clock moves on with the real time waited, so delayed work runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main thread until the condition holds, up to the time given. */
    public void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    /**
     * Waits until the current screen opens another one (then follows it and returns it) or a
     * dialog other than a loader shows; returns the screen on view at the end.
     */
    public Activity waitForNextScreen(long millis) {
        long end = System.currentTimeMillis() + millis;
        Dialog before = ShadowDialog.getLatestDialog();
        while (System.currentTimeMillis() < end) {
            idle(50);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return open(next);
            }
            if (current.isFinishing() && opened.size() > 1) {
                return back();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // a loader is no answer: the wait goes on until the request that it covers ends
            if (dialog != null && dialog != before && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return current;
            }
        }
        return current;
    }

    /** The current screen has finished: the one below gets its result and comes back on view. */
    public Activity back() {
        int top = opened.size() - 1;
        Activity finished = opened.get(top).get();
        Intent startedWith = openedBy.get(top);
        opened.get(top).pause().stop().destroy();
        opened.remove(top);
        openedBy.remove(top);
        current = opened.get(top - 1).get();
        shadowOf(current).receiveResult(startedWith, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return current;
    }

    /**
     * Firebase Cloud Messaging hands a data message to the app's messaging service (the manifest's
     * handler of com.google.firebase.MESSAGING_EVENT), as on the device.
     */
    @SuppressWarnings("unchecked")
    public void receivePush(Map<String, String> data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        try {
            ResolveInfo handler = app.getPackageManager().queryIntentServices(event, 0).get(0);
            FirebaseMessagingService service = Robolectric.setupService(
                    (Class<? extends FirebaseMessagingService>) Class.forName(handler.serviceInfo.name));
            service.onMessageReceived(new RemoteMessage.Builder("passenger@fcm.googleapis.com").setData(data).build());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle(300);
    }

    /**
     * The phone's contacts app answers the pick that the current screen asked for with the chosen
     * person: a phone-number row of its contacts provider, which answers the app's query.
     */
    public void pickContact(String name, String number) {
        Intent pick = shadowOf(current).getNextStartedActivity();
        PhoneBook.picked = new String[]{number, name, "2"};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Uri row = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
        shadowOf(current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        idle(1500);
    }

    /** The phone's contacts provider, holding the one person picked last. */
    public static class PhoneBook extends ContentProvider {
        static String[] picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(picked);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores nothing and returns null, where the device's contacts provider would add the
            // row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes nothing and always reports 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates nothing and always reports 0 rows.
            return 0;
        }
    }

    /** Legacy GCM hands a message's data to the manifest's handler of its receive intent. */
    public void receiveGcm(Bundle data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(data);
        try {
            ResolveInfo handler = app.getPackageManager().queryIntentServices(receive, 0).get(0);
            Robolectric.buildService(Class.forName(handler.serviceInfo.name).asSubclass(android.app.Service.class), receive)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle(500);
    }

    /**
     * The phone's camera app answers the capture that the current screen asked for: it writes a
     * photo of the given size to the output the app named and reports success.
     */
    public void takePhoto(int width, int height) {
        Intent capture = shadowOf(current).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = current.getContentResolver().openOutputStream(output)) {
            // Writes a new image of the given size with no picture content in it, where a device
            // camera writes the photo it captured.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(current).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle(2000);
    }

    /** The user closes the app: every screen still open is destroyed, the top one first. */
    public void quit() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (!activity.isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
        openedBy.clear();
    }

    /** Types into the view with the given id on the current screen. */
    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
        idle(50);
    }

    /** Taps the view with the given id on the current screen. */
    public void tap(int id) {
        // performClick runs the click listener even on a disabled view, which a real touch would
        // not click.
        current.findViewById(id).performClick();
        idle(50);
    }

    public Activity current() {
        return current;
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts the screen (or the dialog on top) shows, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The views of the type in the tree, in layout order. */
    public static List<View> views(View view, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What the user sees now: the screen's name and texts, and a dialog's texts on top. */
    public String describe() {
        StringBuilder out = new StringBuilder("Screen: ").append(current.getClass().getSimpleName())
                .append("\n  shows: ").append(texts(current.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("\n  dialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }
}
