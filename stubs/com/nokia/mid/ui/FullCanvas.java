package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a plain
 * MIDP Canvas that takes the whole screen as soon as it is built.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Unlike Nokia's FullCanvas, addCommand does not throw here.
     */
    protected FullCanvas() {
        super();
        this.setFullScreenMode(true);
    }
}
