/*
 * Builds a screen of root-level memory tools: a toggle that hands one of two lists to a
 * LowMemoryKillerTuner, a process killer, a kernel cache drop, an editor for dalvik.vm.heapsize in
 * /system/build.prop, and a swap file creator and remover. Tapping a row opens a dialog whose
 * positive button runs the action, and holding a row vibrates and shows a hint toast. The process
 * killer uses ActivityManager, short root commands go through RootAccess shells from the calling
 * thread, and swap file work is written to an su process on a new thread behind a shared
 * ProgressDialog. Default SharedPreferences keep the toggle, swap path, size and spinner choice,
 * and the private file swap_files.txt lists swap paths this screen created. Native express and
 * Facebook banners fill a header container and each dialog's ad slot, and they follow the
 * fragment's resume, pause and destroy.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.root.shell.RootAccess;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Views, dialog choices and ad views are kept as fields because the dialog and thread callbacks
 * below read and change them after the methods that set them up have returned.
 */
public class ExtraFragment extends Fragment {

    private ScrollView rootView;
    private LinearLayout cleanMemoryButton;
    private LinearLayout dropCachesButton;
    private LinearLayout vmHeapButton;
    private LinearLayout swapFileButton;
    private ToggleButton lockLauncherToggle;
    private SharedPreferences prefs;
    private LowMemoryKillerTuner oomAdjuster;
    private SeekBar vmSeekBar;
    private SeekBar swapSeekBar;
    private TextView vmText;
    private TextView swapText;
    private Spinner swapPathSpinner;
    private EditText customPathEdit;
    private ListView swapListView;
    /**
     * Shared by swap file creation and deletion; each worker thread dismisses whatever dialog this
     * field holds when its UI step runs, and onDestroy dismisses it too.
     */
    private ProgressDialog progressDialog;
    /**
     * Paths of the active swaps parsed from /proc/swaps by showDeleteSwapFileDialog; it backs that
     * dialog's list adapter, and the delete thread writes what remains of it back to
     * swap_files.txt.
     */
    ArrayList<String> swapFiles = new ArrayList<>();
    private NativeExpressAdView topAd;
    private NativeExpressAdView bottomAd;
    private com.facebook.ads.AdView facebookAd;
    private LinearLayout adContainer;
    /**
     * Digits of the dalvik.vm.heapsize line of build.prop, kept as text; the initial "0" stays
     * when no such line has been read.
     */
    private String heapSize = "0";
    /**
     * Megabytes from the dalvik.vm.heapgrowthlimit line; a chosen heap size below it is refused in
     * showVmHeapDialog.
     */
    private int heapGrowthLimit = 0;
    /**
     * Heap size in megabytes picked on the seek bar, which writeVmHeapSize puts into build.prop.
     */
    private int vmHeapSize = 0;
    /**
     * Swap size in megabytes, a multiple of 4 while it comes from the seek bar, saved to
     * preferences before the file is built.
     */
    private int swapSizeMb;
    private boolean busyboxAvailable = true;

