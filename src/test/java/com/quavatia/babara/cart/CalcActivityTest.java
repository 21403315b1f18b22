/*
 * Drives the calculator screen by clicking keypad buttons found by their labels and reading the
 * result label once the main looper drains; the one test checks operator precedence, thousands
 * grouping of the result and the error text for a dangling operator and for division by zero.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    /** Presses the keys of the text and returns what the result shows. */
    private static String press(CalcActivity calc, String keys) {
        GridLayout keypad = calc.findViewById(R.id.keypad);
        // Splitting on the empty string yields one string per character, so every key must have a
        // one-character label.
        for (String key : keys.split("")) {
            ArrayList<View> found = new ArrayList<>();
            keypad.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches labels that contain the text, ignoring case, and the first
            // match found is pressed.
            found.get(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) calc.findViewById(R.id.calcResult)).getText().toString();
    }

    @Test
    public void multipliesBeforeAddingAndReportsABrokenExpression() {
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        // × binds before +, so 2 + 12 = 14, not 20.
        assertEquals("14", press(calc, "2+3×4="));
        // C clears the previous result; 9999.99 × 3 = 29999.97 is shown with a grouping comma.
        assertEquals("29,999.97", press(calc, "C9999.99×3="));
        String error = calc.getString(R.string.calc_error);
        assertEquals(error, press(calc, "C2+="));
        assertEquals(error, press(calc, "C7÷0="));
    }
}
