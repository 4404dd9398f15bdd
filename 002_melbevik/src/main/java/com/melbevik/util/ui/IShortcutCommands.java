package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.awt.event.ActionListener;

/**
 * Interface for implementing ShortcutAction.
 */

public interface IShortcutCommands extends ActionListener {

    /**
     * Gets the ShortcutCommands.
     *
     * @return the commands and shortcuts.
     */
    ShortcutCommand[] getShortcutCommands();

    /**
     * Represents a menu command and potential shortcut.
     */
    class ShortcutCommand {
        /**
         * Both fields are set once in the constructor and have no setters. After construction they
         * are never null or empty.
         */
        private String shortcut;

        private String command;

        /**
         * Constructor.
         *
         * @param shortcut the shortcut.
         * @param command  the command.
         * @throws SplkIllegalArgumentException if command or shortcut are null or the string is empty.
         */
        public ShortcutCommand(String shortcut, String command) throws SplkIllegalArgumentException {
            // The shortcut is checked first, so when both values are invalid the error names the
            // shortcut.
            ExceptionUtils.isNullOrEmpty(shortcut, "Shortcut");
            ExceptionUtils.isNullOrEmpty(command, "Action command.");

            this.shortcut = shortcut;
            this.command = command;
        }

        /**
         * Gets the shortcut.
         *
         * @return the shortcut.
         */
        public String getShortcut() {
            return shortcut;
        }

        /**
         * Gets the command.
         *
         * @return the command.
         */
        public String getCommand() {
            return command;
        }
    }
}
