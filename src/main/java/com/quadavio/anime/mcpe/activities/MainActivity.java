/*
 * Shows the panel's mods as a list of names and opens the detail screen for the one tapped.
 * onCreate first asks MyApplication to show an interstitial, then sets up the toolbar and list,
 * wires taps to startActivityProductDetail and starts loadProducts. A successful response replaces
 * products and fills the list with one row per element, in array order, so a row's position is
 * also its index in products.
 */
package com.quadavio.anime.mcpe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.JsonArrayRequest;
import com.quadavio.anime.mcpe.Config;
import com.quadavio.anime.mcpe.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Empty until the first successful response, so getting an object by a row's position only
     * works once both hold the same elements in the same order.
     */
    JSONArray products = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //interstitial_ad
        MyApplication.getInstance().interAdShow(this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener((parent, view, position, id) -> startActivityProductDetail(products.optJSONObject(position)));
        loadProducts();
    }

    private void loadProducts() {
        // The path is appended with no separator, so Config.ADMIN_PANEL_URL has to end with a
        // slash.
        String url = Config.ADMIN_PANEL_URL + "api/api.php?products&token=" + Config.TOKEN_APP;
        JsonArrayRequest requestProducts = new JsonArrayRequest(url,
                response -> {
                    // The whole array is replaced, never merged, so the list and products always
                    // come from the same response.
                    products = response;
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        // optString gives "" for a missing product_name, so such an entry becomes
                        // a blank row but still keeps its position.
                        names.add(response.optJSONObject(i).optString("product_name"));
                    }
                    listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
                },
                error -> {
                    // On failure neither products nor the adapter changes; on a first load the
                    // list therefore keeps no adapter at all.
                    Log.e("INFO", "Error load products: " + error.getMessage());
                    Toast.makeText(this, "Could not load the mods", Toast.LENGTH_SHORT).show();
                });
        // Volley runs both callbacks on the main thread, which lets them update the list and show
        // the toast directly.
        MyApplication.getInstance().addToRequestQueue(requestProducts);
    }

    private void startActivityProductDetail(JSONObject product) {
        // Counts one screen transition in MyApplication before the detail screen starts.
        MyApplication.getInstance().nextCounterTransition();
        Intent intent = new Intent(this, ActivityProductDetail.class);
        // product_id is sent as a long, 0 when missing; the rest are strings, "" when missing;
        // product_name travels as "title" and product_image as "image".
        intent.putExtra("product_id", product.optLong("product_id"));
        intent.putExtra("title", product.optString("product_name"));
        intent.putExtra("product_description", product.optString("product_description"));
        intent.putExtra("item_archive_file", product.optString("item_archive_file"));
        intent.putExtra("item_gallery", product.optString("item_gallery"));
        intent.putExtra("image", product.optString("product_image"));
        intent.putExtra("size_archive_file", product.optString("size_archive_file"));
        intent.putExtra("product_status", product.optString("product_status"));
        startActivity(intent);
    }
}
