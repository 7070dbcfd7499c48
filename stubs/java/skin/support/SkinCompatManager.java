// Stand-in for the Android-skin-support library (skin.support, not served by any registry): only the members this app calls.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

/**
 * Keeps the name of the skin in use. A skin packaged in the app's assets lives at
 * {@code skins/<name>}; loading a name that is not there fails and keeps the current skin. The
 * empty name is the app's own (default) skin.
 */
public final class SkinCompatManager {
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;
    public static final String SKIN_DIR_NAME = "skins";

    private static volatile SkinCompatManager instance;

    private final Context appContext;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private String curSkinName = "";

    private SkinCompatManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static SkinCompatManager init(Context context) {
        if (instance == null) {
            synchronized (SkinCompatManager.class) {
                if (instance == null) {
                    instance = new SkinCompatManager(context);
                }
            }
        }
        return instance;
    }

    /** The skin library's set-up for an app that skins without per-activity hooks. */
    public static SkinCompatManager withoutActivity(Application application) {
        return init(application);
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return Collections.unmodifiableList(inflaters);
    }

    public String getCurSkinName() {
        return curSkinName;
    }

    public void restoreDefaultTheme() {
        curSkinName = "";
    }

    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        String error = null;
        if (TextUtils.isEmpty(skinName) || strategy == SKIN_LOADER_STRATEGY_NONE) {
            curSkinName = "";
        } else if (strategy != SKIN_LOADER_STRATEGY_ASSETS) {
            error = "unknown skin loader strategy " + strategy;
        } else if (!assetExists(SKIN_DIR_NAME + "/" + skinName)) {
            error = "skin not found in assets: " + SKIN_DIR_NAME + "/" + skinName;
        } else {
            curSkinName = skinName;
        }
        if (listener != null) {
            if (error == null) {
                listener.onSuccess();
            } else {
                listener.onFailed(error);
            }
        }
    }

    private boolean assetExists(String path) {
        try (InputStream in = appContext.getAssets().open(path)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }
}
