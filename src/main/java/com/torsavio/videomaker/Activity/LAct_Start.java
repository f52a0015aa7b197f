/*
 * Shows the main menu after the splash: start, my creations, rate and share buttons, plus banner
 * ads. onCreate also starts a short timer that sets the static isAdDisplay flag when it ends.
 * Opening my creations needs both storage permissions. Without them a request goes out, and
 * onRequestPermissionsResult then moves on to the creations screen, points to app settings, or
 * asks again. Back never leaves directly; it shows a rate dialog whose buttons close it, finish
 * the app's activities in this task, or open the store listing.
 */
package com.torsavio.videomaker.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

public class LAct_Start extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built anew on each back press by showRateDialog.
     */
    Dialog rateDialog;
    /**
     * Store listing intent, reused by the rate button and by the dialog's rate button.
     */
    Intent rateIntent;

    private ImageView startImage, rateImage, creationImage, shareImage;
    /**
     * Length in ms of the timer started in onCreate.
     */
    public static long adStartDelay = 100;
    /**
     * startCountDown's parameter has the same name and hides this field inside that method.
     */
    public static  long adTimeout = 10000;;
    /**
     * Holds the most recent timer from startCountDown; each call replaces it.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Static, so it outlives this activity; this class only ever sets it to true, when the timer
     * ends.
     */
    public static boolean isAdDisplay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactstart);

        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdUtils.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));

        startImage = (ImageView) findViewById(R.id.imgStart);
        rateImage = (ImageView) findViewById(R.id.imgRate);
        creationImage = (ImageView) findViewById(R.id.imgCreation);
        shareImage = (ImageView) findViewById(R.id.imgShare);

        startImage.setOnClickListener(this);
        creationImage.setOnClickListener(this);
        rateImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        // adStartDelay is 100 ms, well under the 1000 ms tick interval, so the timer ends after
        // about a tenth of a second.
        startCountDown(adStartDelay).start();
    }


    /**
     * Builds, but does not start, a timer of the given length that logs once a second and sets
     * isAdDisplay when it is done; the caller must call start().
     */
    public static CountDownTimer startCountDown(long adTimeout){
        countDownTimer = new CountDownTimer(adTimeout, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.e("Timer", "seconds remaining: " + millisUntilFinished / 1000);
            }


            public void onFinish() {
                isAdDisplay = true;
                Log.e("Timer", "Done...isAdDisplay is true");
            }
        };
        return countDownTimer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Start goes through AdUtils.showInterstitialAd to LAct_Home with an empty Option.
        if (id == R.id.imgStart) {

            AdUtils.showInterstitialAd(LAct_Start.this,LAct_Home.class, true, new Option(), false);

        } else if (id == R.id.imgRate) {
            // Opens the store listing for a fixed package id rather than getPackageName().
            rateIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torsavio.videomaker"));
            startActivity(rateIntent);
        }
        else if (id == R.id.imgCreation) {
            // My creations needs both storage permissions. Without them, a request is made and
            // onRequestPermissionsResult completes the navigation once both are granted.
            if (hasStoragePermissions()) {

                AdUtils.showInterstitialAd(LAct_Start.this, LAct_MyCreation.class, true, new Option(), false);

            } else {
                requestStoragePermissions();

            }
        }
        else if (id == R.id.imgShare) {
            // Shares only a text message, placed in a chooser titled "Share Application".
            String shareBody = String.format(
                    getString(R.string.share_msg),
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            Intent doc_intent = new Intent();
            doc_intent.setAction(Intent.ACTION_SEND);
            doc_intent.setType("text/plain");
            doc_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            doc_intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(doc_intent, "Share Application"));

        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen on its own; leaving goes through the dialog's next button.
        showRateDialog();
    }

    /**
     * Builds a non-cancelable dialog that neither back nor an outside tap can close, only its
     * three buttons. Any failure while building it is only printed.
     */
    public void showRateDialog() {

        try {
            rateDialog = new Dialog(this);
            rateDialog.setContentView(R.layout.designdilog_rate_us);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rateDialog.setCancelable(false);
            // Full width, with height wrapped to the content, on a transparent background so the
            // layout's own shape shows.
            rateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.show();
            AppCompatButton cancelButton, nextButton, rateButton;

            cancelButton = (AppCompatButton) rateDialog.findViewById(R.id.btnCancel);
            nextButton = (AppCompatButton) rateDialog.findViewById(R.id.btnext);
            rateButton = (AppCompatButton) rateDialog.findViewById(R.id.btnrateapp);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    finishAffinity();
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    rateIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torsavio.videomaker"));
                    startActivity(rateIntent);
                }
            });
            rateDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when both write and read external storage are granted.
     */
    private boolean hasStoragePermissions() {
        int resultWsr = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultRsr = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return (resultWsr == PackageManager.PERMISSION_GRANTED) && (resultRsr == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermissions() {
        // Request code 200 is matched in onRequestPermissionsResult.
        androidx.core.app.ActivityCompat.requestPermissions(LAct_Start.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Results follow the order requested: index 0 is write and index 1 is read.
                if (grantResults.length > 0) {
                    boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // After a denial, a false rationale means the system will no longer show the
                    // permission prompt.
                    boolean writePermissionOkToAsk = shouldShowRequestPermissionRationale(permissions[0]);
                    boolean readPermissionOkToAsk = shouldShowRequestPermissionRationale(permissions[1]);

                    // Three cases. Both granted moves on to my creations. If neither can be asked
                    // again, for example both denied with "don't ask again", a dialog offers app
                    // settings. Otherwise, on API 23 and up, a dialog lets the user request both
                    // again.
                    if (writePermissionGranted && readPermissionGranted) {
                        AdUtils.logWarning("Permission", "Permission Granted, Now you can access Read State Permission Data.");

                        AdUtils.showInterstitialAd(LAct_Start.this, LAct_MyCreation.class, true,
                                new Option(), false);

                    } else if (!writePermissionOkToAsk && !readPermissionOkToAsk) {
                        String message = "You need to allow access to the permissions. Without this permission you can't access your storage. Are you sure deny this permission?";
                        showPermissionDeniedDialog(message,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent();
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package: uri holding this app's name opens its details
                                        // page in system settings.
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                    }
                                }
                        );
                        AdUtils.logWarning("Permission", "Permission Deny Dialog");
                    } else {
                        AdUtils.logWarning("Permission", "Permission Denied, You cannot access Read State Permission Data.");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String message = "You need to allow access to the permissions";
                            // The OK button repeats the request with code 200, so its result comes
                            // back to this method.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showDialog(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                                        }
                                    }
                                });
                                // return leaves the method here; the break below covers the
                                // remaining paths.
                                return;
                            }

                        }

                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener and only closes the dialog.
     */
    private void showDialog(String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", ok)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Deny Permission only closes the dialog; Give Permission runs ok.
     */
    private void showPermissionDeniedDialog(String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage(message)
                .setPositiveButton("Give Permission", ok)
                .setNegativeButton("Deny Permission", null)
                .create()
                .show();
    }
}
