/*
 * Singleton that tracks which game screen is showing and tells registered listeners when it
 * changes. onUiChanged stores the new scene and calls each listener in the order it was added; the
 * query methods only compare against the stored scene. The scene is null until the first
 * onUiChanged call, so isMainPageShow, isResultScene and isGaming all return false before then.
 */
package com.ixvotec.game;

import java.util.ArrayList;
import java.util.List;

public class GameSceneHolder {
    private static GameSceneHolder sInstance;
    private GameScene mCurrentScene = null;
    private List<GameSceneListener> mListeners = null;

    /**
     * 页面监听
     */
    public interface GameSceneListener {
        void onGameSceneChanged(GameScene scene);
    }

    /**
     * 游戏页面状态
     */
    public enum GameScene {
        UI_HOME, UI_MUSIC, UI_HALL, UI_SETTING, UI_GAMEING, UI_RESULT;

        /** 根据序号获取页面状态，未知序号返回null */
        public static GameScene valueOf(int value) {
            switch (value) {
                case 0:
                    return UI_HOME;
                case 1:
                    return UI_MUSIC;
                case 2:
                    return UI_HALL;
                case 3:
                    return UI_SETTING;
                case 4:
                    return UI_GAMEING;
                case 5:
                    return UI_RESULT;
                default:
                    return null;
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the state methods
     * below take no lock.
     */
    public static synchronized GameSceneHolder getInstance() {
        if (sInstance == null) {
            sInstance = new GameSceneHolder();
        }
        return sInstance;
    }

    private GameSceneHolder() {
        mListeners = new ArrayList<>();
    }

    /**
     * 界面改变后回调
     */
    public void onUiChanged(GameScene scene) {
        // Identity comparison is enough for enum constants; repeating the current scene neither
        // updates it nor notifies anyone, so listeners see only real changes.
        if (mCurrentScene == scene)
            return;

        mCurrentScene = scene;
        notifyUiChanged(scene);
    }

    /**
     * 返回当前界面状态
     */
    public GameScene getCurrentScene() {
        return mCurrentScene;
    }

    /**
     * 主界面是否显示，包含首页、音乐、大厅、设置四个页面
     */
    public boolean isMainPageShow() {
        if (mCurrentScene == GameScene.UI_HOME || mCurrentScene == GameScene.UI_MUSIC ||
                mCurrentScene == GameScene.UI_HALL || mCurrentScene == GameScene.UI_SETTING)
            return true;

        return false;
    }

    /**
     * 是否为结算界面
     */
    public boolean isResultScene() {
        return mCurrentScene == GameScene.UI_RESULT;
    }

    /**
     * 是否为游戏界面
     */
    public boolean isGaming() {
        return mCurrentScene == GameScene.UI_GAMEING;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per change;
     * removeGameSceneListener drops only the first occurrence.
     */
    public void addGameSceneListener(GameSceneListener listener) {
        mListeners.add(listener);
    }

    public void removeGameSceneListener(GameSceneListener listener) {
        mListeners.remove(listener);
    }

    /** tell all listener */
    private void notifyUiChanged(GameScene scene) {
        if (mListeners != null) {
            // A listener that adds or removes listeners inside onGameSceneChanged changes the
            // ArrayList during this loop, and its iterator then throws
            // ConcurrentModificationException.
            for (GameSceneListener listener : mListeners) {
                listener.onGameSceneChanged(scene);
            }
        }
    }
}
