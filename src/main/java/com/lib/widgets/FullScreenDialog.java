/*
 * Dialog whose public constructor applies the style named "R.style.dialog_noframe", found through
 * ResourceId by name; the protected constructors pass their arguments straight to Dialog.
 */
package com.lib.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lib.Data.ResourceId;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog( Context con )
    {
        super( con , (new ResourceId()).getId( con , "R.style.dialog_noframe") );
    }


    protected FullScreenDialog(Context context,
                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    protected FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }
}
