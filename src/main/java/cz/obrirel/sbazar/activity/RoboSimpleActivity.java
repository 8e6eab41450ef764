/*
 * Adds nothing to RoboActivity; PinValidationActivity extends it to get RoboGuice layout and view
 * injection.
 */
package cz.obrirel.sbazar.activity;

import roboguice.activity.RoboActivity;

public class RoboSimpleActivity extends RoboActivity {

}
