/*
 * Text field that reads an allowNegativeNumbers flag from its XML attributes. It also sets input
 * type TYPE_NULL, so the soft keyboard does not open for it. Each of the three constructors stores
 * the context and calls init, passing the attributes, or null when built from code.
 */
package cz.obrirel.sbazar.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import cz.obrirel.sbazar.R;

public class EditTextWithCalculator extends EditText {

    private Context mContext;
    private boolean mAllowNegativeNumbers;

    public static final int REQUEST_CODE_CALCULATOR = 1111;

    public EditTextWithCalculator(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public EditTextWithCalculator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public EditTextWithCalculator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Built from code there are no attributes, so the flag keeps its default of false.
        if (attrs != null) {

            // allowNegativeNumbers defaults to false when unset.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextWithCalculator, 0, 0);

            // The styled array is recycled right after the one read so it can return to the
            // framework's pool.
            if (a != null) {
                // Read the value of the attribute
                mAllowNegativeNumbers = a.getBoolean(R.styleable.EditTextWithCalculator_allowNegativeNumbers, false);

                // ...dont forget to recycle!
                a.recycle();
            }
        }

        // disable keyboard
        setInputType(InputType.TYPE_NULL);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