    /**
     * Asks the kernel to free its clean page cache and its dentry and inode caches by writing 3 to
     * drop_caches through a root shell. Without root access it returns at once, and every failure
     * is only printed, so the caller's toast appears either way.
     */
    private static void dropCaches() {

        if (!RootAccess.isAccessGiven()) return;

        final com.root.shell.command.ShellCommand command;
        command = new com.root.shell.command.ShellCommand(0, "echo '3' > /proc/sys/vm/drop_caches");
        try {
            RootAccess.getShell(true).add(command).waitForFinish();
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

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // A fragment placed with no container has no view to show, so nothing is inflated and no
        // listener or ad is set up.
        if (container == null) {
            return null;
        }

        rootView = (ScrollView) inflater.inflate(R.layout.fragment_extra, container, false);

        // Created once per view; the toggle listener below calls it on each change.
        oomAdjuster = new LowMemoryKillerTuner();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lockLauncherToggle = (ToggleButton) rootView.findViewById(R.id.toggle_lock_launcher);
        cleanMemoryButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_btn_clean_memory);
        dropCachesButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_btn_drop_caches);
        vmHeapButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_btn_vm_heap_size);
        swapFileButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_btn_swap_file);
        adContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout_adView);

        ImageView cleanMemoryIcon = (ImageView) rootView.findViewById(R.id.imageView_clean_memory);
        ImageView dropCachesIcon = (ImageView) rootView.findViewById(R.id.imageView_drop_caches);
        ImageView vmHeapIcon = (ImageView) rootView.findViewById(R.id.imageView_vm_heap_size);
        ImageView swapFileIcon = (ImageView) rootView.findViewById(R.id.imageView_swap_file);

        // Load banners
        if (isNetworkAvailable()) {
            // The header ad is built only when an active network is reported; otherwise
            // adContainer stays empty and topAd stays null, which the lifecycle methods below
            // allow for.
            loadTopAd();
        }

        // Set drawable icons
        cleanMemoryIcon.setImageDrawable(getTintedDrawable(R.color.blue_grey2, R.drawable.clean_memory));
        dropCachesIcon.setImageDrawable(getTintedDrawable(R.color.blue_grey2, R.drawable.drop_caches));
        vmHeapIcon.setImageDrawable(getTintedDrawable(R.color.blue_grey2, R.drawable.vm_heap_size));
        swapFileIcon.setImageDrawable(getTintedDrawable(R.color.blue_grey2, R.drawable.swap_file));

        // Apply settings
        lockLauncherToggle.setChecked(prefs.getBoolean("launcher", false));

        // Set onclick listeners
        lockLauncherToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the toggle on applies this fixed list. Turning it off restores the
                    // device's list saved under "default_adj", or an empty string when none was saved.
                    oomAdjuster.setLmkAdj("0,2,5,7,9,15");
                } else {
                    oomAdjuster.setLmkAdj(prefs.getString("default_adj", ""));
                }
                // The toggle is set from this saved flag before the listener is attached, so
                // restoring it on a new view does not call setLmkAdj again.
                prefs.edit().putBoolean("launcher", isChecked).apply();
            }
        });

        // The kill-all row asks first; only the yes button runs cleanMemory, and no has a null
        // listener, which just closes the dialog.
        cleanMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = getActivity().getLayoutInflater();
                View view = factory.inflate(R.layout.dialog_ad_layout, null);
                final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.linear_ad);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);
                builder.setTitle(getString(R.string.kill_all_apps));
                builder.setMessage(getString(R.string.do_you_want_clean));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cleanMemory runs on the UI thread, and the toast follows it however many
                        // packages it restarted.
                        cleanMemory();
                        Toast.makeText(getActivity(), getString(R.string.cleaned),
                                Toast.LENGTH_SHORT).show();
                    }

                });
                builder.setNegativeButton(getString(R.string.no), null);
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        // Ads are added from onShow, once the dialog with its ad slot is on
                        // screen; loadBottomAds first destroys the ads of any earlier dialog.
                        loadBottomAds(adLayout);
                    }
                });
                dialog.show();
            }
        });
        cleanMemoryButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Create a vibrator instance and vibrate for 50 miliseconds
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                Toast.makeText(getActivity(), getString(R.string.kill_all_apps_msg), Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // a click when the finger lifts and open the row's dialog after the hint.
                return false;
            }
        });
        // Same confirm pattern as the kill-all row, but the yes button calls dropCaches.
        dropCachesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = getActivity().getLayoutInflater();
                View view = factory.inflate(R.layout.dialog_ad_layout, null);
                final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.linear_ad);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);
                builder.setTitle(getString(R.string.drop_caches));
                builder.setMessage(getString(R.string.do_you_want_drop_caches));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropCaches();
                        Toast.makeText(getActivity(), getString(R.string.cleaned),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        loadBottomAds(adLayout);
                    }
                });
                dialog.show();
            }
        });
        dropCachesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Create a vibrator instance and vibrate for 50 miliseconds
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                Toast.makeText(getActivity(), getString(R.string.drop_caches_msg), Toast.LENGTH_LONG).show();
                return false;
            }
        });
        vmHeapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The build.prop values are read again on each tap, so the dialog starts from the
                // current heap size and the limit check uses the current growth limit.
                readHeapSizeFromBuildProp();
                if (busyboxAvailable) {
                    showVmHeapDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.busybox_missing), Toast.LENGTH_LONG).show();
                }
            }
        });
        vmHeapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Create a vibrator instance and vibrate for 50 miliseconds
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                Toast.makeText(getActivity(), getString(R.string.vm_heap_msg), Toast.LENGTH_LONG).show();
                return false;
            }
        });
        swapFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A kernel that exposes no /proc/swaps is taken as having no swap support, and
                // only a toast is shown.
                if (new File("/proc/swaps").exists()) {
                    showSwapFileDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.your_kernel_does_not_support_swap_file), Toast.LENGTH_LONG).show();
                }
            }
        });
        swapFileButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Create a vibrator instance and vibrate for 50 miliseconds
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                Toast.makeText(getActivity(), getString(R.string.swap_file_msg), Toast.LENGTH_LONG).show();
                return false;
            }
        });
        return rootView;
    }

    /**
     * Ad views are resumed and paused with the fragment; either may be null, topAd when no network
     * was reported and bottomAd before any dialog opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (topAd != null) topAd.resume();
        if (bottomAd != null) bottomAd.resume();
    }

    @Override
    public void onPause() {
        // Pause banners.
        if (topAd != null) topAd.pause();
        if (bottomAd != null) bottomAd.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A progress dialog still up from a swap task is dismissed here, because its worker thread
        // checks isAdded and does not dismiss it once the fragment is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // All three ad views are released; each stays null until its loader has run.
        if (topAd != null) topAd.destroy();
        if (bottomAd != null) bottomAd.destroy();
        if (facebookAd != null) facebookAd.destroy();
        super.onDestroy();
    }

    /**
     * Streams build.prop through a root shell line by line, keeping the digits of
     * dalvik.vm.heapsize as text in heapSize and the parsed dalvik.vm.heapgrowthlimit in
     * heapGrowthLimit. Without root it returns at once and both fields keep their earlier values.
     */
    private void readHeapSizeFromBuildProp() {
        if (!RootAccess.isAccessGiven()) return;

        com.root.shell.command.OutputCommand cat = new com.root.shell.command.OutputCommand(0,
                "cat /system/build.prop") {
            @Override
            public void onOutput(int id, String line) {
                if (line.startsWith("dalvik.vm.heapsize=")) {
                    String[] splitedLines = line.split("=");
                    if (splitedLines.length > 1) {
                        // Every non-digit is removed, so a value such as 256m is kept as 256; the
                        // text is parsed later in showVmHeapDialog.
                        String heapSizeString = splitedLines[1].replaceAll("[^\\d]", "");
                        heapSize = heapSizeString;
                    }
                }
                if (line.startsWith("dalvik.vm.heapgrowthlimit=")) {
                    String[] splitedLines = line.split("=");
                    if (splitedLines.length > 1) {
                        String heapGrowthLimitString = splitedLines[1].replaceAll("[^\\d]", "");
                        // Parsed at once, so a value such as 128m becomes 128.
                        heapGrowthLimit = Integer.parseInt(heapGrowthLimitString);
                    }
                }
            }
        };

        try {
            // waitForFinish is what lets the click handler use heapSize and heapGrowthLimit right
            // after this call; failures are only printed and leave the fields as they were.
            RootAccess.getShell(true).add(cat).waitForFinish();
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

    /**
     * Shows a seek bar for the heap size in megabytes with the current value preselected.
     * Confirming compares the choice with the growth limit, then either refuses or writes
     * build.prop and offers a reboot. readHeapSizeFromBuildProp must run first so heapSize and
     * heapGrowthLimit are current.
     */
    private void showVmHeapDialog() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_vm_seekbar, null);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.linear_ad);

        vmSeekBar = (SeekBar) view.findViewById(R.id.seek_vm);
        vmText = (TextView) view.findViewById(R.id.text_vm);
        vmText.setText(heapSize + "m");
        // The chosen size starts at the current heap size, and progress p means p + 10 megabytes,
        // so the bar starts 10 below it. The listener is attached only afterwards, so it does not
        // fire for this step.
        vmHeapSize = Integer.parseInt(heapSize);
        vmSeekBar.incrementProgressBy(vmHeapSize - 10);
        vmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Inverse of the start mapping above: progress 246 shows 256m and sets vmHeapSize
                // to 256.
                vmHeapSize = progresValue + 10;
                vmText.setText(vmHeapSize + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.vm_heap));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // This second dialog cannot be closed by back or by tapping outside, so it ends
                // only through one of its buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                // A size below the growth limit is refused and nothing is written. With a limit of
                // 128, a choice of 96 shows the message ending in 128m, while 128 or 256 goes on
                // to the write.
                if (heapGrowthLimit > vmHeapSize) {
                    builder.setTitle(getString(R.string.vm_heap));
                    builder.setMessage(getString(R.string.vm_heap_higher) + " " + heapGrowthLimit + "m.");
                    builder.setNeutralButton(getString(R.string.ok), null);
                } else {
                    // build.prop is changed before the reboot question is asked, so answering no
                    // keeps the new value for the next boot.
                    writeVmHeapSize();
                    builder.setTitle(getString(R.string.vm_heap));
                    builder.setMessage(getString(R.string.vm_heap_ok));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only yes reboots; the edit is already in place either way.
                            reboot();
                        }

                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                }

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.light_blue));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_blue));
                    }
                });
                dialog.show();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_blue));
                loadBottomAds(adLayout);
            }
        });
        dialog.show();
    }

    /**
     * Rewrites the dalvik.vm.heapsize line of build.prop with vmHeapSize through a root shell,
     * making /system writable for the edit and read-only again after it. Without root access
     * nothing runs.
     */
    private void writeVmHeapSize() {
        if (!RootAccess.isAccessGiven()) return;

        // The sed expression replaces each whole line containing dalvik.vm.heapsize= with the new
        // setting, so 256 yields dalvik.vm.heapsize=256m; when no such line exists, the file is
        // left unchanged.
        final com.root.shell.command.ShellCommand commands;

        // No reading for this value, direct write
        commands = new com.root.shell.command.ShellCommand(0, "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system",
                "sed -i -r 's/^.*(dalvik.vm.heapsize=).*$/dalvik.vm.heapsize=" + vmHeapSize + "m/g' /system/build.prop",
                "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");
        // The three commands go into one shell in order, so the edit happens between the two
        // remounts; errors are only printed.
        try {
            RootAccess.getShell(true).add(commands).waitForFinish();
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

    /**
     * Builds the swap dialog from saved preferences: a spinner of three fixed directories plus
     * Custom, a text field holding the chosen directory, and a size seek bar. Create passes the
     * current choices to createSwapFile, and Delete opens the list of active swaps.
     */
    private void showSwapFileDialog() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_swap_file, null);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.linear_ad);

        swapPathSpinner = (Spinner) view.findViewById(R.id.spinner_swap_file);
        customPathEdit = (EditText) view.findViewById(R.id.etext_swap_file);
        swapSeekBar = (SeekBar) view.findViewById(R.id.seekbar_swap_file);
        swapText = (TextView) view.findViewById(R.id.text_swap_file);

        // Position 3 is the Custom entry of the spinner items below, and only then is the path
        // field shown. Either way it gets the saved location, because createSwapFile reads the
        // path from this field, not from the spinner.
        if (prefs.getInt("swap_file_path_selection", 0) == 3) {
            customPathEdit.setVisibility(View.VISIBLE);
            customPathEdit.setText(prefs.getString("swap_file_location", "/cache"));
        } else {
            customPathEdit.setVisibility(View.GONE);
            customPathEdit.setText(prefs.getString("swap_file_location", "/cache"));
        }

        // The order matters: position 3 must stay Custom, since the saved selection and both
        // visibility checks compare against 3.
        String[] spinnerItems = {"/cache", "/data", "/system", "Custom"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerItems);
        swapPathSpinner.setAdapter(adapter);
        swapPathSpinner.setSelection(prefs.getInt("swap_file_path_selection", 0));
        swapPathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (swapPathSpinner.getSelectedItemPosition() == 3) {
                    customPathEdit.setVisibility(View.VISIBLE);
                    customPathEdit.setText(prefs.getString("swap_file_location", "/cache"));
                } else {
                    customPathEdit.setVisibility(View.GONE);
                    // Picking a fixed directory copies its name into the hidden field, so the
                    // field always holds the path Create will use; picking Custom brings back the
                    // last saved location for editing.
                    customPathEdit.setText(swapPathSpinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A stored size of 64 puts the bar at 64 / 4 - 1 = 15, and the default 4 puts it at 0.
        swapSizeMb = prefs.getInt("swap_file_size", 4);
        swapText.setText(swapSizeMb + "MB");
        swapSeekBar.setProgress((swapSizeMb / 4) - 1);
        swapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Each step is 4 MB, starting at 4: progress 0 gives 4MB and 15 gives 64MB, the
                // inverse of the mapping above.
                swapSizeMb = (progresValue + 1) * 4;
                swapText.setText(swapSizeMb + "MB");
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.swap_file));
        builder.setView(view);
        // Create takes whatever the field and seek bar hold at that moment; Delete does not use
        // them.
        builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createSwapFile();
            }
        });
        builder.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDeleteSwapFileDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.light_blue));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_blue));
                loadBottomAds(adLayout);
            }
        });
        dialog.show();
    }

    /**
     * Saves the dialog's choices, records the new file path in swap_files.txt, then builds the
     * swap file on a worker thread through su while a progress dialog is shown. The preferences
     * are written first because the thread reads the location back from them.
     */
    private void createSwapFile() {
        // apply updates the in-memory preferences at once, so the getString in the worker thread
        // sees this location even while the disk write is pending.
        prefs.edit().putString("swap_file_location", customPathEdit.getText().toString()).apply();
        prefs.edit().putInt("swap_file_size", swapSizeMb).apply();
        prefs.edit().putInt("swap_file_path_selection", swapPathSpinner.getSelectedItemPosition()).apply();

        StringBuilder currentSwapList = new StringBuilder();
        boolean exists = false;
        try {
            // The current list is copied line by line into currentSwapList; a missing file on the
            // first run is caught and leaves the list empty.
            InputStream inputStream = getActivity().openFileInput("swap_files.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String swapLocation = "";
                while ((swapLocation = bufferedReader.readLine()) != null) {
                    // The new entry is the chosen directory plus /swapfile; when that exact line
                    // is already present, exists keeps it from being added twice.
                    if (swapLocation.equals(customPathEdit.getText().toString() + "/swapfile")) {
                        exists = true;
                    }
                    currentSwapList.append(swapLocation + "\n");
                }
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!exists) {
            currentSwapList.append(customPathEdit.getText().toString() + "/swapfile" + "\n");
        }

        try {
            // MODE_PRIVATE replaces the file, so the whole list, old lines plus any new one, is
            // written back in one go.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput("swap_files.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(currentSwapList.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shown on the UI thread before the worker starts, and dismissed by the worker through
        // runOnUiThread.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.applying_settings));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read back from preferences rather than from the text field; createSwapFile
                // stored the field's text there just before.
                String swapLocation = prefs.getString("swap_file_location", "/cache");
                // The path is quoted for the shell, so a directory typed with spaces or single
                // quotes stays one argument.
                String swapFilePath = shellQuote(swapLocation + "/swapfile");
                // dd writes 1024-byte blocks, so megabytes become a block count: 64 becomes 65536
                // blocks, a 64 MiB file.
                swapSizeMb = swapSizeMb * 1024;
                String commands = "";

                commands = commands + "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system" + "\n";
                // Any swap already at this path is switched off and removed first, so creating
                // again at the same path with another size replaces the old file. When there is
                // none, these two lines fail and the script goes on, since the shell runs each
                // line on its own.
                commands = commands + "swapoff " + swapFilePath + "\n";
                commands = commands + "rm " + swapFilePath + "\n";
                commands = commands + "dd if=/dev/zero of=" + swapFilePath + " bs=1024 count=\"" + swapSizeMb + "\"" + "\n";
                // mkswap formats the zero-filled file and swapon adds it to the kernel's active
                // swaps, where showDeleteSwapFileDialog later finds it in /proc/swaps.
                commands = commands + "mkswap " + swapFilePath + "\n";
                commands = commands + "swapon " + swapFilePath + "\n";
                commands = commands + "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system" + "\n";

                Process process = null;
                try {
                    // The script is fed to su on its standard input; the closing exit ends that
                    // shell, which is what lets waitFor return.
                    process = Runtime.getRuntime().exec("su");
                    DataOutputStream outputStream = new DataOutputStream(
                            process.getOutputStream());
                    outputStream.writeBytes(commands);
                    outputStream.writeBytes("exit\n");
                    outputStream.flush();
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The fragment may have left while the commands ran, so the UI step is posted only
                // while it still has an activity.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can also leave before this runs.
                            if (isAdded()) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), getString(R.string.swap_file_created) + " " + prefs.getString("swap_file_location", "/cache"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Lists the swaps the kernel reports as active, not the entries of swap_files.txt, and lets
     * one be switched off and deleted after a yes. Without root access, or with no active swap,
     * the list is empty and a message says so.
     */
    private void showDeleteSwapFileDialog() {
        // Cleared first because the field keeps the entries from the last time this dialog was
        // built.
        swapFiles.clear();

        if (RootAccess.isAccessGiven()) {
            com.root.shell.command.OutputCommand cat = new com.root.shell.command.OutputCommand(0, "cat /proc/swaps") {
                // Counts the lines received so the header line of /proc/swaps, which comes first,
                // is skipped.
                int sz = 0;

                @Override
                public void onOutput(int id, String line) {
                    if (sz > 0) {
                        String columns[] = line.split("\\s+");
                        // The first whitespace-separated column of each entry is the swap's file
                        // name, such as /cache/swapfile from a line that also lists type, size,
                        // used and priority.
                        swapFiles.add(columns[0]);
                    }
                    sz++;
                }
            };
            try {
                RootAccess.getShell(true).add(cat).waitForFinish();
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

        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_swap_file_delete, null);

        swapListView = (ListView) view.findViewById(R.id.list_view_swap_file);

        // The adapter wraps swapFiles itself, so removing from the list and calling
        // notifyDataSetChanged updates the visible rows.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, swapFiles);
        swapListView.setAdapter(adapter);

        swapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView parent, View itemView, final int position, long id) {
                // The path is captured when the row is clicked, before the yes button removes the
                // item, so the shell commands still get the right name.
                final String path = swapListView.getItemAtPosition(position).toString();

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(swapListView.getItemAtPosition(position).toString());
                builder.setMessage(getString(R.string.do_you_want_delete_swap_file));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.applying_settings));
                        // position is the one clicked in the list shown. It is removed here on
                        // the UI thread, together with telling the adapter, and after the deletion
                        // the remaining active swaps replace the contents of swap_files.txt.
                        swapFiles.remove(position);
                        adapter.notifyDataSetChanged();
                        // Captured before the thread starts, so the file write and runOnUiThread
                        // below do not depend on the fragment still being attached when the thread
                        // reaches them.
                        final Activity activity = getActivity();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Process process = null;
                                try {
                                    // Same su pattern as createSwapFile: the swap is switched off
                                    // and deleted with /system writable in between, then exit ends
                                    // the shell so waitFor returns.
                                    process = Runtime.getRuntime().exec("su");
                                    DataOutputStream outputStream = new DataOutputStream(
                                            process.getOutputStream());
                                    outputStream.writeBytes("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n");
                                    outputStream.writeBytes("swapoff " + shellQuote(path) + "\n");
                                    outputStream.writeBytes("rm " + shellQuote(path) + "\n");
                                    outputStream.writeBytes("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system\n");
                                    outputStream.writeBytes("exit\n");
                                    outputStream.flush();
                                    try {
                                        process.waitFor();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                StringBuilder currentSwapList = new StringBuilder();
                                Iterator<String> iterator = swapFiles.iterator();
                                while (iterator.hasNext()) {
                                    currentSwapList.append(iterator.next() + "\n");
                                }
                                try {
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(activity.openFileOutput("swap_files.txt", Context.MODE_PRIVATE));
                                    outputStreamWriter.write(currentSwapList.toString());
                                    outputStreamWriter.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Posted through the captured activity; the dismiss and the toast
                                // run only while the fragment is still added.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), getString(R.string.swap_file_deleted), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_swap_file));
        // With nothing to list, the dialog carries a message; the empty list view is still set
        // below it.
        if (swapFiles.size() == 0) {
            builder.setMessage(getString(R.string.you_do_not_have_any_swap_file));
        }
        builder.setView(view);
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Restarts other apps' packages through ActivityManager, sparing this app and the default
     * launcher. Before Lollipop it walks getRunningAppProcesses; from Lollipop on it parses the
     * output of toolbox ps instead.
     */
    private void cleanMemory() {
        // Get default launcher package name
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(myIntent, 0);
        String currentHomePackage = null;
        // When HOME resolves to the android package, no single launcher is named and
        // currentHomePackage stays null, so no process is spared as the launcher.
        if (resolveInfo.activityInfo != null && !"android".equals(resolveInfo.activityInfo.packageName))
            currentHomePackage = resolveInfo.activityInfo.packageName;

        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
            for (int i = 0; i < pids.size(); i++) {
                // Each process except this app and the launcher is handed to restartPackage by its
                // process name.
                if (!pids.get(i).processName.equals("com.welrevan.RAMOptimizationFree") && !pids.get(i).processName.equals(currentHomePackage)) {
                    activityManager.restartPackage(pids.get(i).processName);
                }
            }
        } else {
            String columns[];
            Process process = null;

            try {
                // Lines of ps output are read until the stream ends; the first line is the header
                // that locates the name column.
                process = Runtime
                        .getRuntime().exec("toolbox ps");
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));

                boolean firstLine = true;
                int index = 0;
                String line = "";
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (firstLine) {
                        columns = line.split("\\s+");
                        for (int i = 0; i < columns.length; ++i) {
                            if (columns[i].equals("NAME")) {
                                // index is set one past the header's NAME position, so NAME as the
                                // 8th field (i = 7) gives index 8; when NAME appears more than
                                // once, the last match wins.
                                index = i + 1;
                            }
                        }
                        firstLine = false;
                    } else if (line.startsWith("u")) {
                        // Rows reach here only when they start with u; every other row is skipped
                        // without a restart.
                        columns = line.split("\\s+");
                        // When a row has exactly index fields, its last field is used instead, for
                        // that row only.
                        int nameIndex = index;
                        if (columns.length == index)
                            nameIndex--;
                        // Rows named after this app, the launcher, /system/bin/sh, toolbox or su
                        // are left alone; every other name goes to restartPackage.
                        if (!columns[nameIndex].equals("com.welrevan.RAMOptimizationFree") && !columns[nameIndex].equals(currentHomePackage) && !columns[nameIndex].equals("/system/bin/sh") && !columns[nameIndex].equals("toolbox") && !columns[nameIndex].equals("su")) {
                            activityManager.restartPackage(columns[nameIndex]);
                        }
                    }
                }
                // The ps process is destroyed once its output has been fully read; a failure to
                // start it is only printed.
                process.destroy();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reboots through a root shell; without root access it returns at once and nothing happens.
     */
    private void reboot() {
        if (!RootAccess.isAccessGiven()) return;

        final com.root.shell.command.ShellCommand command = new com.root.shell.command.ShellCommand(0, "reboot");
        try {
            RootAccess.getShell(true).add(command).waitForFinish();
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

    /**
     * Sizes the header ad in density-independent pixels from the screen width and adds it to
     * adContainer; a failed load hides it.
     */
    private void loadTopAd() {
        float density = getResources().getDisplayMetrics().density;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        // Pixels divided by density give dp: a 1080-pixel screen at density 3 is 360 wide, inside
        // the 280 to 1200 range.
        int adWidth = (int) (outSize.x / density);
        int adHeight;
        if (adWidth >= 1200) {
            adWidth = 1200;
        }
        if (adWidth < 280) {
            adWidth = 280;
        }
        // Height is three quarters of the width with a floor of 250: 360 gives 270, while 320
        // gives 240 and is raised to 250.
        adHeight = (int) (adWidth * 0.75f);
        if (adHeight < 250) {
            adHeight = 250;
        }

        topAd = new NativeExpressAdView(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, (int) (density * 10));
        topAd.setLayoutParams(params);

        topAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load hides the view, so no empty space is left above the rows.
                topAd.setVisibility(View.GONE);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        topAd.setVideoOptions(videoOptions);

        AdSize nativeExpressAdSize = new AdSize(adWidth, adHeight);
        topAd.setAdSize(nativeExpressAdSize);
        topAd.setAdUnitId("YOUR_TOP_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        topAd.loadAd(adRequest);

        adContainer.addView(topAd);
    }

    /**
     * Fills a dialog's ad slot with a Facebook banner followed by a native express ad. Each call
     * replaces the pair held in the fields, so only the newest two are resumed, paused and
     * destroyed with the fragment.
     */
    private void loadBottomAds(LinearLayout adLayout) {
        // The ads of a dialog shown before are released before these replace them.
        if (bottomAd != null) bottomAd.destroy();
        if (facebookAd != null) facebookAd.destroy();
        // A fresh Facebook view is built and loaded on every call, then added to the slot; onError
        // hides it.
        facebookAd = new com.facebook.ads.AdView(getActivity(), "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // The error can arrive after the fragment is gone; the view is hidden only while
                // the fragment is still added.
                if (getActivity() != null && isAdded()) {
                    if (facebookAd != null) {
                        facebookAd.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        facebookAd.loadAd();
        adLayout.addView(facebookAd);

        float density = getResources().getDisplayMetrics().density;

        // Width comes from the slot in dp, with the same 280 to 1200 clamp as the header; a slot
        // not yet measured has width 0 and ends up at 280 by 80.
        int adWidth = (int) (adLayout.getWidth()/ density);
        int adHeight;
        if (adWidth >= 1200) {
            adWidth = 1200;
        }
        if (adWidth < 280) {
            adWidth = 280;
        }

        // A quarter of the width, at least 80: 360 gives 90, while 300 gives 75 and is raised to
        // 80.
        adHeight = (int) (adWidth * 0.25f);
        if (adHeight < 80) {
            adHeight = 80;
        }

        bottomAd = new NativeExpressAdView(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, (int) (density * 5), 0, (int) (density * 5));
        bottomAd.setLayoutParams(params);

        // Same failure handling as the Facebook banner: the view is hidden only while the fragment
        // is still added.
        bottomAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (getActivity() != null && isAdded()) {
                    if (bottomAd != null) {
                        bottomAd.setVisibility(View.GONE);
                    }
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        bottomAd.setVideoOptions(videoOptions);
        bottomAd.setAdUnitId("YOUR_BOTTOM_AD_UNIT_ID");

        AdSize nativeExpressAdSize = new AdSize(adWidth, adHeight);
        bottomAd.setAdSize(nativeExpressAdSize);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        bottomAd.loadAd(adRequest);

        adLayout.addView(bottomAd);
    }

    /**
     * Wraps the value in single quotes for sh and turns each inner quote into '\'' (close, escaped
     * quote, reopen), so /sd/a'b becomes '/sd/a'\''b' and is read as one word with no expansion.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * True whenever the system reports an active network; onCreateView uses it to decide whether
     * to request the header ad.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Returns the drawable recoloured to the tint. The matrix zeroes its red, green and blue and
     * adds the tint's channels as constant offsets while passing alpha through, so every visible
     * pixel takes the tint and keeps its transparency.
     */
    private Drawable getTintedDrawable(int tint, int drawableResourceId) {
        int color = getActivity().getResources().getColor(tint);
        // Integer division brings each channel down to its 0 to 255 value: a red of 0x80 gives
        // 0x800000 / 0xFFFF = 128.
        float red = (color & 0xFF0000) / 0xFFFF;
        float green = (color & 0xFF00) / 0xFF;
        float blue = color & 0xFF;
        float matrix[] = {0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        Drawable drawable = getActivity().getResources().getDrawable(drawableResourceId);
        // A null drawable is returned as it is, with no filter set.
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        return drawable;
    }
}
