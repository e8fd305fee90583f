package com.root.shell;

import com.root.shell.command.OutputCommand;
import com.root.shell.exception.RootDeniedException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the root shell library: each shell is a started su process that runs one command's
 * lines.
 */
public class RootAccess {

    /**
     * true when su runs id as uid 0
     */
    public static boolean isAccessGiven() {
        final boolean[] root = {false};
        try {
            getShell(true).add(new OutputCommand(0, "id") {
                @Override
                public void onOutput(int id, String line) {
                    root[0] |= line.startsWith("uid=0(");
                }
            }).waitForFinish();
        } catch (Exception e) {
            return false;
        }
        return root[0];
    }

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        try {
            return new Shell(new ProcessBuilder(root ? "su" : "sh").redirectErrorStream(true).start());
        } catch (IOException e) {
            throw new RootDeniedException(e.getMessage());
        }
    }
}
