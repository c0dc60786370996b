/*
 * Robolectric test that calls four static helpers of Trace$$ExternalSyntheticApiModelOutline0 and
 * checks each one's visible effect. It sets the keyboard navigation cluster flag on an
 * AppBarLayout, builds a priority queue with a given comparator, builds a topics request, and
 * creates a resources loader.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.appbar.AppBarLayout;

import net.grandcentrix.iqairatem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {

    @Test
    public void eachMethodForwardsItsCall() {
        // AppBarLayout is built under the app's theme because the Material widget reads its theme
        // when it is constructed.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AppBarLayout appBarLayout = new AppBarLayout(context);
        Trace$$ExternalSyntheticApiModelOutline0.setKeyboardNavigationCluster(appBarLayout, true);
        assertTrue(appBarLayout.isKeyboardNavigationCluster());

        @SuppressWarnings("unchecked")
        PriorityQueue<Integer> queue = Trace$$ExternalSyntheticApiModelOutline0.newPriorityQueue(Comparator.<Integer>reverseOrder());
        queue.add(1);
        queue.add(3);
        // With reverse order, adding 1 then 3 leaves 3 at the head; natural order would give 1, so
        // this shows the comparator was used.
        assertEquals(Integer.valueOf(3), queue.peek());

        // The last two helpers are only checked for returning a non-null object.
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newGetTopicsRequestBuilder().build());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newResourcesLoader());
    }
}
