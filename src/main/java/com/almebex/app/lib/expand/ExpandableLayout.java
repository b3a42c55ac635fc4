package com.almebex.app.lib.expand;

/**
 * A layout that can be opened and closed.
 */
public interface ExpandableLayout {

    /**
     * Opens the layout when closed and closes it when open.
     */
    void toggle();

    /**
     * True when the layout is open, or is opening after a toggle.
     */
    boolean isExpanded();
}
