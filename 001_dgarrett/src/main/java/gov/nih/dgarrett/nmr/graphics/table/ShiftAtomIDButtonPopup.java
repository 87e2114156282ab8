/*
 * Drives a table column whose cells are popup buttons for Shift rows. updateComponent labels each
 * button with the shift's id. updateMenuChoices copies the default menu entry's SelectAtomAction
 * into a new entry and points it at the atom the study holds under that id; when that atom is an
 * UnassignedAtom with two to four name/offset choices, quick-assign items are added to the same
 * popup. updateDisplayComponent finds the table inside a MinimizableScrollPane and, if the popup's
 * listener is an UpdateTableRule, retargets that rule's List-valued properties to the table's
 * data. The study and shiftTable fields must be set beforehand; while study is null the menu is
 * left as it is.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.actions.QuickAssignShift;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class ShiftAtomIDButtonPopup extends ButtonPopupColumnValue
   implements ColumnValue {
    /**
     * Atoms are looked up here by shift id; while it is null, updateMenuChoices returns without
     * touching the menu.
     */
    protected Study  study = null;
    /**
     * Handed as is to each QuickAssignShift built for a popup, so a null table reaches the action
     * as null.
     */
    protected ShiftTable  shiftTable = null;
    /**
     * Exposed only through the format accessors; the button text set in updateComponent is built
     * with Long.toString, not with this formatter.
     */
    protected CStyleFormat  formatter = new CStyleFormat ("%3d");

    public ShiftAtomIDButtonPopup () {
        super ();

        setName ("AtomID");
    }
    /**
     * Every source maps to the single key "all", whatever its type or value.
     */
    protected String getKey (Object source) {
        return "all";
    }
    /**
     * Copies the default entry's action and text into newMenuComp for the row's Shift. Only a
     * SelectAtomAction default is copied; with any other action the new entry is left untouched
     * and no quick-assign items are added.
     */
    protected void updateMenuChoices (JComponent newMenuComp,
                                      JComponent defMenuComp,
                                      ButtonPopup buttonPopup,
                                      ColumnValue managedColumn,
                                      Object source) {
        if (null == newMenuComp || null == study || null == defMenuComp
            || ! (defMenuComp instanceof AbstractButton)) {
            return;
        }
        Action  action = ((AbstractButton)defMenuComp).getAction ();
        if (null == action || null == source
            || ! (newMenuComp instanceof AbstractButton)
            || ! (source instanceof Shift))
            return;

        Shift  shift = (Shift)source;
        // A shift whose id has no atom in the study gets no menu entry and no quick-assign items.
        Atom  origin = study.getAtom (shift.getId ());
        if (null == origin)
            return;

        AbstractButton  button = (AbstractButton)newMenuComp;
        if (action instanceof SelectAtomAction) {
            // Origin, study and segment are set on the clone, so the default entry's own action
            // object keeps its settings.
            SelectAtomAction  newAction = (SelectAtomAction)((SelectAtomAction)action).clone ();

            button.setAction (newAction);
            button.setText (((AbstractButton)defMenuComp).getText ());
            newAction.setOrigin (origin);
            Study  newStudy = newAction.getStudy ();
            // A study already set on the cloned action is kept; only a missing one is filled from
            // this column's study.
            if (null == newStudy) {
                newAction.setStudy (study);
                newStudy = study;
            }
            Segment  newSegment = newAction.getSegment ();
            if (null == newSegment && null != newStudy && source instanceof Residue) {
                newAction.setSegment (newStudy.getSegment ((Residue)source));
            }

            addQuickAssignMenuItems (shift, buttonPopup);
        }
    }
    /**
     * Appends one menu item per candidate name and residue offset of an UnassignedAtom. All items
     * share one QuickAssignShift set up with this shift, and each item's action command tells that
     * action which choice was picked. A null offset array counts as the single offset 0.
     */
    protected void addQuickAssignMenuItems (Shift  shift, ButtonPopup buttonPopup) {
        if (null == shift || null == buttonPopup)
            return;

        Atom  atom = study.getAtom (shift.getId ());
        if (! (atom instanceof UnassignedAtom))
            return;

        UnassignedAtom  unassigned = (UnassignedAtom)atom;
        String[]  atomNames = unassigned.getNameList ();
        int[]  resOffset = unassigned.getResOffset ();
        if (null == resOffset)
            resOffset = new int[] {0};

        // Only two to four choices get items; a single choice or more than four adds nothing. For
        // names {HA, HB} and offsets {0, -1}, sz is 4 and the items are HA, HA:-1, HB, HB:-1 in
        // that order.
        int  sz = resOffset.length * atomNames.length;
        if (sz <= 1 || sz > 4)
            return ;

        QuickAssignShift  action = new QuickAssignShift ();

        action.setShiftTable (shiftTable);
        action.setShift (shift);
        action.setStudy (study);
        for (String  name : atomNames) {
            for (int  offset : resOffset) {
                String  actionCommand;
                // Offset 0 uses the bare name; any other offset adds a colon and the signed
                // number, so CA with offset 1 gives "CA:1".
                if (0 == offset)
                    actionCommand = name;
                else
                    actionCommand = name + ":" + Integer.toString (offset);
                final JMenuItem  menuItem = new JMenuItem (action);
                // The three leading spaces indent only the visible text; the action command
                // carries the name without them.
                menuItem.setText ("   " + actionCommand);
                menuItem.setActionCommand (actionCommand);
                buttonPopup.add (menuItem);
            }
        }
    }

    /* replace the List targets of the rule's dynamic properties with our table's data */
    protected void redirectTarget (UpdateTableRule  updateTableRule, JComponent  component) {
        if (debugLevel >= 30)
            System.out.println ("ShiftAtomIDButtonPopup.redirectTarget:");

        final ListTableModel  tableModel = getTableModel (component);
        // Returns quietly when the component has no ListTableModel, the rule has no Rule or
        // property cache, or the model has no data list.
        if (null == component || null == updateTableRule || null == tableModel)
            return;

        final Rule  rule = updateTableRule.getRule ();
        if (null == rule)
            return ;
        DynamicPropertyCache  propertyCache = rule.getPropertyCache ();
        if (null == propertyCache)
            return ;

        final List aList = tableModel.getData ();
        if (null == aList)
            return ;

        if (debugLevel >= 30)
            System.out.println ("   propertyCache.size: " + propertyCache.size ());
        DynamicProperty  dynamicProperty;
        Object  oldTarget;
        Object  newTarget;
        for (Iterator iter = propertyCache.iterator (); iter.hasNext (); ) {
            dynamicProperty = (DynamicProperty)iter.next ();
            oldTarget = dynamicProperty.getTarget ();
            newTarget = null;

            if (debugLevel >= 30) {
                System.out.println ("   dynamicProperty:  ");
                System.out.println ("      " + dynamicProperty);
                System.out.println ("      propName: "
                                    + dynamicProperty.getPropertyName ());
            }

            // Only properties whose current target is a List are retargeted, all to the same data
            // list object; properties with any other target keep it.
            if (oldTarget instanceof List) {
                newTarget = aList;
                if (debugLevel >= 30) {
                    System.out.println ("   oldTarget is a: "
                                        + ObjectFactory.className (oldTarget));
                    System.out.println ("   newTarget is a: "
                                        + ObjectFactory.className (newTarget));
                }
            }

            if (null != newTarget) {
                dynamicProperty.setTarget (newTarget);
            }
        } // loop over propertyCache
    }

    /**
     * Runs the superclass update first. Only a MinimizableScrollPane display is searched for the
     * inner table, and only an UpdateTableRule listener is redirected to that table's data; any
     * other combination leaves the rule unchanged.
     */
    public void updateDisplayComponent (ButtonPopup buttonPopup,
                                        JComponent displayComponent) {
        super.updateDisplayComponent (buttonPopup, displayComponent);

        if (null == buttonPopup || null == displayComponent)
            return ;

        ActionListener  aListener = buttonPopup.getActionListener ();
        JComponent  component = null;

        if (displayComponent instanceof MinimizableScrollPane) {
            final MinimizableScrollPane  scrollPane = (MinimizableScrollPane)displayComponent;
            component = scrollPane.getComponent ();
        }
        buttonPopup.getButtonFace ();

        if (null == aListener || null == component)
            return ;
        if (aListener instanceof UpdateTableRule) {
            UpdateTableRule  utRule = (UpdateTableRule)aListener;
            redirectTarget (utRule, component);
        }
    }

    /**
     * A null popup or source skips the superclass update too. A Shift shows its id in plain
     * decimal; any other source shows "Unknown".
     */
    public void updateComponent (ButtonPopup buttonPopup, Object source) {
        if (null == buttonPopup || null == source)
            return ;

        super.updateComponent (buttonPopup, source);

        ButtonFace  buttonface = buttonPopup.getButtonFace ();
        if (source instanceof Shift) {
            buttonface.setBaseText (Long.toString (((Shift)source).getId()));
        }
        else
            buttonface.setBaseText ("Unknown");
    }
    public void setFormatter (CStyleFormat  value) { this.formatter = value; }
    public CStyleFormat getFormatter () { return this.formatter ; }
    /**
     * Changes the pattern on the current formatter object in place, so anyone who got it from
     * getFormatter sees the change.
     */
    public void setFormatString (String  value) {
        formatter.setFormat (value);
    }
    public String getFormatString () {
        return formatter.getCString ();
    }
    public Study getStudy () { return this.study ; }
    public void setStudy (Study  value) {
        this.study = value;
    }
    public void setShiftTable (ShiftTable  value) { this.shiftTable = value; }
    public ShiftTable getShiftTable () { return this.shiftTable ; }
}
