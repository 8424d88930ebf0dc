/*
 * Paints scroll bars entirely from icons looked up in UIManager, swapping the arrow buttons for
 * invisible, unfocusable buttons so that paintTrack draws the arrow images in their place. A
 * static initialiser loads every icon once into shared arrays: fixed-size images are wrapped in
 * CacheIcon, while track and thumb bodies are wrapped in repeat icons that pre-tile their image.
 * paintThumb draws end caps, a tiled middle and, when there is room, a centred grip, switching to
 * pressed images while dragging. The listeners repaint the bar after arrow release and track press
 * so the pressed images update.
 */
package com.dratetro.plaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.lang.ref.SoftReference;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.jetbrains.annotations.NonNls;

public class AvidScrollBarUI extends BasicScrollBarUI {

    /**
     * Number of copies of the base tile baked into each repeat icon; a track tile 8 pixels high
     * yields a cached image 320 pixels high.
     */
    private static final int REPEAT_COUNT = 40;
    
    /**
     * Thumb cap length in pixels; paintThumb places a cap at each end and tiles only the length
     * between them.
     */
    private static final int THUMB_END_LENGTH = 6;
    private static final int THUMB_GRIP_LENGTH = 6;

    /**
     * The increase arrow is drawn with its origin this many pixels before the bar's bottom or
     * right edge.
     */
    private static final int BUTTON_ICON_WIDTH = 19;
    
    /**
     * Order matters: the getters read icons by index into this array, so inserting or reordering a
     * name shifts every getter after it.
     */
    @NonNls
    private static final String[] iconNames = new String[]{
        "AvidScrollbar.iconButtonDown",
        "AvidScrollbar.iconButtonDownPressed",
        "AvidScrollbar.iconButtonLeft",
        "AvidScrollbar.iconButtonLeftPressed",
        "AvidScrollbar.iconButtonRight",
        "AvidScrollbar.iconButtonRightPressed",
        "AvidScrollbar.iconButtonUp",
        "AvidScrollbar.iconButtonUpPressed",
        "AvidScrollbar.iconThumbBottom",
        "AvidScrollbar.iconThumbBottomPressed",
        "AvidScrollbar.iconThumbHorizontalPressed",
        "AvidScrollbar.iconThumbHorizontalGrip",
        "AvidScrollbar.iconThumbHorizontalGripPressed",
        "AvidScrollbar.iconThumbLeft",
        "AvidScrollbar.iconThumbLeftPressed",
        "AvidScrollbar.iconThumbRight",
        "AvidScrollbar.iconThumbRightPressed",
        "AvidScrollbar.iconThumbTop",
        "AvidScrollbar.iconThumbTopPressed",
        "AvidScrollbar.iconThumbVerticalPressed",
        "AvidScrollbar.iconThumbVerticalGrip",
        "AvidScrollbar.iconThumbVerticalGripPressed"
    };

    private static final Icon[] icons = new Icon[iconNames.length];

    /**
     * Holds, in order, track vertical, track horizontal, thumb vertical and thumb horizontal; the
     * getters use indices 0 to 3.
     */
    private static final Icon[] repeatIcons;

    static {
        // Runs once at class load, so UIManager must already hold these keys; a missing key yields
        // a null icon, and the cache icon constructor then throws, failing class initialisation.
        for (int i = 0; i < iconNames.length; i++) {
            icons[i] = new CacheIcon(UIManager.getIcon(iconNames[i]));
        }
        repeatIcons = new Icon[]{
            new VerticalRepeatIcon(UIManager.getIcon("AvidScrollbar.iconTrackVertical")),
            new HorizontalRepeatIcon(UIManager.getIcon("AvidScrollbar.iconTrackHorizontal")),
            new VerticalRepeatIcon(UIManager.getIcon("AvidScrollbar.iconThumbVertical")),
            new HorizontalRepeatIcon(UIManager.getIcon("AvidScrollbar.iconThumbHorizontal"))
        };
    }

    /**
     * Each getter returns the shared static icon at a fixed index into icons or repeatIcons; the
     * index must match the order of iconNames or of the repeatIcons initialiser.
     */
    private Icon getIconButtonDown() {
        return icons[0];
    }

    private Icon getIconButtonDownPressed() {
        return icons[1];
    }

    private Icon getIconButtonLeft() {
        return icons[2];
    }

    private Icon getIconButtonLeftPressed() {
        return icons[3];
    }

    private Icon getIconButtonRight() {
        return icons[4];
    }

    private Icon getIconButtonRightPressed() {
        return icons[5];
    }

    private Icon getIconButtonUp() {
        return icons[6];
    }

    private Icon getIconButtonUpPressed() {
        return icons[7];
    }

