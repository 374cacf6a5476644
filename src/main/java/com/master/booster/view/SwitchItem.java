/*
 * Wraps an inflated row that holds a title and a Switch, and keeps its own checked flag as the
 * state that counts. User taps and programmatic calls both go through setChecked, which updates
 * the flag before the Switch. The Switch's change callback then finds no change and returns, so
 * the listener hears each real change once, with the old and new state.
 */
package com.master.booster.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.master.booster.R;

/** A settings row: a title and a switch. */
public class SwitchItem {

    public interface OnToggleListener {
        void onToggle(boolean oldState, boolean newState);
    }

    private final TextView titleView;
    private final Switch switchView;
    private final OnToggleListener listener;
    private boolean checked;

    private SwitchItem(View row, boolean checked, OnToggleListener listener) {
        // The inflated layout must contain both ids; otherwise these fields are null and later
        // calls throw.
        this.titleView = (TextView) row.findViewById(R.id.switch_title);
        this.switchView = (Switch) row.findViewById(R.id.switch_toggle);
        this.listener = listener;
        this.checked = checked;
        // Set before the change listener is attached, so the initial state notifies no one.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On a tap the Switch has already moved, so setting it again inside setChecked
                // changes nothing on screen.
                setChecked(isChecked);
            }
        });
    }

    /** Inflates a row into parent and adds it there. */
    public static SwitchItem create(LinearLayout parent, boolean checked, int titleResId,
                                    OnToggleListener listener, View.OnClickListener rowClick) {
        // Inflating with attachToRoot false returns the row itself while using the parent's layout
        // params, and addView then attaches it.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
        parent.addView(row);
        row.setOnClickListener(rowClick);
        // The row has been added to parent before the item wraps it, so the row is visible even
        // with no title yet.
        SwitchItem item = new SwitchItem(row, checked, listener);
        item.setTitle(titleResId);
        return item;
    }

    /** Tells the listener only when the state really changes. */
    public void setChecked(boolean newState) {
        if (newState == checked) {
            return;
        }
        boolean oldState = checked;
        // The flag changes before the Switch does, so the callback that switchView.setChecked
        // fires stops at the equality check above.
        checked = newState;
        switchView.setChecked(newState);
        if (listener != null) {
            listener.onToggle(oldState, newState);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
