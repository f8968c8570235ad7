/*
 * Shows one downloadable add-on archive, downloads it into the app's private files directory, and
 * hands the finished file to another app to open. onCreate reads the intent extras and builds the
 * screen. Once the options menu exists, searchFile sets which of the Install, Cancel and Open
 * buttons and the delete item are visible, based on whether the archive file exists. Install
 * starts the nested InstallMod task; its progress, completion and cancellation callbacks run on
 * the main thread and end by calling searchFile again.
 */
package com.quadavio.anime.mcpe.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.quadavio.anime.mcpe.Config;
import com.quadavio.anime.mcpe.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ActivityInstall extends AppCompatActivity {

    Button btn_install, btn_open, btn_cancel;
    ImageView iv_product;
    FrameLayout nativeAdContainer;
    TextView tv_product_size, tv_progress_install;
    MenuItem deleteItem;
    ProgressBar pbInstall;
    /**
     * Filled from the intent extras in getData; any missing extra stays null and is then used as
     * is in paths, URLs and labels.
     */
    String archive_file, size_archive_file, product_image, product_name, product_status;
    boolean dirCreated = false;
    /**
     * Written by the background download with the server's content length, which is -1 when the
     * server sends none.
     */
    int fileSize;
    InstallMod installTask;
    /**
     * Both are assigned on the worker thread during a download; the buttons and paths on this
     * screen are computed from archive_file instead.
     */
    String fileDir, name_archive_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().interAdShow(ActivityInstall.this);
        setContentView(R.layout.activity_install);
        nativeAdContainer = findViewById(R.id.native_ad_layout_install);
        // getData must run before setupToolbar and the image load, since both read the fields it
        // fills.
        getData();
        initComponent();
        setupToolbar();
        MyApplication.getInstance().nativeAdShow(nativeAdContainer);
        Picasso.get().load(Config.ADMIN_PANEL_URL + "/upload/product/" + product_image).resize(640, 360).placeholder(R.drawable.ic_loading).into(iv_product);
        tv_product_size.setText("Size: " + size_archive_file);
    }

    private void getData() {
        Intent intent = getIntent();
        archive_file = intent.getStringExtra("item_archive_file");
        product_image = intent.getStringExtra("product_image");
        product_name = intent.getStringExtra("product_name");
        product_status = intent.getStringExtra("product_status");
        size_archive_file = intent.getStringExtra("size_archive_file");
    }

    private void initComponent() {
        btn_install = findViewById(R.id.btn_install_finish);
        btn_open = findViewById(R.id.btn_open_finish);
        btn_cancel = findViewById(R.id.btn_cancel_finish);

        iv_product = findViewById(R.id.category_image_install);
        tv_product_size = findViewById(R.id.product_size_install);

        tv_progress_install = findViewById(R.id.progressTextView);
        pbInstall = findViewById(R.id.progressBarInstallAct);
    }

    /**
     * The task saves under the last path segment of this URL, so it lands at the same place
     * searchFile checks only when archive_file has no '/' of its own.
     */
    public void installMod() {
                    installTask = new InstallMod(ActivityInstall.this);
                    installTask.execute(Config.ADMIN_PANEL_URL + "upload/mods/" + archive_file);
    }

    /**
     * The install button is swapped for Cancel whichever view was clicked, but only the install
     * button's id starts a download.
     */
    public void onClickBtnInstallFinish(View view) {
        MyApplication.getInstance().nextCounterTransition();
        pbInstall.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.btn_install_finish) {
                installMod();
            }
        btn_install.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.VISIBLE);
    }

    public void onClickBtnOpenFinish(View view) {
        MyApplication.getInstance().nextCounterTransition();
        if (view.getId() == R.id.btn_open_finish) {
            openFile();
        }
    }

    public void onClickBtnCancelInstall(View view) {
        MyApplication.getInstance().nextCounterTransition();
        if (view.getId() == R.id.btn_cancel_finish) {
            if (installTask != null) {
                // Once the worker stops, the task's onCancelled deletes the partial file and
                // refreshes the buttons. The return skips the second searchFile below.
                installTask.cancel(true);
                return;
            }
        }
        searchFile();
    }

    /**
     * Shows a toast with the delete result, then calls searchFile so the buttons switch back to
     * Install and the delete item hides.
     */
    public void deleteFile() {
        File file = new File(getFilesDir() + "/", archive_file);
        boolean deleteFile = file.delete();
        if (deleteFile) {
            Toast.makeText(getApplicationContext(), "File deleted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Operation failed", Toast.LENGTH_SHORT).show();
        }
        searchFile();
    }

    /**
     * deleteItem is assigned only in onCreateOptionsMenu, so this method relies on the menu having
     * been inflated before it is first called.
     */
    public void searchFile() {
        File archive_file_path = new File(getFilesDir() + "/" + archive_file);
        Log.d("INFO", "FileDir: " + getFilesDir() + "/" + archive_file);
        // A directory that happens to carry the archive's name counts as absent, so Install is
        // offered again.
        if ((archive_file_path.exists()) && (archive_file_path.isFile())) {
            btn_open.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_install.setVisibility(View.GONE);
            tv_progress_install.setText(this.product_status + " downloaded!");
            tv_progress_install.setVisibility(View.VISIBLE);
            tv_progress_install.setTextColor(getResources().getColor(R.color.green));
            deleteItem.setVisible(true);
            Log.d("INFO", "yes");
        } else {
            btn_cancel.setVisibility(View.GONE);
            btn_install.setVisibility(View.VISIBLE);
            btn_open.setVisibility(View.GONE);
            tv_progress_install.setVisibility(View.INVISIBLE);
            tv_progress_install.setText("");
            tv_progress_install.setTextColor(getResources().getColor(R.color.black));
            deleteItem.setVisible(false);
            Log.d("INFO", "no");
        }
        pbInstall.setVisibility(View.GONE);
    }

    public void openFile() {
        String mime = "mcworld/mcaddon/mcpack";
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String uri = getFilesDir() + "/" + archive_file;
            File requestFile = new File(uri);
            Uri contentUri = FileProvider.getUriForFile(ActivityInstall.this, getApplicationContext().getPackageName() + ".provider", requestFile);
            Log.d("INFO", "contentUri: " + contentUri.toString());
            intent = new Intent(Intent.ACTION_VIEW);
            // The normalizing form lower-cases the MIME type and URI scheme before setting them.
            intent.setDataAndTypeAndNormalize(contentUri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(new File(getFilesDir() + "/" + archive_file));
            intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // If no installed app accepts the intent, the exception is caught and a dialog tells the
        // user to install or update the game.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.d("INFO", "Error open mod: " + e);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error")
                    .setMessage("Your device does not have Minecraft PE installed on it, or its version is outdated. Please install the game and try again.")
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(product_name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu is what first sets the button state, because searchFile needs
        // deleteItem.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        deleteItem = menu.findItem(R.id.archive_delete);
        searchFile();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Deletion runs 300 ms after the tap, posted to the main thread.
            case R.id.archive_delete:
                Handler handlerMenu = new Handler();
                handlerMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteFile();
                    }
                }, 300L);
                return true;
            case android.R.id.home:
                onBackPressed();
                // Returns false after starting the back navigation, which also cancels an
                // unfinished download.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Downloads one URL into getFilesDir() while holding a partial wake lock, publishing
     * whole-number percentages. A finished or failed run goes through onPostExecute; a cancelled
     * one goes through onCancelled. Both release the lock and end in searchFile.
     */
    public class InstallMod extends AsyncTask<String, Integer, String> {
        private final Context context;
        private PowerManager.WakeLock mWakeLock;
        URL myFileUrl;
        /**
         * Kept as a field so the catch block can delete whatever was written before an error.
         */
        File file;

        public InstallMod(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; it is tagged with
            // this class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                myFileUrl = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                // Asking for an uncompressed body stops HttpURLConnection from gzipping
                // transparently, which would make getContentLength return -1.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setDoInput(true);
                conn.connect();
                int lengthOfFile = conn.getContentLength();
                fileSize = lengthOfFile;
                InputStream is = conn.getInputStream();

                String path = myFileUrl.getFile();
                // Takes the text after the last '/', e.g. a path ending in
                // "/upload/mods/pack.mcaddon" gives "pack.mcaddon".
                String fileName = path.substring(path.lastIndexOf('/') + 1);

                File targetDirectory = context.getFilesDir();
                fileDir = targetDirectory.toString();
                name_archive_file = fileName;

                // The files directory normally exists already, in which case mkdir returns false.
                dirCreated = targetDirectory.mkdir();
                file = new File(targetDirectory, fileName);

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                long total = 0;
                int count;

                while ((count = is.read(buffer)) != -1) {
                    // Checked once per 4 KB chunk, so a cancel stops the copy at the next read and
                    // leaves the partial file for onCancelled to remove.
                    if (isCancelled()) {
                        is.close();
                        fos.close();
                        return null;
                    }
                    total += count;
                    // total is a long, so total*100 cannot overflow; e.g. 2048 of 8192 bytes gives
                    // 25. With an unknown length (-1) no progress is published.
                    if (lengthOfFile > 0) { publishProgress((int) (total * 100 / lengthOfFile)); }
                    fos.write(buffer, 0, count);
                }
                is.close();
                fos.close();
                System.out.println("[SYSTEM/INFO]: File Downloaded!");
                String[] toBeScanned = {file.toString()};
                // Asks the media scanner to index the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(ActivityInstall.this, toBeScanned, null, new
                        MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off leaves no partial file for searchFile to offer
                if (file != null) {
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            tv_progress_install.setVisibility(View.VISIBLE);
            // Arrays.toString gives "[25]", and stripping every non-digit leaves "25".
            tv_progress_install.setText("Downloaded (" + Arrays.toString(progress).replaceAll("[^0-9]", "") + "%)");
            // Turns the bar into a determinate 0–100 scale once real percentages arrive.
            pbInstall.setIndeterminate(false);
            pbInstall.setMax(100);
            pbInstall.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Also reached after a caught download error, so searchFile then finds no file and
            // shows Install again.
            releaseWakeLock();
            Handler handlerSearchFile = new Handler();
            // The state refresh runs one second later on the main thread.
            handlerSearchFile.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchFile();
                }
            }, 1000L);
        }

        @Override
        public void onCancelled() {
            releaseWakeLock();
            Toast.makeText(getApplicationContext(), "Download Cancelled", Toast.LENGTH_SHORT).show();
            // Deletes by archive_file, so it removes the partial download only when that name
            // matches the URL's last segment.
            File file = new File(getFilesDir() + "/", archive_file);
            file.delete();
            searchFile();
        }

        // The wake lock taken in onPreExecute must not outlive the download
        private void releaseWakeLock() {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Only onBackPressed and the Cancel button stop a running download; these lifecycle hooks just
     * call the superclass or log.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
        Log.d("INFO","onPause ActI");
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d("INFO","onDestroy ActI");
    }

    @Override
    public void onBackPressed() {
        // An Open button that is visible means the file is already complete, so only an unfinished
        // download is cancelled on the way out.
        if ((installTask != null) && (btn_open.getVisibility() != View.VISIBLE)) {
            installTask.cancel(true);
        }
        MyApplication.getInstance().nextCounterTransition();
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onRestart() {
        super.onRestart();
    }
}
