/*
 * Runs the app and prints its main screen rather than checking anything: it launches, waits up to
 * 10 s for the list, and prints the toolbar title and each row.
 */
package com.quadavio.anime.mcpe;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadavio.anime.mcpe.activities.MainActivity;

import org.junit.Test;

/** The app's start (README): runs it through the splash to the main screen and prints that screen. */
public class Launcher extends AppRun {

    @Test
    public void start() throws Exception {
        MainActivity main = launch().get();
        ListView list = main.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        ListAdapter mods = list.getAdapter();
        System.out.println("\n== " + main.getSupportActionBar().getTitle() + " ==");
        // If the list never loads, mods is null and only the title prints.
        for (int i = 0; mods != null && i < mods.getCount(); i++) {
            // Each item is a product_name string from MainActivity's adapter.
            System.out.println("  " + mods.getItem(i));
        }
    }
}
