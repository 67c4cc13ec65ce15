package np;

import android.app.Activity;

/**
 * Stand-in for the app protector's runtime integrity check, which can't be had here. It verifies
 * nothing and always refuses, so the screens it guards (ShareActivity, SongMixShareActivity,
 * FaqMainActivity) close at start as their code says. Tests get past it only with their own
 * Robolectric shadow of this class.
 */
public final class IntegrityChecker {

    public static boolean check(Activity activity) {
        return false;
    }

    public static boolean verify(Activity activity) {
        return false;
    }

    public static boolean checkIntegrity(Activity activity) {
        return false;
    }
}
