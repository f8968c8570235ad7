/*
 * Shows one catalog item passed in by Intent extras: a photo slider built from a gallery string,
 * the item name, and a description rendered as HTML in a WebView after an attempt to translate it
 * into the device language. onCreate fixes the order of steps: the extras are read first because
 * the slider, toolbar title and description all use them, and the views are looked up before
 * translation because its callbacks render into them. The install button and back navigation both
 * advance the shared interstitial counter in MyApplication, and the install button passes the
 * archive, image, name, status and size extras on to ActivityInstall.
 */
package com.quadavio.anime.mcpe.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quadavio.anime.mcpe.R;
import com.quadavio.anime.mcpe.adapters.SliderAdapterExample;
import com.quadavio.anime.mcpe.models.SliderItem;
import com.quadavio.anime.mcpe.utilities.RateThisApp;
import com.quadavio.anime.mcpe.utilities.TranslateAPI;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityProductDetail extends AppCompatActivity {
    long product_id;
    /**
     * Body text that displayData wraps in an HTML page; it holds the translated text when a
     * translation arrives and the raw description otherwise.
     */
    String htmlText;
    TextView txt_product_name;
    WebView wv_product_description;
    Button btn_install;
    FrameLayout nativeAdContainer;
    private String product_name;
    private String product_description;
    private String item_archive_file;
    private String item_gallery;
    private String product_image;
    private String size_archive_file;
    private String product_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The interstitial requested next is shown by MyApplication only when an ad is ready and
        // neither the cooldown timer nor the transition counter is blocking it; otherwise it only
        // logs.
        super.onCreate(savedInstanceState);
        //interstitial_ad
        MyApplication.getInstance().interAdShow(this);

        setContentView(R.layout.activity_product_detail);
        nativeAdContainer = findViewById(R.id.native_ad_layout_product_detail);
        // Moves the oldest cached native ad into the container, or hides the container when the
        // cache is empty.
        MyApplication.getInstance().nativeAdShow(nativeAdContainer);
        // getData must run before slider and setupToolbar, which read item_gallery and
        // product_name, and initComponent must run before translateDescription, whose callbacks
        // write into the views it finds.
        getData();
        slider();
        initComponent();
        translateDescription();
        setupToolbar();

        // Runs on every creation of this screen, so each opened item counts toward the rating
        // prompt.
        rateApp();
    }

    /**
     * The config is set after the dialog check, so it only affects checks made on later calls.
     */
    private void rateApp() {
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
        RateThisApp.init(new RateThisApp.Config(1, 1));
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are set only when the
        // toolbar was installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(product_name);
        }
    }

    private void getData() {
        Intent intent = getIntent();
        // A missing product_id becomes 0, and any missing string extra stays null.
        product_id = intent.getLongExtra("product_id", 0);
        product_name = intent.getStringExtra("title");
        product_description = intent.getStringExtra("product_description");
        item_archive_file = intent.getStringExtra("item_archive_file");
        item_gallery = intent.getStringExtra("item_gallery");
        product_image = intent.getStringExtra("image");
        size_archive_file = intent.getStringExtra("size_archive_file");
        product_status = intent.getStringExtra("product_status");
    }

    private void initComponent() {
        txt_product_name = findViewById(R.id.product_name);
        wv_product_description = findViewById(R.id.product_description);
        btn_install = findViewById(R.id.btn_install);
    }

    private void slider() {
        ArrayList<SliderItem> sliderDataArrayList = new ArrayList<>();
        // The gallery is one string of file names separated by a space and a comma, so "a.png
        // ,b.png" gives two slides, and an empty string still gives one slide because split
        // returns the whole input.
        String[] galleryPhotos = item_gallery.split(" ,");
        for (String aGalleryPhoto : galleryPhotos) {
            SliderItem sliderData = new SliderItem();
            String url = "https://addons.example/panel//upload/product/" + aGalleryPhoto;
            sliderData.setImageUrl(url);
            Log.d("MyLog", url);
            sliderDataArrayList.add(sliderData);
        }
        Log.d("MyLog", "Array" + sliderDataArrayList);
        SliderView sliderView = findViewById(R.id.imageSliderAPD);
        // Gives the pager indicator a freshly generated id so it does not share an id with the
        // slider view.
        sliderView.getPagerIndicator().setId(View.generateViewId());
        sliderView.setId(R.id.imageSliderAPD);
        // we are creating a new sliderAdapter.
        SliderAdapterExample adapter = new SliderAdapterExample(ActivityProductDetail.this);
        // we are setting adapter to our slider view.
        sliderView.setSliderAdapter(adapter);
        // below method is used to set animation to slider view.
        sliderView.setIndicatorAnimation(IndicatorAnimationType.SWAP); // or IndicatorAnimations.SWAP WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE
        // below method is used to set transformation on our slider view.
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        // below method is used to set auto cycle direction.
        sliderView.setAutoCycleDirection(2);
        // below method is used to set indicator colors.
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // below method is use to
        // set scroll time in seconds.
        sliderView.setScrollTimeInSec(3);
        // to set it auto cycle.
        sliderView.setAutoCycle(true);
        // to start auto cycle below method is used.
        sliderView.startAutoCycle();
        // we are logging clicks on the indicator.
        sliderView.setOnIndicatorClickListener(position -> Log.i("GGG", "onIndicatorClicked: " + sliderView.getCurrentPagePosition()));
        // Items are handed to the adapter only after every slider setting above has been applied.
        adapter.renewItems(sliderDataArrayList);
    }

    private void translateDescription() {
        // The source language is detected automatically, and the target is the device's current
        // language code.
        TranslateAPI translateAPI = new TranslateAPI("auto", Locale.getDefault().getLanguage(), product_description);
        translateAPI.setTranslateListener(new TranslateAPI.TranslateListener() {
            @Override
            public void onSuccess(String translatedText) {
                Log.d("INFO", "onSuccess: " + translatedText);
                htmlText = translatedText;
                displayData();
            }

            @Override
            public void onFailure(String errorText) {
                Log.d("INFO", "onFailure: " + errorText);
                htmlText = product_description;
                displayData();
            }
        });
        // If no callback has set htmlText by the time the listener is attached, the untranslated
        // description is shown at once; a callback that arrives later calls displayData again and
        // replaces it.
        if (htmlText == null) {
            htmlText = product_description;
            displayData();
        }
    }

    /**
     * Can run more than once per screen, first with the raw description and then with the
     * translation, so every call reapplies the settings and reloads the whole page.
     */
    private void displayData() {
        txt_product_name.setText(product_name);
        wv_product_description.setBackgroundColor(Color.WHITE);
        wv_product_description.setFocusableInTouchMode(false);
        wv_product_description.setFocusable(false);
        wv_product_description.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = wv_product_description.getSettings();
        Resources res = getResources();
        int fontSize = res.getInteger(R.integer.font_size);
        webSettings.setDefaultFontSize(fontSize);
        webSettings.setJavaScriptEnabled(true);
        String mimeType = "text/html; charset=UTF-8";
        String encoding = "utf-8";
        // This local variable shadows the field; the field's text goes into the body unescaped, so
        // any markup it contains is rendered.
        String htmlText = "<html><head>"
                + "<style type=\"text/css\">body{color: #525252;}"
                + "</style></head>"
                + "<body>"
                + this.htmlText
                + "</body></html>";
        // With a null base URL the page is loaded as data, and the same strings set the MIME type
        // and the UTF-8 encoding.
        wv_product_description.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null);
    }

    public void onClickBtnInstall(View view) {
        // Acts only for the install button, so a different view wired to this handler does
        // nothing.
        if (view.getId() == R.id.btn_install) {
            MyApplication.getInstance().nextCounterTransition();
            startActivityInstall();
        }
    }

    /**
     * Passes the values received in getData along, so ActivityInstall gets null for any extra this
     * screen did not receive.
     */
    private void startActivityInstall() {
        Intent intent = new Intent(this, ActivityInstall.class);
        intent.putExtra("item_archive_file", item_archive_file);
        intent.putExtra("product_image", product_image);
        intent.putExtra("product_name", product_name);
        intent.putExtra("product_status", product_status);
        intent.putExtra("size_archive_file", size_archive_file);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so that it also advances the
        // interstitial counter.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        Log.d("INFO", "APD on Stop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.d("INFO", "APD on Pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("INFO", "APD on Resume");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.d("INFO", "APD on Restart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every way of leaving this screen by going back counts as one transition toward the next
        // interstitial.
        MyApplication.getInstance().nextCounterTransition();
        super.onBackPressed();
    }


}
