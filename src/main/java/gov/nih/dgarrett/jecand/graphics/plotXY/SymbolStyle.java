/*
 * Contract for plot markers that serve as Swing icons and paint themselves at a pixel position,
 * with settable size, colour and fill, plus point hit testing.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;

public interface SymbolStyle extends Icon {
    public void paintSymbol(Graphics g, int[] position);
    public void setSize(int size);
    public int getSize();
    public boolean isInSymbol(int[] position, int[] point);
    public void setColor(Color value);
    public Color getColor();
    public void setFilled(boolean value);
    public boolean isFilled();
}
