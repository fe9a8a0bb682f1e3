/*
 * Stand-in for ML Kit (common): download conditions. The stand-in downloads nothing, so there is
 * nothing to set.
 */
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {

        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
