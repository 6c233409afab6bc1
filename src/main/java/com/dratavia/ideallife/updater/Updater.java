/*
 * Keeps the app's local web bundle and its native APK up to date. initialize() must run first. It
 * checks the bundle on disk, installs any staged silent update and starts a 200 ms timer. start()
 * then posts the installed versions to the server, and parseUpdateInfo() turns the reply into an
 * APK prompt task and/or a hot-update task. The timer keeps running whichever task is pending,
 * preferring the APK one. The hot task downloads hash-checked files into a staging folder and
 * either swaps them in at once or leaves them for the next launch. Every outcome ends in stop(),
 * which sends the one-time update state to the main web view and hides the fragment.
 */
package com.dratavia.ideallife.updater;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.dratavia.ideallife.BuildConfig;
import com.dratavia.ideallife.GtFutureLife;
import com.dratavia.ideallife.view.BaseWebView;
import com.dratavia.module_common_business.utils.OkHttpHelper;
import com.sollenia.sdk.manager.WebViewManager;
import com.sollenia.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A lazily created singleton; all state lives in instance fields that are shared between the timer
 * thread, the network threads and the main handler.
 */
@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored", "NullableProblems"})
public class Updater {

    static final String TAG = Updater.class.getSimpleName();

    // The ignore version and ignore time are stored together when an optional APK prompt is
    // dismissed, so the same version is not offered again for three days.
    private static final String SP_KEY_APK_IGNORE_VERSION = "SP_KEY_APK_IGNORE_VERSION";
    private static final String SP_KEY_APK_IGNORE_TIME = "SP_KEY_APK_IGNORE_TIME";
    // Holds the "name(code)" string of the last launched native build; when it differs, the APK
    // was reinstalled and the web bundles are discarded.
    private static final String SP_KEY_APK_VERSION = "SP_KEY_APK_VERSION";
    // Names a hot version fully downloaded in silent mode into www_new; when it is present, the
    // next initialize() swaps it in.
    private static final String SP_KEY_HOT_SILENCE_VERSION = "SP_KEY_HOT_SILENCE_VERSION";

    private static Updater sInstance = null;

    public static synchronized Updater getInstance() {
        if (sInstance == null) {
            sInstance = new Updater();
        }
        return sInstance;
    }

    public interface Callback {
        void render(String indexUrl);
    }

    private boolean mStarted = false;
    // Stays true unless a prompt or progress screen is shown, and then picks SKIP over FINISH in
    // sendCallback().
    private boolean mSkipSurface = true;
    // Only ever set to true, so the update state is delivered at most once per process.
    private boolean mAlreadySendCallback = false;

    private Callback mCallback;
    private UpdaterFragment mUpdaterFragment;

    // Created with the no-argument constructor in initialize(), so it is bound to that thread's
    // Looper and initialize() must run on a Looper thread.
    private Handler mHandler;
    private Timer mTaskTimer;
    // Set by parseUpdateInfo() and polled by the timer; a null value means there is nothing to
    // run.
    private Runnable mApkTaskRunnable, mHotTaskRunnable;

    private SPUtils mSP;

    // www is the live bundle, www_old the previous one kept for rollback, and www_new the staging
    // folder that hot downloads fill.
    private File mWwwFile, mOldWwwFile, mNewWwwFile;
    private File mSandboxFile, mIndexFile;
    private File mApkFile;

    public void initialize(UpdaterFragment updaterFragment) {
        mHandler = new Handler();
        mUpdaterFragment = updaterFragment;

        mSandboxFile = new File(PathUtils.getInternalAppFilesPath(), "sandbox");

        mWwwFile = new File(mSandboxFile, "www");
        mOldWwwFile = new File(mSandboxFile, "www_old");
        mNewWwwFile = new File(mSandboxFile, "www_new");

        mApkFile = new File(PathUtils.getInternalAppCachePath(), "update.apk");

        mIndexFile = new File(mWwwFile, "index.html");

        mSP = SPUtils.getInstance("Updater");

        // For example, version name 1.0.0 and code 2 give "1.0.0(2)".
        String version = String.format(Locale.getDefault(), "%s(%d)", GtFutureLife.Companion.getVersionName(), GtFutureLife.Companion.getVersionCode());

        // A new native build invalidates every downloaded bundle, so getIndexUrl() falls back to
        // the packaged assets.
        if (!mSP.getString(SP_KEY_APK_VERSION, "").equals(version)) {
            LogUtil.d(TAG, "原生覆盖安装重置www文件夹");
            clearWWW();
            mSP.put(SP_KEY_APK_VERSION, version);
        } else {
            // The staged silent update is swapped in first, so checkWWW() validates the new bundle
            // and can roll it back.
            if (mSP.contains(SP_KEY_HOT_SILENCE_VERSION)) {
                if (BuildConfig.DEBUG) {
                    LogUtil.d(TAG, "静默模式:安装更新包");
                    mUpdaterFragment.toast("静默模式:安装更新包");
                }
                installHot();
            }

            checkWWW();
        }

        initTask();
    }

