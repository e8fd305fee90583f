/*
 * Checks the tuner against the device folder: how minfree is computed from memory size, and how
 * kernel values are read and written in a fixed order. It also covers backing the values up into
 * preferences and doing nothing when root is missing.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.root.shell.RootAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LowMemoryKillerTunerTest {

    private LowMemoryKillerTuner tuner = new LowMemoryKillerTuner();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void computeMinfreeTakesALargerShareAtOrBelow500Mb() {
        // The last value, 65536 pages of 4 KB, is 256 MB, or 2048 / 8. The other five keep the
        // same ratios to it in both cases, e.g. 18350 / 65536 and 5949 / 21248 are both about
        // 0.28.
        assertEquals("18350,24903,32112,48496,55705,65536", tuner.computeMinfree(2048, 8));
        // 500 / (8 - 2) = 83 MB, 21248 pages
        assertEquals("5949,8074,10411,15723,18060,21248", tuner.computeMinfree(500, 8));
    }

    @Test
    public void kernelValuesAreReadInOrderAndWrittenBack() throws Exception {
        // Six minfree values come first, then the ten single values in the order applyKernelParams
        // takes them.
        assertEquals(Arrays.asList("18432", "23040", "27648", "32256", "55296", "80640",
                "60", "100", "200", "500", "20", "5", "0", "50", "5120", "0"), tuner.readKernelValues());
        assertEquals(new String(Files.readAllBytes(Host.device("proc/meminfo").toPath())), tuner.readMeminfo());

        tuner.applyKernelParams("1,2,3,4,5,6", "10", "11", "12", "13", "14", "15", "1", "16", "17", "1");
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6",
                "10", "11", "12", "13", "14", "15", "1", "16", "17", "1"), tuner.readKernelValues());

        // setLmkAdj writes its argument to the adj file with a trailing newline.
        tuner.setLmkAdj("0,1,2");
        assertEquals("0,1,2\n", new String(Files.readAllBytes(Host.device("sys/module/lowmemorykiller/parameters/adj").toPath())));
    }

    @Test
    public void backupKeepsDefaultsAndWorkingCopies() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        tuner.backupKernelParams(prefs);

        assertEquals("0,100,200,300,900,906", prefs.getString("default_adj", null));
        // adj gets only a default_ copy, while each of the eleven other keys gets both a default_
        // copy and a working copy.
        assertFalse(prefs.contains("adj"));
        String[] keys = {"lmk", "swp", "vcp", "dec", "dwc", "dra", "dbr", "ome", "ora", "mfkb", "oomkat"};
        String[] values = {"18432,23040,27648,32256,55296,80640", "60", "100", "200", "500", "20", "5", "0", "50", "5120", "0"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], prefs.getString("default_" + keys[i], null));
            assertEquals(values[i], prefs.getString(keys[i], null));
        }
    }

    @Test
    public void nothingIsDoneWithoutRoot() throws Exception {
        // Deleting the device folder is what makes RootAccess report no root here.
        new ProcessBuilder("rm", "-rf", System.getenv("DEVICE_ROOT")).start().waitFor();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        assertFalse(RootAccess.isAccessGiven());
        assertTrue(tuner.readKernelValues().isEmpty());
        assertEquals("", tuner.readMeminfo());
        tuner.backupKernelParams(prefs);
        assertTrue(prefs.getAll().isEmpty());
        // Total memory is still known without root.
        assertTrue(tuner.getTotalMemory() > 0);
    }
}
