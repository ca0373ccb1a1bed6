/*
 * Robolectric tests of ActivityVip through AppVip, whose overrides keep the no-ad deadline, the
 * features deadline and the sync flag in plain fields that the tests set and read. BillingStandIn
 * and GoogleSignInStandIn are reset before and after each test. ActivityVip updates from its own
 * thread, so the tests poll with waitFor, which idles the main looper between short sleeps. The
 * tests cover prices, refresh, cancelled and completed purchases, purchase history, the rewarded
 * day, back-press warnings, sign-in cancellation, the function-code dialog, and sync against a
 * Drive file.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.drive.DriveStandInServer;

/** ActivityVip as an app uses it, through a subclass that keeps the deadlines and the sync switch. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVipTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The app's VIP screen: keeps the hooks' values in fields. */
    public static class AppVip extends ActivityVip {
        /**
         * noAd and sf are deadlines in epoch milliseconds, where 0 means none; sync is the
         * auto-sync switch.
         */
        long noAd, sf;
        boolean sync;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat activity needs an AppCompat theme, and it must be set before
            // super.onCreate builds the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override public long getNoAdDeadlineTime() { return noAd; }
        @Override public void setNoAdDeadlineTime(long time) { noAd = time; }
        @Override public long getSpecificFeaturesDeadlineTime() { return sf; }
        @Override public void setSpecificFeaturesDeadlineTime(long time) { sf = time; }
        /**
         * Features are always enabled, so the features card is expected to show.
         */
        @Override public boolean getSpecificFeaturesEnabled() { return true; }
        @Override public String getSpecificFeaturesDesc() { return "Dark theme"; }
        @Override public boolean getAutoSyncWithGDrive() { return sync; }
        @Override public void setAutoSyncWithGDrive(boolean isEnabled) { sync = isEnabled; }
    }

    private ActivityController<AppVip> controller;
    private AppVip vip;

    @Before
    public void setUp() {
        BillingStandIn.reset();
        GoogleSignInStandIn.reset();
        // The activity is only built here, not created, so each test can set its fields before
        // setup or create.
        controller = Robolectric.buildActivity(AppVip.class);
        vip = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // ends ActivityVip's polling thread
        BillingStandIn.reset();
        GoogleSignInStandIn.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActivityVip updates from its own thread (once a second, at most every 3 s): wait for it. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit uses wall-clock time because the updates come from another thread; each pass
        // idles the main looper so posts from that thread run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    private String text(int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        vip.findViewById(id).performClick();
        idle();
    }

    private static String day(long time) {
        // Dates use the default locale and yyyy-MM-dd, which the tests match against the "(End:
        // …)" texts.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    private static long addYears(long time, int years) {
        return PubTool.addYearsUsePool(new Date(time), years).getTime();
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // A Purchase built from JSON with the product id, a purchase state, the current time and a
        // token, with an empty signature.
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseState", 0)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token).toString(), "");
    }

    @Test
    public void storeProductsRefreshAndBuying() throws Exception {
        BillingStandIn.addProduct("no_ad_1_year", "$1.99");
        BillingStandIn.addProduct("no_ad_2_year", "$2.99");
        BillingStandIn.addProduct("no_ad_3_year", "$3.99");
        BillingStandIn.addProduct("specific_features_1_year", "$0.99");
        // The no-ad deadline expired 30 days ago, so the status reads "Ads are shown".
        vip.noAd = System.currentTimeMillis() - 30 * DAY; // expired
        controller.setup();
        assertTrue(vip.getSupportActionBar().isShowing());

        // The features price is waited for, and the other three prices are then expected to be
        // loaded as well.
        waitFor("the prices", () -> text(R.id.publib_activity_vip_tv_sf_1y_amount).equals("$0.99"));
        assertEquals("$1.99", text(R.id.publib_activity_vip_tv_1y_amount));
        assertEquals("$2.99", text(R.id.publib_activity_vip_tv_2y_amount));
        assertEquals("$3.99", text(R.id.publib_activity_vip_tv_3y_amount));
        for (int id : new int[]{R.id.publib_activity_vip_cv_1y, R.id.publib_activity_vip_cv_2y,
                R.id.publib_activity_vip_cv_3y, R.id.publib_activity_vip_cv_sf_1y}) {
            assertEquals(View.VISIBLE, vip.findViewById(id).getVisibility());
        }
        assertEquals("Dark theme", text(R.id.publib_activity_vip_tv_sf_1y_desc));
        assertEquals("• Ads are shown", text(R.id.publib_activity_vip_tv_status_content));
        assertEquals("• Specific features disabled", text(R.id.publib_activity_vip_tv_status_sf_content));

        // the refresh item reads the deadlines again
        long noAd = PubTool.getLastSecUsePool(new Date(System.currentTimeMillis() + 100 * DAY)).getTime();
        // The new deadline is the last second of the day 100 days ahead, so the status shows that
        // day.
        vip.noAd = noAd;
        shadowOf(vip).clickMenuItem(R.id.publib_menu_2_refresh);
        waitFor("the refreshed status", () -> text(R.id.publib_activity_vip_tv_status_content)
                .equals("• No ads (End: " + day(noAd) + ")"));

        // a billing flow without a purchase ends cancelled
        click(R.id.publib_activity_vip_btn_1y);
        // No purchase is queued, so the flow ends cancelled and the deadline is unchanged.
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(noAd, vip.noAd);

        // bought: consumed, extended from the later deadline (no ads) or from now (expired features)
        BillingStandIn.queuePurchase(purchase("no_ad_2_year", "token-2y"));
        // Both purchases are queued before the clicks; each click takes the next queued purchase.
        BillingStandIn.queuePurchase(purchase("specific_features_1_year", "token-sf"));
        long before = System.currentTimeMillis();
        click(R.id.publib_activity_vip_btn_2y);
        click(R.id.publib_activity_vip_btn_sf_1y);
        waitFor("both purchases consumed", () -> vip.noAd != noAd && vip.sf != 0);
        long after = System.currentTimeMillis();
        // The no-ad deadline was still in the future, so two years are added to it: addYears(noAd,
        // 2).
        assertEquals(addYears(noAd, 2), vip.noAd);
        // The features deadline was 0, so one year is added to the purchase time, which lies
        // between before and after.
        assertTrue(vip.sf >= addYears(before, 1) && vip.sf <= addYears(after, 1));
    }

    @Test
    public void historyRewardAdAndBackWhileVip() throws Exception {
        // Both history records are dated 100 days ago.
        long bought = System.currentTimeMillis() - 100 * DAY;
        BillingStandIn.addHistory(new PurchaseHistoryRecord(new JSONObject().put("productId", "no_ad_3_year")
                .put("acknowledged", true).put("purchaseTime", bought).toString(), ""));
        BillingStandIn.addHistory(new PurchaseHistoryRecord(new JSONObject().put("productId", "specific_features_1_year")
                .put("acknowledged", false).put("purchaseTime", bought).toString(), ""));
        // Only create and start run, so the rewarded ad has not loaded and the 1-day button shows
        // a retry toast.
        controller.create().start();
        click(R.id.publib_activity_vip_btn_1d); // no rewarded ad loaded yet
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
        controller.postCreate(null).resume().visible();

        // The acknowledged three-year record gives the last second of the day three years after
        // the purchase.
        long noAd = PubTool.getLastSecUsePool(PubTool.addYearsUsePool(new Date(bought), 3)).getTime();
        waitFor("the history's deadline", () -> vip.noAd == noAd);
        assertEquals(0, vip.sf); // a record not acknowledged counts for nothing

        waitFor("the 1-day card", () -> vip.findViewById(R.id.publib_activity_vip_cv_1d).getVisibility() == View.VISIBLE);
        // The reward adds one day to the current deadline and ends at that day's last second.
        long oneDayMore = PubTool.getLastSecUsePool(PubTool.addDaysUsePool(new Date(noAd), 1)).getTime();
        assertTrue(text(R.id.publib_activity_vip_tv_1d).endsWith("(End: " + day(oneDayMore) + ")"));
        click(R.id.publib_activity_vip_btn_1d);
        assertEquals(oneDayMore, vip.noAd);

        // back while VIP without sync: warned first
        vip.onBackPressed();
        // A VIP user without sync is warned before leaving.
        idle();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(vip.getString(R.string.vip_info_1____),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The positive button keeps the activity open.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // stay here
        idle();
        assertFalse(vip.isFinishing());
        // The home menu item shows the same warning; its negative button finishes the activity.
        shadowOf(vip).clickMenuItem(android.R.id.home);
        idle();
        warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // exit
        idle();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void syncSignInCancelledFunctionCodeAndBackWithoutVip() throws Exception {
        // With sync on before setup, the activity asks for sign-in at start.
        vip.sync = true;
        controller.setup();
        ShadowActivity shadow = shadowOf(vip);
        waitFor("the sign-in screen", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        // The sign-in screen is started with request code 0.
        assertEquals(0, signIn.requestCode);
        assertTrue(((CheckBox) vip.findViewById(R.id.publib_activity_vip_cb_auto_sync)).isChecked());

        // A cancelled result turns sync off and unchecks the box, and sign-in is not requested
        // again.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null); // no account signed in
        idle();
        assertFalse(vip.sync);
        waitFor("auto sync shown off", () -> !((CheckBox) vip.findViewById(R.id.publib_activity_vip_cb_auto_sync)).isChecked());
        assertEquals(null, shadow.getNextStartedActivityForResult()); // not asked again

        // seven quick taps on the status open the function-code dialog; a wrong code is refused
        for (int i = 0; i < 6; i++) click(R.id.publib_activity_vip_tv_status);
        // Six taps are not enough to open the input dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogInputText);
        click(R.id.publib_activity_vip_tv_status);
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof DialogInputText && input.isShowing());
        EditText code = input.findViewById(android.R.id.edit);
        assertNotNull(code);
        // This code is refused with an "Input error" toast and leaves both deadlines at 0.
        code.setText("1-2-3-4");
        ((AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Input error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, vip.noAd);
        assertEquals(0, vip.sf);

        // not VIP: back leaves at once
        vip.onBackPressed();
        idle();
        // Without VIP, back finishes at once, and no new dialog is opened.
        assertTrue(vip.isFinishing());
        assertSame(input, ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoSyncMergesDeadlinesWithTheDriveFile() throws Exception {
        DriveStandInServer server = new DriveStandInServer();
        // The property points the library's Drive client at the local server; the finally block
        // clears it and stops the server so other tests are unaffected.
        System.setProperty("publib.drive.rootUrl", server.getRootUrl());
        try {
            // A separate Drive client seeds the file and reads it back after the merge.
            Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), null)
                    .setRootUrl(server.getRootUrl()).setApplicationName("test").build();
            // The file name is app_name_const plus a fixed suffix; id serves both as the account
            // id and as the XOR key for the description.
            String id = "104857600123456789012", name = vip.getString(R.string.app_name_const) + "_VIP_DATA_v2.bin";
            long later = System.currentTimeMillis() + 300 * DAY;
            // The description holds "noAd|sf|" encoded with id; here the no-ad deadline is 300
            // days ahead and the features deadline is 0.
            drive.files().create(new File().setName(name).setDescription(PubTool.StringXORer.encode(later + "|0|", id))).execute();
            GoogleSignInStandIn.signIn(id, "player@example.com", new Scope("email"), new Scope("https://www.googleapis.com/auth/drive.file"));
            // Local values are 100 days (no ads) and 50 days (features) ahead, so the file's no-ad
            // deadline is the later one and the local features deadline is the later one.
            vip.noAd = System.currentTimeMillis() + 100 * DAY;
            vip.sf = System.currentTimeMillis() + 50 * DAY;
            vip.sync = true;
            controller.setup();

            // The merge takes the later no-ad deadline from the file.
            waitFor("the drive's later deadline", () -> vip.noAd == later);
            List<File> files = drive.files().list().setFields("files(name,description)").execute().getFiles();
            // The file is updated in place, so there is still exactly one.
            assertEquals(1, files.size());
            assertEquals(name, files.get(0).getName());
            // The file now holds the later of each pair: 300 days for no ads and the local 50 days
            // for features.
            assertEquals(later + "|" + vip.sf + "|", PubTool.StringXORer.decode(files.get(0).getDescription(), id));
        } finally {
            System.clearProperty("publib.drive.rootUrl");
            server.stop();
        }
    }
}