    private Icon getIconTrackHorizontal() {
        return repeatIcons[1];
    }

    private Icon getIconTrackVertical() {
        return repeatIcons[0];
    }

    private Icon getIconThumbBottom() {
        return icons[8];
    }

    private Icon getIconThumbBottomPressed() {
        return icons[9];
    }

    private Icon getIconThumbHorizontal() {
        return repeatIcons[3];
    }

    private Icon getIconThumbHorizontalPressed() {
        return icons[10];
    }

    private Icon getIconThumbHorizontalGrip() {
        return icons[11];
    }

    private Icon getIconThumbHorizontalGripPressed() {
        return icons[12];
    }

    private Icon getIconThumbLeft() {
        return icons[13];
    }

    private Icon getIconThumbLeftPressed() {
        return icons[14];
    }

    private Icon getIconThumbRight() {
        return icons[15];
    }

    private Icon getIconThumbRightPressed() {
        return icons[16];
    }

    private Icon getIconThumbTop() {
        return icons[17];
    }

    private Icon getIconThumbTopPressed() {
        return icons[18];
    }

    private Icon getIconThumbVertical() {
        return repeatIcons[2];
    }

    private Icon getIconThumbVerticalPressed() {
        return icons[19];
    }

    private Icon getIconThumbVerticalGrip() {
        return icons[20];
    }

    private Icon getIconThumbVerticalGripPressed() {
        return icons[21];
    }

    /**
     * Arrow button that takes 16 by 16 of layout space and still reacts to clicks, but paints no
     * content or border and takes no focus; paintTrack draws the arrow image instead.
     */
    private static class TransparentButton extends JButton {

        private static final int BUTTON_SIZE = 16;

        TransparentButton() {
            setFocusable(false);
            setRequestFocusEnabled(false);
        }

        public boolean isBorderPainted() {
            return false;
        }

        public boolean isOpaque() {
            return false;
        }

        public Dimension getPreferredSize() {
            return new Dimension(BUTTON_SIZE, BUTTON_SIZE);
        }

        /**
         * Minimum and maximum equal the preferred size, so layout cannot stretch or shrink the
         * button.
         */
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        /**
         * Left empty so the button draws nothing; paintTrack picks the pressed arrow image from
         * this button's model.
         */
        protected void paintComponent(Graphics g) {
        }

    }

