package com.ixvotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The game's text input, centred and at the bottom, and the text it sends back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class TextInputTest {

    @Before
    public void setUp() {
        ShadowNativeUtil.reset();
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) args ->
                "search_bar_text_limit".equals(args[0]) ? "max %d" : args[0]);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        ShadowNativeUtil.reset();
    }

    /** The input the game asked for, once shown; forgets what was sent before. */
    private static Dialog shown() throws Exception {
        awaitGLThread();
        ShadowNativeUtil.calls.clear();
        return ShadowDialog.getLatestDialog();
    }

    private static void awaitGLThread() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The texts sent back to the game, in order. */
    private static List<String> sent() {
        List<String> texts = new ArrayList<>();
        for (String call : new ArrayList<>(ShadowNativeUtil.calls)) {
            if (call.startsWith("onEditText")) {
                texts.add(call);
            }
        }
        return texts;
    }

    @Test
    public void typedTextGoesBackToTheGame() throws Exception {
        NativeUtil.showEditTextDialog(3, "Your name", "Bob", 12);
        Dialog dialog = shown();
        assertTrue(dialog instanceof EditTextDialog);
        assertEquals("Your name", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        EditText field = dialog.findViewById(R.id.edt_convert_code);
        assertEquals("Bob", field.getText().toString());
        assertEquals("max 12", field.getHint().toString());
        field.setText("Alice");
        dialog.findViewById(R.id.btn_ok).performClick();
        awaitGLThread();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("onEditTextDone:Alice"), sent());

        // The bottom sheet tells the game each change, then the text on OK, then that it is done.
        NativeUtil.showEditTextBottom(1, "7", 4, true);
        Dialog bottom = shown();
        assertTrue(bottom instanceof EditTextBottom);
        field = bottom.findViewById(R.id.edt_convert_code);
        assertEquals("7", field.getText().toString());
        field.setText("78");
        bottom.findViewById(R.id.btn_ok).performClick();
        awaitGLThread();
        assertFalse(bottom.isShowing());
        assertEquals(Arrays.asList("onEditTextUpdate:78", "onEditTextUpdate:78", "onEditTextUpdateDone"), sent());
    }

    @Test
    public void inputIsStrippedOfWhatTheFiltersForbid() throws Exception {
        // The centred dialog drops symbols and punctuation, from the given text and as one types;
        // a field left empty can't be sent, and closing sends the cleaned given text.
        NativeUtil.showEditTextDialog(2, "Code", "x!y", 10);
        Dialog dialog = shown();
        EditText field = dialog.findViewById(R.id.edt_convert_code);
        assertEquals("xy", field.getText().toString());
        field.setText("a.b-c");
        assertEquals("abc", field.getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_ok).isEnabled());
        field.setText("?!");
        assertEquals("", field.getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        dialog.findViewById(R.id.close_button).performClick();
        awaitGLThread();
        assertEquals(Arrays.asList("onEditTextDone:xy"), sent());

        // The bottom sheet cuts at the length limit; Back sends the given text back unchanged.
        NativeUtil.showEditTextBottom(3, "hi", 3, false);
        Dialog bottom = shown();
        field = bottom.findViewById(R.id.edt_convert_code);
        field.setText("abcdef");
        assertEquals("abc", field.getText().toString());
        bottom.onBackPressed();
        awaitGLThread();
        assertFalse(bottom.isShowing());
        assertEquals(Arrays.asList("onEditTextUpdate:hi", "onEditTextUpdateDone"), sent());
    }
}
