package com.root.shell.command;

/**
 * Stand-in for the root shell library's command that reads its output, one line a call.
 */
public abstract class OutputCommand extends ShellCommand {

    public OutputCommand(int id, String... lines) {
        super(id, lines);
    }

    public abstract void onOutput(int id, String line);
}
