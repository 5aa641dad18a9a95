/*
 * Two custom log levels just above INFO (800): STDOUT at 853 and STDERR at 854. Both sit below
 * WARNING (900), so an INFO threshold passes them.
 */
package com.garsazo.labelout.support;

import java.util.logging.Level;

public final class OutputLevel extends Level {

    public static Level STDOUT = new OutputLevel("STDOUT", Level.INFO.intValue() + 53);
    public static Level STDERR = new OutputLevel("STDERR", Level.INFO.intValue() + 54);

    private OutputLevel(String name, int value) {

        super(name, value);

    }

}
