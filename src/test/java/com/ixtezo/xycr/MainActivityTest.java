/*
 * Checks that MainActivity, started with no stored login, asks for LoginActivity and finishes
 * itself.
 */
package com.ixtezo.xycr;

import static org.junit.Assert.assertTrue;

import com.ixtezo.xycr.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutStoredLoginTheLoginScreenOpens() {
        // Clears singletons a previous test in this JVM may have left, so no login carries over.
        TestSupport.freshProcess();
        MainActivity main = TestSupport.launch(MainActivity.class);
        assertTrue(TestSupport.next(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }
}
