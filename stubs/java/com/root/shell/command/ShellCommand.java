package com.root.shell.command;

/**
 * Stand-in for the root shell library's command: shell lines run in order.
 */
public class ShellCommand {

    public final int id;
    public final String[] lines;

    public ShellCommand(int id, String... lines) {
        this.id = id;
        this.lines = lines;
    }
}
