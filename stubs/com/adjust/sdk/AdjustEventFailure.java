/* Stand-in for the Adjust SDK's AdjustEventFailure. */
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;
}
