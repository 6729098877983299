/*
 * Presents a screen of five sources and passes the chosen source, together with the skin picked on
 * the previous screen, on to ResourseActivity. Each getSourseN handler records a numeric id and a
 * string, then checks write access to shared storage. With access, fileWorking saves the skin
 * bitmap as a PNG under Pictures/skinsForMap. It then plays a Unity interstitial for sources 1 to
 * 3, whose finish callback opens ResourseActivity, or opens it directly for sources 4 and 5.
 * Without access it goes through the permission request, and a grant resumes fileWorking only
 * after a button press has cleared isFirstPermRationaleShow.
 */
package com.zenvotec.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ContentActivity extends AppCompatActivity {

    /**
     * Keys under which nextActivity stores the source id (int) and the source type (string) in the
     * outgoing intent.
     */
    public static final String SOURSE = "sourse";
    public static final String SOURSE_TYPE = "sourse_type";

    private final AdWaitingHandler adWaitingHandler = new AdWaitingHandler(this);
    private ConsentSDK consentSDK = null;

    ViewGroup BannerAdContainer;
    ProgressBar progressBarLoading;
    ScrollView scrollViewWrapper;
    private LinearLayout linearLayoutContent;

    /**
     * Reset to 0 when an interstitial finishes and when the activity stops.
     */
    int countTimer = 0;
    /**
     * Comes from MainActivity.SKIN, default 0: 0 writes no file, 1 writes boySkin.png, and any
     * other nonzero value writes girlSkin.png.
     */
    int skinId;

    private static final int REQUEST_PERMISSIONS_WRITE_STORAGE = 150;
    /**
     * Stays true until a source button is pressed, so a grant that follows the startup alert does
     * not start fileWorking on its own.
     */
    boolean isFirstPermRationaleShow = true;
    /**
     * Set while the startup alert is showing, so the next request on the rationale branch opens
     * the system dialog instead of the snackbar.
     */
    boolean isShowRationaleAlert = false;

    /**
     * Defaults are sent if an ad finishes before any button is pressed (for example the
     * interstitial from onCreate): ResourseActivity then gets id 1 and "map".
     */
    int sourseId = 1;
    String sourseType = "map";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity Ads is initialized before the banner and interstitial calls below use it.
        UnityAds.initialize(this, UnityAdsConfig.UnityAdsAppID, UnityAdsConfig.TestModeON);
        setContentView(R.layout.activity_content);
        BannerAdContainer = findViewById(R.id.bannerAdContainer);
        skinId = this.getIntent().getIntExtra(MainActivity.SKIN, 0);
        initLayoutElements();
        initConsentSDK(this);
        showUnityBannerADs();
        showUnityInterstitialAds();
        // On startup without write access, a non-cancelable alert explains the need, and its OK
        // button starts the request.
        if (!isWrite()) {
            isShowRationaleAlert = true;
            createAlert().create().show();
        }
    }


    /**
     * The signature takes a View so it can serve as a click handler; getSourse2 to getSourse5
     * differ only in the id and the string resource.
     */
    public void getSourse1(View view) {
        isFirstPermRationaleShow = false;
        sourseId = 1;
        sourseType = getString(R.string.sourse1);
        if (!isWrite()) {
            // Passing false means the request does not run fileWorking itself; the work resumes in
            // onRequestPermissionsResult once permission is granted.
            requestPermissionsForApp(false);
        } else {
            fileWorking();
        }
    }

    public void getSourse2(View view) {
        isFirstPermRationaleShow = false;
        sourseId = 2;
        sourseType = getString(R.string.sourse2);
        if (!isWrite()) {
            requestPermissionsForApp(false);
        } else {
            fileWorking();
        }
    }

    public void getSourse3(View view) {
        isFirstPermRationaleShow = false;
        sourseId = 3;
        sourseType = getString(R.string.sourse3);
        if (!isWrite()) {
            requestPermissionsForApp(false);
        } else {
            fileWorking();
        }
    }

    public void getSourse4(View view) {
        isFirstPermRationaleShow = false;
        sourseId = 4;
        sourseType = getString(R.string.sourse4);
        if (!isWrite()) {
            requestPermissionsForApp(false);
        } else {
            fileWorking();
        }
    }

    public void getSourse5(View view) {
        isFirstPermRationaleShow = false;
        sourseId = 5;
        sourseType = getString(R.string.sourse5);
        if (!isWrite()) {
            requestPermissionsForApp(false);
        } else {
            fileWorking();
        }
    }

    /**
     * Проверяем есть ли доступ к хранилищу
     */
    @SuppressLint("WrongConstant")
    public boolean isWrite() {
        // Below Android M there is no runtime permission, so only the writability check below
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Even with the permission granted, this returns false if the external storage root is not
        // writable.
        return Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * Создаем файл для работы со скином
     */
    public void setSkin() {
        String picturesPath;
        if (skinId != 0) {
            if (isWrite()) {
                picturesPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                File dir = new File(picturesPath + "/skinsForMap");
                Bitmap skinBitmap = null;
                String skinFileName = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Turning off inScaled keeps the drawable's pixel size instead of scaling it to
                // the screen density.
                options.inScaled = false;
                if (skinId == 1) {
                    skinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.boy_skin, options);
                    skinFileName = "boySkin.png";
                } else {
                    skinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.girl_skin, options);
                    skinFileName = "girlSkin.png";
                }
                // mkdir creates only the last folder, so if Pictures is missing, nothing is
                // written and no toast appears.
                if (dir.exists() || dir.mkdir()) {
                    File skinFile = new File(dir, skinFileName);
                    try {
                        FileOutputStream outputStream = new FileOutputStream(skinFile);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                        // Scanning the file registers it with the media store, so gallery apps can
                        // list the new PNG.
                        MediaScannerConnection.scanFile(this, new String[]{skinFile.getAbsolutePath()}, new String[]{"image/png"}, null);
                    } catch (IOException e) {
                        // A write failure only shows a toast; fileWorking still goes on to the ad
                        // or the next screen.
                        Toast.makeText(this, R.string.skin_not_saved, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // If access was lost since the button check, the request is raised again and the
                // skin is not saved this time.
                requestPermissionsForApp(false);
            }
        }
    }



    /**
     * Передаем источник, переходим к следующему активити
     */
    public void nextActivity(Intent intent) {
        intent.putExtra(SOURSE, sourseId);
        intent.putExtra(SOURSE_TYPE, sourseType);
        startActivity(intent);
    }
    private void initConsentSDK(Context context)
    {
        consentSDK = new ConsentSDK.Builder(context).addPrivacyPolicy(getString(R.string.consert_url)) // Add your privacy policy url
                .addPublisherId(getString(R.string.publishe_ad_id)) // Add your admob publisher id
                .build();

    }
    private void showUnityInterstitialAds() {
        // Of the listener callbacks, only onUnityAdsFinish acts.
        IUnityAdsListener iUnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Every finish state (completed, skipped or error) opens ResourseActivity with the
                // current sourseId and sourseType.
                nextActivity(new Intent(ContentActivity.this, ResourseActivity.class));
                countTimer = 0;
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        };
        // The listener is registered on the static UnityAds API, so each call to this method
        // replaces the previous listener.
        UnityAds.setListener(iUnityAdsListener);
        UnityAds.load(UnityAdsConfig.UnityInterstitialAdPlacement);
        // If the placement is not ready at this first call, the call repeated after 5000 ms gives
        // it a second chance to show.
        UnityAdsConfig.showUnityInterstitialAd(ContentActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityAdsConfig.showUnityInterstitialAd(ContentActivity.this);

            }
        }, 5000);
    }

    private void showUnityBannerADs() {
        // The existing banner is destroyed first, so reloading does not leave a second banner in
        // the container.
        UnityAdsConfig.destroyUnityBannerAd();
        UnityAdsConfig.loadAndShowUnityBannerAds(this, BannerAdContainer);
        UnityAdsConfig.showUnityBannerAd(this, BannerAdContainer);
    }

    /**
     * Инициализируем layout элементы
     */
    private void initLayoutElements() {
        linearLayoutContent = findViewById(R.id.body_activity_content);
        scrollViewWrapper = findViewById(R.id.wrapper_content);
        progressBarLoading = findViewById(R.id.progress_bar_loading_content);
    }

    /**
     * В этом окне запускаем запрос на разрешение к данным пользователя
     */

    private AlertDialog.Builder createAlert() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.warning_title)
                .setMessage(R.string.rationale_msg)
                .setPositiveButton(R.string.say_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // isShowRationaleAlert is still true here, so on the rationale branch this
                        // call opens the system dialog directly.
                        requestPermissionsForApp(false);
                        dialog.cancel();
                    }
                }).setCancelable(false);
    }

    /**
     * Запрашиваем разрешение для доступа к данным пользователя
     */
    @SuppressLint("WrongConstant")
    public void requestPermissionsForApp(boolean doFileWork) {
        // Three outcomes when permission is missing: with no rationale needed, the system dialog
        // opens; right after the startup alert, the dialog opens and the flag is cleared;
        // otherwise a snackbar offers a retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // нет доступа к данным пользователя вызываем диалоговое окно на получение разрешения
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_STORAGE);
                } else {
                    if (isShowRationaleAlert) {
                        // После окна с объяснением сразу показываем системный запрос
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_STORAGE);
                        isShowRationaleAlert = false;
                    } else // Если отказался показываем запрос снек
                    {
                        Snackbar.make(scrollViewWrapper, getResources().getText(R.string.rationale_msg_short), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getText(R.string.say_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_STORAGE);
                                    }
                                }).show();
                    }
                }
            }
            // doFileWork would run fileWorking right after the request, without waiting for the
            // result; every call in this file passes false.
            if (doFileWork) {
                fileWorking();
            }
        } else if (doFileWork) {
            fileWorking();
        }
    }

    /**
     * Работаем с файлом
     */
    private void fileWorking() {
        // Example: with access granted, pressing source 4 saves the skin and opens
        // ResourseActivity at once, while source 2 first plays the interstitial.
        setSkin();
        if (sourseId == 1 || sourseId == 2 || sourseId == 3) {
            showUnityInterstitialAds();
        } else {
            nextActivity(new Intent(this, ResourseActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_WRITE_STORAGE:
                // An empty grantResults (an interrupted request) counts as not granted, and a
                // denial does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isFirstPermRationaleShow) {
                        fileWorking();
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Drops any pending message of code 1 so nothing is handled after the screen leaves.
        adWaitingHandler.removeMessages(1);
        countTimer = 0;
        super.onStop();
    }

    /**
     * Holds the activity through a weak reference, so a queued message does not keep a destroyed
     * activity alive.
     */
    private static class AdWaitingHandler extends Handler {

        private final WeakReference<ContentActivity> mActivity;

        AdWaitingHandler(ContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed together with the activity.
        UnityAdsConfig.destroyUnityBannerAd();
        super.onDestroy();
    }
}
