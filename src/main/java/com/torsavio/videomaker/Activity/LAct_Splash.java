/*
 * Shows the launch screen, asks a server whether an update page should appear, and then fetches
 * start data before opening LAct_Start. onCreate creates the app folder and registers a receiver
 * that stores a referral code. It calls fetchConfig only when a network is available. The mode
 * value in fetchConfig's reply decides between the update page and going straight on to
 * fetchAndOpenStart. That method posts the device id and any referral code, and opens LAct_Start
 * 500 ms after a successful reply.
 */
package com.torsavio.videomaker.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.Until.PayloadUtils;
import com.torsavio.videomaker.Until.StoragePaths;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LAct_Splash extends AppCompatActivity {

    /**
     * Set from the start reply just before LAct_Start opens; being public and static, it outlives
     * this activity.
     */
    public static String splashLink;
    CardView updateButton, skipButton;
    AppCompatTextView updateText, skipText;
    LinearLayout normalLayout;
    ScrollView updateLayout;
    TextView descText, titleText;
    /**
     * "NA" means no referral has arrived yet; getParams leaves the referral param out while the
     * field holds that value.
     */
    private String referralCode = "NA";

    /**
     * Listens for the "referral" action registered in onCreate and keeps the extra of the same
     * name as the referral code.
     */
    BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PlayReferral", "broadcastReceiver_In----");

            Bundle bundle = intent.getExtras();
            referralCode = bundle.getString("referral");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags go on before super.onCreate. On API 19 and up the layout may extend
        // under the system bars, and the navigation bar is translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactsplash);

        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        String mainFolderName = getResources().getString(R.string.mainFolder);
        // mkdir makes only the last directory level, under StoragePaths.rootPath.
        File mainFolder = new File(StoragePaths.rootPath + "/" + mainFolderName);
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }

        updateButton = findViewById(R.id.btnUpdate);
        skipButton = findViewById(R.id.btnSkip);
        updateText = findViewById(R.id.txtUpdate);
        skipText = findViewById(R.id.txtSkip);
        normalLayout = findViewById(R.id.layoutNormal);
        updateLayout = findViewById(R.id.layoutUpdate);
        descText = findViewById(R.id.txtDesc);
        titleText = findViewById(R.id.txtTitle);

        // Registered here and unregistered in onDestroy, so the registration spans the activity's
        // whole life.
        registerReceiver(referralReceiver, new IntentFilter("referral"));
        // Without a network neither request is sent, and the splash layout stays as it was
        // inflated.
        if (AdUtils.isNetworkAvailable(this)) {
            fetchConfig();
        }
    }

    /**
     * Posts to the update endpoint and lays out the screen according to the reply. If the reply
     * has success false, a missing key or malformed JSON, the code inside the try is skipped or
     * throws, so nothing on screen changes.
     */
    private void fetchConfig() {

        String url = StoragePaths.baseUrl + StoragePaths.updateEndpoint;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString and getInt throw when a key is missing, so every field read below
                    // must be present for any of them to take effect.
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        String mode = object.getString(StoragePaths.keyMode);
                        String title = object.getString(StoragePaths.keyTitle);
                        String desc = object.getString(StoragePaths.keyDescription);
                        final String url = object.getString(StoragePaths.keyUpdateUrl);
                        String upText = object.getString(StoragePaths.keyUpdateText);
                        String skipText = object.getString(StoragePaths.keySkipText);
                        int conVal = object.getInt(StoragePaths.keyVersion);


                        // Empty texts keep the layout's own title, description and button labels.
                        if (!title.equals("")) {
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText(title);
                        }

                        if (!desc.equals("")) {
                            descText.setVisibility(View.VISIBLE);
                            descText.setText(desc);
                        }

                        if (!upText.equals("")) {
                            updateText.setText(upText);
                        }

                        if (!skipText.equals("")) {
                            // The local String skipText hides the field of the same name, hence
                            // the qualified access.
                            LAct_Splash.this.skipText.setText(skipText);
                        }

                        // Modes compare case-insensitively. NORMAL goes straight on, and MOVE
                        // shows the update page without turning on the skip button. SKIP and FORCE
                        // show the update page only when the reply's version value exceeds 2, with
                        // a skip button only for SKIP. For example, mode "force" with version 3
                        // shows the page without skip, while version 2 carries on as NORMAL. Any
                        // other mode changes nothing.
                        if (mode.equalsIgnoreCase("NORMAL")) {
                            updateLayout.setVisibility(View.GONE);
                            normalLayout.setVisibility(View.VISIBLE);

                            fetchAndOpenStart();
                        } else if (mode.equalsIgnoreCase("MOVE")) {
                            normalLayout.setVisibility(View.GONE);
                            updateLayout.setVisibility(View.VISIBLE);
                        } else if (mode.equalsIgnoreCase("SKIP") || mode.equalsIgnoreCase("FORCE")) {
                            if (2 < conVal) {
                                normalLayout.setVisibility(View.GONE);
                                updateLayout.setVisibility(View.VISIBLE);
                                if (mode.equalsIgnoreCase("SKIP")) {
                                    skipButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                updateLayout.setVisibility(View.GONE);
                                normalLayout.setVisibility(View.VISIBLE);

                                fetchAndOpenStart();
                            }

                        }

                        // Both listeners are set whatever the mode. The update button opens the
                        // reply's url with ACTION_VIEW, and a failure such as having no app to
                        // open it is only printed.
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            url));
                                    startActivity(in);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Skipping swaps back to the normal layout and continues exactly as NORMAL
                        // mode does.
                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateLayout.setVisibility(View.GONE);
                                normalLayout.setVisibility(View.VISIBLE);

                                fetchAndOpenStart();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection failures show a toast, while other errors are only
                // logged; in either case the splash stays on screen.
                Log.e("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(LAct_Splash.this, "Time Out", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 20000 ms initial timeout, one retry and a backoff multiplier of 1.0. Volley grows the
        // timeout by itself times the multiplier, so the retry waits 40000 ms and a dead server
        // takes about 60 s to report an error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));
        // The shared request queue lives in the Application singleton; both requests here use the
        // same tag.
        Application.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Posts the device id and an optional referral to the splash endpoint. Only a successful reply
     * leads to LAct_Start, so an error or success false leaves the splash showing.
     */
    private void fetchAndOpenStart() {

        String url = StoragePaths.baseUrl + StoragePaths.splashEndpoint;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body goes through PayloadUtils.decode before it is parsed as JSON.
                    String new_response = PayloadUtils.decode(response);
                    JSONObject object = new JSONObject(new_response);

                    boolean success = object.getBoolean("success");
                    if (success) {
                        splashLink = object.getString(StoragePaths.keySplashLink);

                        // Volley delivers responses on the main thread by default, so this Handler
                        // posts there. It opens LAct_Start after 500 ms and finishes the splash so
                        // that back does not return to it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent i = new Intent(LAct_Splash.this, LAct_Start.class);

                                startActivity(i);
                                finish();
                            }
                        }, 500);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error: ", "Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(LAct_Splash.this, "Time Out", Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Each value is run through PayloadUtils.encode before it is sent.
                String androId = PayloadUtils.encode(AdUtils.getAndroidId(LAct_Splash.this));
                params.put(StoragePaths.paramDeviceId, androId);

                // For example, if no referral broadcast has arrived yet, only the device id param
                // is sent.
                if (!referralCode.equals("NA")) {
                    params.put(StoragePaths.paramReferral, PayloadUtils.encode(referralCode));
                }
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));
        Application.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the object is constructed, so this undoes the
        // registration made in onCreate.
        if (referralReceiver != null) {
            unregisterReceiver(referralReceiver);
        }

    }


}
