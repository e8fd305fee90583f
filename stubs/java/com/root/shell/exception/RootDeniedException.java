package com.root.shell.exception;

/**
 * Stand-in for the root shell library's exception: su could not be started.
 */
public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
