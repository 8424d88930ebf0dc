/* Stand-in for the SDK's debug checks. */
package net.lorrerel.common;

import java.awt.EventQueue;

public final class DebugUtilities {
    private DebugUtilities() {
    }

    public static void assertIsNotGuiThread() {
        assert !EventQueue.isDispatchThread() : "called on the GUI thread";
    }
}
