/*
 * Serves localized strings by text ID from a CSV asset. The constructor picks a locale from saved
 * preferences or the system default. init reloads when nothing is loaded yet or the locale
 * differs, and a background thread then clears the map and parses the CSV while holding the
 * instance lock. getStringByTid waits on that lock until the load has finished.
 */
package com.ixvotec.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.SharePreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class LanguageManager {

    private static final String LANGUAGE_CSV = "language.csv";


    private static final String SECTION_TID = "TID";

    private Locale mCurrentLocale = null;
    private Map<String, String> mLanguageMap = new HashMap<>();

    /**
     * Guarded by the instance monitor. It is cleared at the start of each reload and set by the
     * loader thread, including after a failed parse.
     */
    private boolean mLoaded = false;
    private static LanguageManager sInstance;

    public static synchronized LanguageManager getInstance() {
        if (sInstance == null)
            sInstance = new LanguageManager();

        return sInstance;
    }

    private LanguageManager() {
        // When both preferences are empty, the system locale is used; a saved language with no
        // country, such as de, gives a language-only locale.
        String language = SharePreferenceHelper.getString("key_language_selected", "");
        String country = SharePreferenceHelper.getString("key_country_selected", "");
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) { // 跟随系统语言
            mCurrentLocale = Locale.getDefault();
        } else {    // 使用上次设置语言
            mCurrentLocale = new Locale(language, country);
        }
    }

    /**
     * 初始化时传入语言设置项，用来判断是否需要重新读取语言数据
     */
    public void init(Context context, String language, String country) {
        // Null is treated as empty, so init(context, null, null) follows the system locale.
        if (language == null)
            language = "";
        if (country == null)
            country = "";
        Locale locale = null;
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) { // 跟随系统语言
            locale = Locale.getDefault();
        } else {    // 使用传入的语言
            locale = new Locale(language, country);
        }
        synchronized (this) {
            // The first init always loads, because mLoaded starts false even though the
            // constructor already set mCurrentLocale.
            if (!mLoaded || !locale.equals(mCurrentLocale)) {
                onLocaleChanged(context, locale);
            }
        }
    }

    /**
     * 根据tid获取对应的文本
     */
    public String getStringByTid(String tid) {
        synchronized (this) {
            // init must have been called first, because otherwise no load starts and this waits
            // indefinitely. Returns null for an unknown tid or when parsing read nothing.
            awaitLoadedLocked();
            return mLanguageMap.get(tid);
        }
    }

    /**
     * 获取当前使用的locale
     */
    public Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    /**
     * 语言改变后重新加载语言数据
     */
    private void onLocaleChanged(final Context context, Locale locale) {
        // Clearing mLoaded before starting the thread makes readers wait for the new map instead
        // of reading the old one.
        synchronized (this) {
            mLoaded = false;
            mCurrentLocale = locale;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Readers block on the monitor, or in wait, until notifyAll wakes them with
                // mLoaded true.
                synchronized (LanguageManager.this) {
                    mLanguageMap.clear();
                    parseCsvFile(context);
                    mLoaded = true;
                    LanguageManager.this.notifyAll();
                }
            }
        }).start();
    }

    private void parseCsvFile(Context context) {
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            if (am == null)
                return;
            is = am.open("res/DB/" + LANGUAGE_CSV);
            CSVParser parser = null;
            try {
                // An IOException or RuntimeException is logged and swallowed, which keeps any rows
                // already read.
                parser = new CSVParser(new InputStreamReader(is), CSVFormat.DEFAULT);
                parseInner(parser);
            }
            finally {
                if (parser != null)
                    parser.close();
            }
        } catch (IOException e) {
            Log.d("mys", e.toString());
        } catch (RuntimeException e) {
            Log.d("mys", e.toString());
        }
        finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Log.d("mys", e.toString());
            } catch (RuntimeException e) {
                Log.d("mys", e.toString());
            }
        }
    }

    private void parseInner(CSVParser parser) throws IOException, RuntimeException {
        int tidColumn = -1;
        int languageColumn = -1;
        String key;
        String value;
        for (CSVRecord record : parser) {
            // Record 1 is the header. If either the TID column or the column for the current
            // locale is missing, the loop stops and the map stays empty.
            if (record.getRecordNumber() == 1L) {
                tidColumn = getSectionIndex(record, SECTION_TID);
                if (tidColumn < 0)
                    break;
                languageColumn = getSectionIndex(record, getLanguageColumnName(mCurrentLocale.getLanguage(), mCurrentLocale.getCountry()));
                if (languageColumn < 0)
                    break;
                continue;
            }
            // A row shorter than either column index makes record.get throw, which ends parsing. A
            // later duplicate tid overwrites the earlier value.
            key = record.get(tidColumn);
            value = record.get(languageColumn);
            mLanguageMap.put(key, value);
        }
    }

    /**
     * Returns the index of the first cell exactly equal to section, compared case-sensitively, or
     * -1.
     */
    private int getSectionIndex(CSVRecord record, String section) {
        int size = record.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(record.get(i), section))
                return i;
        }
        return -1;
    }

    /**
     * The caller must hold the monitor. Interrupts are ignored, and the loop re-checks mLoaded
     * after each wake-up.
     */
    private void awaitLoadedLocked() {
        while (!mLoaded) {
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * 若是新加了语言，需要在此方法做相应的修改
     */
    private String getLanguageColumnName(String language, String country) {
        // Languages not listed fall back to EN. For example, zh with HK gives TW, zh with any
        // other country gives CN, and pt gives PO.
        String column = "EN"; // 默认为英语
        if ("en".equalsIgnoreCase(language)) {
            column = "EN";
        }
        else if ("zh".equalsIgnoreCase(language)) {
            if ("tw".equalsIgnoreCase(country) ||
                    "hk".equalsIgnoreCase(country) ||
                    "mo".equalsIgnoreCase(country)) {
                column = "TW";
            }
            else {
                column = "CN";
            }
        }
        else if ("ar".equalsIgnoreCase(language)) {
            column = "AR";
        }
        else if ("de".equalsIgnoreCase(language)) {
            column = "DE";
        }
        else if ("fr".equalsIgnoreCase(language)) {
            column = "FR";
        }
        else if ("pt".equalsIgnoreCase(language)) {
            column = "PO";
        }
        else if ("es".equalsIgnoreCase(language)) {
            column = "ES";
        }
        else if ("ko".equalsIgnoreCase(language)) {
            column = "KR";
        }
        else if ("ja".equalsIgnoreCase(language)) {
            column = "JP";
        }
        else if ("ru".equalsIgnoreCase(language)) {
            column = "RU";
        }
        else if ("it".equalsIgnoreCase(language)) {
            column = "IT";
        }
        else if ("tr".equalsIgnoreCase(language)) {
            column = "TR";
        }
        else if ("in".equalsIgnoreCase(language)) {
            column = "IN";
        }
        return column;
    }
}
