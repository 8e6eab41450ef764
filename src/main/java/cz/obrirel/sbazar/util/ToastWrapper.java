/*
 * Shows a message as a short Android toast in the given activity, for callers that also pass a
 * Style.
 */
package cz.obrirel.sbazar.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastWrapper {

    public enum Style {
        ALERT,
        CONFIRM,
        INFO
    }

    public static void makeText(Activity activity, String message, Style style) {
        Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
