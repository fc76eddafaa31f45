/*
 * Collects answer records in default shared preferences and uploads them together as one HTTP
 * request body. Each addItem appends a tuple of locale, category, level number and answer to a
 * comma-separated string and bumps a stored counter. send posts that string on a background thread
 * and removes both keys only after the response is opened without an IOException.
 */
package com.syvonor.davinci2.Statistic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvonor.davinci2.Settings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Statistic {

    private static Statistic instance = new Statistic();
    private static final String TAG = Statistic.class.getName();

    private static final String ITEMS_COUNT_KEY = "StatItemsCount";
    private static final String ITEMS_KEY = "StatItems";

    public static Statistic instance() {
        return instance;
    }

    /**
     * Any exception while reading preferences yields 0, the same as a missing key.
     */
    public int getItemsCount() {
        int count = 0;
        try {
            count = PreferenceManager.getDefaultSharedPreferences(Settings.instance().getContext())
                    .getInt(ITEMS_COUNT_KEY, 0);
        } catch (Exception e) {
        }
        return count;
    }

    public void addItem(final String category, final int levelNumber, final String answer) {
        try {
            final String newItem = buildNewRecord(category, levelNumber, answer);
            final String oldValues = getItems();
            final String newValues;
            // The first record gets no leading separator; after two calls the stored value reads
            // "(...), (...)".
            if (oldValues.length() > 0) {
                newValues = oldValues + ", " + newItem;
            } else {
                newValues = newItem;
            }
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(Settings.instance().getContext());
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ITEMS_KEY, newValues);
            // The count is read again from preferences before this edit is committed, so the
            // stored value becomes the old stored value plus one.
            editor.putInt(ITEMS_COUNT_KEY, getItemsCount() + 1);
            editor.commit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private String getItems() {
        return PreferenceManager.getDefaultSharedPreferences(Settings.instance().getContext())
                .getString(ITEMS_KEY, "");
    }

    /**
     * Builds one record with the strings inserted as given; locale en, category art, level 3 and
     * answer x give ('en','art',3,'x').
     */
    private String buildNewRecord(final String category, final int levelNumber, final String answer) {
        return "('" + Settings.instance().getLocale() + "','" + category + "'," +
                levelNumber + ",'" + answer + "')";
    }

    public void send() {
        // When Settings reports no connection, nothing is sent and the records stay stored.
        if (Settings.instance().isOnline()) {
            final Thread sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream wr = null;
                    HttpURLConnection connection = null;
                    // The target URL can be overridden with the statistic.url system property.
                    String urlToRequest = System.getProperty("statistic.url", "http://www.stats.example/stat.php");
                    try {
                        final URL url = new URL(urlToRequest);
                        connection = (HttpURLConnection) url.openConnection();
                        // The whole stored string is encoded as cp1251 and written as the body;
                        // setDoOutput makes HttpURLConnection send it as a POST.
                        final byte[] data = getItems().getBytes("cp1251");
                        connection.setDoOutput(true);
                        wr = connection.getOutputStream();
                        wr.write(data);
                        wr.flush();
                        // Opening the input stream completes the request. An error status throws
                        // IOException here, which skips the removal below, so the records are kept
                        // for a later send.
                        connection.getInputStream();
                        // Sent successfully: drop the stored records
                        final SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(Settings.instance().getContext());
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(ITEMS_KEY);
                        editor.remove(ITEMS_COUNT_KEY);
                        editor.commit();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        // Both are released whether or not the upload succeeded, and errors while
                        // closing the stream are ignored.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (wr != null) {
                            try {
                                wr.close();
                            } catch (Exception exp) {
                            }
                        }
                    }
                }
            });
            sendThread.start();
        }
    }
}
