/*
 * Split-pane delegate whose only change is its divider, which createDefaultDivider supplies with a
 * preferred size that has a lower bound on each side. Each split pane gets its own new delegate.
 */
package com.dratetro.plaf;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class AvidSplitPaneUI extends BasicSplitPaneUI {

    private class AvidSplitPaneDivider extends BasicSplitPaneDivider {

        private static final int GRIP_WIDTH = 3;
        private static final int GRIP_HEIGHT = GRIP_WIDTH;
        private static final int GRIP_BORDER = 1;
        private static final int GRIP_GAP = GRIP_WIDTH;

        public AvidSplitPaneDivider(BasicSplitPaneUI ui) {
            super(ui);
        }

        /**
         * The long side is at least 13 and the short side at least 5, each raised to the divider
         * size when that is larger, and a horizontal split swaps them. With a divider size of 8, a
         * vertical split gives 13 by 8 and a horizontal split gives 8 by 13.
         */
        public Dimension getPreferredSize() {
            int nWidth = Math.max(13, this.getDividerSize());
            int nHeight = Math.max(5, this.getDividerSize());

            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                return new Dimension(nHeight, nWidth);
            } else {
                return new Dimension(nWidth, nHeight);
            }
        }

    }

    public static ComponentUI createUI(JComponent c) {
        return new AvidSplitPaneUI();
    }

    public BasicSplitPaneDivider createDefaultDivider() {
        return new AvidSplitPaneDivider(this);
    }

}
