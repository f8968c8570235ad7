/*
 * Splash screen that waits for a network connection, starts the AppLovin MAX SDK once per process,
 * and opens MainActivity either when an interstitial has loaded or when the splash countdown runs
 * out. Network checks repeat every second through a Handler until a connection appears, and
 * onDestroy removes the pending checks and the countdown so nothing fires after the screen is
 * gone. Back must be pressed twice within two seconds to close it.
 */
package com.quadavio.anime.mcpe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadavio.anime.mcpe.R;
import com.quadavio.anime.mcpe.utilities.Constant;
import com.quadavio.anime.mcpe.utilities.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ActivitySplash extends AppCompatActivity {

    private ProgressBar progressBar;
    private long exitTime = 0;
    private final Handler handler = new Handler();
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the network and SDK logic before the layout is set; the line that follows resets
        // the transition counter to its limit, so the first nextCounterTransition call clears
        // skipShowInterCounter and leaves the first interstitial unblocked.
        logicLoad();

        //Run_Inter-Ad_after_X-Clicks
        MyApplication.getInstance().count = Constant.countTransition;

        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBarSA);
        initComponent();
    }

    /**
     * Reschedules itself every 1000 ms until a network is available, and only then initializes the
     * SDK and starts the countdown.
     */
    private void checkInternet() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNetworkAvailable(ActivitySplash.this)) {
                    MyApplication.getInstance().initMaxSdk(ActivitySplash.this);
                    cdStartMainActivity();
                    Log.d("INFO", "Network Available");
                } else {
                    checkInternet();
                }
            }
        }, 1000);
    }

    private void cdStartMainActivity() {
        // Ticks once a second for Constant.splashTime milliseconds, and MainActivity opens on
        // whichever comes first: a tick that sees isInterAdLoaded set, or the end of the
        // countdown.
        countDownTimer = new CountDownTimer(Constant.splashTime, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("INFO", "Timer: " + millisUntilFinished / 1000);
                if (MyApplication.getInstance().isInterAdLoaded) {
                    // cancel stops onFinish from firing as well, so MainActivity is started only
                    // once.
                    cancel();
                    startMainActivity();
                }
            }

            public void onFinish() {
                startMainActivity();
            }
        }.start();
    }

    /**
     * When the SDK has already been initialized in this process, only connectivity is polled, by
     * rerunning this method every second, before the countdown starts.
     */
    private void logicLoad() {
        if (!MyApplication.getInstance().initAds) {
            checkInternet();
        } else {
            if (Utils.isNetworkAvailable(this)) {
                cdStartMainActivity();
            } else {
                handler.postDelayed(this::logicLoad, 1000);
            }
        }
    }


    private void initComponent() {
        ImageView iv_logo = findViewById(R.id.iv_logo);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)// Закругление углов
                .oval(false)// True - овал
                .build();
        Picasso.get().load(R.drawable.logo)
                .transform(transformation)
                .into(iv_logo);

    }


    private void startMainActivity() {
        // finish below removes the splash from the back stack, so going back from MainActivity
        // does not return here.
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        Log.d("INFO", "Start MainActivity");
        finish();
    }

    public void exitApp(){
        // exitTime starts at 0, so the first press always shows the toast; a second press within
        // 2000 ms, for example 1500 ms later, closes the screen, while one 2500 ms later shows the
        // toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending network polls and cancels the countdown so neither can start
        // MainActivity after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }
}