    private class RepaintArrowButtonListener extends BasicScrollBarUI.ArrowButtonListener {
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            // Repaints the whole bar so paintTrack redraws the arrow in its released state.
            scrollbar.repaint();
        }
    }

    private class RepaintTrackListener extends BasicScrollBarUI.TrackListener {
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            // Repaints after the base listener has handled the press, so a thumb that has begun
            // dragging is redrawn with its pressed images.
            scrollbar.repaint();
        }
    }

    /**
     * A new delegate per scroll bar, because the inherited fields (scrollbar, buttons, isDragging)
     * belong to a single bar.
     */
    public static ComponentUI createUI(JComponent c) {
        return new AvidScrollBarUI();
    }

    protected Dimension getMinimumThumbSize() {
        return new Dimension(11, 11);
    }

    /**
     * The direction is ignored; both arrow buttons are identical and invisible.
     */
    protected JButton createDecreaseButton(int nDirection) {
        return new TransparentButton();
    }

    protected JButton createIncreaseButton(int nDirection) {
        return new TransparentButton();
    }

    protected ArrowButtonListener createArrowButtonListener() {
        return new RepaintArrowButtonListener();
    }

    protected TrackListener createTrackListener() {
        return new RepaintTrackListener();
    }

    /**
     * Tiles the track icon over the track bounds, then draws the decrease arrow at the origin and
     * the increase arrow BUTTON_ICON_WIDTH pixels before the far edge, each in pressed form while
     * its button's model reports pressed. A vertical bar 200 pixels high draws the down arrow at y
     * = 181.
     */
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        Dimension dimSize = scrollbar.getSize();

        if (scrollbar.getOrientation() == Scrollbar.VERTICAL) {

            fillVertical(getIconTrackVertical(), c, g, 0, trackBounds.y, trackBounds.height);

            if (decrButton.getModel().isPressed()) {
                getIconButtonUpPressed().paintIcon(c, g, 0, 0);
            } else {
                getIconButtonUp().paintIcon(c, g, 0, 0);
            }

            if (incrButton.getModel().isPressed()) {
                getIconButtonDownPressed().paintIcon(c, g, 0, dimSize.height - BUTTON_ICON_WIDTH);
            } else {
                getIconButtonDown().paintIcon(c, g, 0, dimSize.height - BUTTON_ICON_WIDTH);
            }

        } else {
            fillHorizontal(getIconTrackHorizontal(), c, g, trackBounds.x, 0, trackBounds.width);
            if (decrButton.getModel().isPressed()) {
                getIconButtonLeftPressed().paintIcon(c, g, 0, 0);
            } else {
                getIconButtonLeft().paintIcon(c, g, 0, 0);
            }

            if (incrButton.getModel().isPressed()) {
                getIconButtonRightPressed().paintIcon(c, g, dimSize.width - BUTTON_ICON_WIDTH, 0);
            } else {
                getIconButtonRight().paintIcon(c, g, dimSize.width - BUTTON_ICON_WIDTH, 0);
            }

        }
    }

    /**
     * Paints the icon repeatedly down a column starting at (x, y) until h pixels are covered,
     * clipping to a column one icon wide so that the last copy is cut off at y + h; the caller's
     * clip is restored afterwards. With a 320-pixel repeat icon and h = 500, copies land at y and
     * y + 320, the second trimmed to 180 pixels; h of zero or less paints nothing.
     */
    private void fillVertical(Icon icon, Component c, Graphics g, int x, int y, int h) {
        int ih = icon.getIconHeight();
        int iw = icon.getIconWidth();

        Shape oldClip = g.getClip();
        // clipRect intersects with the current clip, so the tiles never spill outside the area the
        // caller allowed.
        g.clipRect(x, y, iw, h);
        for (int ny = y; ny < y + h; ny += ih) {
            icon.paintIcon(c, g, x, ny);
        }
        g.setClip(oldClip);
    }

    /**
     * Horizontal counterpart of fillVertical: tiles along a row of width w starting at x and trims
     * the last copy at x + w.
     */
    private void fillHorizontal(Icon icon, Component c, Graphics g, int x, int y, int w) {
        int iw = icon.getIconWidth();

        Shape oldClip = g.getClip();
        // Height comes from the icon, leaving its whole height paintable within the caller's clip.
        g.clipRect(x, y, w, icon.getIconHeight());
        for (int nx = x; nx < x + w; nx += iw) {
            icon.paintIcon(c, g, nx, y);
        }
        g.setClip(oldClip);
    }

    /**
     * Draws the thumb as a leading cap, a tiled middle spanning the size minus two caps, a
     * trailing cap, and a grip centred on the thumb once it is longer than three caps. Example: a
     * vertical thumb at y = 50 with height 40 gets its top cap at 50, a 28-pixel middle from 56,
     * the bottom cap at 84 and the grip at 50 + (40 - 6) / 2 = 67.
     */
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        if (scrollbar.getOrientation() == Scrollbar.VERTICAL) {
            if (isDragging) {
                getIconThumbTopPressed().paintIcon(c, g, 0, thumbBounds.y);
            } else {
                getIconThumbTop().paintIcon(c, g, 0, thumbBounds.y);
            }

            // The pressed middle is a plain cached icon rather than a repeat icon, so fillVertical
            // tiles it at its own height.
            Icon fillIcon = isDragging ? getIconThumbVerticalPressed() : getIconThumbVertical();
            // At the 11-pixel minimum thumb the middle length is 11 - 12 = -1, so nothing is tiled
            // and only the caps are drawn.
            fillVertical(fillIcon, c, g, 0, thumbBounds.y + THUMB_END_LENGTH, thumbBounds.height - 2 * THUMB_END_LENGTH);

            if (isDragging) {
                getIconThumbBottomPressed().paintIcon(c, g, 0, thumbBounds.y + thumbBounds.height - THUMB_END_LENGTH);
            } else {
                getIconThumbBottom().paintIcon(c, g, 0, thumbBounds.y + thumbBounds.height - THUMB_END_LENGTH);
            }

            // The grip needs more than 18 pixels; a thumb exactly 18 pixels long gets none.
            if (thumbBounds.height > THUMB_END_LENGTH * 3) {
                if (isDragging) {
                    getIconThumbVerticalGripPressed().paintIcon(c, g, 0, thumbBounds.y + (thumbBounds.height - THUMB_GRIP_LENGTH) / 2);
                } else {
                    getIconThumbVerticalGrip().paintIcon(c, g, 0, thumbBounds.y + (thumbBounds.height - THUMB_GRIP_LENGTH) / 2);
                }
            }

        } else {
            if (isDragging) {
                getIconThumbLeftPressed().paintIcon(c, g, thumbBounds.x, 0);
            } else {
                getIconThumbLeft().paintIcon(c, g, thumbBounds.x, 0);
            }

            Icon fillIcon = isDragging ? getIconThumbHorizontalPressed() : getIconThumbHorizontal();
            // Same layout as the vertical branch, with x and width in place of y and height.
            fillHorizontal(fillIcon, c, g, thumbBounds.x + THUMB_END_LENGTH, 0, thumbBounds.width - 2 * THUMB_END_LENGTH);

            if (isDragging) {
                getIconThumbRightPressed().paintIcon(c, g, thumbBounds.x + thumbBounds.width - THUMB_END_LENGTH, 0);
            } else {
                getIconThumbRight().paintIcon(c, g, thumbBounds.x + thumbBounds.width - THUMB_END_LENGTH, 0);
            }

            if (thumbBounds.width > THUMB_END_LENGTH * 3) {
                if (isDragging) {
                    getIconThumbHorizontalGripPressed().paintIcon(c, g, thumbBounds.x + (thumbBounds.width - THUMB_GRIP_LENGTH) / 2, 0);
                } else {
                    getIconThumbHorizontalGrip().paintIcon(c, g, thumbBounds.x + (thumbBounds.width - THUMB_GRIP_LENGTH) / 2, 0);
                }
            }
        }
    }

    /**
     * Renders its content once into an offscreen image compatible with the component's graphics
     * configuration, then draws that image on each paint. The image is held only softly and is
     * rebuilt on the next paint after the garbage collector clears it. Because instances are
     * static and shared, the component being painted when the image is built decides its
     * configuration.
     */
    private static abstract class AbstractCacheIcon implements Icon {

        private final Icon inner;
        private SoftReference<Image> cacheImageRef;

        public AbstractCacheIcon(Icon inner) {
            // Fails early, so a missing UIManager icon shows up at class initialisation rather
            // than on the first paint.
            if (null == inner) {
                throw new NullPointerException("inner");
            }
            this.inner = inner;
        }

        protected final Icon getInner() {
            return inner;
        }

        /**
         * The repeat icons keep this default, so their cached image has no alpha; CacheIcon
         * overrides it with BITMASK.
         */
        protected int getTransparency() {
            return Transparency.OPAQUE;
        }

        protected abstract void fillCacheImage(Component c, Graphics g);

        public final void paintIcon(Component c, Graphics g, int x, int y) {
            Image cacheImage = cacheImageRef != null ? cacheImageRef.get() : null;
            if (null == cacheImage) {
                // The size comes from getIconWidth and getIconHeight, which the repeat subclasses
                // multiply by REPEAT_COUNT.
                cacheImage = c.getGraphicsConfiguration().createCompatibleImage(getIconWidth(), getIconHeight(), getTransparency());
                cacheImageRef = new SoftReference<Image>(cacheImage);
                Graphics cache = cacheImage.getGraphics();
                fillCacheImage(c, cache);
                // Frees only the drawing context; the cached image stays referenced by
                // cacheImageRef.
                cache.dispose();
            }
            g.drawImage(cacheImage, x, y, null);
        }

        public int getIconHeight() {
            return getInner().getIconHeight();
        }

        public int getIconWidth() {
            return getInner().getIconWidth();
        }

    }

    private static class CacheIcon extends AbstractCacheIcon {

        public CacheIcon(Icon inner) {
            super(inner);
        }

        protected int getTransparency() {
            // BITMASK keeps fully transparent pixels of the source icon transparent in the cached
            // image.
            return Transparency.BITMASK;
        }

        protected void fillCacheImage(Component c, Graphics g) {
            getInner().paintIcon(c, g, 0, 0);
        }

    }

    private static class HorizontalRepeatIcon extends AbstractCacheIcon {

        public HorizontalRepeatIcon(Icon inner) {
            super(inner);
        }

        /**
         * Only the width is multiplied; the height stays that of one tile.
         */
        public int getIconWidth() {
            return getInner().getIconWidth() * REPEAT_COUNT;
        }

        protected void fillCacheImage(Component c, Graphics g) {
            int iconWidth = getInner().getIconWidth();
            // A 7-pixel tile is drawn at x = 0, 7, up to 273, filling the 280-pixel image exactly.
            for (int nx = 0; nx < iconWidth * REPEAT_COUNT; nx += iconWidth) {
                getInner().paintIcon(c, g, nx, 0);
            }
        }

    }

    private static class VerticalRepeatIcon extends AbstractCacheIcon {

        public VerticalRepeatIcon(Icon inner) {
            super(inner);
        }

        /**
         * Only the height is multiplied; the width stays that of one tile, and the loop below
         * stacks the copies vertically.
         */
        public int getIconHeight() {
            return getInner().getIconHeight() * REPEAT_COUNT;
        }

        protected void fillCacheImage(Component c, Graphics g) {
            int iconHeight = getInner().getIconHeight();
            for (int ny = 0; ny < iconHeight * REPEAT_COUNT; ny += iconHeight) {
                getInner().paintIcon(c, g, 0, ny);
            }
        }

    }

}
