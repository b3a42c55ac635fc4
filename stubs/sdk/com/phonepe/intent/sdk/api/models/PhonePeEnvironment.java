// Stand-in for the PhonePe intent SDK's environment choice, which can't be had here; see PhonePe.
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment {
    RELEASE
}
