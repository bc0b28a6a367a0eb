// A stand-in for com.reginald.editspinner.EditSpinner (the EditSpinner library), which no registry
// serves. Written from the app's calls: an editable text field (inflated from XML) with a drop-down
// of choices given by setAdapter(ListAdapter); a tap on the field shows the choices in a
// ListPopupWindow anchored below it, and picking one puts that choice's text in the field.
package com.reginald.editspinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/** An EditText whose text can also be picked from a drop-down list of choices. */
public class EditSpinner extends AppCompatEditText {
    private ListAdapter adapter;
    private ListPopupWindow popup;

    public EditSpinner(Context context) {
        super(context);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The drop-down arrow at the end of the field, unless the layout already put a drawable there.
        Drawable[] relative = getCompoundDrawablesRelative();
        Drawable[] absolute = getCompoundDrawables();
        if (relative[2] == null && absolute[2] == null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    relative[0] != null ? relative[0] : absolute[0], relative[1],
                    ContextCompat.getDrawable(getContext(), android.R.drawable.arrow_down_float),
                    relative[3]);
        }
    }

    /** Sets the choices shown in the drop-down; each item's toString() is the text it puts in the field. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (popup != null) {
            popup.setAdapter(adapter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            showDropDown();
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            showDropDown();
        }
        return handled;
    }

    /** Shows the choices below the field (if there are any and the field is on screen). */
    private void showDropDown() {
        if (adapter == null || adapter.getCount() == 0 || getWindowToken() == null) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = adapter.getItem(position);
                    setText(item == null ? "" : item.toString());
                    setSelection(length());
                    popup.dismiss();
                }
            });
        }
        if (!popup.isShowing()) {
            popup.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
