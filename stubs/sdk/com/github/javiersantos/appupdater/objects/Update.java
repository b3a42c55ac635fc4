// Stand-in for the AppUpdater library (see AppUpdaterUtils).
package com.github.javiersantos.appupdater.objects;

public class Update {
    private String latestVersion;

    public String getLatestVersion() {
        return latestVersion;
    }
}
