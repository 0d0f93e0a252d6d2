// Stand-in part of XXPermissions (library not served): headless fragment that asks the permissions and reports back.
package com.hjq.permissions;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public final class PermissionFragment extends Fragment {

    private List<String> ask;
    private List<String> granted;
    private List<String> denied;
    private OnPermission callback;

    void setRequest(List<String> ask, List<String> granted, List<String> denied, OnPermission callback) {
        this.ask = ask;
        this.granted = granted;
        this.denied = denied;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) { // recreated by the system: the request is gone
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(ask.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean never = false;
        for (int i = 0; i < ask.size(); i++) {
            String p = ask.get(i);
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    || XXPermissions.isGranted(getActivity(), p)) {
                granted.add(p);
            } else {
                denied.add(p);
                // Denied without a rationale to show right after asking: the user chose "don't ask again".
                never |= i < grantResults.length && !getActivity().shouldShowRequestPermissionRationale(p);
            }
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        OnPermission cb = callback;
        callback = null;
        XXPermissions.deliver(cb, granted, denied, never);
    }
}
