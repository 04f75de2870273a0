/*
 * Turns package broadcasts into backend reports: a fresh install or a removal reaches
 * InstalledBackend.reportLaunch with the package name.
 */
package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import torvito.backend.InstalledBackend;

/**
 * Reports installs (type 1) and removals (type 2); an update of an installed app is neither.
 */
public class InstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An update arrives as a removal and an addition, both flagged EXTRA_REPLACING, so
        // returning here keeps it out of both reports.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // The data URI is package:<name>, so its scheme-specific part is the bare package name.
        String pack = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            InstalledBackend.reportLaunch(context, pack, 1);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            InstalledBackend.reportLaunch(context, pack, 2);
        }
    }
}
