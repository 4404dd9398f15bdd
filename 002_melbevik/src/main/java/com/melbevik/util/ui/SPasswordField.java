/*
 * Password field that selects all of its content when it gains focus in any way other than a held
 * mouse button, and clears the selection when it loses focus. A mouse listener and a focus
 * listener share the mousePressed_ flag: the mouse listener sets it and the focus listener reads
 * it. Every constructor installs both listeners through addCustomListeners.
 */
package com.melbevik.util.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class SPasswordField extends JPasswordField {
  
  /**
   * True between a mouse press and its release; focusGained reads it so that focus arriving from a
   * click does not select all the text.
   */
  private boolean mousePressed_ = false;


  public SPasswordField() {
    
    // A null document makes the superclass build its default model, and a zero column count leaves
    // the width to the layout.
    super(null, null, 0);
    addCustomListeners();
  }
  

  public SPasswordField(String text) {
    
    super(null, text, 0);
    addCustomListeners();
  }
  

  public SPasswordField(int columns) {

    super(columns);
    addCustomListeners();
  }


  public SPasswordField(String text, int columns) {
    
    super(text, columns);
    addCustomListeners();
  }
  

  private void addCustomListeners() {
    
    addSFocusListener();
    addSMouseListener();
  }


  private void addSFocusListener() {
    
    addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
          
        /*
         * Don't want any action here, if mouse is pressed. If mouse was pressed before focus then, any selection here would be undesired.
         */ 
        if (mousePressed_) {
          return;
        }
        
        /*
         * Focus was gained by mechanism /excluding/ mouse press, i.e. tabbing. Want to select all text.
         */       
        if(null != getPassword() && getPassword().length > 0) {
          // Selecting from 0 to the password length, for example 0 to 8 for eight characters,
          // highlights everything so that typing replaces it.
          setSelectionStart(0);
          setSelectionEnd(getPassword().length);
        }
      }


      @Override
      public void focusLost(FocusEvent e) {
        
        if(null != getPassword() && getPassword().length > 0) {
          // Setting both ends of the selection to 0 removes the highlight and puts the caret at
          // the start.
          setSelectionStart(0);
          setSelectionEnd(0);
        }
      }
    });
  }


  private void addSMouseListener() {
    
    addMouseListener(new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {
        
      }


      @Override
      public void mousePressed(MouseEvent e) {
        
        mousePressed_ = true;
      }
      
      
      @Override
      public void mouseReleased(MouseEvent e) {
        
        mousePressed_ = false;
      }

      
      @Override
      public void mouseEntered(MouseEvent e) {
        
        
      }


      @Override
      public void mouseExited(MouseEvent e) {
        
        
      }
    });
  }
}
