/*
 * Exercises each Extra screen action against the device folder that Host.setUp copies fresh, then
 * reads the files back to see what was written. An ActivityManager shadow records restarted
 * packages instead of stopping anything. Dialogs are reached as the latest AlertDialog after a
 * click. Background work is awaited with Host.waitFor on its visible effect, a toast or a file.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExtraFragmentTest.RecordingActivityManager.class)
public class ExtraFragmentTest {

    private MainActivity activity;

    /**
     * keeps every package that the app restarts
     */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static and shared across tests, so each test that reads it clears it first.
         */
        static ArrayList<String> restarted = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            restarted.add(packageName);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.start();
    }

    @Test
    public void killAllAppsRestartsEveryAppButThisOneAndTheLauncher() {
        RecordingActivityManager.restarted.clear();
        AlertDialog dialog = open(R.id.linearLayout_btn_clean_memory);
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // Neither this app nor the launcher package that Host.setUp registers for the home intent
        // may appear, and the order must match exactly.
        assertEquals(Arrays.asList("com.example.news", "com.example.music", "com.example.mail"), RecordingActivityManager.restarted);
        assertEquals("Cleaned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dropCachesWritesThree() throws Exception {
        Host.click(open(R.id.linearLayout_btn_drop_caches).getButton(AlertDialog.BUTTON_POSITIVE));

        // Writing 3 asks the kernel to drop both the page cache and reclaimable slab objects.
        assertEquals("3\n", read("proc/sys/vm/drop_caches"));
    }

    @Test
    public void vmHeapSizeRefusesLessThanTheGrowthLimitElseRewritesBuildProp() throws Exception {
        AlertDialog dialog = open(R.id.linearLayout_btn_vm_heap_size);
        assertEquals("256m", ((TextView) dialog.findViewById(R.id.text_vm)).getText().toString());
        // The seek bar reads 10 below the size in MB: progress 246 shows 256m, 100 means 110m and
        // 290 means 300m.
        assertEquals(246, ((SeekBar) dialog.findViewById(R.id.seek_vm)).getProgress());
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the unchanged 256m gives the vm_heap_ok message.
        assertEquals(activity.getString(R.string.vm_heap_ok),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dialog = open(R.id.linearLayout_btn_vm_heap_size);
        ((SeekBar) dialog.findViewById(R.id.seek_vm)).setProgress(100);
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // 110m is under the 128m growth limit, so the request is refused and build.prop keeps
        // 256m.
        assertEquals("The heap size must be at least the heap growth limit, 128m.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(read("system/build.prop").contains("dalvik.vm.heapsize=256m\n"));

        dialog = open(R.id.linearLayout_btn_vm_heap_size);
        ((SeekBar) dialog.findViewById(R.id.seek_vm)).setProgress(290);
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(read("system/build.prop").contains("dalvik.vm.heapsize=300m\n"));
        // The new size is written before any reboot. The reboot happens only when the follow-up
        // dialog is confirmed, and the rebooted file in the device folder records it.
        assertFalse(Host.device("rebooted").exists());
        Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Host.device("rebooted").exists());
    }

    @Test
    public void swapFileIsCreatedListedAndDeleted() throws Exception {
        // In this dialog the neutral button lists swap files and the positive button creates one.
        Host.click(open(R.id.linearLayout_btn_swap_file).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("You do not have any swap file.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Host.click(open(R.id.linearLayout_btn_swap_file).getButton(AlertDialog.BUTTON_POSITIVE));
        Host.waitFor(() -> (activity.getString(R.string.swap_file_created) + " /cache").equals(ShadowToast.getTextOfLatestToast()));
        // The file is 4 MiB, it shows in proc/swaps as active, and its path is recorded one per
        // line in swap_files.txt.
        assertEquals(4 * 1024 * 1024, Host.device("cache/swapfile").length());
        assertTrue(read("proc/swaps").contains("\n/cache/swapfile\t"));
        assertEquals("/cache/swapfile\n", new String(Files.readAllBytes(activity.getFileStreamPath("swap_files.txt").toPath())));

        Host.click(open(R.id.linearLayout_btn_swap_file).getButton(AlertDialog.BUTTON_NEUTRAL));
        ListView swaps = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view_swap_file);
        assertEquals("/cache/swapfile", swaps.getItemAtPosition(0));
        // Picking the first row and confirming deletes that file in the background, so the check
        // waits for the toast.
        swaps.performItemClick(null, 0, 0);
        Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Host.waitFor(() -> "Swap file deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Host.device("cache/swapfile").exists());
        assertFalse(read("proc/swaps").contains("/cache/swapfile"));
        // The record file is emptied, not deleted.
        assertEquals(0, activity.getFileStreamPath("swap_files.txt").length());
    }

    @Test
    public void swapFileDeletionEndsAfterTheScreenIsLeft() throws Exception {
        // Appends an active swap entry in the tab-separated proc/swaps format that is not recorded
        // in swap_files.txt, so only proc/swaps knows of it.
        Files.write(Host.device("proc/swaps").toPath(), "/data/swapfile\tfile\t\t4096\t0\t-2\n".getBytes(),
                StandardOpenOption.APPEND);
        Host.click(open(R.id.linearLayout_btn_swap_file).getButton(AlertDialog.BUTTON_NEUTRAL));
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view_swap_file)).performItemClick(null, 0, 0);
        Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Leaving for the Recommended screen replaces this fragment. The deletion still finishes,
        // which shows when swap_files.txt is written.
        Host.waitFor(() -> activity.getFileStreamPath("swap_files.txt").exists());

        assertEquals(0, activity.getFileStreamPath("swap_files.txt").length());
        assertFalse(read("proc/swaps").contains("/data/swapfile"));
    }

    @Test
    public void lockLauncherWritesTheFixedListThenTheDevicesOwn() throws Exception {
        View toggle = activity.findViewById(R.id.toggle_lock_launcher);
        Host.click(toggle);
        // The first tap writes the fixed list; the second restores the default_adj value that
        // MainActivity backed up at start.
        assertEquals("0,2,5,7,9,15\n", read("sys/module/lowmemorykiller/parameters/adj"));

        Host.click(toggle);
        assertEquals("0,100,200,300,900,906\n", read("sys/module/lowmemorykiller/parameters/adj"));
    }

    @Test
    public void longPressVibratesAndExplains() {
        int[] buttons = {R.id.linearLayout_btn_clean_memory, R.id.linearLayout_btn_drop_caches,
                R.id.linearLayout_btn_vm_heap_size, R.id.linearLayout_btn_swap_file};
        int[] messages = {R.string.kill_all_apps_msg, R.string.drop_caches_msg, R.string.vm_heap_msg, R.string.swap_file_msg};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performLongClick();
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // Each long press must give a 50 ms vibration as well as that button's explanation
            // toast.
            assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        }
    }

    @Test
    public void adViewsHideAfterTheirFailedLoad() {
        // With the loads failing under the test runner, the banner on the screen and both ads in
        // the drop caches dialog must end up GONE.
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.linearLayout_adView)).getChildAt(0).getVisibility());

        ViewGroup ads = (ViewGroup) open(R.id.linearLayout_btn_drop_caches).findViewById(R.id.linear_ad);
        assertEquals(2, ads.getChildCount());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
    }

    /**
     * Clicks a screen button and returns the dialog it opened. This is the latest dialog shown, so
     * a click that opens none returns an older dialog.
     */
    private AlertDialog open(int button) {
        Host.click(activity.findViewById(button));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Paths are relative to the device folder.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Host.device(path).toPath()));
    }
}
