/* Stand-in for the Adjust SDK's AdjustEventSuccess. */
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;

    AdjustEventSuccess(String eventToken) {
        this.eventToken = eventToken;
    }
}
