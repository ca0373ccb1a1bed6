package tw.com.galberia.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog with a title and one text field (of the given InputType, prefilled with the given text),
 * OK and Cancel. OK reports the text through an OnTextInputDone override and closes; Cancel only
 * closes.
 */
public class DialogInputText extends AlertDialog {

    public DialogInputText(Context context, int inputType, String title, String text) {
        super(context);
        EditText et = new EditText(context);
        et.setId(android.R.id.edit);
        et.setInputType(inputType);
        et.setText(text);
        setTitle(title);
        setView(et);
        // AlertDialog dismisses itself after either button.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> OnTextInputDone(et.getText().toString()));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> { });
    }

    /**
     * Runs when OK is pressed, with the text in the field.
     */
    protected void OnTextInputDone(String s) {

    }
}
