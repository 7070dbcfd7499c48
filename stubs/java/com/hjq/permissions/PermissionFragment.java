// Stand-in for the XXPermissions library (com.hjq.permissions, not served by any registry): only the members this app calls.
package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A view-less fragment that asks for the permissions and reports once the answers are in. */
public final class PermissionFragment extends Fragment {
    private static final int REQUEST_RUNTIME = 1025;
    private static final int REQUEST_SPECIAL = 1026;

    private List<String> requested;
    private OnPermissionCallback callback;
    private boolean started;

    static void start(FragmentActivity activity, List<String> requested, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.requested = requested;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system after the process died: the caller is gone.
            detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started || callback == null) {
            return;
        }
        started = true;
        if (!requestSpecial()) {
            requestRuntime();
        }
    }

    /** Opens the settings page for a missing special permission; false when none is missing. */
    @SuppressWarnings("deprecation")
    private boolean requestSpecial() {
        Context context = requireContext();
        for (String p : requested) {
            if (XXPermissions.isSpecial(p) && !XXPermissions.isGranted(context, p)) {
                try {
                    startActivityForResult(XXPermissions.settingsIntent(context), REQUEST_SPECIAL);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private void requestRuntime() {
        Context context = requireContext();
        Set<String> names = new LinkedHashSet<>();
        for (String p : requested) {
            if (!XXPermissions.isSpecial(p) && !XXPermissions.isGranted(context, p)) {
                names.addAll(XXPermissions.runtimeNames(p));
            }
        }
        if (names.isEmpty()) {
            finish(false);
        } else {
            requestPermissions(names.toArray(new String[0]), REQUEST_RUNTIME);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPECIAL && callback != null) {
            requestRuntime();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RUNTIME || callback == null) {
            return;
        }
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > i && grantResults[i] != 0
                    && !shouldShowRequestPermissionRationale(permissions[i])) {
                never = true;
            }
        }
        finish(never);
    }

    private void finish(boolean never) {
        OnPermissionCallback cb = callback;
        Context context = requireContext();
        List<String> list = new ArrayList<>(requested);
        callback = null;
        detach();
        XXPermissions.report(context, list, cb, never);
    }

    private void detach() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