    // TimerTask runs on the timer thread and not on the main thread, starting immediately and then
    // every 200 ms; each task guards itself with isRunning, so repeated calls are harmless.
    private void initTask() {
        if (mTaskTimer == null) {
            mTaskTimer = new Timer();
            mTaskTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task();
                }
            }, 0, 200);
        }
    }

    private void task() {
        // The fields are copied to locals because stop() or the dialog callbacks can null them
        // from other threads between the check and the call.
        Runnable apkTaskRunnable = mApkTaskRunnable;
        if (apkTaskRunnable != null) {
            // 有APK版本更新
            apkTaskRunnable.run();
        } else {
            Runnable hotTaskRunnable = mHotTaskRunnable;
            if (hotTaskRunnable != null) {
                // 有热更新
                hotTaskRunnable.run();
            }
        }
    }

    // Only the first call proceeds until stop() clears mStarted.
    public synchronized void start(Callback callback) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mCallback = callback;
        checkUpdate();
    }

    // May be called many times from many threads; sendCallback() is one-shot, and nulling both
    // tasks leaves the timer idle.
    public synchronized void stop() {
        sendCallback();
        mStarted = false;
        mApkTaskRunnable = null;
        mHotTaskRunnable = null;
        mUpdaterFragment.hide();
    }

    private void clearWWW() {
        // The second argument commits the removal synchronously before the folders are deleted.
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION, true);
        FileUtils.delete(mWwwFile);
        FileUtils.delete(mOldWwwFile);
        FileUtils.delete(mNewWwwFile);
    }

    private boolean checkWWW() {
        // The bundle counts as broken when index.html is missing or empty, or when version.json
        // gives no webVersion.
        if (!mIndexFile.exists() || mIndexFile.length() == 0 || Utils.isEmpty(getMainAppVersion())) {
            LogUtil.w(TAG, "壳应用回滚");
            rollBack();
            return false;
        }
        return true;
    }

    // requireNonNull throws if no main web view is registered at this point.
    private void sendCallback() {
        if (mAlreadySendCallback) {
            return;
        }

        mAlreadySendCallback = true;
        UpdateState updateState = mSkipSurface ? UpdateState.SKIP : UpdateState.FINISH;
        Objects.requireNonNull((BaseWebView) WebViewManager.INSTANCE.getMain()).onUpdateStateChanged(updateState);
    }

    private void rollBack() {
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION);
        // Restores the previous bundle if it exists; otherwise it wipes everything so that the
        // assets are used.
        if (mOldWwwFile.exists()) {
            Utils.deleteFile(mWwwFile);
            mOldWwwFile.renameTo(mWwwFile);
        } else {
            clearWWW();
        }
    }

    private void installHot() {
        // The marker is cleared before the existence check, so it is used up even when www_new is
        // missing.
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION);
        if (!mNewWwwFile.exists()) {
            return;
        }

        Utils.deleteFile(mOldWwwFile);

        mWwwFile.renameTo(mOldWwwFile);
        mNewWwwFile.renameTo(mWwwFile);
    }

    public String getIndexUrl() {
        return mIndexFile.exists() ? "file://" + mIndexFile.getAbsolutePath() : "file:///android_asset/main/index.html";
    }

    private static boolean isInside(File base, File file) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator stops a sibling from
        // matching: "/x/www_new/a" does not start with "/x/www/".
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 获取壳应用的版本号:用于热升级版本,与原生版本不一样
     */
    public String getMainAppVersion() {
        String version = "";
        try {
            // version.json is read from the sandbox only when the sandbox index exists, and from
            // the assets otherwise. Any failure returns "", and the value is upper-cased, so
            // "v1.2" becomes "V1.2".
            String content = mIndexFile.exists() ? FileIOUtils.readFile2String(new File(mWwwFile, "version.json")) : ResourceUtils.readAssets2String("main/version.json");
            version = new JSONObject(content).optString("webVersion").toUpperCase();
        } catch (Exception e) {
            LogUtil.w(TAG, "无法获取壳应用版本");
        }
        return version;
    }

    private void checkUpdate() {
        // Builds the request on a new thread; the OkHttp callbacks then run on OkHttp's threads,
        // and every failure path ends in stop().
        new Thread(() -> {

            JsonObject request = new JsonObject();
            // The native version name is prefixed with "V", so 1.0.0 is sent as "V1.0.0".
            request.addProperty("version", "V" + GtFutureLife.Companion.getVersionName());
            request.addProperty("hotUpdateVersion", getMainAppVersion());
            request.addProperty("phoneSystemType", "ANDROID");
            request.addProperty("terminalIdentifying", GtFutureLife.Companion.getApplicationId());

            OkHttpHelper.Companion.getDefault().post("/app/version/update", request, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    stop();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        parseUpdateInfo(new JSONObject(response.body().string()));
                    } catch (Exception e) {
                        stop();
                    }
                }
            });
        }).start();
    }

    // 解析检测更新返回
    final void parseUpdateInfo(JSONObject json) {
        // Anything other than code 0 with a data object ends the update flow.
        int code = json.optInt("code");
        JSONObject data = json.optJSONObject("data");
        if (code != 0 || data == null) {
            Log.d(TAG, "无法获取更新信息");
            stop();
            return;
        }

        JSONObject apk = data.optJSONObject("newProtogenesisVersionResponseDTO");
        JSONObject hot = data.optJSONObject("hotVersionResponseDTO");

        if (apk == null && hot == null) {
            stop();
        } else {
            createApkTask(apk, hot);
            createHotTask(hot);
        }
    }

    private void render() {
        LogUtil.d(TAG, "渲染壳应用");
        if (mCallback != null) {
            // Posted to the main handler because the hot task calls this from a worker thread.
            mHandler.post(() -> mCallback.render(getIndexUrl()));
        }
    }

    public void onRenderComplate(String url, boolean success) {
    }

    private void downloadApk(JSONObject apk) {
        // checkUrl must accept fileUrl before anything is shown; otherwise the user sees a toast
        // and the flow stops.
        if (apk == null || !Utils.checkUrl(apk.optString("fileUrl"))) {
            mUpdaterFragment.toast("无效的下载路径");
            stop();
            return;
        }

        mUpdaterFragment.showProgress("下载中", null);

        Utils.downloadFile(apk.optString("fileUrl"), mApkFile, new Utils.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Maps a 0–100 percentage to 0–1, so 45 becomes 0.45.
                mUpdaterFragment.updateProgress(progress * 0.01f);
            }

            @Override
            public void onSuccess() {
                // On API 23 and lower, the cached APK is made world-readable with chmod so the
                // package installer can open it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    try {
                        Process process = Runtime.getRuntime().exec("chmod 755 " + mApkFile);
                        process.waitFor();
                    } catch (Exception ignore) {
                        LogUtil.e(TAG, "安装文件权限修改失败");
                    }
                }
                // After the install is handed off, the process kills itself one second later.
                AppUtils.installApp(mApkFile);
                stop();
                mHandler.postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 1000 );
            }

            @Override
            public void onFailed() {
                // The failure toast and stop() are posted to the main handler.
                mHandler.post(() -> {
                    mUpdaterFragment.toast("下载失败");
                    stop();
                });
            }
        });

    }

    private void createApkTask(JSONObject apk, JSONObject hot) {
        if (apk == null) {
            return;
        }
        // An updateTip of "PROTOGENESIS" makes the update mandatory, which bypasses the ignore
        // window.
        boolean force = "PROTOGENESIS".equals(apk.optString("updateTip"));
        String version = apk.optString("version");

        if (!force) {
            String ignoreVersion = mSP.getString(SP_KEY_APK_IGNORE_VERSION, "");
            if (ignoreVersion.equals(version)) {
                long ignoreTime = mSP.getLong(SP_KEY_APK_IGNORE_TIME, 0);
                long now = System.currentTimeMillis();
                // The window is 1000*60*60*24*3 = 259,200,000 ms, which is three days and fits in
                // an int. While it lasts, the APK task is skipped and only the hot task, if any,
                // remains.
                if (now - ignoreTime < (1000 * 60 * 60 * 24 * 3)) {
                    if (hot == null) {
                        stop();
                    }
                    return;
                }
            }
        }

        mApkTaskRunnable = new Runnable() {
            private boolean isRunning = false;

            @Override
            public void run() {
                // The timer calls this every 200 ms, and the flag makes sure the dialog is shown
                // only once.
                if (isRunning) {
                    return;
                }
                isRunning = true;
                mSkipSurface = false;

                // Confirm drops the hot task and starts the APK download. Dismiss records the
                // version and time and stops only when no hot task is waiting.
                mUpdaterFragment.showMessage(version, apk.optString("description"), force,
                        view -> {
                            mHotTaskRunnable = null; // 中断升级壳应用程序
                            downloadApk(apk);
                        },
                        view -> {
                            mApkTaskRunnable = null;

                            mSP.put(SP_KEY_APK_IGNORE_VERSION, version);
                            mSP.put(SP_KEY_APK_IGNORE_TIME, System.currentTimeMillis());

                            if (mHotTaskRunnable == null) {
                                stop();
                            }
                        });
            }
        };
    }

    private void createHotTask(JSONObject hot) {
        if (hot == null) {
            return;
        }
        String uploadUrl = hot.optString("fileUrl");
        String downloadUrl = hot.optString("extractFileUrl");

        // Both URLs must pass checkUrl; a bad entry stops the flow only when there is no APK task
        // to continue it.
        if (!(Utils.checkUrl(uploadUrl) && Utils.checkUrl(downloadUrl))) {
            if (mApkTaskRunnable == null) {
                stop();
            }
            return;
        }

        mHotTaskRunnable = new Runnable() {
            private boolean isRunning = false;

            @Override
            public void run() {
                if (isRunning) {
                    return;
                }
                isRunning = true;

                String version = hot.optString("version");

                String silenceVersion = mSP.getString(SP_KEY_HOT_SILENCE_VERSION, "");
                // The same version is already staged, so nothing is downloaded and the install
                // waits for the next initialize().
                if (silenceVersion.equals(version)) {
                    if (BuildConfig.DEBUG) {
                        LogUtil.d(TAG, "静默模式:更新包已存在，下次启动更新");
                        mUpdaterFragment.toast("静默模式:更新包已存在，下次启动更新");
                    }
                    stop();
                    return;
                }

                mSP.remove(SP_KEY_HOT_SILENCE_VERSION);

                // In silent mode, an updateStatus of "START" hides the fragment and releases the
                // web view right away, while the download continues in the background.
                boolean silence = "START".equals(hot.optString("updateStatus"));
                if (silence) {
                    if (BuildConfig.DEBUG) {
                        LogUtil.d(TAG, "静默模式:开始更新");
                        mUpdaterFragment.toast("静默模式:开始更新");
                    }
                    mUpdaterFragment.hide();
                    sendCallback();
                } else {
                    mSkipSurface = false;
                    mUpdaterFragment.showProgress("资料包更新中...", "优化升级后体验更佳");
                }

                new Thread(() -> {
                    Log.d(TAG, "正在获取远程指纹列表");
                    // The manifest is a JSON array of entries with "file" and "hash", fetched from
                    // extractFileUrl.
                    ResponseBody res = Utils.downloadFile(downloadUrl + "/chcp.manifest");

                    if (res == null) {
                        stop();
                        return;
                    }

                    try {
                        Log.d(TAG, "正在下载热更新包");
                        if (!silence) {
                            mUpdaterFragment.updateProgressMessage("资料包更新中...");
                        }
                        String content = res.string();
                        JSONArray manifest = new JSONArray(content);

                        // The manifest is saved into www_new before any file is fetched.
                        Utils.saveFile(new File(mNewWwwFile, "chcp.manifest"), content);

                        for (int i = 0; i < manifest.length(); i++) {

                            if (!silence) {
                                // Progress is i/length, so with 10 entries the fourth one shows
                                // 0.3.
                                mUpdaterFragment.updateProgress(i * 1.f / manifest.length());
                            }

                            JSONObject info = manifest.getJSONObject(i);
                            String path = info.getString("file");
                            String hash = info.getString("hash");

                            if (Utils.isEmpty(path) || Utils.isEmpty(hash)) {
                                stop();
                                if (!silence) {
                                    mUpdaterFragment.toast("资料包更新错误");
                                }
                                return;
                            }

                            File oldFile = new File(mWwwFile, path);
                            File newFile = new File(mNewWwwFile, path);

                            // Entries whose path resolves outside either bundle folder, such as
                            // "../x", abort the whole update.
                            if (!isInside(mWwwFile, oldFile) || !isInside(mNewWwwFile, newFile)) {
                                stop();
                                if (!silence) {
                                    mUpdaterFragment.toast("资料包更新错误");
                                }
                                return;
                            }

                            // A file already in www_new with the right hash is kept, so an
                            // interrupted download resumes.
                            String currentHash = Utils.hash(newFile);

                            if (hash.equals(currentHash)) {
                                // 判断是否已经下载
                                continue;
                            }

                            currentHash = Utils.hash(oldFile);

                            // A file that is unchanged in the live bundle is copied locally
                            // instead of downloaded.
                            if (hash.equals(currentHash) && Utils.copyFile(oldFile, newFile)) {
                                // 判断是否能从旧地址拷贝
                                continue;
                            }

                            String errMsg = "";

                            // Makes up to three attempts. A hash mismatch, a failed save or a null
                            // response each set errMsg and retry, and only a successful save
                            // clears it.
                            for (int j = 0; j < 3; j++) {
                                ResponseBody response = Utils.downloadFile(String.format("%s/%s", downloadUrl, path));
                                if (response != null) {
                                    byte[] bytes = response.bytes();
                                    currentHash = Utils.hash(bytes);
                                    if (!hash.equals(currentHash)) {
                                        errMsg = "资料包更新错误";
                                        continue;
                                    }
                                    if (Utils.saveFile(newFile, bytes)) {
                                        errMsg = "";
                                        break;
                                    }
                                    errMsg = "无法保存文件";
                                } else {
                                    errMsg = "网络错误";
                                }
                            }

                            if (!errMsg.isEmpty()) {
                                stop();
                                if (!silence) {
                                    mUpdaterFragment.toast(errMsg);
                                }
                                return;
                            }
                        }

                        // version.json is written with the server's version; getMainAppVersion()
                        // reads it after the swap, and checkWWW() needs it to be non-empty.
                        File fv = new File(mNewWwwFile, "version.json");
                        JSONObject jv = new JSONObject();
                        try {
                            jv.put("webVersion", version);
                        } catch (Exception ignore) {
                        }
                        Utils.saveFile(fv, jv.toString());

                        if (silence) {
                            if (BuildConfig.DEBUG) {
                                LogUtil.d(TAG, "静默模式:下载完成");
                                mUpdaterFragment.toast("静默模式:下载完成");
                            }
                            // A synchronous commit of the marker makes the next initialize()
                            // install this bundle.
                            mSP.put(SP_KEY_HOT_SILENCE_VERSION, version, true);
                            stop();
                        } else {

                            // Swaps the folders in now. If checkWWW() fails, it has already rolled
                            // back, so render() shows the restored bundle or the assets.
                            installHot();

                            if (checkWWW()) {
                                mUpdaterFragment.updateProgress(1);
                                mUpdaterFragment.updateProgressMessage("更新完成");
                                // A successful update stays on screen for 3.5 s before stop()
                                // hides it.
                                mHandler.postDelayed(() -> stop(), 3500);
                                render();
                            } else {
                                render();
                                stop();
                                mUpdaterFragment.toast("资料包更新失败");
                            }
                        }


                    } catch (Exception e) {
                        // Any parse, I/O or hash exception ends the flow and leaves www_new partly
                        // filled.
                        stop();
                        if (!silence) {
                            mUpdaterFragment.toast("资料包更新错误");
                        }
                        e.printStackTrace();
                    }
                }).start();
            }
        };
    }

}
