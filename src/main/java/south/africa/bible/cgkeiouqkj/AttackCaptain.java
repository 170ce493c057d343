/*
 * A Preference subclass that adds no behavior of its own; each of its three constructors hands the
 * context, XML attributes and default style straight to the matching androidx Preference
 * constructor.
 */
package south.africa.bible.cgkeiouqkj;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class AttackCaptain extends Preference {

    public AttackCaptain(Context context) {
        super(context);
    }

    public AttackCaptain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttackCaptain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
