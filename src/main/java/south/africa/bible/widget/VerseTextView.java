package south.africa.bible.widget;

import android.content.Context;
import android.util.AttributeSet;

import south.africa.bible.cgkeiouqkj.PunishmLangua;

/**
 * The verse text of the verse image: the text view that paints a dark box behind each line, so the
 * white text stays readable on any background.
 */
public class VerseTextView extends PunishmLangua {
    public VerseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
