/*
 * Stand-in for Nokia's device API class com.nokia.mid.ui.FullCanvas, which no package registry
 * serves: a Canvas that takes the whole screen. Only what this project uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
