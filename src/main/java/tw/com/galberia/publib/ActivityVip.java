/*
 * Sells and shows two time-limited purchases, an ad-free period and a "specific features" period,
 * and keeps their deadlines in step across Google Play Billing, the purchase history and a file
 * description on Google Drive. Triggers such as resume, menu refresh, purchase callbacks and
 * sign-in results mostly just set a shared AtomicBoolean. A polling SubThread checks that flag
 * each second and posts update() to the UI thread no more than once per three seconds. update()
 * runs a chained, callback-driven sequence: sign-in and scope checks, a network check, a Drive
 * merge, billing connection, consumption of new purchases, a fold over purchase history, a second
 * Drive merge, then price loading and a rewarded-ad load. Deadlines are read and written only
 * through public getter and setter hooks, which in this class return zero or false and store
 * nothing.
 */
package tw.com.galberia.publib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Registering this activity as the BillingClient listener (setListener(this) in update) routes the
 * outcome of every launchBillingFlow call into onPurchasesUpdated.
 */
public class ActivityVip extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Rebuilt on each saveCompareToGDrive call while sync is enabled, wrapping a Drive client
     * bound to the current account.
     */
    private DriveServiceHelper driveServiceHelper;
    /**
     * Filled by the SKU query in update, one per product id, and overwritten by each later query.
     * While a field is still null its buy button does nothing, because doBuyClick ignores null.
     */
    private SkuDetails skuDetails1,skuDetails2,skuDetails3,  skuDetails_sf_1;
    private ViewGroup vgAd;
    private TextView tv1d, tv1d_a, tv1d_desc, tv1,tv1_a,tv2,tv2_a,tv3,tv3_a,  tv_sf_1,tv_sf_1_a,tv_sf_1_desc, tvStatus,tvStatusContent,tvStatusContent_sf, tvInfo;
    private CheckBox cbSync;
    private Button btnSync,btnError,btnPendingWarm,  btn1d, btn1, btn2,btn3,  btn_sf_1, btnBlock;
    private CardView cv1d, cv1, cv2,cv3, cv_sf_1;
    private ProgressBar pb;
    /**
     * Product ids sent in the INAPP SKU query and matched with contains() against the SKU lists of
     * purchases and purchase-history records. The three ad-free ids map to 1, 2 and 3 years, the
     * features id to 1 year.
     */
    private static final String NO_AD_1_YEAR = "no_ad_1_year";
    private static final String NO_AD_2_YEAR = "no_ad_2_year";
    private static final String NO_AD_3_YEAR = "no_ad_3_year";
    private static final String SPECIFIC_FEATURES_1_YEAR = "specific_features_1_year";
    /**
     * Created lazily by the first update that gets a successful Drive merge, then released and
     * nulled in onDestroy.
     */
    private BillingClient billingClient;
    /**
     * Refreshed from GoogleSignIn at the start of each update. Its Account selects the Drive
     * credential, and its id is the key used to encode and decode the Drive description.
     */
    private GoogleSignInAccount account;
    /**
     * The one live polling thread; onResume cancels the previous one before starting a
     * replacement, and onPause cancels it.
     */
    private SubThread currentSubThread = null;
    /**
     * The polling thread holds this monitor for its whole run. A thread started by a quick pause
     * and resume therefore waits until the canceled one notices its flag, within about a second,
     * and exits, so just one loop is ever active.
     */
    private Object lockObj = new Object();
    /**
     * True only between onStart and onStop. Toasts from async callbacks are shown only while this
     * holds, so results arriving after the screen is hidden are not toasted.
     */
    private boolean isBetweenStartStop = false;
    /**
     * Taps on the status views count as one run while each gap is at most 3000 ms; a longer gap
     * restarts the count at 1.
     */
    private int statusContinuousClickCount = 0;
    private long statusLastClickTime = 0;


    /**
     * Request flag for update(). Any thread may set it, and only the UI-thread runnable that wins
     * compareAndSet(true,false) runs the update, so many requests inside one window collapse into
     * a single run.
     */
    private final AtomicBoolean doUpdateInTimerFlag = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last update start. A request arriving 3000 ms or less after it stays
     * pending in the flag and runs on a later tick.
     */
    private long comsumeUpdateTime = 0;

    /**
     * The loaded rewarded-ad object from PubTool, or null when none is ready. Null hides the
     * one-day card and makes startSetReward load another.
     */
    private Object rewardObj = null;
    /**
     * Holds the permission dialog so update can dismiss any earlier copy before showing a new one.
     */
    private AlertDialog dlgShowNeedPerm = null;
    /**
     * Name of the Drive file holding the synced deadlines, built from the app_name_const string.
     * With a value "Foo", the new name is "Foo_VIP_DATA_v2.bin" and the old one
     * "Foo_VIP_DATA.bin". Both names are read, but only the new name is written.
     */
    private static String getSyncFileName(Context context, boolean isNew){
        return  isNew
                ? context.getString(R.string.app_name_const)+"_VIP_DATA_v2.bin"
                :context.getString(R.string.app_name_const)+"_VIP_DATA.bin";
    }




    /**
     * Ad-free deadline in epoch milliseconds. This version returns 0, which every comparison here
     * treats as already past, so ads stay on and the status shows them working.
     */
    public long getNoAdDeadlineTime(){
        return 0;
    }

    /**
     * Store hook for the ad-free deadline. This version keeps nothing, so merged, purchased or
     * rewarded values are dropped and the getter goes on returning 0.
     */
    public void setNoAdDeadlineTime(long time){}

    /**
     * Features deadline in epoch milliseconds; it is 0 here and is read as expired, like the
     * ad-free one.
     */
    public long getSpecificFeaturesDeadlineTime(){
        return 0;
    }

    /**
     * Store hook for the features deadline; empty in this version.
     */
    public void setSpecificFeaturesDeadlineTime(long time){}

    /**
     * Gates the features product. When false, the features status line and card stay hidden, its
     * SKU is skipped in the price list, and onBackPressed ignores its deadline.
     */
    public boolean getSpecificFeaturesEnabled(){
        return false;
    }

    /**
     * Text placed in the features card description during onCreate.
     */
    public String getSpecificFeaturesDesc(){
        return "";
    }

    /**
     * Whether Drive sync is on. When false, saveCompareToGDrive hands the local deadlines straight
     * back and no sign-in is requested.
     */
    public boolean getAutoSyncWithGDrive(){
        return false;
    }

    /**
     * Store hook for the sync switch, written by the sync button, by the permission dialog's
     * cancel and by a failed sign-in.
     */
    public void setAutoSyncWithGDrive(boolean isEnabled){}

    /**
     * Receives the status, price, description and sync views plus the four ad-free buttons
     * (CheckBox and Button both extend TextView) once, after they are found. It is empty here, so
     * sizes stay as laid out.
     */
    public void onRequireEnlargeTextWhenInit(TextView... tvToLarge){

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_activity_vip);
         // requireNonNull throws if the theme supplies no action bar, ending onCreate at this
         // point.
         Objects.requireNonNull( getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        
        // Banner container. PubTool.setAD is given the ad-free deadline here and again after each
        // deadline change, so the banner follows it.
        vgAd=findViewById(R.id.publib_activity_vip_fl_adView);
        PubTool.setAD(this,3, vgAd, getNoAdDeadlineTime(),true);

        cv1d=findViewById(R.id.publib_activity_vip_cv_1d);
        cv1=findViewById(R.id.publib_activity_vip_cv_1y);
        cv2=findViewById(R.id.publib_activity_vip_cv_2y);
        cv3=findViewById(R.id.publib_activity_vip_cv_3y);
        cv_sf_1=findViewById(R.id.publib_activity_vip_cv_sf_1y);

        tv1d=findViewById(R.id.publib_activity_vip_tv_1d);
        tv1d_a=findViewById(R.id.publib_activity_vip_tv_1d_amount);
        tv1d_desc=findViewById(R.id.publib_activity_vip_tv_1d_desc);

        tv1=findViewById(R.id.publib_activity_vip_tv_1y);
        tv1_a=findViewById(R.id.publib_activity_vip_tv_1y_amount);
        tv2=findViewById(R.id.publib_activity_vip_tv_2y);
        tv2_a=findViewById(R.id.publib_activity_vip_tv_2y_amount);
        tv3=findViewById(R.id.publib_activity_vip_tv_3y);
        tv3_a=findViewById(R.id.publib_activity_vip_tv_3y_amount);

        tv_sf_1=findViewById(R.id.publib_activity_vip_tv_sf_1y);
        tv_sf_1_a=findViewById(R.id.publib_activity_vip_tv_sf_1y_amount);
        tv_sf_1_desc=findViewById(R.id.publib_activity_vip_tv_sf_1y_desc);

        tvStatus=findViewById(R.id.publib_activity_vip_tv_status);
        tvStatusContent=findViewById(R.id.publib_activity_vip_tv_status_content);
        tvStatusContent_sf=findViewById(R.id.publib_activity_vip_tv_status_sf_content);
        tvInfo=findViewById(R.id.publib_activity_vip_tv_info);

        cbSync=findViewById(R.id.publib_activity_vip_cb_auto_sync);
        btnSync=findViewById(R.id.publib_activity_vip_btn_auto_sync);
        btnError =findViewById(R.id.publib_activity_vip_btn_error);
        btnPendingWarm=findViewById(R.id.publib_activity_vip_btn_warm);

        btn1d=findViewById(R.id.publib_activity_vip_btn_1d);
        btn1=findViewById(R.id.publib_activity_vip_btn_1y);
        btn2=findViewById(R.id.publib_activity_vip_btn_2y);
        btn3=findViewById(R.id.publib_activity_vip_btn_3y);

        btn_sf_1=findViewById(R.id.publib_activity_vip_btn_sf_1y);

        btnBlock=findViewById(R.id.publib_activity_vip_btn_block_view);
        pb=findViewById(R.id.publib_activity_vip_pb);


        onRequireEnlargeTextWhenInit(tvStatus,tvStatusContent,tvStatusContent_sf,cbSync,    tv1d,tv1d_a,tv1d_desc,    tv1,tv1_a,tv2,tv2_a,tv3,tv3_a,   tv_sf_1,tv_sf_1_a,tv_sf_1_desc,    tvInfo,     btn1d,btn1,btn2,btn3);
        tv_sf_1_desc.setText(getSpecificFeaturesDesc());

        // Placeholder status shown until the first update finishes.
        tvStatusContent.setText(" - ");
        tvStatusContent_sf.setText(" - ");
        if (getSpecificFeaturesEnabled()) {
            tvStatusContent_sf.setVisibility(View.VISIBLE);
        }else {
            tvStatusContent_sf.setVisibility(View.GONE);
        }
        // Connection error shown by the failure paths; it stays hidden until one occurs.
        btnError.setText(getString(R.string.connection_or_service_exception)+" ("+getString(R.string.please_check_your_internet_connection)+")");
        btnError.setVisibility(View.GONE);
        btnPendingWarm.setVisibility(View.GONE);

        // Starting card visibility: the 3-year card shows with no price, the others appear only
        // when their SKU details arrive, and the one-day card appears when a rewarded ad loads.
        cv1d.setVisibility(View.GONE);
        cv1.setVisibility(View.GONE);
        cv2.setVisibility(View.GONE);
        cv3.setVisibility(View.VISIBLE);
        cv_sf_1.setVisibility(View.GONE);



        // One-day reward. With an ad loaded, the ad is shown; the first callback grants a day, and
        // all three callbacks clear rewardObj so the same ad object is not shown again. With no ad
        // loaded, a toast asks the user to retry and an update is requested, whose success path
        // calls startSetReward to load one.
        btn1d.setOnClickListener(v->{
            if(rewardObj!=null) {
                PubTool.setAD_Reward_show(this, null, rewardObj, () -> {
                    rewardObj = null;
                    // Counts one day from the later of now and the current deadline, then passes
                    // the result through getLastSecUsePool. A past deadline thus counts from now
                    // and a future one is extended. The result replaces the stored value without
                    // requesting an update, so the status text refreshes on the next update.
                    setNoAdDeadlineTime(PubTool.getLastSecUsePool(PubTool.addDaysUsePool(getMaxWithNowTime(new Date(getNoAdDeadlineTime())), 1)).getTime());
                }, () -> rewardObj = null, () -> rewardObj = null);
            }else {
                Toast.makeText(this,R.string.please_try_again_later,Toast.LENGTH_SHORT).show();
                doUpdateInTimerFlag.set(true);
            }
        });
        // Each price button buys with the SkuDetails cached for it; before prices load, the
        // buttons are disabled and the field is null.
        btn1.setOnClickListener(v->doBuyClick(skuDetails1));
        btn2.setOnClickListener(v->doBuyClick(skuDetails2));
        btn3.setOnClickListener(v->doBuyClick(skuDetails3));
        btn_sf_1.setOnClickListener(v->doBuyClick(skuDetails_sf_1));


        // Hidden function-code entry. A run of seven quick taps opens the input dialog, and
        // because the count keeps rising after seven, each further quick tap opens another dialog.
        View.OnClickListener listener=  (v)->{


            try {
                long nowTime=System.currentTimeMillis();
                if (nowTime-statusLastClickTime>3000){
                    statusContinuousClickCount=1;
                }else {
                    statusContinuousClickCount++;
                }
                statusLastClickTime=nowTime;



                if (statusContinuousClickCount>=7){

                    new DialogInputText(this,1,getString(R.string.please_enter_the_function_code),"") {

                        @Override
                        protected void OnTextInputDone(String s) {
                            super.OnTextInputDone(s);

                            try {
                                // The mask is built from the second and third entries of today's
                                // date array. With entries 4 and 15 it is 4 + 1 + 15 * 100 = 1505.
                                int[]nowTs=PubTool.getYearMonthDayUsePool(PubTool.getTodayNoTimeUsePool());
                                long xor=nowTs[1]+1+nowTs[2]*100;

                                // Splits on every non-digit with limit -1, which keeps empty
                                // pieces. Fewer than four pieces, or an empty or oversized piece,
                                // throws, and the catch below reports that as invalid input.
                                String[]xys=s.split("\\D",-1);
                                long x,y,z,xy;

                                x=Long.parseLong(xys[0]);
                                y=Long.parseLong(xys[1]);
                                x=x^xor;
                                y=y^xor;
                                z=xor^Long.parseLong(xys[2]);
                                xy=Long.parseLong(xys[3]);
                                // It is enough for any one of the first three groups, after the
                                // mask is removed, to match the constant. The fourth group is
                                // compared unmasked and picks what to grant.
                                if (x==8270L || y==8270L || z==8270L){
                                    // Each matching branch replaces, rather than extends, one
                                    // deadline with a span of whole years from
                                    // PubTool.getDateNoTimeUsePool(1), shows "done" and requests
                                    // an update. That update's Drive merge keeps the larger of
                                    // this value and the synced one, so a shorter grant can be
                                    // raised back.
                                    if (xy==2878L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),1).getTime();
                                        setNoAdDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else if (xy==1566L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),2).getTime();
                                        setNoAdDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else if (xy==4185L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),3).getTime();
                                        setNoAdDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else if (xy==2927L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),10).getTime();
                                        setNoAdDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else if (xy==7946L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),1).getTime();
                                        setSpecificFeaturesDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else if (xy==7003L){
                                        long time=PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1),3).getTime();
                                        setSpecificFeaturesDeadlineTime(time);

                                        Toast.makeText(ActivityVip.this,getString(R.string.done),Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    }else {
                                        Toast.makeText(ActivityVip.this,R.string.input_error,Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(ActivityVip.this,R.string.input_error,Toast.LENGTH_SHORT).show();
                                }

                            }catch (Exception ex2){
                                // Parse failures and input with too few groups land here.
                                PubTool.handleException(ex2);
                                Toast.makeText(ActivityVip.this,R.string.invalid_input,Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.show();

                }
            }catch (Exception ex){
                PubTool.handleException(ex);
            }

        };
        // One listener and one set of counters serve all three status views, so taps spread across
        // them add up.
        tvStatus.setOnClickListener(listener);
        tvStatusContent.setOnClickListener(listener);
        tvStatusContent_sf.setOnClickListener(listener);



        // Toggles from the checkbox's shown state rather than from the getter. The next update
        // resets the checkbox from getAutoSyncWithGDrive, and turning sync on there leads to
        // sign-in or the permission dialog when needed.
        btnSync.setOnClickListener(v -> {
           boolean res=!cbSync.isChecked();
           setAutoSyncWithGDrive(res);
           cbSync.setChecked(res);

           // 立即執行一次
           doUpdateInTimerFlag.set(true);
        });



        // Fills the "###" placeholder of the info text with the new sync file name.
        tvInfo.setText(getString(R.string.vip_info_____).replace("###",getSyncFileName(this,true)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publib_menu_2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it gets the same exit confirmation as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.publib_menu_2_refresh) {
            // 立即執行一次更新
            doUpdateInTimerFlag.set(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Starts the Play purchase screen. launchBillingFlow only reports whether the screen could
     * start; the purchase result itself arrives later in onPurchasesUpdated. A null SkuDetails
     * does nothing.
     */
    private void doBuyClick(SkuDetails skuDetails){
        if(skuDetails!=null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult responseCode=this.billingClient.launchBillingFlow(this, billingFlowParams);
            if (responseCode.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                Toast.makeText(this,getString(R.string.error)+" (#"+responseCode.getResponseCode()+"):"+responseCode.getDebugMessage(),Toast.LENGTH_SHORT).show();
            }
         }
    }


    /**
     * Requests an immediate update and replaces the polling thread. The new thread begins with the
     * flag set, so an update is posted on its first tick, subject to the 3000 ms throttle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            doUpdateInTimerFlag.set(true);
            if (currentSubThread != null && !currentSubThread.getCanceled()) {
                currentSubThread.cancel();
                Log.d("PubLibVip", "取消當前執行緒," + currentSubThread.getId());
            }
            // Loop shape: an inner pass of 60 one-second ticks posts an update attempt on any tick
            // where the flag is set. After each pass, if the pending-purchase warning is visible,
            // an update is requested, so pending purchases are rechecked about once a minute.
            // Cancellation is checked before each tick and again on the UI side.
            currentSubThread = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        synchronized (lockObj){
                            while (true){
                                int checkTimes=0;
                                int MAX_CHECK_SEC=60;
                                while (checkTimes<MAX_CHECK_SEC) {
                                    if (getCanceled())
                                        return;
                                    if (doUpdateInTimerFlag.get()) {
                                        runOnUiThread(()->{
                                            try {

                                                // Rechecked on the UI thread because the runnable
                                                // can run after onPause has canceled the thread.
                                                if (getCanceled())
                                                    return;

                                                long runTime=System.currentTimeMillis();
                                                // Throttle, then claim the flag. With the last run
                                                // at 10,000 ms and a request at 11,500 ms, the ticks
                                                // at 12,000 and 13,000 fail the > 3000 test and
                                                // leave the flag set, and the tick at 14,000 runs
                                                // update.
                                                if (runTime-comsumeUpdateTime>3000 && doUpdateInTimerFlag.compareAndSet(true,false)) {
                                                    comsumeUpdateTime=runTime;
                                                    update();
                                                }
                                            }catch (Exception ex){
                                                PubTool.handleException(ex);
                                            }
                                        });
                                    }
                                    checkTimes++;
                                    // Cancellation takes effect when the loop next checks
                                    // getCanceled, at most about a second later. An
                                    // InterruptedException from sleep leaves the loop through the
                                    // outer catch and ends the thread.
                                    Thread.sleep(1000);
                                }
                                if (getCanceled())
                                    return;

                                runOnUiThread(()->{
                                    try {
                                        if (getCanceled())
                                            return;

                                        // The warning button is visible when the last
                                        // owned-purchase check found a pending purchase.
                                        if (btnPendingWarm.getVisibility() ==View.VISIBLE){
                                            doUpdateInTimerFlag.set(true);
                                        }
                                    }catch (Exception ex){
                                        PubTool.handleException(ex);
                                    }
                                });
                            }
                        }
                    }catch (Exception ex){
                        PubTool.handleException(ex);
                    }
                }
            };
            currentSubThread.start();
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while paused; onResume starts a fresh thread.
        if (currentSubThread != null && !currentSubThread.getCanceled()) {
            currentSubThread.cancel();
            Log.d("PubLibVip", "取消當前執行緒," + currentSubThread.getId());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isBetweenStartStop=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBetweenStartStop=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection opened by billingClientStartConn.
        if (this.billingClient!=null){
            this.billingClient.endConnection();
            this.billingClient=null;
        }
    }



    /**
     * Purchase results from launchBillingFlow. The list is not processed here: an update is
     * requested, and its queryPurchasesAsync and handlePurchaseList pass picks up and consumes the
     * new purchase. Only the cancel and error cases produce a toast.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            doUpdateInTimerFlag.set(true);
            if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list!=null){
                Log.d("PubLibVip","onPurchasesUpdated():OK");
            }else if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED){
                if (isBetweenStartStop)Toast.makeText(this,getString(R.string.cancelled),Toast.LENGTH_SHORT).show();
                Log.d("PubLibVip","onPurchasesUpdated():USER_CANCELED");
            }else {
                if (isBetweenStartStop)Toast.makeText(this,getString(R.string.error)+" (#"+billingResult.getResponseCode()+") "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                Log.d("PubLibVip","onPurchasesUpdated():OTHER ERROR,"+billingResult.getResponseCode()+","+billingResult.getDebugMessage());
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    /**
     * Refresh pipeline, run on the UI thread. It shows the progress overlay, then takes one of
     * three paths: sign-in, permission request, or the network/Drive/billing chain. Every async
     * stage hops back with runOnUiThread before touching views. Each failure stage hides the
     * spinner but leaves the blocking overlay with the error button.
     */
    private void update(){
        try {
            Log.d("PubLibVip","update()...");

            // The banner is refreshed first from the stored deadline.
            PubTool.setAD(this,3, vgAd, getNoAdDeadlineTime(),true);
            pb.setVisibility(View.VISIBLE);
            btnBlock.setVisibility(View.VISIBLE);
            btnError.setVisibility(View.GONE);
            // Resyncs the checkbox with the stored switch, undoing any toggle that was not stored.
            cbSync.setChecked(getAutoSyncWithGDrive());

            // Sync on with no signed-in account starts sign-in, whose result in onActivityResult
            // requests another update. The spinner stays until then.
            account= GoogleSignIn.getLastSignedInAccount(this);
            if (getAutoSyncWithGDrive() && account==null){
                requestLogin();
                Log.d("PubLibVip","要求登入");
            }else if (getAutoSyncWithGDrive() && account!=null && !GoogleSignIn.hasPermissions(account,new Scope("email"),new Scope("https://www.googleapis.com/auth/drive.file"))){
                PubTool.handleDebug("目前擁有權限:"+account.getGrantedScopes().toString());

                // 讓dlgShowNeedPerm只存在一個
                try {
                    // Dismissing the earlier dialog first keeps repeated updates from stacking
                    // dialogs. The finally clears the field even if dismiss throws.
                    if (dlgShowNeedPerm != null) {
                        dlgShowNeedPerm.dismiss();
                    }
                }catch (Exception ex){
                    PubTool.handleException(ex,false);
                }finally {
                    dlgShowNeedPerm=null;
                }


                dlgShowNeedPerm = new AlertDialog.Builder(this)
                        .setMessage(R.string.permissions_required)
                        .setCancelable(false)
                        .setPositiveButton(R.string.continue_, (dialog, which) -> {
                            GoogleSignIn.requestPermissions(ActivityVip.this,1,account,new Scope("email"),new Scope("https://www.googleapis.com/auth/drive.file"));
                          }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                            setAutoSyncWithGDrive(false);
                            doUpdateInTimerFlag.set(true);
                        }).show();
            }else {
                // With sync off, or signed in with both scopes, the network is checked first on a
                // background thread. The third callback argument is null here and is not used.
                isInternetWorking((result, satus, o) -> {
                    if (!result){
                        this.pb.setVisibility(View.GONE);
                        this.btnBlock.setVisibility(View.VISIBLE);
                        this.btnError.setVisibility(View.VISIBLE);
                    }else {
                        // First Drive merge with the stored deadlines. On success the merged
                        // values are stored before any purchase is consumed, so new purchases
                        // extend from the merged deadline.
                        saveCompareToGDrive(getNoAdDeadlineTime(), getSpecificFeaturesDeadlineTime(), (isOK, statusStr, mergedDeadline, mergedSFDeadline) -> {
                            try {
                                runOnUiThread(() -> {
                                    try {
                                                if (isOK) {
                                            setNoAdDeadlineTime(mergedDeadline);
                                            PubTool.setAD(this,3, vgAd, getNoAdDeadlineTime(),true);
                                            setSpecificFeaturesDeadlineTime(mergedSFDeadline);

                                            // Built once and reused. enablePendingPurchases lets
                                            // pending purchases reach handlePurchase, which
                                            // reports them instead of granting time.
                                            if (billingClient==null) {
                                                billingClient = BillingClient.newBuilder(this)
                                                        .enablePendingPurchases()
                                                        .setListener(this)
                                                        .build();
                                            }

                                            // The callback runs only after the billing chain and
                                            // the second Drive merge succeed; failures are shown
                                            // inside billingClientStartConn.
                                            billingClientStartConn(() -> {
                                                try {
                                                    runOnUiThread(() -> {
                                                        try {
                                                            // A deadline before now shows the plain state in
                                                            // black; otherwise the end date, passed through
                                                            // getNoTimeUsePool, is shown in blue.
                                                            Date noAdDeadline = new Date(getNoAdDeadlineTime());
                                                            if (noAdDeadline.getTime() < System.currentTimeMillis()) {
                                                                tvStatusContent.setText("• " + getString(R.string.ad_is_working));
                                                                tvStatusContent.setTextColor(Color.BLACK);
                                                            } else {
                                                                tvStatusContent.setText("• " + getString(R.string.no_ads) + " (" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.getNoTimeUsePool(noAdDeadline), 3) + ")");
                                                                tvStatusContent.setTextColor(Color.BLUE);
                                                            }

                                                            Date specificFeaturesDeadline = new Date(getSpecificFeaturesDeadlineTime());
                                                            if (specificFeaturesDeadline.getTime() < System.currentTimeMillis()) {
                                                                tvStatusContent_sf.setText("• " + getString(R.string.specific_features_disabled));
                                                                tvStatusContent_sf.setTextColor(Color.BLACK);
                                                            } else {
                                                                tvStatusContent_sf.setText("• " + getString(R.string.specific_features_enabled) + " (" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.getNoTimeUsePool(specificFeaturesDeadline), 3) + ")");
                                                                tvStatusContent_sf.setTextColor(Color.BLUE);
                                                            }

                                                            // 購買後的期限從目前期限或現在時間(取較晚者)起算
                                                            Date noAdBase = getMaxWithNowTime(noAdDeadline);
                                                            Date specificFeaturesBase = getMaxWithNowTime(specificFeaturesDeadline);
                                                            // Preview labels: with a future ad-free deadline D,
                                                            // the 1-year card shows D plus one year, and with a
                                                            // past one it counts from now. handlePurchase
                                                            // extends from the same base, raised further to the
                                                            // purchase time if that is later.
                                                            tv1.setText(getString(R.string.no_ads_for_one_year) + "\n(" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.addYearsUsePool(noAdBase, 1), 3) + ")");
                                                            tv2.setText(getString(R.string.no_ads_for_two_years) + "\n(" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.addYearsUsePool(noAdBase, 2), 3) + ")");
                                                            tv3.setText(getString(R.string.no_ads_for_three_years) + "\n(" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.addYearsUsePool(noAdBase, 3), 3) + ")");
                                                            tv_sf_1.setText(getString(R.string.specific_features_for_one_year) + "\n(" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, PubTool.addYearsUsePool(specificFeaturesBase, 1), 3) + ")");

                                                            // One INAPP query covers all four ids.
                                                            List<String> skuList = new ArrayList<>();
                                                            skuList.add(NO_AD_1_YEAR);
                                                            skuList.add(NO_AD_2_YEAR);
                                                            skuList.add(NO_AD_3_YEAR);
                                                            skuList.add(SPECIFIC_FEATURES_1_YEAR);
                                                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                                                            // The overlay is turned back on for the price query.
                                                            this.pb.setVisibility(View.VISIBLE);
                                                            this.btnBlock.setVisibility(View.VISIBLE);
                                                            this.btnError.setVisibility(View.GONE);

                                                            // Cards are reset before the query, so a SKU missing
                                                            // from the reply stays disabled; the 3-year card
                                                            // stays visible showing "$ - ".
                                                            tv1_a.setText("$ - ");
                                                            btn1.setEnabled(false);
                                                            cv1.setVisibility(View.GONE);
                                                            tv2_a.setText("$ - ");
                                                            btn2.setEnabled(false);
                                                            cv2.setVisibility(View.GONE);
                                                            tv3_a.setText("$ - ");
                                                            btn3.setEnabled(false);
                                                            cv3.setVisibility(View.VISIBLE);
                                                            tv_sf_1_a.setText("$ - ");
                                                            btn_sf_1.setEnabled(false);
                                                            cv_sf_1.setVisibility(View.GONE);

                                                            // Results are matched by SKU id, and the features
                                                            // SKU is shown only when getSpecificFeaturesEnabled
                                                            // is true. Ids absent from the reply keep their
                                                            // disabled state.
                                                            billingClient.querySkuDetailsAsync(params.build(), (skuResult, skuDetailsList) -> {
                                                                try {
                                                                    runOnUiThread(() -> {
                                                                        try {
                                                                            if (skuResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                                if (skuDetailsList != null) {
                                                                                    for (SkuDetails each : skuDetailsList) {
                                                                                        String sku = each.getSku();
                                                                                        String price = each.getPrice();
                                                                                        if (NO_AD_1_YEAR.equals(sku)) {
                                                                                            skuDetails1 = each;
                                                                                            tv1_a.setText(price);
                                                                                            btn1.setEnabled(true);
                                                                                            cv1.setVisibility(View.VISIBLE);
                                                                                        } else if (NO_AD_2_YEAR.equals(sku)) {
                                                                                            skuDetails2 = each;
                                                                                            tv2_a.setText(price);
                                                                                            btn2.setEnabled(true);
                                                                                            cv2.setVisibility(View.VISIBLE);
                                                                                        } else if (NO_AD_3_YEAR.equals(sku)) {
                                                                                            skuDetails3 = each;
                                                                                            tv3_a.setText(price);
                                                                                            btn3.setEnabled(true);
                                                                                            cv3.setVisibility(View.VISIBLE);
                                                                                        } else if (SPECIFIC_FEATURES_1_YEAR.equals(sku) && getSpecificFeaturesEnabled()) {
                                                                                            skuDetails_sf_1 = each;
                                                                                            tv_sf_1_a.setText(price);
                                                                                            btn_sf_1.setEnabled(true);
                                                                                            cv_sf_1.setVisibility(View.VISIBLE);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // Success clears the overlay and starts loading the
                                                                                // rewarded ad; a failed query keeps the overlay and
                                                                                // shows the error button.
                                                                                this.pb.setVisibility(View.GONE);
                                                                                this.btnBlock.setVisibility(View.GONE);
                                                                                this.btnError.setVisibility(View.GONE);
                                                                                startSetReward();
                                                                            } else {
                                                                                this.pb.setVisibility(View.GONE);
                                                                                this.btnBlock.setVisibility(View.VISIBLE);
                                                                                this.btnError.setVisibility(View.VISIBLE);
                                                                            }
                                                                        } catch (Exception ex6) {
                                                                            PubTool.handleException(ex6);
                                                                        }
                                                                    });
                                                                } catch (Exception ex5) {
                                                                    PubTool.handleException(ex5);
                                                                }
                                                            });
                                                        } catch (Exception ex4) {
                                                            PubTool.handleException(ex4);
                                                        }
                                                    });
                                                } catch (Exception ex3) {
                                                    PubTool.handleException(ex3);
                                                }
                                            });
                                        } else {
                                            // The first Drive merge failed, so local deadlines are
                                            // kept and billing is not contacted.
                                            this.pb.setVisibility(View.GONE);
                                            this.btnBlock.setVisibility(View.VISIBLE);
                                            this.btnError.setVisibility(View.VISIBLE);
                                            if (isBetweenStartStop)Toast.makeText(this, getString(R.string.error_) + statusStr, Toast.LENGTH_LONG).show();
                                            Log.d("PubLibVip","update().saveCompareToServer().error:"+statusStr);
                                        }
                                    } catch (Exception ex) {
                                        PubTool.handleException(ex);
                                    }
                                });
                            } catch (Exception ex) {
                                PubTool.handleException(ex);
                            }
                        });
                    }
                });



            }
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
    }

    /**
     * Billing chain: connect, query owned INAPP purchases, consume new ones via
     * handlePurchaseList, fold the purchase history into the deadlines, merge again with Drive,
     * then run iDoNextIfOK. Each step's callback returns to the UI thread. Any failure hides the
     * spinner, keeps the overlay with the error button, and stops the chain without running
     * iDoNextIfOK.
     */
    private void billingClientStartConn(IDoNext iDoNextIfOK){
        try {
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    try {
                        runOnUiThread(()->{
                            try {
                                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                    // Owned purchases, including ones not yet consumed; consumed
                                    // purchases do not appear here.
                                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult2, list)->{
                                        try {
                                            runOnUiThread(()->{
                                                try {
                                                    if (billingResult2.getResponseCode()==BillingClient.BillingResponseCode.OK){

                                                        handlePurchaseList(list, (result, satus, o) -> {
                                                            try {
                                                                runOnUiThread(()->{
                                                                    try {
                                                                        if (result){
                                                                            // The third value is the Boolean hasAnyPending from
                                                                            // handlePurchaseList, which drives the pending
                                                                            // warning and the polling loop's once-a-minute
                                                                            // recheck.
                                                                            ActivityVip.this.btnPendingWarm.setVisibility(((boolean)o)?View.VISIBLE:View.GONE);

                                                                            // History includes consumed purchases, the most
                                                                            // recent one per SKU, so deadlines can be rebuilt
                                                                            // from it even when local storage is empty.
                                                                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result4, list2) -> {
                                                                                try {

                                                                                    runOnUiThread(()->{
                                                                                        try {
                                                                                            if (result4.getResponseCode()==BillingClient.BillingResponseCode.OK){

                                                                                                // An empty history leaves the stored deadlines
                                                                                                // unchanged and goes straight to the Drive merge.
                                                                                                if (list2!=null && list2.size()>0){
                                                                                                    // Keeps a running maximum per product, so each
                                                                                                    // record can only raise its deadline, either via a
                                                                                                    // time in its developer payload or via purchase time
                                                                                                    // plus the product's years. For example, an
                                                                                                    // acknowledged 2-year record bought at time P gives
                                                                                                    // getLastSecUsePool(P + 2 years); if the running
                                                                                                    // value is already later, it stays.
                                                                                                    long noAdDeadline=getNoAdDeadlineTime();
                                                                                                    long compareNoAdDeadline;
                                                                                                    long specificFeaturesDeadline=getSpecificFeaturesDeadlineTime();
                                                                                                    long compareSpecificFeaturesDeadline;
  
                                                                                                    for(PurchaseHistoryRecord each:list2){
                                                                                                        Log.d("PubLibVip","PurchaseHistoryRecord for each current :"+each.toString());

                                                                                                        if (each.getSkus().contains(NO_AD_1_YEAR)) {

                                                                                                            compareNoAdDeadline=Math.max(noAdDeadline, getDeadlineTimeFromPayload(each,noAdDeadline));
                                                                                                            noAdDeadline=Math.max(compareNoAdDeadline, getDeadlineTimeFromJSON(each,1,compareNoAdDeadline));
                                                                                                        }else if (each.getSkus().contains(NO_AD_2_YEAR)) {

                                                                                                            compareNoAdDeadline=Math.max(noAdDeadline, getDeadlineTimeFromPayload(each,noAdDeadline));
                                                                                                            noAdDeadline=Math.max(compareNoAdDeadline, getDeadlineTimeFromJSON(each,2,compareNoAdDeadline));
                                                                                                        }else if (each.getSkus().contains(NO_AD_3_YEAR)) {

                                                                                                            compareNoAdDeadline=Math.max(noAdDeadline, getDeadlineTimeFromPayload(each,noAdDeadline));
                                                                                                            noAdDeadline=Math.max(compareNoAdDeadline, getDeadlineTimeFromJSON(each,3,compareNoAdDeadline));
                                                                                                        }else if (each.getSkus().contains(SPECIFIC_FEATURES_1_YEAR)) {

                                                                                                            compareSpecificFeaturesDeadline=Math.max(specificFeaturesDeadline, getDeadlineTimeFromPayload(each,specificFeaturesDeadline));
                                                                                                            specificFeaturesDeadline=Math.max(compareSpecificFeaturesDeadline, getDeadlineTimeFromJSON(each,1,compareSpecificFeaturesDeadline));
                                                                                                        }
                                                                                                        // A record with no SKUs matches no branch above and
                                                                                                        // is only reported.
                                                                                                        if (each.getSkus().size()==0){
                                                                                                            PubTool.handleException(new RuntimeException("PurchaseHistoryRecord.getSkus().size() is 0"));
                                                                                                        }
                                                                                                    }
                                                                                                    
                                                                                                    // Written back only when the history was non-empty,
                                                                                                    // and the banner is refreshed to match.
                                                                                                    setNoAdDeadlineTime(noAdDeadline);
                                                                                                    setSpecificFeaturesDeadlineTime(specificFeaturesDeadline);
                                                                                                    PubTool.setAD(ActivityVip.this,3, vgAd, getNoAdDeadlineTime(),true);
                                                                                                }

                                                                                                // Second Drive merge, so time recovered from history
                                                                                                // or from consumed purchases is pushed to Drive.
                                                                                                saveCompareToGDrive(getNoAdDeadlineTime(), getSpecificFeaturesDeadlineTime(), (isOK, statusStr, mergedDeadline, mergedSFDeadline) -> {
                                                                                                    try {
                                                                                                        runOnUiThread(() -> {
                                                                                                            try {
                                                                                                                if (isOK) {
                                                                                                                    setNoAdDeadlineTime(mergedDeadline);
                                                                                                                    PubTool.setAD(ActivityVip.this,3, vgAd, getNoAdDeadlineTime(),true);
                                                                                                                    setSpecificFeaturesDeadlineTime(mergedSFDeadline);

                                                                                                                    ActivityVip.this.pb.setVisibility(View.GONE);
                                                                                                                    ActivityVip.this.btnBlock.setVisibility(View.GONE);
                                                                                                                    ActivityVip.this.btnError.setVisibility(View.GONE);

                                                                                                                    if (iDoNextIfOK != null) iDoNextIfOK.work();
                                                                                                                } else {
                                                                                                                    ActivityVip.this.pb.setVisibility(View.GONE);
                                                                                                                    ActivityVip.this.btnBlock.setVisibility(View.VISIBLE);
                                                                                                                    ActivityVip.this.btnError.setVisibility(View.VISIBLE);
                                                                                                                    if (isBetweenStartStop)Toast.makeText(ActivityVip.this, getString(R.string.error_) + statusStr, Toast.LENGTH_LONG).show();
                                                                                                                    Log.d("PubLibVip","update().saveCompareToServer().error:"+statusStr);
                                                                                                                }


                                                                                                            } catch (Exception ex10) {
                                                                                                                PubTool.handleException(ex10);
                                                                                                            }
                                                                                                        });
                                                                                                    }catch (Exception ex9){
                                                                                                        PubTool.handleException(ex9);
                                                                                                    }
                                                                                                });
                                                                                            }else {
                                                                                                // The history query failed.
                                                                                                ActivityVip.this.pb.setVisibility(View.GONE);
                                                                                                ActivityVip.this.btnBlock.setVisibility(View.VISIBLE);
                                                                                                ActivityVip.this.btnError.setVisibility(View.VISIBLE);
                                                                                                if (isBetweenStartStop)Toast.makeText(ActivityVip.this,getString(R.string.error)+" (#"+result4.getResponseCode()+") "+result4.getDebugMessage(),Toast.LENGTH_LONG).show();
                                                                                                Log.d("PubLibVip","billingClient.queryPurchaseHistoryAsync():回應失敗,code="+result4.getResponseCode());
                                                                                            }
                                                                                        }catch (Exception ex6){
                                                                                            PubTool.handleException(ex6);
                                                                                        }
                                                                                    });
                                                                                }catch (Exception ex7){
                                                                                    PubTool.handleException(ex7);
                                                                                }
                                                                            });
                                                                        }else {

                                                                            // Consuming or checking a purchase failed; satus
                                                                            // holds the ";"-terminated messages that were
                                                                            // collected.
                                                                            if (isBetweenStartStop)Toast.makeText(ActivityVip.this,getString(R.string.error_)+ satus,Toast.LENGTH_SHORT).show();
                                                                            Log.d("PubLibVip",getString(R.string.error_)+ satus);

                                                                            ActivityVip.this.pb.setVisibility(View.GONE);
                                                                            ActivityVip.this.btnBlock.setVisibility(View.VISIBLE);
                                                                            ActivityVip.this.btnError.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }catch (Exception ex5){
                                                                        PubTool.handleException(ex5);
                                                                    }
                                                                });
                                                            }catch (Exception ex4){
                                                                PubTool.handleException(ex4);
                                                            }
                                                        });
                                                    }else {
                                                        // The owned-purchase query failed.
                                                        if (isBetweenStartStop)Toast.makeText(ActivityVip.this,getString(R.string.error)+" (#"+billingResult2.getResponseCode()+") "+billingResult2.getDebugMessage(),Toast.LENGTH_SHORT).show();
                                                        ActivityVip.this.pb.setVisibility(View.GONE);
                                                        ActivityVip.this.btnBlock.setVisibility(View.VISIBLE);
                                                        ActivityVip.this.btnError.setVisibility(View.VISIBLE);
                                                    }
                                                }catch (Exception ex3){
                                                    PubTool.handleException(ex3);
                                                }
                                            });
                                        }catch (Exception ex2){
                                            PubTool.handleException(ex2);
                                        }
                                    });
                                }else {
                                    // Billing setup failed.
                                    if (isBetweenStartStop)Toast.makeText(ActivityVip.this,getString(R.string.error)+" (#"+billingResult.getResponseCode()+") "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                                    ActivityVip.this.pb.setVisibility(View.GONE);
                                    ActivityVip.this.btnBlock.setVisibility(View.VISIBLE);
                                    ActivityVip.this.btnError.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception ex1){
                                PubTool.handleException(ex1);
                            }
                        });
                    }catch (Exception ex0){
                        PubTool.handleException(ex0);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    try {
                        runOnUiThread(()->{
                            try {
                                doUpdateInTimerFlag.set(true);
                            }catch (Exception e){
                                PubTool.handleException(e);
                            }
                        });
                    }catch (Exception ex){
                        PubTool.handleException(ex);
                    }
                }
            });
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
    }

    /**
     * Runs handlePurchase on every purchase and reports once after all have answered. The
     * countdown starts at the list size; any failure clears isAllOk and appends its message, and
     * any pending result sets hasAnyPending. With three purchases where the second consume fails
     * with "(#6) x", the third answer triggers work(false, "(#6) x;", false). A null or empty list
     * reports success with no pending at once.
     */
    private void handlePurchaseList(List<Purchase> purchaseList,IDoNextWithResult idoNext){
        try {
            if (purchaseList != null && purchaseList.size() > 0) {
                IDoNextWithResult o = new IDoNextWithResult() {
                    private final AtomicInteger count=new AtomicInteger(purchaseList.size());
                    private boolean isAllOk = true;
                    private String allInfo = "";
                    boolean hasAnyPending=false;

                    @Override
                    public void work(boolean result, String satus,Object o) {
                        try {
                            if (!result) {
                                isAllOk = false;
                                allInfo += satus + ";";
                            }
                            count.getAndDecrement();

                            // The cast unboxes the Boolean that every handlePurchase answer
                            // carries.
                            if((boolean)o){
                                hasAnyPending=true;
                            }


                            // Only the answer that brings the count to zero forwards the combined
                            // result.
                            if (count.get()==0){
                                if (idoNext!=null)idoNext.work(isAllOk,allInfo,hasAnyPending);
                            }
                        }catch (Exception ex){
                            PubTool.handleException(ex);
                        }
                    }
                };
                // handlePurchase answers synchronously for purchases it does not consume, and
                // later from the consume callback for those it does, so the final report may come
                // from either.
                for (Purchase each : purchaseList) handlePurchase(each, o);
            } else {
                if (idoNext != null) idoNext.work(true, "",false);
            }
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
    }



    /**
     * True when the purchase carries any of the four product ids. An empty SKU list is reported
     * and then yields false.
     */
    private boolean isSkuMatch(Purchase purchase){
        if (purchase.getSkus().size()==0){
            PubTool.handleException(new RuntimeException("Purchase.getSkus().size() is 0"));
        }
        if (purchase.getSkus().contains(NO_AD_1_YEAR)){
            return true;
        }else if (purchase.getSkus().contains(NO_AD_2_YEAR)){
            return true;
        }else if (purchase.getSkus().contains(NO_AD_3_YEAR)){
            return true;
        }else if (purchase.getSkus().contains(SPECIFIC_FEATURES_1_YEAR)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Decides the outcome of one purchase and answers idoNext once on each non-throwing path.
     * Purchased and unacknowledged: consume it and, on success, extend one deadline. Purchased and
     * acknowledged: no change. Pending: report pending. Other states, or unknown products, report
     * plain success.
     */
    private void handlePurchase(Purchase purchase, IDoNextWithResult idoNext){
        try {
            boolean isConsume=false;

            if (isSkuMatch(purchase)){


                boolean isPending=false;

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    if (!purchase.isAcknowledged()) {
                        // Base for the new deadline: the latest of now, the current deadline and
                        // the purchase time. An expired ad-free deadline and a purchase five
                        // minutes ago give now as the base, and NO_AD_2_YEAR then makes it now
                        // plus two years.
                        long noAdDeadline_amountTo=getMaxWithNowTime(new Date(getNoAdDeadlineTime())).getTime();
                        long specificFeaturesDeadline_amountTo=getMaxWithNowTime(new Date(getSpecificFeaturesDeadlineTime())).getTime();
                        noAdDeadline_amountTo=Math.max(noAdDeadline_amountTo,purchase.getPurchaseTime());
                        specificFeaturesDeadline_amountTo=Math.max(specificFeaturesDeadline_amountTo,purchase.getPurchaseTime());
                        // Both candidate deadlines are computed, but only the one chosen by this
                        // flag is stored; only the features branch clears it.
                        boolean isNoAdSku=true;

                        long nowTime=System.currentTimeMillis();
                        if (purchase.getSkus().size()==0){
                            PubTool.handleException(new RuntimeException("Purchase.getSkus().size() is 0"));
                        }
                        if (purchase.getSkus().contains(NO_AD_1_YEAR)) {
                            noAdDeadline_amountTo = PubTool.addYearsUsePool(new Date(noAdDeadline_amountTo), 1).getTime();
                        }else if (purchase.getSkus().contains(NO_AD_2_YEAR)) {
                            noAdDeadline_amountTo = PubTool.addYearsUsePool(new Date(noAdDeadline_amountTo), 2).getTime();
                        }else if (purchase.getSkus().contains(NO_AD_3_YEAR)) {
                            noAdDeadline_amountTo = PubTool.addYearsUsePool(new Date(noAdDeadline_amountTo), 3).getTime();
                        }else if (purchase.getSkus().contains(SPECIFIC_FEATURES_1_YEAR)) {
                            isNoAdSku=false;
                            specificFeaturesDeadline_amountTo = PubTool.addYearsUsePool(new Date(specificFeaturesDeadline_amountTo), 1).getTime();
                        }

                        // Copies made for lambda capture, since the locals above are reassigned.
                        final long noAdDeadline_amountTo_f=noAdDeadline_amountTo;
                        final long specificFeaturesDeadline_amountTo_f=specificFeaturesDeadline_amountTo;
                        final boolean isNoAdSku_f=isNoAdSku;
                        // Consuming makes the product buyable again. The deadline is stored only
                        // after a successful consume, so a failed consume changes nothing and the
                        // purchase shows up again in the next owned-purchase query.
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        Log.d("PubLibVip","呼叫:billingClient.consumeAsync()..."+purchase.getSkus());
                        this.billingClient.consumeAsync(consumeParams, (billingResult, consumeMessage) -> {
                            try {
                                runOnUiThread(()->{
                                    try {
                                        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                            Log.d("PubLibVip",purchase.getSkus()+" ConsumeAsync:OK");

                                            if (isNoAdSku_f){
                                                setNoAdDeadlineTime(noAdDeadline_amountTo_f);
                                            }else {
                                                setSpecificFeaturesDeadlineTime(specificFeaturesDeadline_amountTo_f);
                                            }

                                            if (idoNext!=null)idoNext.work(true,"",false);
                                        }else {
                                            if (idoNext!=null)idoNext.work(false,"(#"+billingResult.getResponseCode()+") "+billingResult.getDebugMessage(),false);
                                        }
                                    }catch (Exception ex1){
                                        PubTool.handleException(ex1);
                                    }
                                });
                            }catch (Exception ex0){
                                PubTool.handleException(ex0);
                            }
                        });
                        // Marks that the consume callback will answer, so the shared answer at the
                        // end is skipped.
                        isConsume=true;
                    }
                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // Pending purchases grant nothing yet; they are reported so the warning shows
                    // and the loop keeps rechecking.
                    Log.d("PubLibVip",purchase.getSkus()+":PENDING..."+purchase.getOriginalJson());

                    //繼續檢查是否有任何在pending
                    isPending=true;
                }


                

                if(idoNext!=null && !isConsume)idoNext.work(true,"",isPending);
            }else {
                if (idoNext!=null)idoNext.work(true,"",false);
            }
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
    }

    /**
     * Later of now and the given time; a zero deadline yields now.
     */
    private Date getMaxWithNowTime(Date orig){
        return new Date(Math.max(System.currentTimeMillis(),orig.getTime()));
    }

    /**
     * Reads a deadline from the first ";"-separated field of the developer payload, so "12345;abc"
     * gives 12345. A null payload, or one without ";", returns lastDeadline, as does an unparsable
     * number after it is reported.
     */
    private long getDeadlineTimeFromPayload(PurchaseHistoryRecord purchaseHistoryRecord, long lastDeadline){
        long timeAsDeadline;
        try {
            String payload = purchaseHistoryRecord.getDeveloperPayload();

            if (payload!=null && payload.contains(";")) {
                String[] payloadParts = payload.split(";", -1);
                timeAsDeadline=Long.parseLong(payloadParts[0]);
            }else {
                timeAsDeadline=lastDeadline;
            }
        }catch (Exception ex){
            PubTool.handleException(ex);
            timeAsDeadline=lastDeadline;
        }
        return timeAsDeadline;
    }

    /**
     * Deadline from the record's raw JSON. Unacknowledged records return lastDeadline; otherwise
     * the result is purchaseTime plus howManyYears, passed through getLastSecUsePool. A missing or
     * malformed field is reported and also yields lastDeadline.
     */
    private long getDeadlineTimeFromJSON(PurchaseHistoryRecord purchaseHistoryRecord, int howManyYears, long lastDeadline){

        long timeAsDeadline;
        try {
            String json = purchaseHistoryRecord.getOriginalJson();
            JSONObject jsonObject = new JSONObject(json);
            if(!jsonObject.optBoolean("acknowledged",false)){
                timeAsDeadline=lastDeadline;
            }else {
                Date purchaseTime = new Date(jsonObject.getLong("purchaseTime")); //PurchaseHistoryRecord的 purchaseTime 是購買時的時間
                Date purchaseExpireTime=PubTool.getLastSecUsePool(PubTool.addYearsUsePool(purchaseTime,howManyYears));
                Log.d("PubLibVip", "getDeadlineTimeFromJSON:" + purchaseHistoryRecord.getSkus() + " , " + purchaseTime + " , " + purchaseExpireTime);
                timeAsDeadline = purchaseExpireTime.getTime();
            }
        }catch (Exception ex){
            PubTool.handleException("PubLibVip",ex);
            timeAsDeadline=lastDeadline;
        }

        return timeAsDeadline;
    }


    /**
     * Runs PubTool.checkNetworkTurnOn on a new thread and answers on the UI thread with the
     * boolean, "" or "No connection!", and null as the third value. An exception in the check
     * still gets an answer, with false, because the callback sits in finally.
     */
    public void isInternetWorking(IDoNextWithResult result) {
        try {
            AtomicBoolean ab = new AtomicBoolean(false);
            new Thread(() -> {
                try {

                    ab.set(PubTool.checkNetworkTurnOn(ActivityVip.this));

                } catch (Exception ex) {
                    PubTool.handleException(ex);
                } finally {
                    try {
                        runOnUiThread(() -> {
                            if (result != null) {
                                try {
                                    result.work(ab.get(), ab.get()?"":"No connection!", null);
                                } catch (Exception ex) {
                                    PubTool.handleException(ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        PubTool.handleException(ex);
                    }
                }
            }).start();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }








    /**
     * Merges the local deadlines with the ones stored on Drive and answers result_ with the merged
     * pair; with sync off it answers at once with the inputs. With sync on it lists files, takes
     * the later of local and Drive for each deadline, and writes the new-name file when Drive is
     * behind or only the old-name file exists. A failed setup or listing answers false with the
     * inputs, and a failed write answers false with the merged values.
     */
    private void saveCompareToGDrive(long noAdDeadline, long specificFeaturesDeadline, IDoNextWithResult_1 result_) {
        try {
            if (getAutoSyncWithGDrive()) {
                //連線至GDrive
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                // The credential asks only for drive.file and uses the account read by update. The
                // root URL can be replaced through the publib.drive.rootUrl system property and
                // otherwise stays Drive's default.
                credential.setSelectedAccount(account.getAccount());
                Drive googleDriveService =
                        new Drive.Builder(
                                new NetHttpTransport(),
                                new GsonFactory(),
                                credential)
                                .setApplicationName(this. getPackageName())
                                .setRootUrl(System.getProperty("publib.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                .build();
                driveServiceHelper = new DriveServiceHelper(googleDriveService);


                //查詢檔名列表，後續判別存檔的時候要不要添加存在其中
                driveServiceHelper.queryFiles().addOnCompleteListener(this, task1 -> {
                    // The listener registered with this activity is activity-scoped, so if the
                    // activity stops first it is removed and result_ is never called for that run.
                    if (task1.isSuccessful()) {
                        FileList result = task1.getResult();

                        // Both lookups sort the same list and pick the same files; the ad-free
                        // lookup reads both files, the features lookup only the new-name file.
                        ResultGetGDriveDeadLine resultOfNoAd= getGDriveDeadLine( result,true);
                        ResultGetGDriveDeadLine resultOfSpecificFeatures= getGDriveDeadLine( result,false);

                        // AtomicLong serves as a final holder for the write-completion lambda.
                        // Local ad-free 100 against Drive 50 gives 100; local 100 against Drive
                        // 200 gives 200, which the caller then stores.
                        AtomicLong noAdDeadlineLatest=new AtomicLong(Math.max(noAdDeadline,resultOfNoAd.deadline));
                        AtomicLong specificFeaturesDeadlineLatest=new AtomicLong(Math.max(specificFeaturesDeadline,resultOfSpecificFeatures.deadline));

                        boolean isNeedToSaveToGDrive=false;


                        // Writes when local is ahead on either deadline, as with local 100 against
                        // Drive 50.
                        if (resultOfNoAd.deadline<noAdDeadlineLatest.get() || resultOfSpecificFeatures.deadline<specificFeaturesDeadlineLatest.get()){
                            isNeedToSaveToGDrive=true;
                        }else {


                            // Deadlines are equal but there is no new-name file, so the data is
                            // copied to the new name.
                            if (resultOfNoAd.fileOldFound != null && resultOfNoAd.fileNewFound == null){
                                isNeedToSaveToGDrive=true; //只存在舊版，就直接回存到新版
                            }
                        }


                        if (isNeedToSaveToGDrive){
                            // Starts from the new-name file's current description so fields after
                            // the first two survive; with no new-name file it starts empty.
                            String encodeStr = putIntoDescAndGetEncode(getDescIfNullRetEmpStr(resultOfNoAd.fileNewFound), account.getId(), noAdDeadlineLatest.get(), specificFeaturesDeadlineLatest.get());

                            // The file is written under the new name with the encoded description,
                            // and the answer waits for this task.
                            driveServiceHelper.delAndCreateFile(getSyncFileName(this,true), encodeStr).addOnCompleteListener(this, task3 -> {
                                if (task3.isSuccessful()) {
                                    result_.work(true, "",  noAdDeadlineLatest.get(), specificFeaturesDeadlineLatest.get());
                                } else {
                                    result_.work(false, "ERROR:" + (task3.getException() == null ? "" : task3.getException().toString()),  noAdDeadlineLatest.get(), specificFeaturesDeadlineLatest.get());
                                }
                            });
                        }else {
                            // Drive already holds deadlines at least as late as the local ones;
                            // the merged values may still be larger than the inputs.
                            result_.work(true, "",  noAdDeadlineLatest.get(),specificFeaturesDeadlineLatest.get());
                        }
                    } else {
                        // Listing failed, so the inputs go back unchanged with isOK false.
                        result_.work(false, "ERROR:" + (task1.getException() == null ? "" : task1.getException().toString()), noAdDeadline,specificFeaturesDeadline);
                    }
                });
            } else {
                result_.work(true, "", noAdDeadline, specificFeaturesDeadline);

             }
        } catch (Exception ex) {
            // Setup errors, such as building the client, answer false with the inputs.
            PubTool.handleException(ex);
            result_.work(false,"ERROR:"+ex.toString(),noAdDeadline,specificFeaturesDeadline);
        }
    }

    /**
     * Starts Google sign-in asking for email and drive.file with request code 0. account is
     * cleared until onActivityResult fills it.
     */
    private void requestLogin() {
        /* 先請求使用者借用登入 google */
        GoogleSignInClient signInClient = GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build()
        );
        startActivityForResult(signInClient.getSignInIntent(), 0x00);
        account = null;
    }

    /**
     * Request code 0 is the sign-in started by requestLogin, and 1 is the scope request from the
     * permission dialog; both end by requesting an update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x00) {
            Task<GoogleSignInAccount> signInResult = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // The update that follows reads the account again from GoogleSignIn.
                account = signInResult.getResult(ApiException.class); // account 有東西代表登入成功
                doUpdateInTimerFlag.set(true);
            } catch (ApiException ex) {
                // Failures whose status is one of the three listed codes are reported without the
                // trace flag. Every failure turns sync off, so the next update runs without Drive.
                boolean isTrace=true;
                if ((ex.getStatusCode() == 12501)//登入失敗 :  user closed by itself , 可能在登入 G Drive 的時候直接點擊返回鍵。判定是常見因素就不紀錄
                        || ex.getStatusCode() == CommonStatusCodes.NETWORK_ERROR
                        || ex.getStatusCode() == CommonStatusCodes.CANCELED) {
                    isTrace = false;
                }
                PubTool.handleException(new Exception("signInResult:failed code=" + ex.getStatusCode(), ex), isTrace);
                setAutoSyncWithGDrive(false);
                doUpdateInTimerFlag.set(true);
            }
        } else if (requestCode == 1) {
            doUpdateInTimerFlag.set(true);
        }
    }

    /**
     * Reads the synced deadlines from a Drive listing. Files are sorted newest-created first, and
     * the first non-trashed file with the old name and with the new name are taken. Each
     * description is decoded with the account id and split on "|": field 0 is the ad-free
     * deadline, field 1 the features deadline. A null or empty listing gives 0 and no files.
     */
    private ResultGetGDriveDeadLine getGDriveDeadLine(FileList result, boolean noAd) {
        ResultGetGDriveDeadLine resultData = new ResultGetGDriveDeadLine();
        if (result != null) {

            try {
                if (result.getFiles() == null || result.getFiles().size() == 0)
                    return resultData;

                 // The sort changes the listing in place, and the descending order makes the loops
                 // below pick the newest copy of each name.
                 Collections.sort(result.getFiles(), (GDriveFileA, GDriveFileB) -> -Long.compare(GDriveFileA.getCreatedTime().getValue(), GDriveFileB.getCreatedTime().getValue()));


                File found_old = null;
                for (File each : result.getFiles()) {
                    if (each.getTrashed())
                        continue;

                    if (each.getName().equals(getSyncFileName(this,false))) {
                        resultData.fileOldFound = found_old = each;
                        break;
                    }
                }
                File found_new = null;
                for (File each : result.getFiles()) {
                    if (each.getTrashed())
                        continue;

                    if (each.getName().equals(getSyncFileName(this,true))) {
                        resultData.fileNewFound = found_new = each;
                        break;
                    }
                }

                // Ad-free takes the later value of both files, so an old-name file can still
                // supply time; a file that fails to decode or parse counts as 0. An old file
                // decoding to "300|" and a new one to "250|700|" give 300.
                if (noAd) {
                    // 免廣告期限取舊版與新版檔案中較晚者
                    long deadlineOld = 0;
                    if (found_old != null) {
                        try {
                            deadlineOld = Long.parseLong(PubTool.StringXORer.decode(found_old.getDescription(), account.getId()).split("\\|", -1)[0]);
                        } catch (Exception ex0) {
                            PubTool.handleException(ex0);
                            deadlineOld = 0;
                        }
                    }
                    long deadlineNew = 0;
                    if (found_new != null) {
                        try {
                            deadlineNew = Long.parseLong(PubTool.StringXORer.decode(found_new.getDescription(), account.getId()).split("\\|", -1)[0]);
                        } catch (Exception ex0) {
                            PubTool.handleException(ex0);
                            deadlineNew = 0;
                        }
                    }
                    // Clamped at 0, so negative stored values never lower anything.
                    resultData.deadline=Math.max(0, Math.max(deadlineOld, deadlineNew));
                } else {
                    // Features come only from field 1 of the new-name file, and an old-name file
                    // contributes nothing. A description with a single field throws and gives 0.
                    long deadline = 0;
                    if (found_new != null) {
                        try {
                            deadline = Long.parseLong(PubTool.StringXORer.decode(found_new.getDescription(), account.getId()).split("\\|", -1)[1]);
                        } catch (Exception ex0) {
                            PubTool.handleException(ex0);
                            deadline = 0;
                        }
                    }
                    resultData.deadline=Math.max(0, deadline);
                }
            } catch (Exception ex) {
                // Any other failure is reported and resets to an empty result, which the caller
                // then compares as a Drive deadline of 0.
                PubTool.handleException(ex);
                resultData.deadline=0;
                resultData.fileOldFound=null;
                resultData.fileNewFound=null;
            }
        }
        return resultData;
    }

    /**
     * Decodes the existing description with the account id (blank gives ""), replaces its first
     * two fields, and encodes the result with the same key.
     */
    private static String putIntoDescAndGetEncode(String origDesc, String accountId, long noAdDeadline, long specificFeaturesDeadline) {
        String encodeStr = "";
        String usbtitutedDesc = origDesc;
        if (origDesc == null || origDesc.trim().length() == 0) {
            usbtitutedDesc = "";
        } else {
            usbtitutedDesc = PubTool.StringXORer.decode(origDesc, accountId);
        }

        usbtitutedDesc = putIntoDesc(usbtitutedDesc, noAdDeadline, specificFeaturesDeadline);
        encodeStr = PubTool.StringXORer.encode(usbtitutedDesc, accountId);
        return encodeStr;
    }

    /**
     * Rewrites the two deadline fields of a "|"-separated description and keeps the rest. Trailing
     * blank fields are dropped, the list is padded to two, fields 0 and 1 are replaced, and each
     * field is followed by "|". With 10 and 20, "5|6|extra|" gives "10|20|extra|", and "" or "7"
     * gives "10|20|".
     */
    private static String putIntoDesc(String descDecodeStr, long noAdDeadline, long specificFeaturesDeadline) {
        String descDecode = descDecodeStr;
        String[] parts = new String[0];
        List<String> newPartList = new ArrayList<>();
        if (descDecode != null && descDecode.trim().length() > 0) {
            parts = descDecode.split("\\|", -1);
        }
        for (String each : parts) {
            newPartList.add(each);
        }


        // Only trailing blank fields go, interior ones are kept. Without this, "10|20|" would
        // split into three pieces and come back as "10|20||", growing on every rewrite.
        while (newPartList.size() > 0 && newPartList.get(newPartList.size() - 1).trim().length() == 0) {
            newPartList.remove(newPartList.size() - 1);
        }

        while (newPartList.size() < 2) {
            newPartList.add("");
        }

        String newDescDecode = "";
        for (int i = 0; i < newPartList.size(); i++) {
            if (i == 0) {
                newDescDecode += noAdDeadline;
            } else if (i == 1) {
                newDescDecode += specificFeaturesDeadline;
            } else {
                newDescDecode += newPartList.get(i);
            }
            newDescDecode += "|";
        }
        descDecode = newDescDecode;

        return descDecode;
    }

    /**
     * Null-safe description read; a missing file or description gives "".
     */
    private String getDescIfNullRetEmpStr(File origFile) {
        return origFile == null || origFile.getDescription() == null ? "" : origFile.getDescription();
    }

    /**
     * Continuation with no result, used by billingClientStartConn.
     */
    private interface IDoNext {
        void work();
    }

    /**
     * Three-value answer; the third value is a Boolean pending flag from handlePurchase and
     * handlePurchaseList, and null from isInternetWorking.
     */
    public interface IDoNextWithResult {
        void work(boolean success, String status,Object o);
    }

    /**
     * Answer from saveCompareToGDrive with the merged pair; callers use the values only when
     * success is true.
     */
    public interface IDoNextWithResult_1 {
        void work(boolean success, String status,long noAdDeadline,long specificFeaturesDeadline);
    }
    /**
     * Result of getGDriveDeadLine: deadline 0 means none, and the file fields hold the newest
     * non-trashed file under each name.
     */
    private class ResultGetGDriveDeadLine {
        long deadline=0;
        File fileNewFound=null;
        File fileOldFound=null;
    }


    /**
     * Cooperative cancel flag, volatile so that a cancel issued on the UI thread is seen by the
     * polling loop.
     */
    private class SubThread extends Thread {
        private volatile boolean keepRun = true;

        boolean getCanceled() {
            return !keepRun;
        }

        void cancel() {
            this.keepRun = false;
        }
    }

    //僅供測試用
    public static String test_putIntoDesc(String descDecodeStr, long noAdDeadline, long specificFeaturesDeadline) {
        // Exposes the private formatter directly.
        return putIntoDesc(descDecodeStr, noAdDeadline, specificFeaturesDeadline);
    }

    /**
     * Leaves at once when neither period is active or sync is on; otherwise it asks for
     * confirmation with the vip_info_1____ message. The ad-free flag is true while now is at or
     * before the deadline, and features count only when enabled.
     */
    @Override
    public void onBackPressed() {

        boolean isAdEnabled=System.currentTimeMillis()<=getNoAdDeadlineTime();
        boolean isSpecificFeaturesEnabled=getSpecificFeaturesEnabled() && System.currentTimeMillis()<=getSpecificFeaturesDeadlineTime();

        //沒購買或已開啟同步，就直接退出
        if ((!isAdEnabled && !isSpecificFeaturesEnabled) || getAutoSyncWithGDrive()){
            super.onBackPressed();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.information)
                .setIcon(R.drawable.publib_ic_info)
                .setMessage(R.string.vip_info_1____)
                .setCancelable(false)
                .setPositiveButton(R.string.stay_here, (dialog, which) -> {
                    dialog.dismiss();
                }).setNegativeButton(R.string.exit, (dialog, which) -> {
            // Exit dismisses the dialog and then performs the normal back action.
            dialog.dismiss();
            super.onBackPressed();
        }).show();
    }


    /**
     * Shows the one-day reward card. Without a loaded ad, the card is hidden and disabled while
     * PubTool loads one, and the callback stores the ad and shows the card. The label uses the
     * same one-day formula as the reward grant, so it shows the end the reward would set.
     */
    private void startSetReward(){
        Runnable setText=()->{
            Date lastSecUsePool = PubTool.getLastSecUsePool(PubTool.addDaysUsePool(getMaxWithNowTime(new Date(getNoAdDeadlineTime())), 1));
            tv1d.setText(getString(R.string.no_ads_for_one_day) + "\n(" + getString(R.string.end) + PubTool.getColon() + PubTool.getDateTimeString(this, lastSecUsePool, 3) + ")");
        };

        if (rewardObj==null){
            cv1d.setVisibility(View.GONE);
            cv1d.setEnabled(false);
            PubTool.setAD_Reward_init(this.getApplication(), null, result -> {
                rewardObj = result;
                cv1d.setVisibility(View.VISIBLE);
                cv1d.setEnabled(true);
                setText.run();
            });
        }else {//已載入狀況下
            cv1d.setVisibility(View.VISIBLE);
            cv1d.setEnabled(true);
            setText.run();
        }

    }
}
