/*
 * Bar showing a message with an optional action button, built by inflating layout_advert_snackbar
 * into itself. Each constructor runs init, which looks up the message and button views. setMessage
 * and setAction then change those views.
 */
package cz.obrirel.sbazar.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.obrirel.sbazar.R;

public class SnackBarView extends LinearLayout {

    private TextView mMessage;
    private Button mActionButton;

    public SnackBarView(Context context) {
        super(context);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true makes this layout the parent of the inflated views, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_advert_snackbar, this, true);
        mMessage = findViewById(R.id.snackbarMessage);
        mActionButton = findViewById(R.id.snackbarButton);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_snackbar_background);

        // Returning true consumes every touch, so taps on the bar do not reach views beneath it.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setAction(int resourceId, OnClickListener listener) {
        // A resource id of zero or below hides the button and clears its text and listener, so an
        // earlier action cannot fire.
        if (resourceId > 0) {
            mActionButton.setText(resourceId);
            mActionButton.setVisibility(View.VISIBLE);
            mActionButton.setOnClickListener(listener);

        } else {
            mActionButton.setText("");
            mActionButton.setVisibility(View.GONE);
            mActionButton.setOnClickListener(null);
        }
    }
}
