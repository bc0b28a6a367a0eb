// A stand-in for com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog (the BottomSheetBuilder
// library), which no registry serves. The app only uses it as a bottom sheet holding its own content view
// (new BottomSheetMenuDialog(context), setContentView, create, setCancelable, show, hide, dismiss,
// isShowing), so it hands all of that on to Material's BottomSheetDialog.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A modal bottom sheet showing the content view it is given. */
public class BottomSheetMenuDialog extends BottomSheetDialog {
    public BottomSheetMenuDialog(Context context) {
        super(context);
    }
}
