/*
 * Swing input verifier that accepts a text field only when its whole text parses as a double.
 */
package melvotra.gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
* Simple class that verifies text is a double
**/

class DoubleInputVerifier extends InputVerifier {

  public boolean verify(JComponent input) {
    
    boolean valid;
    try {
      
      // Only whether parsing succeeds matters; the parsed value is discarded.
      Double.parseDouble(((JTextField) input).getText());
      valid = true;

    }
    catch (NumberFormatException e) {
      
      valid = false;
      
    }

    return valid;

  }
  
}
