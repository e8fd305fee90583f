/*
 * Reads and rewrites Linux virtual-memory and low-memory-killer tunables through a root shell, and
 * measures the memory figures used to derive them. Each root method checks
 * RootAccess.isAccessGiven, queues one command on the root shell and waits with waitForFinish.
 * Every exception is only printed, so callers get empty or zero results instead of errors.
 * readKernelValues and backupKernelParams match output lines to parameters by position, so the
 * order of their cat commands decides what each index means. computeMinfree turns a megabyte total
 * into the comma-separated minfree string that applyKernelParams writes.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.ActivityManager;
import android.content.SharedPreferences;

import com.root.shell.RootAccess;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LowMemoryKillerTuner
{
    /**
     * Holds the last string produced by computeMinfree; it is reset to empty at the start of each
     * call.
     */
    private String minfreeConfig;
    /**
     * Result of the latest getTotalMemory call in MB; it is reset to 0 on each call, so a failed
     * read returns 0 rather than a stale value.
     */
    private int totalMemory;
    /**
     * Shared list filled by readKernelValues and returned by reference, so a later call clears the
     * list a caller already holds.
     */
    private ArrayList<String> kernelValues = new ArrayList<>();

    /**
     * Returns total RAM in MB from the first line of /proc/meminfo, or 0 when the file cannot be
     * read.
     */
    int getTotalMemory() {
        totalMemory = 0;

        // With root the file is first made world-readable; without root the plain read below is
        // still attempted.
        if(RootAccess.isAccessGiven()) {
            //Make /proc/meminfo readable through the root shell
            com.root.shell.command.ShellCommand mCommandGMI = new com.root.shell.command.ShellCommand(0, "chmod 444 /proc/meminfo");
            try {
                RootAccess.getShell(true)
                        .add(mCommandGMI)
                        .waitForFinish();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e){
                e.printStackTrace();
            } catch (com.root.shell.exception.RootDeniedException e){
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read; in /proc/meminfo that line is MemTotal, given in kB.
            String line = reader.readLine();
            String lastMatch = "";
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(line);

            // Keeps the last run of digits on the line, so for "MemTotal: 2048000 kB" lastMatch
            // becomes "2048000".
            while (matcher.find()){
                lastMatch = matcher.group(1);
            }

            reader.close();

            try{
                // Converts kB to MB with truncation: 2048000 / 1024 = 2000.
                totalMemory=(int) (Double.parseDouble(lastMatch)/1024);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMemory;
    }

    /**
     * Takes available memory as the system reports it and converts bytes to MiB by dividing by
     * 1048576 (1024 * 1024), truncating the result.
     */
    long getAvailableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem / 1048576L;
    }

    /**
     * Returns the full text of /proc/meminfo through the root shell, with a newline after each
     * output line; it is empty when root is missing or the command fails.
     */
    String readMeminfo(){
        final StringBuilder output = new StringBuilder();

        if(RootAccess.isAccessGiven()) {
            // onOutput runs once per output line; chmod normally prints nothing, so the captured
            // text is the cat output.
            com.root.shell.command.OutputCommand output_Command = new com.root.shell.command.OutputCommand(0, "chmod 444 /proc/meminfo", "cat /proc/meminfo") {
                @Override
                public void onOutput(int id, String line) {
                    output.append(line);
                    output.append("\n");
                }
            };
            try {
                // The call waits for the command to finish before the builder is turned into the
                // result.
                RootAccess.getShell(true).add(output_Command).waitForFinish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (com.root.shell.exception.RootDeniedException e) {
                e.printStackTrace();
            }
        }

        return output.toString();
    }

    /**
     * Returns the minfree levels followed by ten vm values, in the order of the cat commands:
     * swappiness, vfs_cache_pressure, dirty_expire_centisecs, dirty_writeback_centisecs,
     * dirty_ratio, dirty_background_ratio, overcommit_memory, overcommit_ratio, min_free_kbytes,
     * oom_kill_allocating_task. With six minfree levels the vm values start at index 6. The list
     * is empty when root is missing.
     */
    ArrayList readKernelValues(){

        // Cleared first so that repeated calls do not append to the previous readout.
        kernelValues.clear();

        if(RootAccess.isAccessGiven()) {
            com.root.shell.command.OutputCommand mCommand = new com.root.shell.command.OutputCommand(0, "chmod 644 /sys/module/lowmemorykiller/parameters/minfree",
                    "cat /sys/module/lowmemorykiller/parameters/minfree",
                    "cat /proc/sys/vm/swappiness",
                    "cat /proc/sys/vm/vfs_cache_pressure",
                    "cat /proc/sys/vm/dirty_expire_centisecs",
                    "cat /proc/sys/vm/dirty_writeback_centisecs",
                    "cat /proc/sys/vm/dirty_ratio",
                    "cat /proc/sys/vm/dirty_background_ratio",
                    "cat /proc/sys/vm/overcommit_memory",
                    "cat /proc/sys/vm/overcommit_ratio",
                    "cat /proc/sys/vm/min_free_kbytes",
                    "cat /proc/sys/vm/oom_kill_allocating_task") {

                // Line counter held in the anonymous command; a new command is built on each call,
                // so counting restarts at 0.
                int i = 0;
                String[] minfree;

                @Override
                public void onOutput(int id, String line) {
                    //The first line is the comma separated minfree list
                    if (i == 0) {
                        // minfree arrives as one comma-separated line, for example
                        // "18432,23040,27648", and is stored as separate entries so that each
                        // level has its own index.
                        minfree = line.split(",");

                        for (String s : minfree) {
                            kernelValues.add(s);
                        }
                    } else {
                        // The remaining values come one per line and are stored unchanged as
                        // strings.
                        kernelValues.add(line);
                    }

                    i++;
                }
            };
                try {
                    RootAccess.getShell(true).add(mCommand).waitForFinish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (com.root.shell.exception.RootDeniedException e) {
                    e.printStackTrace();
                }
            }

        return kernelValues;
    }

    /**
     * Builds six minfree levels from total memory in MB and the divisor shb. The largest level is
     * Memory / shb scaled by 1024 / 4, and the others are fixed fractions of it.
     */
    String computeMinfree(int Memory, int shb)
    {
        minfreeConfig = "";

        int defMem;

        // Above 500 MB the divisor is shb; at 500 or below it is shb - 2, which gives small
        // devices a larger share. For Memory 400 and shb 5: 400 / 3 = 133, and 133 * 1024 / 4 =
        // 34048.
        if(Memory > 500){
            // Integer division truncates before scaling: Memory 2000 and shb 5 give 2000 / 5 =
            // 400, 400 * 1024 = 409600, and 409600 / 4 = 102400.
            defMem =  ((Memory / shb) * 1024) / 4;
        } else{
            defMem = ((Memory / (shb - 2)) * 1024) / 4;
        }

        // Each level is truncated to int after multiplying. For defMem 102400 the string is
        // "28672,38912,50176,75776,87040,102400", ascending, with the last level equal to defMem.
        minfreeConfig = ((int) (defMem * 0.28)) + ","
                + ((int) (defMem * 0.38)) + ","
                + ((int) (defMem * 0.49)) + ","
                + ((int) (defMem * 0.74)) + ","
                + ((int) (defMem * 0.85)) + ","
                +  defMem;

        return minfreeConfig;
    }

    /**
     * Writes all eleven values in one root command. The arguments are inserted into the echo
     * commands as given, so each must already be in the text form the kernel file expects; minfree
     * is the comma list from computeMinfree.
     */
    void applyKernelParams(String minfree, String swappiness, String vfscache, String dirtyexp, String dirtywrite,
                         String dirratio, String dirbgrat, String ommemory, String omratio, String minfreekb, String omoomallocatingtask){

        if(RootAccess.isAccessGiven()) {
            // chmod runs before the minfree echo so that the write can succeed; the vm files get
            // no chmod here.
            com.root.shell.command.ShellCommand mCommandLC = new com.root.shell.command.ShellCommand(0,
                    "chmod 644 /sys/module/lowmemorykiller/parameters/minfree",
                    "echo " + minfree + " > /sys/module/lowmemorykiller/parameters/minfree",
                    "echo " + swappiness + " > /proc/sys/vm/swappiness",
                    "echo " + vfscache + " > /proc/sys/vm/vfs_cache_pressure",
                    "echo " + dirtyexp + " > /proc/sys/vm/dirty_expire_centisecs",
                    "echo " + dirtywrite + " > /proc/sys/vm/dirty_writeback_centisecs",
                    "echo " + dirratio + " > /proc/sys/vm/dirty_ratio",
                    "echo " + dirbgrat + " > /proc/sys/vm/dirty_background_ratio",
                    "echo " + ommemory + " > /proc/sys/vm/overcommit_memory",
                    "echo " + omratio + " > /proc/sys/vm/overcommit_ratio",
                    "echo " + minfreekb + " > /proc/sys/vm/min_free_kbytes",
                    "echo " + omoomallocatingtask + " > /proc/sys/vm/oom_kill_allocating_task");

            try {
                RootAccess.getShell(true)
                        .add(mCommandLC)
                        .waitForFinish();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (com.root.shell.exception.RootDeniedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the low-memory-killer adj list through root; nothing is returned and failures are
     * only printed.
     */
    void setLmkAdj(String lmk_adj){

        if(RootAccess.isAccessGiven()) {
            // Mode 220 grants write to owner and group and removes read, and it is set just before
            // the echo.
            com.root.shell.command.ShellCommand mCommandLC = new com.root.shell.command.ShellCommand(0,
                    "chmod 220 /sys/module/lowmemorykiller/parameters/adj","echo " + lmk_adj + " > /sys/module/lowmemorykiller/parameters/adj"
            );

            try {
                RootAccess.getShell(true)
                        .add(mCommandLC)
                        .waitForFinish();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (com.root.shell.exception.RootDeniedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the current adj, minfree and ten vm values into sharedPref. Each value except adj is
     * stored under both a default_ key and a plain working key; adj is stored only under
     * default_adj.
     */
    void backupKernelParams(final SharedPreferences sharedPref){
        if(RootAccess.isAccessGiven()) {
            com.root.shell.command.OutputCommand mCommandR = new com.root.shell.command.OutputCommand(0, "chmod 644 /sys/module/lowmemorykiller/parameters/adj",
                    "cat /sys/module/lowmemorykiller/parameters/adj",
                    "chmod 644 /sys/module/lowmemorykiller/parameters/minfree",
                    "cat /sys/module/lowmemorykiller/parameters/minfree",
                    "cat /proc/sys/vm/swappiness",
                    "cat /proc/sys/vm/vfs_cache_pressure",
                    "cat /proc/sys/vm/dirty_expire_centisecs",
                    "cat /proc/sys/vm/dirty_writeback_centisecs",
                    "cat /proc/sys/vm/dirty_ratio",
                    "cat /proc/sys/vm/dirty_background_ratio",
                    "cat /proc/sys/vm/overcommit_memory",
                    "cat /proc/sys/vm/overcommit_ratio",
                    "cat /proc/sys/vm/min_free_kbytes",
                    "cat /proc/sys/vm/oom_kill_allocating_task") {

                // Output line index; the chmod lines normally print nothing, so index 0 is adj and
                // index 1 is the whole minfree line.
                int i = 0;

                @Override
                public void onOutput(int id, String line) {
                    if (i == 0) {
                        // Each put uses its own editor and apply, so the writes are committed
                        // asynchronously one at a time.
                        sharedPref.edit().putString("default_adj", line).apply();
                    }
                    if (i == 1) {
                        sharedPref.edit().putString("default_lmk", line).apply();
                        sharedPref.edit().putString("lmk", line).apply();
                    }
                    if (i == 2) {
                        sharedPref.edit().putString("default_swp", line).apply();
                        sharedPref.edit().putString("swp", line).apply();
                    }
                    if (i == 3) {
                        sharedPref.edit().putString("default_vcp", line).apply();
                        sharedPref.edit().putString("vcp", line).apply();
                    }
                    if (i == 4) {
                        sharedPref.edit().putString("default_dec", line).apply();
                        sharedPref.edit().putString("dec", line).apply();
                    }
                    if (i == 5) {
                        sharedPref.edit().putString("default_dwc", line).apply();
                        sharedPref.edit().putString("dwc", line).apply();
                    }
                    if (i == 6) {
                        sharedPref.edit().putString("default_dra", line).apply();
                        sharedPref.edit().putString("dra", line).apply();
                    }
                    if (i == 7) {
                        sharedPref.edit().putString("default_dbr", line).apply();
                        sharedPref.edit().putString("dbr", line).apply();
                    }
                    if (i == 8) {
                        sharedPref.edit().putString("default_ome", line).apply();
                        sharedPref.edit().putString("ome", line).apply();
                    }
                    if (i == 9) {
                        sharedPref.edit().putString("default_ora", line).apply();
                        sharedPref.edit().putString("ora", line).apply();
                    }
                    if (i == 10) {
                        sharedPref.edit().putString("default_mfkb", line).apply();
                        sharedPref.edit().putString("mfkb", line).apply();
                    }
                    if (i == 11) {
                        sharedPref.edit().putString("default_oomkat", line).apply();
                        sharedPref.edit().putString("oomkat", line).apply();
                    }
                    // Lines past index 11 are counted but not stored.
                    i++;
                };
            };
            try {
                // If root is missing or the command fails, the stored keys keep their earlier
                // values.
                RootAccess.getShell(true).add(mCommandR).waitForFinish();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (com.root.shell.exception.RootDeniedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
