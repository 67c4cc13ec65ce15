/*
 * Stand-in for the Cocos2d-x engine's GL surface (there is no renderer here): queued events run on
 * the stand-in's GL thread, and touches record their position as the engine does.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static float mPositionX;
    public static float mPositionY;
    private static boolean sMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public static void setMultipleTouchEnabled(boolean enabled) {
        sMultipleTouchEnabled = enabled;
    }

    @Override
    public void queueEvent(Runnable r) {
        Cocos2dxHelper.runOnGLThread(r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sMultipleTouchEnabled && event.getPointerCount() > 1) {
            return true;
        }
        mPositionX = event.getX();
        mPositionY = event.getY();
        return true;
    }
}
