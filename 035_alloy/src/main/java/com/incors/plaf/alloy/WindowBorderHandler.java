/*
 * Turns mouse events on an undecorated window into moving, resizing and maximizing, sharing state
 * with AlloyRootPaneUI through its resizing, bgPainter, titlePane and window fields. mouseMoved
 * records which resize edge the pointer is over and sets a matching cursor. mousePressed then
 * chooses between moving (press inside the title pane) and resizing (press on a recorded edge) and
 * stores the drag start. mouseDragged applies the offsets, and mouseReleased ends the gesture and
 * restores background painting. A double click in the title pane toggles maximized state for
 * resizable frames.
 */
package com.incors.plaf.alloy;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import com.incors.plaf.PlafUtils;

/** handles frame/window decoration */
class WindowBorderHandler extends MouseAdapter implements MouseMotionListener {
  /**
   * Edge code from AlloyRootPaneUI.getResizeEdge, set only by updateResizeCursor; -1 means the
   * pointer is over no edge, and 1 to 8 choose a branch in mouseDragged.
   */
  int resizeEdge;
  boolean moving;
  /**
   * Cursor to restore when the pointer leaves a resize edge or the window; null when none is
   * saved.
   */
  Cursor savedCursor;
  /**
   * Press position in window coordinates. While moving, each move puts the pointer back at this
   * spot relative to the window, so every drag offset is a fresh step.
   */
  int dragStartX;
  int dragStartY;
  int startWidth;
  int startHeight;
  private final AlloyRootPaneUI rootPaneUI;

  private WindowBorderHandler( AlloyRootPaneUI rootPaneUI ) {
    this.rootPaneUI = rootPaneUI;
    resizeEdge = -1;
    moving = false;
    savedCursor = null;
    dragStartX = 0;
    dragStartY = 0;
    startWidth = 0;
    startHeight = 0;
  }

  public void mouseEntered( MouseEvent e ) {
  }

  public void mouseExited( MouseEvent e ) {
    // Skipped during a move or resize, because a fast drag can leave the window and the cursor and
    // edge must survive until release.
    if( ( moving == false ) && ( rootPaneUI.resizing == false ) ) {
      Window w = (Window) e.getSource();
      w.setCursor( savedCursor );
      savedCursor = null;
      resizeEdge = -1;
    }
  }

  public void mouseMoved( MouseEvent e ) {
    // Moves with a button held are not drags here and must not change the edge or cursor.
    if( SwingUtilities.isLeftMouseButton( e ) ||
        SwingUtilities.isRightMouseButton( e ) ||
        SwingUtilities.isMiddleMouseButton( e ) )
      return;

    if( moving )
      moving = false;
    if( rootPaneUI.resizing == false ) {
      Window w = (Window) e.getSource();
      if( AlloyRootPaneUI.mayResize( w ) )
        updateResizeCursor( w, e.getX(), e.getY() );
    }
  }


  public void mouseDragged( MouseEvent e ) {
    // Worked example for edge 6: startHeight 300 and press y 298; dragging to y 310 gives 12, so
    // 12 - 300 + 300 = 12. After growing to 312, y 315 gives 17 - 312 + 300 = 5, the growth still
    // due.
    int totalOffsetX = e.getX() - dragStartX;
    int totalOffsetY = e.getY() - dragStartY;
    Window w = (Window) e.getSource();

    if( moving ) {
      Point p = w.getLocationOnScreen();
      p.x += totalOffsetX;
      p.y += totalOffsetY;
      w.setLocation( p );

      // With a nonzero AlloyFlags.flag the move continues into the resize check below.
      if( AlloyFlags.flag == 0 )
        // dragging frame by mouse
        return;
    }

    if( resizeEdge == -1 )
      return;

    if( resizeEdge == 1 )
      rootPaneUI.resize( w, totalOffsetY, 0, 0, 0 );
    else if( resizeEdge == 8 )
      rootPaneUI.resize( w, totalOffsetY, totalOffsetX, 0, 0 );
    else if( resizeEdge == 7 )
      rootPaneUI.resize( w, 0, totalOffsetX, 0, 0 );
    else if( resizeEdge == 6 )
      rootPaneUI.resize( w, 0, totalOffsetX, totalOffsetY - w.getHeight() + startHeight, 0 );
    else if( resizeEdge == 5 )
      rootPaneUI.resize( w, 0, 0, totalOffsetY - w.getHeight() + startHeight, 0 );
    else if( resizeEdge == 4 )
      rootPaneUI.resize( w, 0, 0, totalOffsetY - w.getHeight() + startHeight,
                         totalOffsetX - w.getWidth() + startWidth );
    else if( resizeEdge == 3 )
      rootPaneUI.resize( w, 0, 0, 0,
                         totalOffsetX - w.getWidth() + startWidth );
    else if( resizeEdge == 2 )
      rootPaneUI.resize( w, totalOffsetY, 0, 0,
                         totalOffsetX - w.getWidth() + startWidth );
  }

