// Stand-in for the game service's init and the app store's update check. Init always succeeds and
// keeps its AppParams (null until then). The store offers no update unless newerVersion is set.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class JosApps {
    public static AppParams appParams;
    public static ApkUpgradeInfo newerVersion;

    /**
     * Ignores activity and hands back a fresh client each call; the real call ties its client to
     * that activity.
     */
    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }

    public static class JosAppsClient {
        public Task<Void> init(AppParams params) {
            appParams = params;
            return Task.success(null);
        }
    }

    public static class AppUpdateClient {
        /**
         * Answers at once from newerVersion instead of asking the app store, and never calls
         * onMarketInstallInfo or onMarketStoreError.
         */
        public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
            Intent intent = new Intent();
            if (newerVersion != null) {
                intent.putExtra("updatesdk_update_info", newerVersion);
            }
            callback.onUpdateInfo(intent);
        }

        public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
            // Only logs here, where the real client shows the store's update dialog.
            Log.i("JosApps", "update dialog shown, force=" + forceUpdate);
        }
    }
}
