/*
 * Runs the start-up sequence. onCreate may first copy a logged-in user's legacy SQLite rows into
 * LitePal on a single-thread executor. Messages to a main-thread handler then start services, load
 * screen size and login into application-wide fields, and after a short delay choose the next
 * screen. A first run caches the advert list and opens the guide. Later runs upload pending data,
 * show a fresh or cached advert when one exists, and otherwise route through login, profile-label
 * and cycle-setup screens to home, where a set-up user first waits for a full user sync of at most
 * 7 s.
 */
package com.wellarix.smartpregnancy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.account.UserLoginActivity;
import com.wellarix.smartpregnancy.activity.commensetting.UserBaseInfoSettingActivity;
import com.wellarix.smartpregnancy.activity.label.IndividualismActivity;
import com.wellarix.smartpregnancy.bbt.DataUploader;
import com.wellarix.smartpregnancy.bbt.HealthStatusCache;
import com.wellarix.smartpregnancy.bbt.RecommitCache;
import com.wellarix.smartpregnancy.bbt.SleepParser;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao2;
import com.wellarix.smartpregnancy.dao.KnowledgeListDao;
import com.wellarix.smartpregnancy.dao.LockCycleDao;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.net.AdvertBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.service.CommitService;
import com.wellarix.smartpregnancy.service.DownloadAdImageService;
import com.wellarix.smartpregnancy.service.DownloadService;
import com.wellarix.smartpregnancy.service.HomeService;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.utils.ObjectCodec;
import com.wellarix.smartpregnancy.utils.OtaUpdateHelper;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.utils.TemperatureFileUtils;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class SplashActivity extends BaseActivity {
    /**
     * Message codes read by SplashActivityHandler. MSG_CHECK_FIRST_RUN starts routing and code 1
     * re-runs navigateNext. Codes 2 and 4 start the main flow, with 4 first dismissing the merge
     * dialog and skipping the delay. Code 3 creates the merge dialog.
     */
    public static final int MSG_CHECK_FIRST_RUN = 0;
    private static final int MSG_PERMANCE_ADVERTISING_ACTIVITY = 1;
    private static final int MSG_PERMANCE_HOME_ACTIVITY = 2;
    private static final int MSG_SHOW_PROGRESS = 3;
    private static final int MSG_PERMANCE_HOME_ACTIVITY_DELAY = 4;
    /**
     * Wait before routing on a first run that needed no merge; returning users wait 200 ms instead
     * (see startMainFlow).
     */
    public static final long SPLASH_DELAY_MS = 2500L;
    /**
     * Single worker thread created in onCreate, so the merge job and the advert fetch never
     * overlap and run in the order they were submitted.
     */
    private ExecutorService executor;
    /**
     * Constructed with the activity on the main thread, so launchHomeTask runs on the main thread
     * even though runPreloadTask posts it from a background thread.
     */
    private Handler delayHandler = new Handler();
    /**
     * Set by launchHomeTask so that runPreloadTask's completion callback does not open
     * HomeActivity a second time.
     */
    private boolean homeLaunched;

    /**
     * Timeout path of runPreloadTask, reached only if the user sync is still running 7 s after it
     * started.
     */
    private Runnable launchHomeTask = new Runnable() {
        @Override
        public void run() {
            homeLaunched = true;
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finishSelf();
        }
    };
    /**
     * Merge-progress dialog, created on MSG_SHOW_PROGRESS and dismissed when
     * MSG_PERMANCE_HOME_ACTIVITY_DELAY arrives.
     */
    private Dialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * shutdown() refuses new submissions but lets jobs already queued run to completion.
     */
    private void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Matches the database itself and its companion files. With dbName "calendarNotes42", the
     * names "calendarNotes42", "calendarNotes42-journal" and "calendarNotes42.db" match, while
     * "calendarNotes420" does not.
     */
    private static boolean isDbFileOf(String fileName, String dbName) {
        return fileName.equals(dbName) || fileName.startsWith(dbName + "-")
                || fileName.startsWith(dbName + ".");
    }

    /**
     * Deletes the legacy database files in the databases directory next to the app's files
     * directory, after migrateLocalData has copied their rows into LitePal.
     */
    private void deleteUserDatabases(String userId) {
        File fileDir = new File(SmartPregnancyApplication.appContext
                .getFilesDir().getParentFile().getPath()
                + "/databases/");
        String tempName = "MTemperature" + userId + ".db";
        String sleepName = "Sleep" + userId + ".db";
        String calendarNotes = "calendarNotes" + userId;
        // This name carries no user id, so the knowledge-collection file is removed whichever user
        // is logged in.
        String knowledgeList = "knowledgecollectionList.db";
        String lockcycledbFileName = "lockcycledb" + userId + ".db";
        String temporarycalendarNotes = "temporarycalendarNotes" + userId;
        // Matching uses contains() for most names, so companion files go too. For example, "Sleep42-journal" does
        // not match, but "Sleep42.db-journal" matches "Sleep42.db".
        if (fileDir != null && fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.contains(tempName) || fileName.contains(sleepName)
                        || isDbFileOf(fileName, calendarNotes) || fileName.contains(knowledgeList) || fileName.contains
                        (lockcycledbFileName) || isDbFileOf(fileName, temporarycalendarNotes)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Rebuilds an advert from the payload that fetchAdvert cached. It takes the first advert with
     * show_position 1 and keeps it only if its image file is already on disk, because this path
     * runs only when offline. Otherwise it returns null.
     */
    private AdvertBean.Advert pickCachedAdvert(String payload) {
        AdvertBean bean = (AdvertBean) ObjectCodec.getInstance().decode(payload);
        AdvertBean.Advert target = null;
        if (bean != null) {
            List<AdvertBean.Advert> adverts = bean.return_data;
            if (adverts != null && adverts.size() > 0) {
                for (int i = 0; i < adverts.size(); i++) {
                    AdvertBean.Advert item = adverts.get(i);
                    if (1 == item.show_position) {
                        target = item;
                        break;
                    }
                }
            }
            if (target != null && ResourceUtils.getAdvertImageFile(target.show_position) == null) {
                target = null;
            }
        }
        return target;
    }

    private void finishSelf() {
        AppActivityStack.getInstance().finishActivity(this);
    }

    /**
     * The handler is static and holds the activity only weakly, so queued delayed messages do not
     * keep a finished splash alive, and messages that arrive after it has been collected are
     * dropped. It is built in onCreate on the main thread, so messages sent from the executor are
     * handled here on the main thread.
     */
    private static class SplashActivityHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashActivityHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SplashActivity.MSG_CHECK_FIRST_RUN:
                    activity.checkLaunchState();
                    break;
                case SplashActivity.MSG_PERMANCE_ADVERTISING_ACTIVITY:
                    activity.navigateNext(false);
                    break;
                case SplashActivity.MSG_PERMANCE_HOME_ACTIVITY:
                    activity.startMainFlow(false);
                    break;
                case SplashActivity.MSG_PERMANCE_HOME_ACTIVITY_DELAY:
                    activity.dismissLoadingDialog();
                    activity.startMainFlow(true);
                    break;
                case SplashActivity.MSG_SHOW_PROGRESS:
                    activity.showLoadingDialog();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs on MSG_CHECK_FIRST_RUN. On a first run the advert list is fetched only to be cached
     * (displayAfter false) and the guide opens at once. Otherwise, for a logged-in user who is
     * online, pending period, key, custom and lock-cycle data are uploaded and CommitService is
     * started, and then the advert result decides the next screen.
     */
    private void checkLaunchState() {
        if (isFirstRun()) {
            fetchAdvert(false);
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, GuideViewActivity.class);
            startActivity(intent);
            finishSelf();
        } else {
            if (!TextUtils.isEmpty(getLoginUserId()) && NetworkUtils
                    .isNetworkAvailable(this)) {
                DataUploader.uploadPeriodData(this.getApplicationContext(),
                        this.getLoginUserId());
                DataUploader.uploadRememberKey(this.getApplicationContext(),
                        this.getLoginUserId());
                DataUploader.uploadCustomPublic(this.getApplicationContext(), this.getLoginUserId());
                DataUploader.uploadLockCycles(this.getApplicationContext(), this.getLoginUserId());
                startService(new Intent(this.getApplicationContext(), CommitService.class));
            }
            fetchAdvert(true);
        }
    }

    /**
     * Runs on the executor. When online and the server returns return_code "0", a non-empty list
     * is encoded and cached under "advertisingKey" and the first show_position 1 advert is chosen.
     * An empty list clears the cache and the ad image directory. Being offline, a null result or
     * another code leaves the cache untouched and display null. With displayAfter set, showAdvert
     * then runs on this worker thread.
     */
    private void fetchAdvert(final boolean displayAfter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean onNetWork = NetworkUtils.isNetworkAvailable
                        (SplashActivity.this);
                AdvertBean.Advert display = null;
                if (onNetWork) {
                    Object object = WellarixApi.getCustomAdvert(CommonUtils.getBaseParams(), SplashActivity.this);
                    if (object != null && object instanceof AdvertBean) {
                        AdvertBean bean = (AdvertBean) object;
                        if ("0".equals(bean.return_code)) {
                            List<AdvertBean.Advert> adverts = bean
                                    .return_data;
                            if (adverts != null && adverts.size() > 0) {
                                String payload = ObjectCodec
                                        .getInstance().encode(bean);
                                if (!TextUtils.isEmpty(payload)) {
                                    AppFirstLoadPrefs.putValue
                                            (SplashActivity.this, "advertisingKey", payload);
                                }
                                for (int i = 0; i < adverts.size(); i++) {
                                    AdvertBean.Advert item = adverts.get(i);
                                    if (item.show_position == 1) {
                                        display = item;
                                        break;
                                    }
                                }
                                // Example: with 2 adverts, one of them at position 1, the download
                                // service starts. With a single advert at position 1 it does not.
                                // With a single advert at another position it does.
                                if (display == null || adverts.size() != 1) {
                                    startService(new Intent(SplashActivity.this, DownloadAdImageService.class));
                                }
                            } else {
                                String payload = "";
                                AppFirstLoadPrefs.putValue(SplashActivity.this, "advertisingKey", payload);
                                ResourceUtils.clearDirectory("/azs/adimg/");
                            }
                        }
                    }
                }
                if (displayAfter) {
                    showAdvert(display);
                }
            }
        });
    }

    private DateBean loadDateBean() {
        return UserHealthStore.getLastMenstruationDate(SplashActivity.this);
    }

    private MensesLawBean loadMensesLaw() {
        return UserHealthStore.getMensesLaw(SplashActivity.this);
    }

    /**
     * Stays true until the merge job in migrateLocalData has finished once and set the flag
     * through markSplashShown.
     */
    private boolean needsDataMerge() {
        return !AppFirstLoadPrefs.isUpdateDbState(SplashActivity.this);
    }

    private String getLoginUserId() {
        return LoginPrefs.getLoginInfo(SplashActivity.this).id;
    }

    /**
     * Home opens when syncUserAll returns (onPostExecute, on the main thread) or when the 7000 ms
     * timeout fires, whichever comes first, and homeLaunched plus removeCallbacks keep it to one
     * launch. For a 10 s sync, the timeout opens Home at 7 s and onPostExecute returns early at 10
     * s. For a 3 s sync, onPostExecute cancels the pending timeout and opens Home itself.
     */
    private void runPreloadTask() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Posted before the blocking sync starts, so the timeout is measured from the
                // start of the sync.
                delayHandler.postDelayed(launchHomeTask, 7000);
                UserSync userSync = new UserSync(SplashActivity.this);
                userSync.syncUserAll(getApplicationContext(), SmartPregnancyApplication.loginInfo.id);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                delayHandler.removeCallbacks(launchHomeTask);
                if (homeLaunched) {
                    return;
                }
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finishSelf();
            }
        }.execute();
    }

    private void initDisplayAndUser() {
        loadScreenSize();
        loadCurrentUser();
    }

    private void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SmartPregnancyApplication.screenWidth = metrics.widthPixels;
        SmartPregnancyApplication.screenHeight = metrics.heightPixels;
    }

    /**
     * runPreloadTask and showAdvert read loginInfo.id from this application-wide field, so it must
     * be loaded before routing begins.
     */
    private void loadCurrentUser() {
        SmartPregnancyApplication.loginInfo = LoginPrefs.getLoginInfo(getApplicationContext());
    }

    private boolean isFirstRun() {
        return AppFirstLoadPrefs.isFirstLoad(this);
    }

    private boolean isGuideStateNeeded() {
        return AppFirstLoadPrefs.isFirstUse(this);
    }

    private boolean isProfileSelected() {
        return UserHealthStore.hasLabels(this);
    }

    /**
     * Sends the user to the first missing setup step: login, then profile labels, then last
     * menstruation date, then cycle rules (the same setup screen with "showMore"). Only a fully
     * set-up user gets past these checks. preload true sends that user through runPreloadTask,
     * which skips the guide-state check.
     */
    private void navigateNext(boolean preload) {
        if (TextUtils.isEmpty(getLoginUserId())) {
            startActivity(new Intent(this, UserLoginActivity.class));
            finishSelf();
        } else if (!isProfileSelected()) {
            startActivity(new Intent(this, IndividualismActivity.class));
            finishSelf();
        } else if (loadDateBean() == null) {
            startActivity(new Intent(this, UserBaseInfoSettingActivity
                    .class));
            finishSelf();
        } else if (loadMensesLaw() == null) {
            startActivity(new Intent(this, UserBaseInfoSettingActivity
                    .class).putExtra("showMore", true));
            finishSelf();
        } else {
            if (preload) {
                runPreloadTask();
            } else if (isGuideStateNeeded()) {
                startActivity(new Intent(this, GuideStateActivity.class));
                finishSelf();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finishSelf();
            }
        }
    }

    /**
     * Resends cached uploads on the shared worker pool, but only when a network is available at
     * start-up.
     */
    private void warmUpCache() {
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    RecommitCache.resendCached
                            (SplashActivity.this.getApplicationContext());
                }
            });
        }
    }

    /**
     * Setting the update-db flag makes needsDataMerge return false, so later launches skip the
     * migration.
     */
    private void markSplashShown() {
        AppFirstLoadPrefs.setUpdateDbState(SplashActivity.this, true);
    }

    /**
     * With an advert, its 1080×1920 image URL is saved (the URL stays empty if no image of that
     * size exists). A 3000 ms fallback message is queued before either the advert screen opens or
     * routing continues. Without an advert, an offline launch with a cached payload shows the
     * cached advert if its image is on disk. Every other case routes with preload true.
     */
    private void showAdvert(AdvertBean.Advert customAdvert) {
        if (customAdvert != null) {
            if (SmartPregnancyApplication.loginInfo.id != null) {
                startService(new Intent(this, DownloadService.class));
            }
            String url = "";
            for (int i = 0; i < customAdvert.display_image.size(); i++) {
                AdvertBean.Advert.ImageUrl img = customAdvert.display_image.get(i);
                if ("1080\u00d71920".equals(img.image_key)) {
                    url = img.image_path;
                    break;
                }
            }
            boolean showAdvertActivity = ResourceUtils
                    .saveAdvertImage(url, customAdvert.show_position,
                            SplashActivity.this, "key");
            // This fallback re-runs navigateNext(false) after 3 s. onDestroy removes it if the
            // activity is destroyed first.
            messageHandler.sendEmptyMessageDelayed
                    (MSG_PERMANCE_ADVERTISING_ACTIVITY, 3000);
            if (showAdvertActivity) {
                openAdvertActivity(customAdvert);
            } else {
                navigateNext(false);
            }
        } else {
            final String payload = AppFirstLoadPrefs.getValue(SplashActivity
                    .this, "advertisingKey");
            if (!TextUtils.isEmpty(payload) && !NetworkUtils
                    .isNetworkAvailable
                            (SplashActivity.this)) {
                AdvertBean.Advert target = pickCachedAdvert(payload);
                if (target != null) {
                    openAdvertActivity(target);
                } else {
                    navigateNext(true);
                }
            } else {
                navigateNext(true);
            }
        }
    }

    /**
     * The dialog is kept in loadingDialog so that MSG_PERMANCE_HOME_ACTIVITY_DELAY can dismiss it
     * once the merge has finished.
     */
    private void showLoadingDialog() {
        loadingDialog = DialogHelper.createLoadingDialog(
                this, "数据合并,请稍等", R.drawable.loading_dialog);
    }

    private void openAdvertActivity(AdvertBean.Advert customAdvert) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", customAdvert);
        startActivity(new Intent(this, AdvertisingActivity.class)
                .putExtras(bundle));
        finishSelf();
    }

    /**
     * preload is true only after a merge that copied rows (MSG_PERMANCE_HOME_ACTIVITY_DELAY), and
     * then routing is queued with no delay. Otherwise routing waits SPLASH_DELAY_MS (2500 ms) on a
     * first run and 200 ms on later runs. The global fields are filled first because the routing
     * steps read them.
     */
    private void startMainFlow(boolean preload) {
        startService(new Intent(this, HomeService.class));
        initDisplayAndUser();
        initLibraries();
        warmUpCache();
        if (isFirstRun()) {
            messageHandler.sendEmptyMessageDelayed(
                    MSG_CHECK_FIRST_RUN,
                    preload ? 0 : SPLASH_DELAY_MS);
        } else {
            messageHandler.sendEmptyMessageDelayed(
                    MSG_CHECK_FIRST_RUN,
                    preload ? 0 : 200);
        }
    }

    private void initLibraries() {
        HealthStatusCache.refreshCache(this.getApplicationContext());
        OtaUpdateHelper.checkForUpdate(this.getApplicationContext());
    }

    private void importKnowledgeXls() {
        SleepParser.parseAndUploadSleep(this, TemperatureFileUtils
                .readExcelFromAssets(this, "201608021524316.xls"));
    }

    private SplashActivityHandler messageHandler;

    /**
     * Only a logged-in user whose data has not been merged yet takes the executor path; everyone
     * else goes straight to startMainFlow(false). The job opens the six legacy stores and takes
     * seven row counts. If any count is positive, it requests the progress dialog, saves each
     * non-empty list with LitePal.saveAll and follows with message 4; otherwise it follows with
     * message 2.
     */
    private void migrateLocalData() {
        final String userId = getLoginUserId();
        if (!TextUtils.isEmpty(userId) && needsDataMerge()) {
            executor.execute(new Runnable() {
                public void run() {
                    TemperatureDao mDao = TemperatureDao.getInstance
                            (SplashActivity.this);
                    mDao.openDatabase();
                    int count = mDao.countTemperatureRecords();
                    int dayBbtCount = mDao.countDayBbtRecords();
                    SleepInfoDao sDao = SleepInfoDao
                            .getInstance(SplashActivity.this);
                    sDao.openDatabase();
                    int countSleep = sDao.countSleepRecords();
                    CalendarNotesDao calendarNoteDao = new CalendarNotesDao
                            (SplashActivity.this);
                    calendarNoteDao.open();
                    int countCalender = calendarNoteDao.getCount();
                    KnowledgeListDao knowledgeDao = new KnowledgeListDao(SplashActivity.this);
                    knowledgeDao.open();
                    int knowledgeCount = knowledgeDao.getCount();
                    LockCycleDao lockCycleDao = LockCycleDao.getInstance
                            (SplashActivity.this);
                    lockCycleDao.openDb();
                    int lockCycleCount = lockCycleDao.getCount();
                    CalendarNotesDao2 calendarNoteDao2 = new CalendarNotesDao2
                            (SplashActivity.this);
                    calendarNoteDao2.open();
                    int countCalender2 = calendarNoteDao2.getCount();
                    int nextMessage;
                    // Example: with only 12 sleep rows, the dialog is requested, only the sleep
                    // list is saved, and MSG_PERMANCE_HOME_ACTIVITY_DELAY follows.
                    if (count > 0 || dayBbtCount > 0 || countSleep > 0 || countCalender > 0 || knowledgeCount > 0 ||
                            lockCycleCount > 0 || countCalender2 > 0) {
                        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                        List tempList = mDao.readAllTemperaturesFromDb();
                        if (tempList != null && tempList.size() > 0) {
                            LitePal.saveAll(tempList);
                        }
                        List dayBotList = mDao.readDayBbtFromDb();
                        if (dayBotList != null && dayBotList.size() > 0) {
                            LitePal.saveAll(dayBotList);
                        }
                        List sleepList = sDao.readSleepFromDb();
                        if (sleepList != null && sleepList.size() > 0) {
                            LitePal.saveAll(sleepList);
                        }
                        List noteList = calendarNoteDao.queryAll();
                        if (noteList != null && noteList.size() > 0) {
                            LitePal.saveAll(noteList);
                        }
                        List knowledgeList = knowledgeDao.queryAllEntities();
                        if (knowledgeList != null && knowledgeList.size() > 0) {
                            LitePal.saveAll(knowledgeList);
                        }
                        List lockcycleList = lockCycleDao.queryAllFromDb();
                        if (lockcycleList != null && lockcycleList.size() > 0) {
                            LitePal.saveAll(lockcycleList);
                        }
                        List noteList2 = calendarNoteDao2
                                .queryAll();
                        if (noteList2 != null && noteList2.size() > 0) {
                            LitePal.saveAll(noteList2);
                        }
                        nextMessage = MSG_PERMANCE_HOME_ACTIVITY_DELAY;
                    } else {
                        nextMessage = MSG_PERMANCE_HOME_ACTIVITY;
                    }
                    // The legacy files are deleted whether or not any rows were copied, and the
                    // merge flag is written last, after the next message has been queued.
                    deleteUserDatabases(userId);
                    messageHandler.sendEmptyMessage(nextMessage);
                    markSplashShown();
                }
            });
        } else {
            startMainFlow(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward, so this
        // instance closes without running the migration or routing again.
        if ((getIntent().getFlags() & Intent
                .FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finishSelf();
            return;
        }

        setContentView(R.layout.layout_splash);
        // The handler and the executor must exist before migrateLocalData, which uses both.
        messageHandler = new SplashActivityHandler(this);
        executor = Executors.newSingleThreadExecutor();
        migrateLocalData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the sync timeout and every queued message type so that nothing routes from a
        // destroyed splash. Executor jobs that were already submitted still finish.
        delayHandler.removeCallbacks(launchHomeTask);
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_CHECK_FIRST_RUN);
            messageHandler.removeMessages(MSG_PERMANCE_ADVERTISING_ACTIVITY);
            messageHandler.removeMessages(MSG_PERMANCE_HOME_ACTIVITY);
            messageHandler.removeMessages(MSG_SHOW_PROGRESS);
            messageHandler.removeMessages(MSG_PERMANCE_HOME_ACTIVITY_DELAY);
        }
        shutdownExecutor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing for the analytics SDK, paired with onPageStart in onResume under the same
        // page name.
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
    }

}