  public void mousePressed( MouseEvent e ) {
    Window w = (Window) e.getSource();

    // is mouse pressed on titlepane?
    if( AlloyRootPaneUI.mayMove( w ) &&
        ( rootPaneUI.titlePane != null ) &&
        rootPaneUI.titlePane.isShowing() ) {

      // The press comes in window coordinates, so the point is converted before the title pane hit
      // test.
      Point pt = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), rootPaneUI.titlePane );
      if( rootPaneUI.titlePane.contains( pt ) ) {
        moving = true;
        dragStartX = e.getX();
        dragStartY = e.getY();
        return;
      }
    }

    // Resizing needs an edge already recorded by mouseMoved; a press with no prior move over an
    // edge does nothing.
    if( AlloyRootPaneUI.mayResize( w ) && ( resizeEdge != -1 ) ) {
      rootPaneUI.resizing = true;
      // Background painting stays off during the resize and is turned back on in mouseReleased.
      rootPaneUI.bgPainter = false;
      dragStartX = e.getX();
      dragStartY = e.getY();
      startWidth = w.getWidth();
      startHeight = w.getHeight();

      if( ( Toolkit.getDefaultToolkit().isDynamicLayoutActive() == false ) &&
          ( PlafUtils.dynamicLayoutForced == false ) ) {
      }
    }
  }

  public void mouseReleased( MouseEvent e ) {
    if( moving ) {
      moving = false;
      if( AlloyFlags.flag == 0 )
        // moving frame by mouse
        return;
    }

    if( rootPaneUI.resizing == true ) {
      rootPaneUI.resizing = false;
      rootPaneUI.bgPainter = true;

      Window w = (Window) e.getSource();
      // The two setBounds calls cancel out, leaving the final size unchanged.
      if( w.getIgnoreRepaint() ) {
        // repaint by resizing the window a little
        w.setBounds( w.getX(), w.getY(), w.getWidth(), w.getHeight() - 1 );
        w.setIgnoreRepaint( false );
        w.setBounds( w.getX(), w.getY(), w.getWidth(), w.getHeight() + 1 );
      }

      // The pointer may have ended off the edge, so the edge and cursor are recomputed at the
      // release point.
      updateResizeCursor( w, e.getX(), e.getY() );

      w.validate();
      rootPaneUI.window.revalidate();
    }

  }

  public void mouseClicked( MouseEvent e ) {
    if( rootPaneUI.titlePane == null )
      return;
    Point pt = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), rootPaneUI.titlePane );
    if( rootPaneUI.titlePane.contains( pt ) &&
        ( e.getButton() == MouseEvent.BUTTON1 ) &&
        ( e.getClickCount() == 2 ) ) {
      if( e.getSource() instanceof Frame ) {
        Frame f = (Frame) e.getSource();
        if( f.isResizable() ) {
          // Clears MAXIMIZED_BOTH if both bits are set and otherwise sets them, keeping the other
          // state bits. A nonzero AlloyFlags.flag makes the clear fall through to maximize again.
          if( Toolkit.getDefaultToolkit().isFrameStateSupported( Frame.MAXIMIZED_BOTH ) ) {
            if( ( f.getExtendedState() & Frame.MAXIMIZED_BOTH ) == Frame.MAXIMIZED_BOTH ) {
              f.setExtendedState( f.getExtendedState() & ~Frame.MAXIMIZED_BOTH );
              if( AlloyFlags.flag == 0 )
                return;
            }
            FrameMaximizer.prepare( f );
            f.setExtendedState( f.getExtendedState() | Frame.MAXIMIZED_BOTH );
          }
        }
      }
    }
  }

  /**
   * The cursor is saved only when savedCursor is null: the window's cursor when coming from edge
   * -1, otherwise the default cursor. A getCursor result of 0 restores the saved cursor instead of
   * a predefined one.
   */
  private void updateResizeCursor( Window w, int x, int y ) {
    int newResizeEdge = AlloyRootPaneUI.getResizeEdge( rootPaneUI.window, x, y );
    if( newResizeEdge != resizeEdge ) {
      if( savedCursor == null ) {
        if( resizeEdge == -1 ) {
          savedCursor = w.getCursor();

          if( AlloyFlags.flag != 0 ) savedCursor = Cursor.getDefaultCursor();
        }
        else {
          savedCursor = Cursor.getDefaultCursor();
        }
      }
      resizeEdge = newResizeEdge;

      int cursor = AlloyRootPaneUI.getCursor( resizeEdge );
      if( cursor != 0 ) {
        w.setCursor( Cursor.getPredefinedCursor( cursor ) );
        if( AlloyFlags.flag == 0 )
          return;
      }
      w.setCursor( savedCursor );
      if( AlloyFlags.flag == 0 )
        return;
    }
    // Clearing only happens when the edge has not changed and is -1, so the next time the pointer
    // reaches an edge the current cursor is saved again.
    if( resizeEdge == -1 )
      savedCursor = null;
  }

}
