package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable link in a text (the terms and privacy links): link colour, no underline; subclasses say what a click does. */
public abstract class LinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
