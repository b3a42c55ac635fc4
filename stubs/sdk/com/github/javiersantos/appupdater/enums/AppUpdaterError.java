// Stand-in for the AppUpdater library (see AppUpdaterUtils).
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    STORE_UNREACHABLE
}
