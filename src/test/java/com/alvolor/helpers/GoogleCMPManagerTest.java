/*
 * Checks the game's consent queries and the consent form against the state the ads start builds.
 * Setup nulls the static singletons of the ad manager, the AppLovin SDK, the consent manager and
 * the UMP consent information by reflection. It then resets the NativeUtil shadow's answers and
 * builds the game activity, so each test starts from a fresh consent setup. The test drives
 * everything through NativeUtil's static calls and reads the form back as the latest AlertDialog.
 * It idles the main looper after each call, because the work is posted there.
 */
package com.alvolor.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.ump.UserMessagingPlatform;
import com.ixvotec.ad.ApplovinManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The game's consent calls answer from the consent state that the ads' start sets up. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class GoogleCMPManagerTest {

    @Before
    public void setUp() throws Exception {
        // These are cleared before the activity is built, so its start creates new instances
        // rather than reusing ones left by an earlier test.
        clear(ApplovinManager.class, "s_Instance");
        clear(AppLovinSdk.class, "sInstance");
        clear(GoogleCMPManager.class, "s_Instance");
        clear(UserMessagingPlatform.class, "sConsentInformation");
        ShadowNativeUtil.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void consentCallsAnswerFromTheConsentState() {
        // Only a flight bool named "EnableCMPConsent" (the second argument) answers true; every
        // other answers false.
        ShadowNativeUtil.answers.put("GetFlightBoolValue",
                (ShadowNativeUtil.Answer) args -> "EnableCMPConsent".equals(args[1]));
        NativeUtil.InitializeApplovin();
        idle();
        assertTrue(NativeUtil.IsConsentInfoUpdated());
        assertTrue(NativeUtil.IsCMPPopupRequiredToShow());
        assertTrue(NativeUtil.ShouldShowUMPPrivacyInSetting());
        // After the consent update the form stays hidden until the game asks for it.
        assertNull("the form waits for the game", ShadowAlertDialog.getLatestAlertDialog());

        NativeUtil.GetCMPConsentInfo(true);
        idle();
        // Declining also counts as an answer, so the popup is no longer required.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(NativeUtil.IsCMPPopupRequiredToShow());

        // Once answered, the form only comes back from the privacy entry in the settings.
        NativeUtil.ShowCMPPopup(false);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        NativeUtil.ShowCMPPopup(true);
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(NativeUtil.IsCMPPopupRequiredToShow());
    }

    private static void answer(int button) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form must be showing before the click, and it must be closed once the looper has run
        // the click's work.
        assertTrue(form.isShowing());
        form.getButton(button).performClick();
        idle();
        assertFalse(form.isShowing());
        // Reset so the next getLatestAlertDialog is null unless a new form is shown.
        ShadowAlertDialog.reset();
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        // The fields are private statics, so access is opened first and the receiver is null.
        field.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
