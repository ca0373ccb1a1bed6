package tw.com.galberia.publib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Exit confirmation with the given icon, OK and Cancel. Subclasses add to OnOkClick (usually
 * leaving the activity) and OnCancelClick, calling super so the dialog is dismissed.
 */
public class DialogCheckExit extends AlertDialog {

    public DialogCheckExit(Activity owner, int iconRes) {
        super(owner);
        setOwnerActivity(owner);
        setIcon(iconRes);
        setTitle(R.string.exit);
        setMessage(owner.getString(R.string.publib_exit_confirm));
        setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.ok), (dialog, which) -> OnOkClick());
        setButton(DialogInterface.BUTTON_NEGATIVE, owner.getString(R.string.cancel), (dialog, which) -> OnCancelClick());
    }

    /**
     * OK pressed.
     */
    protected void OnOkClick() {
        dismiss();
    }

    /**
     * Cancel pressed.
     */
    protected void OnCancelClick() {
        dismiss();
    }
}
