/*
 * Checks language choice and text lookup by TID in three ways: setting a language directly,
 * setting it through the IPC invoker another process would use, and lookups that find nothing.
 * Texts come from LanguageManager's table, which the last test re-initialises with a context that
 * has no assets and then restores.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.ixvotec.game.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The game picks a language and reads its texts by TID from the CSV table
 * (assets res/DB/language.csv), loaded in the service process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class LanguageTest {

    @After
    public void restoreLocale() {
        // Each test ends with the default locale at US, whatever locale a test chose.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void chosenLanguageGivesItsTexts() {
        NativeUtil.setLanguage("zh", "CN");

        assertEquals("zh", NativeUtil.getLanguageCode());
        assertEquals("zh", SharePreferenceHelper.getString("key_language_selected"));
        assertEquals("确定", NativeUtil.getStringByTid("ok"));
        assertEquals("取消", NativeUtil.getStringByTid("cancel"));
    }

    @Test
    public void languageSetInAnotherProcessReachesTheServiceTable() throws Exception {
        // The invoker is a nested class reached by reflection; invoke takes the method name, its
        // parameter types, its arguments and a Class, which is null here.
        Class<?> invokerClass = Class.forName("com.ixvotec.ipc.SyncIpcProvider$SyncIpcInvoker");
        Method getInstance = invokerClass.getMethod("getInstance");
        Method invoke = invokerClass.getMethod("invoke", String.class, Class[].class, Object[].class, Class.class);
        getInstance.setAccessible(true);
        invoke.setAccessible(true);

        invoke.invoke(getInstance.invoke(null), "setLanguage",
                new Class[]{String.class, String.class}, new Object[]{"ja", "JP"}, null);

        assertEquals("ja", SharePreferenceHelper.getString("key_language_selected"));
        assertEquals("キャンセル", NativeUtil.getStringByTid("cancel"));
    }

    @Test
    public void missingTableOrTextGivesNullWithoutHanging() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(NativeUtil.getStringByTid("no_such_tid"));

        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        LanguageManager.getInstance().init(noAssets, "fr", "FR");
        // The lookup runs on its own thread with a ten-second limit, so a lookup that blocks fails
        // with a timeout instead of hanging the run.
        String text = Executors.newSingleThreadExecutor()
                .submit(() -> NativeUtil.getStringByTid("ok")).get(10, TimeUnit.SECONDS);
        assertNull(text);

        // Loads the table again from the real assets so that later tests find texts.
        LanguageManager.getInstance().init(app, "", "");
    }
}
