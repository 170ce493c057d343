package south.africa.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;

import java.io.File;

/** The start. A fresh install copies the database and, past the intro, shows home's books. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallCopiesTheDatabaseAndShowsTheBooks() throws Exception {
        HomeActivity home = (HomeActivity) StartApp.follow(app);

        assertTrue(new File("data/data/south.africa.bible/databases/bible.db").length() > 0);
        GridView grid = home.findViewById(R.id.hrztSkubg);
        idle(200);
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(StartApp.visibleTexts(home.getWindow().getDecorView()).contains("Book of Dawn"));
    }
}
