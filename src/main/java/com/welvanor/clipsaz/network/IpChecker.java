package com.welvanor.clipsaz.network;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvanor.clipsaz.util.Constants;

/**
 * Asks the IP check at Constants.IP_CHECK_URL where the device is: a country code of IR is iran,
 * any other answer outside, and no answer failed.
 */
public class IpChecker extends JsonObjectRequest {

    public enum Status {
        iran, outside, failed
    }

    public interface OnCheckListener {
        void onChecked(Status status);
    }

    public IpChecker(OnCheckListener listener) {
        super(Request.Method.GET, Constants.IP_CHECK_URL, null,
                response -> listener.onChecked("IR".equalsIgnoreCase(response.optString("country"))
                        ? Status.iran : Status.outside),
                error -> listener.onChecked(Status.failed));
    }
}
