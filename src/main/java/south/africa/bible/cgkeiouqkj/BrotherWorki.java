package south.africa.bible.cgkeiouqkj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background worker that the toolbar replaces: CryingUncle stops it once the toolbar is up, and
 * nothing starts it any more. It offers no binding.
 */
public class BrotherWorki extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
