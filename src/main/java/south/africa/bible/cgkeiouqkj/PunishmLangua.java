/*
 * A text view that paints a translucent black box behind each laid-out line of text before drawing
 * the text itself. Each box spans the line's text extent plus 10 pixels on each side, and its
 * height runs from the line top to the line bottom minus any extra line spacing. Nothing is drawn
 * behind the text until a layout exists.
 */
package south.africa.bible.cgkeiouqkj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PunishmLangua extends AppCompatTextView {
    public PunishmLangua(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int currentLineCount = layout.getLineCount();

            // A new Rect and Paint are made on every draw call.
            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Alpha 200 out of 255 leaves the background slightly visible through the boxes.
            paint.setAlpha(200);

            // i advances inside the bottom calculation; the last line gets no extra spacing
            for (int i = 0; i < currentLineCount; ) {
                rect.top = getLayout().getLineTop(i);
                rect.left = (int) (getLayout().getLineLeft(i) - 10);
                rect.right = (int) getLayout().getLineRight(i) + 10;
                // Example: with a line bottom of 60 and a spacingAdd of 8, the box ends at 52 for
                // every line but the last, which ends at 60.
                rect.bottom = (int) (getLayout().getLineBottom(i) - (++i == currentLineCount ? 0f : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }
        // Called after the boxes are drawn so that the text appears on top of them.
        super.draw(canvas);
    }
}
