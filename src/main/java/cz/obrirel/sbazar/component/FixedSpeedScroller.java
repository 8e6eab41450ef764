package cz.obrirel.sbazar.component;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for the same time, whatever duration the caller asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION_MS = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }
}
