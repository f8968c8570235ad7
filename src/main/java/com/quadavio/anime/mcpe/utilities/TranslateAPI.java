/*
 * Sends a text to the public translation endpoint on an AsyncTask and passes the result or an
 * error to the listener on the main thread. The constructor starts the request at once, so the
 * listener has to be set straight after. When the object is built on the main thread, setting it
 * in the same block is early enough, because onPostExecute cannot run before that block returns.
 */
package com.quadavio.anime.mcpe.utilities;

import android.os.AsyncTask;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Translates a text with the translation service. The request starts at once; the listener is told
 * on the main thread.
 */
public class TranslateAPI {
    /**
     * Read only in onPostExecute; if it is still null then, the result is dropped without notice.
     */
    private TranslateListener listener;

    public TranslateAPI(String langFrom, String langTo, String text) {
        // The parameter order is source language, target language, then text.
        new TranslateTask().execute(langFrom, langTo, text);
    }

    public void setTranslateListener(TranslateListener listener) {
        this.listener = listener;
    }

    public interface TranslateListener {
        void onSuccess(String translatedText);

        void onFailure(String errorText);
    }

    private class TranslateTask extends AsyncTask<String, Void, String> {
        /**
         * Written on the worker thread only when null is returned, then read in onPostExecute.
         */
        private String error;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Only the text is URL-encoded; both language codes go into the query as given.
                URL url = new URL("https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + params[0]
                        + "&tl=" + params[1] + "&dt=t&q=" + URLEncoder.encode(params[2], "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Scanner with the \A delimiter reads the whole body as one token; an empty body
                // makes next() throw, which ends up as a failure below.
                try (InputStream is = conn.getInputStream()) {
                    // The first element lists the translated pieces, each one's text first
                    JSONArray pieces = new JSONArray(new Scanner(is, "UTF-8").useDelimiter("\\A").next()).getJSONArray(0);
                    // Example: if pieces is [["Hi ", …], ["there", …]], the loop joins each first
                    // element into "Hi there".
                    StringBuilder translated = new StringBuilder();
                    for (int i = 0; i < pieces.length(); i++) {
                        translated.append(pieces.getJSONArray(i).getString(0));
                    }
                    return translated.toString();
                }
            } catch (Exception e) {
                // Any exception ends as null plus its text: a network error, an HTTP error status
                // that makes getInputStream throw, or a response of another shape.
                error = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String translated) {
            if (listener == null) {
                return;
            }
            // Only null marks failure, so an empty translation still reports success.
            if (translated != null) {
                listener.onSuccess(translated);
            } else {
                listener.onFailure(error);
            }
        }
    }
}
