package com.welvanor.clipsaz;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's part: a text toast with its TextView (android.R.id.message), as a device at target 29 gives. */
@Implements(Toast.class)
public class MessageToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
