package gov.nih.dgarrett.jecand.graphics;

import javax.swing.AbstractButton;

/**
 * Pane that can be minimized to a button and a short text.
 */
public interface WithMinimize {


    //--- accessor methods ---------------------------------------------------
    //--- isMinimized
    public
    void setMinimized(boolean value);
    //isMinimized
    public
    boolean isMinimized();

    //minimizeButton
    public
    void setMinimizeButton(AbstractButton value);
    //minimizeButton
    public
    AbstractButton getMinimizeButton();

    //--- string to display when this pane is minimized.
    public
    void setMinimizedText(String value);
    //minimizedText
    public
    String getMinimizedText();



    /**
     * Declared so implementers can be refreshed after minimizing.
     */
    public void revalidate();
    public void repaint();

} // end of interface WithMinimize
