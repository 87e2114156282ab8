/*
 * Builds a non-modal editing window around a property panel for a tree entity. Callers run four
 * steps in order: createWindowListener maps OK and cancel actions onto a fresh listener,
 * createPropertyPanel instantiates the panel by class name, createOptionPane wraps it in a
 * JOptionPane, and createWindow places that pane in a JDialog, JFrame or plain Window. Each later
 * step returns null when the step before it left no panel or pane. One NonModalWindowListener is
 * shared by the option pane and the window, and each replacement of either object first detaches
 * the listener from the old one.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.event.WindowClosingListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class NonModalWindowMaker extends AbstractWindowMaker
   implements WindowMaker
 {

 	protected NonModalWindowListener windowListener
 	            = null;

   // Constructor
   public NonModalWindowMaker()
    {  }

   // Methods
	public WindowListener createWindowListener() {
       setWindowListener( new NonModalWindowListener() );
		
		return windowListener;
	}

    public NonModalWindowListener createWindowListener(
                          Action okAction, Action cancelAction ) {
       createWindowListener();
       // A read-only entity gets no OK or YES action, so the dialog has no way to commit changes.
       if ( null != okAction && !entityReadOnly ) {
          putOptionActions( OK_OPTION_KEY, okAction );
          putOptionActions( YES_OPTION_KEY, okAction );
       }

       // The same cancel action answers closing the window, Cancel and No, so every way of
       // dismissing the dialog runs it.
       if ( null != cancelAction ) {
          putOptionActions( CLOSED_OPTION_KEY, cancelAction );
          putOptionActions( CANCEL_OPTION_KEY, cancelAction );
          putOptionActions( NO_OPTION_KEY, cancelAction );
          // Read-only panes get a single literal "Cancel" button from createOptionPane, whose
          // value is that string rather than a standard option key, so it needs its own mapping.
          if ( entityReadOnly ) {
          	// <Cancel>
          	putOptionActions( "Cancel", cancelAction );
          }
       }

       return windowListener;
    }

	public PropertyPanel createPropertyPanel(
	                      MasterModel masterModel  ) {
		if ( null == panelClassName ) {
			return null;
		}
		propertyPanel = 
		  (PropertyPanel)ObjectFactory.newInstance(
		                    panelClassName );
		if ( null == propertyPanel ) {
			return null;
		}
		propertyPanel.setPropertyNode( entityNode );
		propertyPanel.setMasterModel( masterModel );

		return propertyPanel;
	}

   public JOptionPane createOptionPane( String[] options ) {
      setOptions( options );
		if ( null == propertyPanel ) {
			return null;
		}
      // The listener is moved off the old pane before a new one replaces it, so a discarded pane
      // does not keep reporting to it.
      if ( null != this.optionPane
						 && null != windowListener ) {
			optionPane.removePropertyChangeListener( windowListener );
      }

      optionPane = null;
      // There are three button layouts. No options on an editable entity gives OK and Cancel.
      // Explicit options become the buttons as given. No options on a read-only entity gives one
      // Cancel button, matching the "Cancel" action mapping.
      if ( null == options && !entityReadOnly ) {
         optionPane = new JOptionPane( propertyPanel,
                          JOptionPane.PLAIN_MESSAGE, 
						        JOptionPane.OK_CANCEL_OPTION      );
      } else if ( null != options ) {
         optionPane = new JOptionPane( propertyPanel,
                          JOptionPane.PLAIN_MESSAGE, 
						        JOptionPane.DEFAULT_OPTION, 
                    null, options                                   );
      } else {
         optionPane = new JOptionPane( propertyPanel,
                          JOptionPane.PLAIN_MESSAGE, 
						        JOptionPane.DEFAULT_OPTION, 
                    null, new String[] { "Cancel" }      );
      }

      if ( null != this.optionPane
						 && null != windowListener ) {
			 optionPane.addPropertyChangeListener( windowListener );
      }

		return optionPane;
	}

   public Window createWindow( Object windowParent, 
                                        String windowClassName ) {

		if ( null == optionPane ) {
			return null;
		}
		// A null class name, or one that cannot be loaded or is not a Window subclass, is treated
		// as a caller error and throws instead of returning null.
		if ( null == windowClassName ) {
			throw new NullPointerException(
			 "windowClassName can not be null");
		}
		Class windowClass = 
		      ObjectFactory.classForName(
							                           windowClassName );
		if ( null == windowClass ) {
		  throw new IllegalArgumentException(
             "Can not Find Class name: " +
						   windowClassName                          );
		}
		if ( !Window.class.isAssignableFrom( windowClass ) ) {
      throw new IllegalArgumentException(
			     windowClassName +
					   " Must be a sub-class to Window"  );
		}

      JRootPane rootPane = null;
		JComponent sourceComp = null;
      if ( null != windowParent 
                   && windowParent instanceof JComponent ) {
		  sourceComp = (JComponent)windowParent;
        rootPane = ((JComponent)windowParent).getRootPane();
      }

		if ( null != window
			                && null != windowListener ) {
			window.removeWindowListener(
							  windowListener                  );
			window.removeWindowFocusListener(
							  windowListener                  );
		}

		// rootFrame below comes from the parent component; with a null or non-Swing parent
		// JOptionPane supplies its shared default frame, so the window always has an owner.
		window = null;

		// Create the Window
		Frame rootFrame = JOptionPane.getFrameForComponent(
		            sourceComp                            );
		if ( JDialog.class.isAssignableFrom( windowClass ) ) {

         // Create JDialog
		   Class[] signature= { Frame.class, String.class,
			                             boolean.class };
		   // The third argument, false, makes the dialog non-modal. The class must have a (Frame,
		   // String, boolean) constructor, and a failed instantiation returns null.
		   Object[] args = { rootFrame, title, Boolean.FALSE };
		   JDialog dialog = (JDialog)ObjectFactory.newInstance(
		                                              windowClassName,
		                                          args, signature     );
		   if ( null == dialog ) {
			   return null;
		   }
		   dialog.setContentPane( optionPane );
		   dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
	 
		   window = dialog;	
		} else if ( JFrame.class.isAssignableFrom( windowClass ) ) {

         // Create JFrame
		   Class[] signature= { String.class };
		   Object[] args = { title };
		   JFrame frame = (JFrame)ObjectFactory.newInstance(
		                                              windowClassName,
		                                          args, signature     );
		   if ( null == frame ) {
			   return null;
		   }
		   frame.setContentPane( optionPane );
		   frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

		   window = frame;	
		} else {

         // Create Generic Window
		   window = new Window( rootFrame );

         if ( window instanceof Frame ) {
            ((Frame)window).setTitle( title );
         } else if ( window instanceof Dialog ) {
            ((Dialog)window).setTitle( title );
         }
      }

      window.setComponentOrientation(
                   optionPane.getComponentOrientation());

		// Packing sizes the window to the option pane before it is centred on the root frame;
		// turning off platform placement afterwards keeps that centred location.
		window.pack();
		
		window.setLocationRelativeTo( rootFrame );
		window.setLocationByPlatform( false    );

		// Add closing listener
		WindowClosingListener closingListener =
                       Main.getClosingListener();
		if ( null != closingListener ) {
			window.addWindowListener( closingListener );
		}

		// Add window listener
		if ( null != window && null != windowListener ) {
			window.addWindowListener( windowListener );
			window.addWindowFocusListener( 
			             windowListener );
		}

		createEditingNode( );

		return window;
   }

   public void setWindowListener( WindowListener value) {

      // The old listener is detached from whichever window and pane exist and the new one attached
      // to them, so a swap works before or after they are created.
      if ( null != windowListener ) {
			if ( null != this.window ) {
			 	this.window.removeWindowListener(
			 	               windowListener         );
			 	this.window.removeWindowFocusListener(
			 	               windowListener         );
			}
			if ( null != optionPane ) {
				// Remove property listener if existing
			 	optionPane.removePropertyChangeListener(
			 	               windowListener         );
			}
      }

      // A value that is not a NonModalWindowListener throws ClassCastException here, after the old
      // listener has already been detached.
      this.windowListener = 
					         (NonModalWindowListener)value;

      if ( null != windowListener ) {
				windowListener.setWindowMaker( this );
			if ( null != this.window ) {
			 	this.window.addWindowListener(
			 	               windowListener         );
			 	this.window.addWindowFocusListener(
			 	               windowListener         );
			}
			if ( null != optionPane ) {
				// Add property listener if existing
			 	optionPane.addPropertyChangeListener(
			 	               windowListener         );
			}
      }
      
   }

   public WindowListener getWindowListener() {
      return windowListener;
   }

}
