package com.root.shell;

import com.root.shell.command.OutputCommand;
import com.root.shell.command.ShellCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the root shell library's shell: a started shell process.
 */
public class Shell {

    private final Process process;

    Shell(Process process) {
        this.process = process;
    }

    /**
     * writes the command's lines and ends the shell's input, handing each line of output to an
     * OutputCommand
     */
    public Shell add(ShellCommand command) throws IOException {
        Writer writer = new OutputStreamWriter(process.getOutputStream());
        for (String line : command.lines) {
            writer.write(line + "\n");
        }
        writer.close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (command instanceof OutputCommand) {
                ((OutputCommand) command).onOutput(command.id, line);
            }
        }
        return this;
    }

    /**
     * returns once the command's lines have run
     */
    public void waitForFinish() throws InterruptedException {
        process.waitFor();
    }
}
