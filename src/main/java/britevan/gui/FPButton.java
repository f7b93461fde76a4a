package britevan.gui;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**This class is a base class from which
 * all standardized buttons used in gui screens are derived.
 */
class FPButton extends JButton{
    
    /**
     * Static, so every button shares the one window passed to setMainWindow.
     */
    protected static MainWindow mainWindow;

    protected int key;
    
    protected char  keychar;

    FPButton(String label,int keyCode){
	super(label);
	// Key code of this button, stored in key.
	key = keyCode;
    	setBorder(BorderFactory.createRaisedBevelBorder());
	setBackground(new Color(0xB8B8FF));
	setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    
    public static void setMainWindow(MainWindow myMainWindow){
	mainWindow = myMainWindow;
    }
}
