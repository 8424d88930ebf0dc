package com.dratetro.workgroup.ui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: runs code on the event thread, finds components and the dialogs a click opens. */
public final class Gui {
    private Gui() {
    }

    public static <T> T edt(final Callable<T> c) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Clicks later, on the event thread, so that a modal dialog it opens does not block the caller. */
    public static void clickLater(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Waits for a dialog that is showing and was not showing before. */
    public static JDialog waitForDialog(List<Window> before) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !before.contains(w))
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog appeared");
    }

    public static List<Window> showing() {
        List<Window> list = new ArrayList<Window>();
        for (Window w : Arrays.asList(Window.getWindows()))
            if (w.isShowing())
                list.add(w);
        return list;
    }

    /** Waits until the condition holds, flushing the event queue in between. */
    public static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!edt(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + millis + " ms");
            Thread.sleep(100);
        }
    }
}
