/*
 * Checks that the manifest's application class is Global. Before any connection, Global must build
 * a default console of 100 channels, whose name blocks begin at indices 0, 64, 72, 88 and 96.
 */
package com.dorvolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    @Test
    public void applicationFromManifestBuildsTheDefaultConsoleModel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
        Global engine = (Global) RuntimeEnvironment.getApplication();
        assertEquals(100, engine.chData.length);
        assertEquals("Ch 1", engine.chData[0].chName);
        assertEquals("StIn1L", engine.chData[64].chName);
        assertEquals("Mx 1", engine.chData[72].chName);
        assertEquals("Mt 1", engine.chData[88].chName);
        assertEquals("ST L", engine.chData[96].chName);
        assertEquals("ST R", engine.chData[97].chName);
        assertEquals("Mono", engine.chData[98].chName);
        assertEquals("Monitor", engine.chData[99].chName);
        // Index 72 opens the mix block, and getType must report it as Mix too.
        assertEquals(Global.channelType.Mix, engine.getType(72));
    }
}
