// Stand-in for the ad service's client. It shows no ads; a request only keeps what was asked.
package com.google.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    /** The test device id that stands for the emulator. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /** Why a request got no ad. */
    public enum ErrorCode {
        NO_FILL
    }

    private final Set<String> testDevices = new LinkedHashSet<String>();

    public AdRequest addTestDevice(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    public Set<String> getTestDevices() {
        return Collections.unmodifiableSet(testDevices);
    }
}
