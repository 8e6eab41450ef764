/*
 * Checks under Robolectric that ids in the app's and the cardview library's R classes resolve to
 * the intended resources. Each test uses an id two ways: it turns the id back into a "type/entry"
 * name through name(), and it loads the resource through the normal Android API (styled
 * attributes, AnimationUtils, LayoutInflater). A wrong id would then either fail the name
 * comparison or load the wrong value.
 */
package cz.obrirel.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids compiled into the checked-in R classes find their resources in the table aapt built. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cardViewReadsItsAttrsThroughTheCheckedInStyleable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(androidx.cardview.R.attr.cardCornerRadius, "6dp")
                .addAttribute(androidx.cardview.R.attr.cardUseCompatPadding, "true")
                .build();
        CardView card = new CardView(context, attrs);
        // The radius is given in dp and CardView keeps pixels, so the expected value is 6 ×
        // density; at density 1.0 that is 6.0f, and the 0.01f delta absorbs float rounding.
        assertEquals(6 * context.getResources().getDisplayMetrics().density, card.getRadius(), 0.01f);
        assertTrue(card.getUseCompatPadding());
        // This checks an attr id from the app's own R class, separate from the library attrs the
        // CardView read above.
        assertEquals("attr/allowNegativeNumbers", name(R.attr.allowNegativeNumbers));
    }

    @Test
    public void animIdLoadsTheAnimation() {
        assertEquals("anim/fade_in", name(R.anim.fade_in));
        assertTrue(AnimationUtils.loadAnimation(context, R.anim.fade_in) instanceof AlphaAnimation);
    }

    @Test
    public void layoutIdAndStringIdsMatchTheInflatedView() {
        // The layout is inflated with no parent because only the button's text is read, not its
        // layout params.
        View footer = LayoutInflater.from(context).inflate(R.layout.footer, null);
        Button refresh = footer.findViewById(R.id.button_refresh);
        assertEquals(context.getString(R.string.load_next), refresh.getText().toString());
        assertEquals("string/load_next", name(R.string.load_next));
    }

    private String name(int id) {
        // Builds names such as "anim/fade_in"; an id missing from the table makes Resources throw
        // NotFoundException, so the test fails instead of comparing a wrong name.
        return context.getResources().getResourceTypeName(id) + "/" + context.getResources().getResourceEntryName(id);
    }
}
