/* Stand-in for the push SDK's daemon config: the service of each of the two push processes. */
package com.ss.android.push.daemon;

public class DaemonConfig {
    public final ProcessConfig primaryProcess;
    public final ProcessConfig secondaryProcess;

    public DaemonConfig(ProcessConfig primaryProcess, ProcessConfig secondaryProcess) {
        this.primaryProcess = primaryProcess;
        this.secondaryProcess = secondaryProcess;
    }

    public static class ProcessConfig {
        public final String serviceClassName;

        public ProcessConfig(String serviceClassName) {
            this.serviceClassName = serviceClassName;
        }
    }
}
