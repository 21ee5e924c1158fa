/*
 * Makes an undecorated window resizable by dragging its border. It installs the look-and-feel
 * internal-frame border, or a Metal one when none is defined, and that border's insets form the
 * grab zones. getResize maps a window-relative point to a set of edge bits. getCursor uses it to
 * choose the resize cursor under the pointer. ResizeListener uses it on a button-1 press to record
 * the start bounds and screen point, recomputes the bounds from the drag offset on each drag, and
 * clears that state on release.
 */
package eltabex.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalBorders;

/**
 * Implements resizing capability for a window.
 */
public class ResizableWindow extends JWindow
{
    /**
     * Edge bits are ORed for corners, e.g. RZ_NORTH | RZ_EAST is 0x09.
     */
    private static final int RZ_NORTH = 0x01;
    private static final int RZ_WEST = 0x02;
    private static final int RZ_SOUTH = 0x04;
    private static final int RZ_EAST = 0x08;

    public ResizableWindow()
    {
        init();
    }

    public ResizableWindow(Frame f)
    {
        super(f);
        init();
    }

    public ResizableWindow(Window f)
    {
        super(f);
        init();
    }

    private void init()
    {
        // A border is always installed because getResize and the drag code read its insets.
        Border b = UIManager.getBorder("InternalFrame.border");
        if(b == null) {
            b = new MetalBorders.InternalFrameBorder();
        }
        getRootPane().setBorder(b);

        ResizeListener rl = new ResizeListener();
        addMouseListener(rl);
        addMouseMotionListener(rl);
    }

    public Cursor getCursor()
    {
        // The pointer's screen position minus the window location gives the window-relative point
        // that getResize expects.
        Point p = MouseInfo.getPointerInfo().getLocation();
        Point pWin = getLocation();
        Point pResize = (Point)p.clone();
        pResize.x -= pWin.x;
        pResize.y -= pWin.y;

        int rz = getResize(pResize);

        int type = Cursor.DEFAULT_CURSOR;

        // A result of 0, meaning the pointer is not on the border, keeps the default cursor.
        switch(rz) {
            case RZ_NORTH:
                type = Cursor.N_RESIZE_CURSOR;
                break;
            case RZ_SOUTH:
                type = Cursor.S_RESIZE_CURSOR;
                break;
            case RZ_EAST:
                type = Cursor.E_RESIZE_CURSOR;
                break;
            case RZ_NORTH | RZ_EAST:
                type = Cursor.NE_RESIZE_CURSOR;
                break;
            case RZ_SOUTH | RZ_EAST:
                type = Cursor.SE_RESIZE_CURSOR;
                break;
            case RZ_WEST:
                type = Cursor.W_RESIZE_CURSOR;
                break;
            case RZ_NORTH | RZ_WEST:
                type = Cursor.NW_RESIZE_CURSOR;
                break;
            case RZ_SOUTH | RZ_WEST:
                type = Cursor.SW_RESIZE_CURSOR;
                break;
        }
        return Cursor.getPredefinedCursor(type);
    }

    private int getResize(Point p)
    {
        Dimension d = getSize();
        Insets i = getRootPane().getBorder().getBorderInsets(this);

        int rz = 0;
        // Zones include the inset edge: with a left inset of 4, x from 0 to 4 is west, and with
        // width 200 and a right inset of 4, x from 196 to 200 is east. West wins over east and
        // north over south when the zones overlap.
        if(p.getX() <= i.left && p.getX() >= 0) {
            rz |= RZ_WEST;
        }
        else if(p.getX() >= d.width - i.right && p.getX() <= d.width) {
            rz |= RZ_EAST;
        }
        if(p.getY() <= i.top && p.getY() >= 0) {
            rz |= RZ_NORTH;
        }
        else if(p.getY() >= d.height - i.bottom && p.getY() <= d.height) {
            rz |= RZ_SOUTH;
        }
        return rz;
    };

    private class ResizeListener extends MouseAdapter
    {
        /**
         * Drag state; null bounds or zero flags mean no resize is in progress.
         */
        private int d_resizeFlags = 0;
        private Point d_resizeLoc = null;
        private Rectangle d_originalBounds = null;

        public void mousePressed(MouseEvent e)
        {
            if(e.getButton() == MouseEvent.BUTTON1) {
                // The listener is attached to the window, so e.getPoint is already
                // window-relative.
                d_resizeFlags = getResize(e.getPoint());

                if(d_resizeFlags != 0) {
                    // Each drag computes from these start bounds, so offsets never accumulate.
                    d_originalBounds = (Rectangle)getBounds().clone();
                    d_resizeLoc = e.getLocationOnScreen();
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if(e.getButton() == MouseEvent.BUTTON1) {
                d_resizeFlags = 0;
                d_originalBounds = null;
                d_resizeLoc = null;
            }
        }

        private boolean testFlag(int flags, int f)
        {
            // True only if every bit of f is set in flags.
            return (flags & f) == f;
        }

        public void mouseDragged(MouseEvent e)
        {
            if(d_originalBounds != null && d_resizeFlags != 0) {

                Insets i = getRootPane().getBorder().getBorderInsets(
                    ResizableWindow.this);
                // The minimum size is the sum of the border insets, so the window never shrinks
                // past its border.
                final int w = i.left + i.right;
                final int h = i.bottom + i.top;

                int left = d_originalBounds.x;
                int right = d_originalBounds.x + d_originalBounds.width;
                int top = d_originalBounds.y;
                int bottom = d_originalBounds.y + d_originalBounds.height;

                Point p2 = e.getLocationOnScreen();
                // Offsets are measured from the press point, not from the previous drag event.
                final int xOffset = p2.x - d_resizeLoc.x;
                final int yOffset = p2.y - d_resizeLoc.y;

                if(testFlag(d_resizeFlags, RZ_NORTH)) {
                    top += yOffset;
                    // Clamping moves the dragged edge and keeps the opposite one fixed: with
                    // bottom 300 and h 8, dragging top to 295 sets top to 292.
                    if(bottom - top < h) {
                        top = bottom - h;
                    }
                }
                if(testFlag(d_resizeFlags, RZ_SOUTH)) {
                    bottom += yOffset;
                    if(bottom - top < h) {
                        bottom = top + h;
                    }
                }
                if(testFlag(d_resizeFlags, RZ_WEST)) {
                    left += xOffset;
                    if(right - left < w) {
                        left = right - w;
                    }
                }
                if(testFlag(d_resizeFlags, RZ_EAST)) {
                    right += xOffset;
                    if(right - left < w) {
                        right = left + w;
                    }
                }

                // All edges are applied in one setBounds call.
                Rectangle r = new Rectangle(left, top, right-left, bottom-top);
                setBounds(r);
            }
        }
    }
}
