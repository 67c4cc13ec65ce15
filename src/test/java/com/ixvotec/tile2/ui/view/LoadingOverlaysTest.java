/*
 * Checks ADLoadingTipsView, which is added to the application's WindowManager, and LoadingDialog.
 * Overlays are found by scanning the views that Robolectric's ShadowWindowManagerImpl records for
 * ADLoadingTipsView instances. The tests cover removal when the time runs out, a failure toast
 * when the wait ends on its own, early removal with no toast, and a host that refuses toast-type
 * windows, which the nested shadow emulates.
 */
package com.ixvotec.tile2.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The ad-loading overlay and the loading dialog show and go. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class LoadingOverlaysTest {
    private WindowManager windows;

    @Before
    public void setUp() {
        // The overlay is driven through static methods, so one left over from an earlier test is
        // removed first.
        ADLoadingTipsView.removeMessageToast();
        // The overlays are added to the application context's WindowManager, and overlays() reads
        // that manager's shadow.
        windows = (WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ad-loading overlays in the app's windows. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof ADLoadingTipsView) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    @Test
    public void overlayAndLoadingDialogShowAndGo() {
        // Shown for 2000 ms: it is still there at 1500 ms, gone by 2100 ms, and hasLoadingTipsView
        // goes false along with it.
        ADLoadingTipsView.showMessageToast(2000, true);
        assertTrue(ADLoadingTipsView.hasLoadingTipsView());
        assertEquals(1, overlays().size());
        TextView tips = overlays().get(0).findViewById(R.id.msg_toast_text);
        assertEquals(GameApp.mContext.getString(R.string.message_tag_luck_skip_ad), tips.getText().toString());
        idleFor(1500);
        assertEquals(1, overlays().size());
        idleFor(600);
        assertEquals(0, overlays().size());
        assertFalse(ADLoadingTipsView.hasLoadingTipsView());

        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Dialog loading = LoadingDialog.createLoadingDialog(activity);
        loading.show();
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());
        // The spinner image already has an animation once the dialog is showing.
        assertNotNull(loading.findViewById(R.id.img_loading).getAnimation());
        loading.onBackPressed(); // it can be cancelled
        assertFalse(loading.isShowing());
    }

    @Test
    public void overlayWaitingWithoutEndSaysItFailedWhenItGoes() {
        // In the three-argument form with the last flag true, the overlay goes when the 5000 ms
        // run out and a message_tag_failed toast appears.
        ADLoadingTipsView.showMessageToast(5000, false, true);
        idleFor(5100);
        assertEquals(0, overlays().size());
        assertEquals(GameApp.mContext.getString(R.string.message_tag_failed), ShadowToast.getTextOfLatestToast());

        // Taken away by the game before its time: no failure.
        ShadowToast.reset();
        ADLoadingTipsView.showMessageToast(5000, false, true);
        ADLoadingTipsView.removeMessageToast();
        assertEquals(0, overlays().size());
        // Idling past the 5000 ms after the early removal shows no toast, so the timeout does
        // nothing for an overlay that was already removed.
        idleFor(5100);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    @Config(shadows = {ShadowNativeUtil.class, ToastWindowsRefused.class})
    public void overlayTheSystemRefusesLeavesRoomForTheNext() {
        // With addView throwing, the overlay never appears, yet after its 2000 ms
        // hasLoadingTipsView is false, so a later overlay is not blocked.
        ADLoadingTipsView.showMessageToast(2000, false);
        idleFor(2100);
        assertFalse(ADLoadingTipsView.hasLoadingTipsView());
    }

    /** The host as from Android 8, where an app may not add a toast-type window. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class ToastWindowsRefused extends ShadowWindowManagerImpl {
        /**
         * Throws BadTokenException only for TYPE_TOAST windows and passes every other type to the
         * normal shadow, so only toast-type windows fail.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_TOAST) {
                throw new WindowManager.BadTokenException("permission denied for window type 2005");
            }
            super.addView(view, params);
        }
    }
}
