/*
 * Runs under Robolectric with a plain Application to check that app resources resolve, and that a
 * RelativePath survives a round trip through its dictionary form.
 */
package fi.selbenix.common.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelativePathTest {

    @Test
    public void aaptResourcesReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Lukija", app.getString(fi.selbenix.maggio.library.standalone.R.string.app_name));
        // Code that uses either generated R class therefore reads the same string.
        assertEquals(fi.selbenix.maggio.library.standalone.R.string.app_name, fi.kaleva.android.R.string.app_name);
    }

    @Test
    public void dictionaryRoundTripKeepsIdentityButNotAbsolutePath() {
        RelativePath path = new RelativePath("documents", "issues/42/page1.jpg", "/data/documents/issues/42/page1.jpg");
        // Equality ignores the absolute path: the restored copy equals the original although its
        // absolute path is null. A change to either of the first two arguments breaks equality.
        RelativePath restored = new RelativePath(path.dictionaryRepresentation());

        assertEquals(path, restored);
        assertEquals(path.hashCode(), restored.hashCode());
        assertNull(restored.absolutePath());
        assertNotEquals(path, new RelativePath("caches", "issues/42/page1.jpg", null));
        assertNotEquals(path, new RelativePath("documents", "issues/42/page2.jpg", null));
    }
}
