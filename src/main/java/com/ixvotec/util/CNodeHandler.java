/*
 * Defers work to the cocos2d-x GL thread, but only while the app's activity is resumed. addTask
 * posts a check to the Android main looper; if the activity is resumed the task goes straight to
 * the GL thread, otherwise it is parked in a shared static list. Parked tasks wait until execute()
 * moves them all to the GL thread in their original order, or until clear() drops them.
 */
package com.ixvotec.util;

import android.os.Handler;
import android.os.Looper;

import com.ixvotec.tile2.ui.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CNodeHandler
{
    public interface HandleTask
    {
        public void execute();
    }

    private static List<HandleTask> sTaskList = new ArrayList<HandleTask>();
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public synchronized static void addTask(final HandleTask task)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The resume check runs later on the main thread, not when addTask is called, so a
                // task added just before a pause is parked rather than run.
                AppActivity activity = (AppActivity)AppActivity.getActivityRef();
                if (activity != null && activity.mResume)
                {
                    Cocos2dxHelper.runOnGLThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            task.execute();
                        }
                    });
                }
                else
                {
                    sTaskList.add(task);
                }
            }
        });
    }

    public static synchronized void clear()
    {
        sTaskList.clear();
    }

    public static synchronized void execute()
    {
        if (sTaskList.size() == 0)
        {
            return;
        }
        // Tasks are copied into a snapshot and the shared list is emptied at once. The GL thread
        // then runs only the snapshot, while new tasks parked meanwhile wait for the next
        // execute() call.
        final List<HandleTask> tmpList = new ArrayList<HandleTask>();

        for (HandleTask task : sTaskList)
        {
            tmpList.add(task);
        }

        sTaskList.clear();
        Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (HandleTask task : tmpList)
                {
                    task.execute();
                }
            }
        });
    }
}
