package helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.bible.store.AppConfig;

/**
 * Opens the links of a commentary when they are tapped. The reader's rows are made from the
 * application's context, so a web link goes out through AppConfig.openUrl (in a new task); a tap
 * beside a link does nothing here.
 */
public class LinkClickMovementMethod extends LinkMovementMethod {

    private static LinkClickMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkClickMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            if (links[0] instanceof URLSpan) {
                AppConfig.INSTANCE.openUrl(widget.getContext(), ((URLSpan) links[0]).getURL());
            } else {
                links[0].onClick(widget);
            }
        }
        return true;
    }
}
