/*
 * A formatter that decides whether spinner text names a spin-system id or a residue id, and stores
 * the parsed number in idValue. A prefixed form matched by the type-specific pattern is always
 * accepted. A bare number counts only for the id type selected in the type chooser, which defaults
 * to 'ResID'.
 */
package gov.nih.dgarrett.nmr.graphics;

import javax.swing.JComboBox;

public class ResidueJumpFormatter extends AbstractMoietyFormatter {

    protected JComboBox moietyTypeChooser = null ;
    
    @Override
    public String getIdType() {
        if (null==moietyTypeChooser) {
            return "ResID" ;
        }
        String selectedItem = (String) moietyTypeChooser.getSelectedItem() ;
        if (null==selectedItem) {
            return "ResID" ;
        }
        return selectedItem ;
    }

    @Override
    public boolean isSpinSystemID(String text) {
        matcher = spinSystemPattern.matcher(text) ;
        // lookingAt matches only at the start of the text, so trailing characters are allowed.
        // Group 2 holds the number.
        if (matcher.lookingAt()) {
            idValue = Long.valueOf(matcher.group(2)) ;
            return true ;
        }
        if ("SSID".equals(getIdType())) {
            matcher = idPattern.matcher(text) ;
            if (matcher.lookingAt()) {
                idValue = Long.valueOf(matcher.group()) ;
                return true ;
            }
        }
        return false ;
    }

    @Override
    public boolean isResID(String text) {
        matcher = resIDPattern.matcher(text) ;
        if (matcher.lookingAt()) {
            idValue = Long.valueOf(matcher.group(2)) ;
            return true ;
        }
        // Example: with 'SSID' selected, a bare number fails here and isSpinSystemID claims it
        // instead.
        if ("ResID".equals(getIdType())) {
            matcher = idPattern.matcher(text) ;
            if (matcher.lookingAt()) {
                idValue = Long.valueOf(matcher.group()) ;
                return true ;
            }
        }
        return false ;
    }
    
    public void setMoietyTypeChooser(JComboBox value) {
        moietyTypeChooser = value ;
    }
    public JComboBox getMoietyTypeChooser() { 
        return moietyTypeChooser ;
    }
     
}
