package cz.obrirel.sbazar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that draws a fixed suffix, such as " Kč", right after the typed text. The
 * suffix is only drawn: getText() holds the typed text alone, and setText keeps the suffix.
 */
public class ExtendedEditText extends AutoCompleteTextView {

    private String mSuffix = "";

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSuffix.length() > 0) {
            float x = getCompoundPaddingLeft() + getLayout().getLineRight(0);
            canvas.drawText(mSuffix, x, getBaseline(), getPaint());
        }
    }
}
