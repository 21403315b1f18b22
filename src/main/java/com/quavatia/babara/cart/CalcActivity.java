/*
 * Builds its keypad in code from a string of keys and keeps the typed expression in a
 * StringBuilder. A key press either clears the expression, appends to it, or on = evaluates the
 * whole text and shows the formatted result or an error text. evaluate splits the text on the
 * operators into numbers, then walks the operators in order. × and ÷ fold into the running term,
 * and + or − adds the finished term to the sum.
 */
package com.quavatia.babara.cart;

import app.ui.AppUtils;
import app.ui.BaseEdgeToEdgeActivity;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * A calculator for adding up prices: numbers joined by + − × ÷, where × and ÷ go first.
 */
public final class CalcActivity extends BaseEdgeToEdgeActivity implements View.OnClickListener {
    /**
     * The minus here is the minus sign, not the ASCII hyphen, so the split and the operator checks
     * match only what this keypad types.
     */
    private static final String OPERATORS = "+−×÷";
    /**
     * Each character becomes one button in this order: digits, the decimal point, the four
     * operators, = and C.
     */
    private static final String KEYS = "789÷456×123−0.=+C";
    private final StringBuilder expression = new StringBuilder();
    private TextView inputView;
    private TextView resultView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_calc;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.appBar;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.keypad;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_calculator);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inputView = findViewById(R.id.calcInput);
        resultView = findViewById(R.id.calcResult);
        GridLayout keypad = findViewById(R.id.keypad);
        for (char key : KEYS.toCharArray()) {
            Button button = new Button(this);
            button.setText(String.valueOf(key));
            button.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Weight 1 in an undefined column lets the keys share the row width evenly.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            keypad.addView(button, params);
        }
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        switch (key) {
            case "C" -> expression.setLength(0);
            case "=" -> {
                try {
                    resultView.setText(AppUtils.instance.formatNumber(evaluate(expression.toString())));
                } catch (IllegalArgumentException e) {
                    resultView.setText(R.string.calc_error);
                }
                // Returns here so the result just set is not cleared by the lines below. Any other
                // key redraws the input and blanks the old result.
                return;
            }
            default -> expression.append(key);
        }
        inputView.setText(expression);
        resultView.setText("");
    }

    /**
     * Throws IllegalArgumentException for what it can't read, such as "2+", "1..2" or a division
     * by zero.
     */
    static double evaluate(String text) {
        // Limit -1 keeps trailing empty pieces. "2+" yields "2" and "", and the empty piece then
        // fails in parseNumber instead of being dropped.
        String[] numbers = text.split("[" + OPERATORS + "]", -1);
        double sum = 0;
        double term = parseNumber(numbers[0]);
        char sign = '+';
        int next = 1;
        // Walks the same text again, and each operator met takes the next number. For "2+3×4−1"
        // the numbers are 2, 3, 4, 1. The + adds 2 to sum and starts term 3, × makes the term 12,
        // and − adds 12 (sum 14) and starts term 1 with sign −. The last line then returns 14 − 1
        // = 13.
        for (char c : text.toCharArray()) {
            if (OPERATORS.indexOf(c) < 0) {
                continue;
            }
            double number = parseNumber(numbers[next++]);
            if (c == '×') {
                term *= number;
            } else if (c == '÷') {
                if (number == 0) {
                    throw new IllegalArgumentException("division by zero");
                }
                term /= number;
            } else {
                // A + or − closes the current term, adding it with the sign of the operator that
                // opened it. c then becomes the sign of the new term.
                sum += sign == '−' ? -term : term;
                sign = c;
                term = number;
            }
        }
        return sum + (sign == '−' ? -term : term);
    }

    private static double parseNumber(String number) {
        // An empty piece comes from a leading operator, two operators in a row or a trailing one.
        if (number.isEmpty()) {
            throw new IllegalArgumentException("missing number");
        }
        // Double.parseDouble throws NumberFormatException for text like "1..2". That is a subclass
        // of IllegalArgumentException, so the catch in onClick covers it.
        return Double.parseDouble(number);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
