package cz.obrirel.sbazar.component;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the activity results of the screens that host speech search. Nothing in the app starts
 * speech recognition, so no result is ever its own and each is left to the caller.
 */
public class RecognitionService {

    public void setResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
