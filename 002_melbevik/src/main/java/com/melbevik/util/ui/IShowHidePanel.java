package com.melbevik.util.ui;

import javax.swing.JMenuItem;

/**
 * Adds ability to Show/Hide the currently display panel, if it is not permanently visible.
 */

public interface IShowHidePanel {

    /**
     * Gets the Show/Hide menu item of the implementing class, if the component can be shown or hidden.
     *
     * @return the Show/Hide menu item.
     */
    JMenuItem getShowHideMenuItem();
}
