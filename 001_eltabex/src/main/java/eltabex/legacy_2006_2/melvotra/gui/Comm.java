/*
 * Funnels Swing document, key and action callbacks, plus notifications from other Observables,
 * into a single Observable. Each callback hands its event object to touch, which forwards it
 * unchanged to every registered Observer.
 */
package eltabex.legacy_2006_2.melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Comm extends Observable implements DocumentListener, KeyListener, ActionListener, Observer
{
    public Comm ( ) { }

    public void touch ( Object neat )
    {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards, so the flag has to be set on every call.
        setChanged( );
        notifyObservers( neat );
    }

    public void insertUpdate ( DocumentEvent de )
    {
        touch( de );
    }

    public void removeUpdate ( DocumentEvent de )
    {
        touch( de );
    }

    public void changedUpdate ( DocumentEvent de )
    {
        touch( de );
    }

    public void keyTyped ( KeyEvent k )
    {
        touch( k );
    }

    public void keyPressed ( KeyEvent k )
    {
        touch( k );
    }

    public void keyReleased ( KeyEvent k )
    {
        touch( k );
    }

    public void actionPerformed ( ActionEvent a )
    {
        touch( a );
    }

    /**
     * Lets one Comm observe another, so notifications can be chained through several relays.
     */
    public void update ( Observable observable, Object neat )
    {
        touch( neat );
    }
}
