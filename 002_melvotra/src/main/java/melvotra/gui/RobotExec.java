package melvotra.gui;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;

/**
 * Replays a recorded script of keyboard and mouse events through java.awt.Robot. Playback starts
 * from the constructor and runs on the calling thread.
 */
public class RobotExec
    {
    private File d_file;
    private boolean d_skipMouseMovements;
    private Robot d_robot;
    private Scanner d_scanner;

    /**
     * The script is read from the first token equal to this string. Any tokens before it are
     * skipped.
     */
    private final String versionNumber = "3.25";
    private final int LEFT_BUTTON   = InputEvent.BUTTON1_MASK;
    private final int MIDDLE_BUTTON = InputEvent.BUTTON2_MASK;
    private final int RIGHT_BUTTON  = InputEvent.BUTTON3_MASK;

    // keyboard scan codes as recorded in the script file
    private final int A = 30,        B = 48,                C = 46,        D     = 32,
                      E = 18,        F = 33,                G = 34,        H     = 35,
                      I = 23,        J = 36,                K = 37,        L     = 38,
                      M = 50,        N = 49,                O = 24,        P     = 25,
                      Q = 16,        R = 19,                S = 31,        T     = 20,
                      U = 22,        V = 47,                W = 17,        X     = 45,
                      Y = 21,        Z = 44,
                      CONTROL  = 29,
                      L_SHIFT  = 42,   R_SHIFT  = 54,   CAPS_LOCK = 58,
                      TAB      = 15,
                      ZERO     = 11,       ONE      = 2,       TWO      = 3,      THREE   = 4,
                      FOUR     = 5,       FIVE     = 6,       SIX      = 7,      SEVEN   = 8,
                      EIGHT    = 9,       NINE     = 10,
                      N_ZERO   = 82, N_ONE    = 79, N_TWO    = 80,  N_THREE = 81,
                      N_FOUR   = 75, N_FIVE   = 76, N_SIX    = 77,  N_SEVEN = 71,
                      N_EIGHT  = 72, N_NINE   = 73,
                      ESCAPE   = 1,
                      F1       = 59,      F2       = 60,      F3       = 61,     F4      = 62,
                      F5       = 63,      F6       = 64,      F7       = 65,     F8      = 66,
                      F9       = 67,      F10      = 68,     F11      = 87,    F12     = 88,
                      N_PERIOD = 83, N_PLUS   = 78,     N_MINUS   = 74, N_MULTIPLY = 55,
                      N_DIVIDE = 53,  NUM_LOCK = 69,
                      BACK_SPACE = 14, EQUALS = 13,MINUS = 12,
                      BACK_SLASH = 43, CLOSE_BRACKET = 27,OPEN_BRACKET = 26,ENTER = 28,
                      APOSTROPHE = 40,      SEMICOLON = 39,PERIOD=52,COMMA=51, FORWARD_APS=41,
                      ALT = 56,SPACE = 57,SCROLL_LOCK = 70;

    /**
     * Each constructor replays the whole script before returning.
     */
    public RobotExec(String fileName,boolean skipMouseMovements)throws FileNotFoundException
        {
        this(fileName,skipMouseMovements,null);
        }

    public RobotExec(URL url,boolean skipMouseMovements)throws FileNotFoundException
        {
        this(url,skipMouseMovements,null);
        }

    /**
     * The file is built from the URL's URI. The URL path string is used only in the invalid-file
     * message.
     */
    public RobotExec(URL url,boolean skipMouseMovements,guiDialog dlg)throws FileNotFoundException
        {
        try                         {d_file = new File(url.toURI());}
        catch(URISyntaxException e) {
        e.printStackTrace();
        }
        // With a dialog, the dialog is opened on another thread first so that the replayed input
        // can reach it.
        if(dlg==null)    execute(url.getPath(),skipMouseMovements);
        else             execute(url.getPath(),skipMouseMovements,dlg);
        }

    public RobotExec(String fileName,boolean skipMouseMovements,guiDialog dlg)throws FileNotFoundException
        {
        d_file = new File(fileName);
        if(dlg==null)  execute(fileName,skipMouseMovements);
        else           execute(fileName,skipMouseMovements,dlg);
        }


    private void execute(String fileName,boolean skipMouseMovements)throws FileNotFoundException
        {
        d_skipMouseMovements = skipMouseMovements;
        // A missing file prints a message and replays nothing.
        if(!d_file.exists())
            {
            System.out.println("Invalid File Name: " + fileName);
            return;
            }
        try{d_robot = new Robot();}
        catch (AWTException e){e.printStackTrace();}
        d_scanner = new Scanner(d_file);
        // Each Robot event then waits until the event queue is idle, which keeps replay in step
        // with the GUI.
        d_robot.setAutoWaitForIdle(true);
        parseEvents();
        }

    private void execute(String fileName,boolean skipMouseMovements,guiDialog dlg)throws FileNotFoundException
        {
        d_skipMouseMovements = skipMouseMovements;
        if(!d_file.exists())
            {
            System.out.println("Invalid File Name: " + fileName);
            return;
            }
        try{d_robot = new Robot();}
        catch (AWTException e){e.printStackTrace();}
        d_scanner = new Scanner(d_file);
        d_robot.setAutoWaitForIdle(true);
        // doModal runs on its own thread because it blocks until the dialog closes, and replay has
        // to continue on this thread meanwhile.
        Thread t = new DlgLauncher(dlg);
        t.start();
        while(t.getState()==Thread.State.RUNNABLE) Thread.yield();
        parseEvents();
        }

    /**
     * Each event is three tokens: an integer event number, a type code, and a comma-separated data
     * field whose first item is the wait in milliseconds. Key events carry the scan code and an
     * "N" num-lock flag. Mouse events carry x and y, and "WH" also carries a wheel amount as the
     * fourth item.
     */
    private void parseEvents()
        {
        String line;
        String[]dataArray;
        int currentLine = 0;
        int eventNumber;
        int keyCode;
        int xLoc,yLoc;
        int waitTime;
        boolean isNumLock;
        boolean rButtonDown=false,mButtonDown = false,lButtonDown=false;
        // skip everything up to the version header
        while(!d_scanner.next().equals(versionNumber))
            {
            //nothing
            }
        while(d_scanner.hasNext())
            {
            // A token that is not an integer here throws InputMismatchException and stops replay.
            eventNumber = d_scanner.nextInt();
            line = d_scanner.next();
            dataArray = d_scanner.next().split(",");
            waitTime = new Integer(dataArray[0]);
            // Any type code that starts with 'K' is a key event. "KD" presses the key and every
            // other K code releases it.
            if(line.charAt(0)=='K' )
                {
                // Only the exact string "N" counts as num lock on. This decides whether keypad
                // scan codes map to digits or to navigation keys.
                isNumLock = dataArray[2].equals("N");
                keyCode = Integer.parseInt(dataArray[1]);
                keyCode = getCorrectKeyCode(keyCode,isNumLock);
                // When mouse movements are skipped, key waits are dropped too, so typing replays
                // without delays.
                if(!d_skipMouseMovements)
                    d_robot.delay(waitTime);
                if(keyCode==0)
                    continue;
                if(line.equals("KD"))
                    d_robot.keyPress(keyCode);
                else
                    d_robot.keyRelease(keyCode);
                }
            else
                {
                xLoc = Integer.parseInt(dataArray[1]);
                yLoc = Integer.parseInt(dataArray[2]);
                // Plain moves are replayed only when movements are not skipped. While any button
                // is held they are always replayed, so that drags still follow their path.
                if(line.equals("MO") && !d_skipMouseMovements )
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.waitForIdle();
                    }
                else if(line.equals("MO") && (lButtonDown || mButtonDown || rButtonDown))
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.waitForIdle();
                    }
                else
                if(line.equals("MD"))
                    {
                    // Press events move to the point and press at once, with no wait. Release
                    // events wait first, so the hold time is kept.
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mousePress(MIDDLE_BUTTON);
                    // The button-down flags tell the next branch above whether a move is part of a
                    // drag.
                    mButtonDown = true;
                    }
                else
                if(line.equals("MU"))
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mouseRelease(MIDDLE_BUTTON);
                    mButtonDown = false;
                    }
                else
                if(line.equals("LD"))
                    {
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mousePress(LEFT_BUTTON);
                    lButtonDown = true;
                    }
                else
                if(line.equals("LU"))
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mouseRelease(LEFT_BUTTON);
                    lButtonDown = false;
                    }
                else
                if(line.equals("RD"))
                    {
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mousePress(RIGHT_BUTTON);
                    rButtonDown = true;
                    }
                else
                if(line.equals("RU"))
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    d_robot.mouseRelease(RIGHT_BUTTON);
                    rButtonDown = false;
                    }
                else
                if(line.equals("WH"))
                    {
                    d_robot.delay(waitTime);
                    d_robot.mouseMove(xLoc,yLoc);
                    // The fourth data item is the wheel amount in notches, and its sign gives the
                    // direction.
                    d_robot.mouseWheel(Integer.parseInt(dataArray[3]));
                    }
                }
            }
            // After the script ends, buttons and keys are released so that nothing is left held
            // down.
            releaseAll();
        }

    /**
     * Numpad keys are released both with and without num lock, because each mapping gives a
     * different virtual key.
     */
    private void releaseAll()
        {
        d_robot.mouseRelease(LEFT_BUTTON);
        d_robot.mouseRelease(MIDDLE_BUTTON);
        d_robot.keyRelease(getCorrectKeyCode(A,true));
        d_robot.keyRelease(getCorrectKeyCode(B,true));
        d_robot.keyRelease(getCorrectKeyCode(C,true));
        d_robot.keyRelease(getCorrectKeyCode(D,true));
        d_robot.keyRelease(getCorrectKeyCode(E,true));
        d_robot.keyRelease(getCorrectKeyCode(F,true));
        d_robot.keyRelease(getCorrectKeyCode(G,true));
        d_robot.keyRelease(getCorrectKeyCode(H,true));
        d_robot.keyRelease(getCorrectKeyCode(I,true));
        d_robot.keyRelease(getCorrectKeyCode(J,true));
        d_robot.keyRelease(getCorrectKeyCode(K,true));
        d_robot.keyRelease(getCorrectKeyCode(L,true));
        d_robot.keyRelease(getCorrectKeyCode(M,true));
        d_robot.keyRelease(getCorrectKeyCode(N,true));
        d_robot.keyRelease(getCorrectKeyCode(O,true));
        d_robot.keyRelease(getCorrectKeyCode(P,true));
        d_robot.keyRelease(getCorrectKeyCode(Q,true));
        d_robot.keyRelease(getCorrectKeyCode(R,true));
        d_robot.keyRelease(getCorrectKeyCode(S,true));
        d_robot.keyRelease(getCorrectKeyCode(T,true));
        d_robot.keyRelease(getCorrectKeyCode(U,true));
        d_robot.keyRelease(getCorrectKeyCode(V,true));
        d_robot.keyRelease(getCorrectKeyCode(W,true));
        d_robot.keyRelease(getCorrectKeyCode(X,true));
        d_robot.keyRelease(getCorrectKeyCode(Y,true));
        d_robot.keyRelease(getCorrectKeyCode(Z,true));
        d_robot.keyRelease(getCorrectKeyCode(CONTROL,true));
        d_robot.keyRelease(getCorrectKeyCode(L_SHIFT,true));
        d_robot.keyRelease(getCorrectKeyCode(R_SHIFT,true));
        d_robot.keyRelease(getCorrectKeyCode(CAPS_LOCK,true));
        d_robot.keyRelease(getCorrectKeyCode(TAB,true));
        d_robot.keyRelease(getCorrectKeyCode(ZERO,true));
        d_robot.keyRelease(getCorrectKeyCode(ONE,true));
        d_robot.keyRelease(getCorrectKeyCode(TWO,true));
        d_robot.keyRelease(getCorrectKeyCode(THREE,true));
        d_robot.keyRelease(getCorrectKeyCode(FOUR,true));
        d_robot.keyRelease(getCorrectKeyCode(FIVE,true));
        d_robot.keyRelease(getCorrectKeyCode(SIX,true));
        d_robot.keyRelease(getCorrectKeyCode(SEVEN,true));
        d_robot.keyRelease(getCorrectKeyCode(EIGHT,true));
        d_robot.keyRelease(getCorrectKeyCode(NINE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_ZERO,true));
        d_robot.keyRelease(getCorrectKeyCode(N_ONE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_TWO,true));
        d_robot.keyRelease(getCorrectKeyCode(N_THREE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_FOUR,true));
        d_robot.keyRelease(getCorrectKeyCode(N_FIVE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_SIX,true));
        d_robot.keyRelease(getCorrectKeyCode(N_SEVEN,true));
        d_robot.keyRelease(getCorrectKeyCode(N_EIGHT,true));
        d_robot.keyRelease(getCorrectKeyCode(N_NINE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_ZERO,true));
        d_robot.keyRelease(getCorrectKeyCode(N_ONE,false));
        d_robot.keyRelease(getCorrectKeyCode(N_TWO,false));
        d_robot.keyRelease(getCorrectKeyCode(N_THREE,false));
        d_robot.keyRelease(getCorrectKeyCode(N_FOUR,false));
        d_robot.keyRelease(getCorrectKeyCode(N_FIVE,false));
        d_robot.keyRelease(getCorrectKeyCode(N_SIX,false));
        d_robot.keyRelease(getCorrectKeyCode(N_SEVEN,false));
        d_robot.keyRelease(getCorrectKeyCode(N_EIGHT,false));
        d_robot.keyRelease(getCorrectKeyCode(N_NINE,false));
        d_robot.keyRelease(getCorrectKeyCode(ESCAPE,true));
        d_robot.keyRelease(getCorrectKeyCode(F1,true));
        d_robot.keyRelease(getCorrectKeyCode(F2,true));
        d_robot.keyRelease(getCorrectKeyCode(F3,true));
        d_robot.keyRelease(getCorrectKeyCode(F4,true));
        d_robot.keyRelease(getCorrectKeyCode(F5,true));
        d_robot.keyRelease(getCorrectKeyCode(F6,true));
        d_robot.keyRelease(getCorrectKeyCode(F7,true));
        d_robot.keyRelease(getCorrectKeyCode(F8,true));
        d_robot.keyRelease(getCorrectKeyCode(F9,true));
        d_robot.keyRelease(getCorrectKeyCode(F10,true));
        d_robot.keyRelease(getCorrectKeyCode(F11,true));
        d_robot.keyRelease(getCorrectKeyCode(F12,true));
        d_robot.keyRelease(getCorrectKeyCode(N_PERIOD,true));
        d_robot.keyRelease(getCorrectKeyCode(N_PERIOD,false));
        d_robot.keyRelease(getCorrectKeyCode(N_PLUS,true));
        d_robot.keyRelease(getCorrectKeyCode(N_MINUS,true));
        d_robot.keyRelease(getCorrectKeyCode(N_MULTIPLY,true));
        d_robot.keyRelease(getCorrectKeyCode(N_MULTIPLY,false));
        d_robot.keyRelease(getCorrectKeyCode(N_DIVIDE,true));
        d_robot.keyRelease(getCorrectKeyCode(N_DIVIDE,false));
        d_robot.keyRelease(getCorrectKeyCode(NUM_LOCK,true));
        d_robot.keyRelease(getCorrectKeyCode(BACK_SPACE,true));
        d_robot.keyRelease(getCorrectKeyCode(EQUALS,true));
        d_robot.keyRelease(getCorrectKeyCode(MINUS,true));
        d_robot.keyRelease(getCorrectKeyCode(BACK_SLASH,true));
        d_robot.keyRelease(getCorrectKeyCode(CLOSE_BRACKET,true));
        d_robot.keyRelease(getCorrectKeyCode(OPEN_BRACKET,true));
        d_robot.keyRelease(getCorrectKeyCode(ENTER,true));
        d_robot.keyRelease(getCorrectKeyCode(APOSTROPHE,true));
        d_robot.keyRelease(getCorrectKeyCode(SEMICOLON,true));
        d_robot.keyRelease(getCorrectKeyCode(PERIOD,true));
        d_robot.keyRelease(getCorrectKeyCode(COMMA,true));
        d_robot.keyRelease(getCorrectKeyCode(FORWARD_APS,true));
        d_robot.keyRelease(getCorrectKeyCode(ALT,true));
        d_robot.keyRelease(getCorrectKeyCode(SPACE,true));
        d_robot.keyRelease(getCorrectKeyCode(SCROLL_LOCK,true));
        }

    /**
     * Translates a recorded scan code into a KeyEvent virtual key code. Unknown scan codes print
     * an error and return 0.
     */
    private int getCorrectKeyCode(int keyCode,boolean isNumLock)
        {
        int correctKeyCode = 0;
        switch (keyCode)
            {
            case A :            correctKeyCode = KeyEvent.VK_A;               break;
            case B :            correctKeyCode = KeyEvent.VK_B;               break;
            case C :            correctKeyCode = KeyEvent.VK_C;               break;
            case D :            correctKeyCode = KeyEvent.VK_D;               break;
            case E :            correctKeyCode = KeyEvent.VK_E;               break;
            case F :            correctKeyCode = KeyEvent.VK_F;               break;
            case G :            correctKeyCode = KeyEvent.VK_G;               break;
            case H :            correctKeyCode = KeyEvent.VK_H;               break;
            case I :            correctKeyCode = KeyEvent.VK_I;               break;
            case J :            correctKeyCode = KeyEvent.VK_J;               break;
            case K :            correctKeyCode = KeyEvent.VK_K;               break;
            case L :            correctKeyCode = KeyEvent.VK_L;               break;
            case M :            correctKeyCode = KeyEvent.VK_M;               break;
            case N :            correctKeyCode = KeyEvent.VK_N;               break;
            case O :            correctKeyCode = KeyEvent.VK_O;               break;
            case P :            correctKeyCode = KeyEvent.VK_P;               break;
            case Q :            correctKeyCode = KeyEvent.VK_Q;               break;
            case R :            correctKeyCode = KeyEvent.VK_R;               break;
            case S :            correctKeyCode = KeyEvent.VK_S;               break;
            case T :            correctKeyCode = KeyEvent.VK_T;               break;
            case U :            correctKeyCode = KeyEvent.VK_U;               break;
            case V :            correctKeyCode = KeyEvent.VK_V;               break;
            case W :            correctKeyCode = KeyEvent.VK_W;               break;
            case X :            correctKeyCode = KeyEvent.VK_X;               break;
            case Y :            correctKeyCode = KeyEvent.VK_Y;               break;
            case Z :            correctKeyCode = KeyEvent.VK_Z;               break;
            case CONTROL:       correctKeyCode = KeyEvent.VK_CONTROL;         break;
            case L_SHIFT:       correctKeyCode = KeyEvent.VK_SHIFT;           break;
            case R_SHIFT:       correctKeyCode = KeyEvent.VK_SHIFT;           break;
            case CAPS_LOCK:     correctKeyCode = KeyEvent.VK_CAPS_LOCK;       break;
            case TAB:           correctKeyCode = KeyEvent.VK_TAB;             break;
            case ZERO:          correctKeyCode = KeyEvent.VK_0;               break;
            case ONE:           correctKeyCode = KeyEvent.VK_1;               break;
            case TWO:           correctKeyCode = KeyEvent.VK_2;               break;
            case THREE:         correctKeyCode = KeyEvent.VK_3;               break;
            case FOUR:          correctKeyCode = KeyEvent.VK_4;               break;
            case FIVE:          correctKeyCode = KeyEvent.VK_5;               break;
            case SIX:           correctKeyCode = KeyEvent.VK_6;               break;
            case SEVEN:         correctKeyCode = KeyEvent.VK_7;               break;
            case EIGHT:         correctKeyCode = KeyEvent.VK_8;               break;
            case NINE:          correctKeyCode = KeyEvent.VK_9;               break;
            // Keypad scan codes depend on num lock. With it on they give the numpad digit, and
            // with it off they give the navigation key on the same keycap.
            case N_ZERO:        if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD0;
                                else correctKeyCode = KeyEvent.VK_INSERT;     break;
            case N_ONE:         if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD1;
                                else correctKeyCode = KeyEvent.VK_END;        break;
            case N_TWO:         if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD2;
                                else correctKeyCode = KeyEvent.VK_DOWN;       break;
            case N_THREE:       if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD3;
                                else correctKeyCode = KeyEvent.VK_PAGE_DOWN;  break;
            case N_FOUR:        if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD4;
                                else correctKeyCode = KeyEvent.VK_LEFT;       break;
            // Keypad 5 maps to NUMPAD5 whatever the num lock flag says.
            case N_FIVE:        correctKeyCode = KeyEvent.VK_NUMPAD5;         break;
            case N_SIX:         if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD6;
                                else correctKeyCode = KeyEvent.VK_RIGHT;      break;
            case N_SEVEN:       if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD7;
                                else correctKeyCode = KeyEvent.VK_HOME;        break;
            case N_EIGHT:       if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD8;
                                else correctKeyCode = KeyEvent.VK_UP;         break;
            case N_NINE:        if(isNumLock) correctKeyCode = KeyEvent.VK_NUMPAD9;
                                else correctKeyCode = KeyEvent.VK_PAGE_UP;    break;
            case ESCAPE:        correctKeyCode = KeyEvent.VK_ESCAPE;          break;
            case F1:            correctKeyCode = KeyEvent.VK_F1;              break;
            case F2:            correctKeyCode = KeyEvent.VK_F2;              break;
            case F3:            correctKeyCode = KeyEvent.VK_F3;              break;
            case F4:            correctKeyCode = KeyEvent.VK_F4;              break;
            case F5:            correctKeyCode = KeyEvent.VK_F5;              break;
            case F6:            correctKeyCode = KeyEvent.VK_F6;              break;
            case F7:            correctKeyCode = KeyEvent.VK_F7;              break;
            case F8:            correctKeyCode = KeyEvent.VK_F8;              break;
            case F9:            correctKeyCode = KeyEvent.VK_F9;              break;
            case F10:           correctKeyCode = KeyEvent.VK_F10;             break;
            case F11:           correctKeyCode = KeyEvent.VK_F11;             break;
            case F12:           correctKeyCode = KeyEvent.VK_F12;             break;
            case N_PERIOD:      if(isNumLock) correctKeyCode = KeyEvent.VK_PERIOD;
                                else correctKeyCode = KeyEvent.VK_DELETE;break;
            case N_PLUS:        correctKeyCode = KeyEvent.VK_ADD;             break;
            case N_MINUS:       correctKeyCode = KeyEvent.VK_MINUS;           break;
            case N_MULTIPLY:    if(isNumLock) correctKeyCode = KeyEvent.VK_MULTIPLY;
                                    else correctKeyCode = KeyEvent.VK_PRINTSCREEN;break;
            case N_DIVIDE:      if(isNumLock) correctKeyCode = KeyEvent.VK_DIVIDE;
                                else correctKeyCode = KeyEvent.VK_SLASH;      break;
            case NUM_LOCK:      correctKeyCode = KeyEvent.VK_NUM_LOCK;        break;
            case BACK_SPACE:    correctKeyCode = KeyEvent.VK_BACK_SPACE;      break;
            case EQUALS:        correctKeyCode = KeyEvent.VK_EQUALS;          break;
            case MINUS:         correctKeyCode = KeyEvent.VK_MINUS;           break;
            case BACK_SLASH:    correctKeyCode =KeyEvent.VK_BACK_SLASH;       break;
            case CLOSE_BRACKET: correctKeyCode =KeyEvent.VK_CLOSE_BRACKET;    break;
            case OPEN_BRACKET:  correctKeyCode =KeyEvent.VK_OPEN_BRACKET;     break;
            case ENTER:         correctKeyCode =KeyEvent.VK_ENTER;            break;
            // The apostrophe and backquote are given as their VK constants.
            case APOSTROPHE:    correctKeyCode =KeyEvent.VK_QUOTE;            break;
            case SEMICOLON:     correctKeyCode =KeyEvent.VK_SEMICOLON;        break;
            case PERIOD:        correctKeyCode =KeyEvent.VK_PERIOD;           break;
            case COMMA:         correctKeyCode =KeyEvent.VK_COMMA;            break;
            case FORWARD_APS:   correctKeyCode =KeyEvent.VK_BACK_QUOTE;       break;
            case ALT:           correctKeyCode =KeyEvent.VK_ALT;              break;
            case SPACE:         correctKeyCode =KeyEvent.VK_SPACE;            break;
            case SCROLL_LOCK:   correctKeyCode =KeyEvent.VK_SCROLL_LOCK;      break;
            default:            System.err.println("Case not found: " + keyCode);break;
            }
        return correctKeyCode;
        }

    /**
     * Runs the modal dialog off the replay thread. doModal does not return until the dialog
     * closes.
     */
    private class DlgLauncher extends Thread
        {
        private guiDialog d_dlg;
        public DlgLauncher(guiDialog dlg)
            {
            d_dlg = dlg;
            }
        @Override
        public void run()
            {
            d_dlg.doModal();
            }        
        }
    }
