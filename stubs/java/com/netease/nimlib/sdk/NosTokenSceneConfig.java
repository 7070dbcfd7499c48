// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

/** Expiry (in days) of uploaded files per storage scene. */
public class NosTokenSceneConfig {
    public static final String DEFAULT_IM_SCENE = "nim_default_im";
    public static final String DEFAULT_PROFILE_SCENE = "nim_default_profile_icon";

    private final Map<String, Integer> scenes = new HashMap<>();

    public NosTokenSceneConfig() {
        scenes.put(DEFAULT_IM_SCENE, 0);
        scenes.put(DEFAULT_PROFILE_SCENE, 0);
    }

    public void updateDefaultIMSceneExpireTime(int expireDays) {
        scenes.put(DEFAULT_IM_SCENE, expireDays);
    }

    public void updateDefaultProfileSceneExpireTime(int expireDays) {
        scenes.put(DEFAULT_PROFILE_SCENE, expireDays);
    }

    public void appendCustomScene(String sceneKey, int expireDays) {
        scenes.put(sceneKey, expireDays);
    }
}
