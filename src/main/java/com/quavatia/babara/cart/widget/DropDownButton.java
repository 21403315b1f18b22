package com.quavatia.babara.cart.widget;

import com.quavatia.babara.cart.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * A title over the chosen entry of a string array. A tap lists the entries; a choice shows it and
 * tells the listener. Disabled, a tap opens nothing.
 */
public final class DropDownButton extends LinearLayout implements View.OnClickListener {
    private final TextView titleView;
    private final TextView valueView;
    private OnDropDownChangedListener listener;
    private CharSequence[] entries = new CharSequence[0];
    private int dataId;
    private int selection;

    public interface OnDropDownChangedListener {
        /**
         * dataId is the array's resource id; which and position are both the chosen index.
         */
        void onDropDownChanged(int dataId, int which, int position);
    }

    public DropDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        valueView = new TextView(context);
        addView(titleView);
        addView(valueView);
        setOnClickListener(this);
    }

    public void setOnDropDownChangedListener(OnDropDownChangedListener listener) {
        this.listener = listener;
    }

    public void setDataArray(@ArrayRes int dataId) {
        this.dataId = dataId;
        entries = getResources().getTextArray(dataId);
        setSelection(selection);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    /**
     * Shows the entry without telling the listener. An index outside the array shows nothing.
     */
    public void setSelection(int index) {
        selection = index;
        valueView.setText(index >= 0 && index < entries.length ? entries[index] : "");
    }

    public int getSelection() {
        return selection;
    }

    public int getCount() {
        return entries.length;
    }

    public void setTextSize(@DimenRes int size) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(size));
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || entries.length == 0) {
            return;
        }
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(titleView.getText())
                .setSingleChoiceItems(entries, selection, (dialog, which) -> {
                    dialog.dismiss();
                    setSelection(which);
                    if (listener != null) {
                        listener.onDropDownChanged(dataId, which, which);
                    }
                })
                .show();
    }
}
