package com.ixvotec.tile2;

import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app the way Android does, with Robolectric as the host: GameApp from the manifest,
 * then the launcher activity. The native game library can't load here, so its natives answer
 * nothing. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util")
public class Launcher {

    @Test
    public void launch() {
        GameApp app = (GameApp) RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " in " + app.getPackageName()
                + " (UI process: " + RuntimeCheck.IsUIProcess()
                + ", service process: " + RuntimeCheck.IsServiceProcess()
                + ", web process: " + RuntimeCheck.IsWebProcess()
                + "), native library loaded: " + GameApp.loadSo);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("launcher activity " + activity.getClass().getName() + " resumed: " + activity.mResume);
    }
}
