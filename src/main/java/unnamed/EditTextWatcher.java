/*
 * Removes characters a file name cannot hold from an EditText after each edit and keeps the cursor
 * near where it was.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a file-name field free of the characters a file name cannot hold (\ / : * ? " < > |). */
public class EditTextWatcher implements TextWatcher {
    private static final String ILLEGAL = "[\\\\/:*?\"<>|]";
    private final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String clean = text.replaceAll(ILLEGAL, "");
        if (!clean.equals(text)) {
            // Moves the cursor back by the number of removed characters, kept within the new text:
            // typing '/' after "ab" leaves "ab" with the cursor at 2.
            int cursor = Math.min(clean.length(), Math.max(0, editText.getSelectionStart() - (text.length() - clean.length())));
            // setText runs afterTextChanged again, but the text is then clean, so the equality
            // check ends the loop.
            editText.setText(clean);
            editText.setSelection(cursor);
        }
    }
}
