// Stand-in for the Android-skin-support library (skin.support, not served by any registry): only the members this app calls.
package skin.support.design;

import android.app.Application;

/** Registers the Material-design module with the skin manager. */
public final class SkinMaterialManager {
    private static volatile SkinMaterialManager instance;
    private final Application application;

    private SkinMaterialManager(Application application) {
        this.application = application;
    }

    public static SkinMaterialManager init(Application application) {
        if (instance == null) {
            synchronized (SkinMaterialManager.class) {
                if (instance == null) {
                    instance = new SkinMaterialManager(application);
                }
            }
        }
        return instance;
    }

    public static SkinMaterialManager getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }
}
