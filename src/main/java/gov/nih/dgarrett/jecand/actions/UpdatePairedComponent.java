package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.WithProjectName;
import gov.nih.dgarrett.nmr.graphics.event.SetPairedPPMResJump;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/********************************************************************************
 * UpdatePairedComponent is an automated MappedAction specific to a value which
 * has a JSpinner. It may employ more than one of them.
 *
 * Each added AbstractButton gets this as an ActionListener and each added
 * JSpinner gets this as a ChangeListener. When any button is selected, its
 * key becomes the mapped key.
 *
 ********************************************************************************/

public class UpdatePairedComponent extends MappedAction implements ActionListener, ChangeListener {
   /** enabled/selected AbstractButtons */
   protected HashMap<String,AbstractButton>      toggleActive   = new HashMap<String,AbstractButton>();
   /** JSpinners for update */
   protected HashMap<String, JSpinner> spinners       = new HashMap<String, JSpinner>();
   /** Object to keep paired Components updated */
   protected SetPairedPPMResJump pairedResJump    = null;

   /** No target is set when empty. */
   public UpdatePairedComponent(){
      super();
   }
   /** Start with the given Name. */
   public UpdatePairedComponent(String name){
      super(name);
   }

   /** Add a new Component to be mapped and give it an ActionListener */
   public void addComponents(String aKey, AbstractButton newActive, JSpinner newSpinner){
      // Any null argument makes the call a no-op, so no listener is added and no key is stored.
      if ((null == aKey) || (null == newActive) || (null == newSpinner)){ return; }

      // every source needs to give us feedback
      newActive.addActionListener(this);
      newSpinner.addChangeListener(this);
      // Reusing a key replaces the stored pair, but the earlier button and spinner keep this
      // object registered as their listener.
      toggleActive.put(aKey, newActive);
      spinners.put(aKey, newSpinner);

      // If this is the first Component, then prefer it
      // Otherwise after the first, all rely on user to toggle active
      if (null == key){
         // key comes from MappedAction; only the first key added becomes the target, and later
         // keys wait for the user to select their button.
         setKey(aKey);
      }
   }
   /** Get the cached Component keyed by the given String */
   public AbstractButton getToggleActive(String key){
      return toggleActive.get(key);
   }
   /** Get the cached JSpinner keyed by the given String */
   public JSpinner getSpinner(String key){
      return spinners.get(key);
   }

   /** Pass along directions to change the selected X or Y data */
   public void setPairedSpinner(String key, double ppm){
      // Without a paired updater, the value goes to the local spinner for that key instead.
      if (null != pairedResJump){
         pairedResJump.setPairedSpinner(key, ppm);
      } else {
         setSpinner(key, ppm);
      }
   }
   /** Reset (turn off) any pairedSpinner updates */
   public void clearPairedSpinner(String key){
      if (null != pairedResJump){
         pairedResJump.clearPairedSpinner(key);
      }
   }
   /**
    * Set the JSpinner linked to the given Component with the given value.
    * @param aKey key of the JSpinner to update
    * @param value new value for the JSpinner
    */
   public void setSpinner(String aKey, double value){
      if (null == aKey){ return; }
      // setValue can notify stateChanged here, which may call setKey; the field is put back
      // directly afterward so the target key does not move.
      String oldKey = key;

      JSpinner spinner = spinners.get(aKey);
      if (null == spinner){ return; }
      spinner.setValue(new Double(value));
      key = oldKey;
   }
   /**
    * Set the JSpinner linked to the given Component with the given value.
    * @param aKey key of the JSpinner to update
    * @param value new value for the JSpinner
    */
   public void setSpinner(String aKey, int value){
      if (null == aKey){ return; }
      String oldKey = key;

      JSpinner spinner = spinners.get(aKey);
      if (null == spinner){ return; }
      // Same save and restore of key as the double version, for integer spinner models.
      spinner.setValue(new Integer(value));
      key = oldKey;
   }

   /** Let the owner tie paired component updates with this listener */
   public void setPairedResJump(SetPairedPPMResJump value){
      pairedResJump = value;
   }
   /** Return the paired component updater */
   public SetPairedPPMResJump getPairedResJump(){ return pairedResJump; }

   /**
    * Accept ongoing updates from an ImagePane.<br>
    * Respond to AbstractButton changes for the target object.
    */
   public void actionPerformed(ActionEvent actionEvent){
      Object source = actionEvent.getSource();
      if (debugLevel >= 30){
         System.out.println("UpdatePairedComponent.actionPerformed: At Top");
         System.out.println("   actionEvent= " + actionEvent);
         System.out.println("   actionCommand: " + actionEvent.getActionCommand());
         System.out.println("   source is a    " + ObjectFactory.className(source));
      }
      if (actionEvent == null){ return; }

      if (source instanceof AbstractButton){
         AbstractButton button = (AbstractButton)actionEvent.getSource();
         // The key comes from the action command, not from the button map, so it must match a key
         // given to addComponents or the event is ignored.
         String aKey = ProjectName.relativeName(1, actionEvent.getActionCommand());
         if (null == aKey){ return; }
         boolean doEnabled = button.isSelected();
         // Show up in the corresponding spinner?
         JSpinner spinner = spinners.get(aKey);
         if (null == spinner){ return; }
         // The spinner's enabled state always follows its button's selection.
         spinner.setEnabled(doEnabled);
         if (doEnabled && (! aKey.equals(key))){
            // Use as update source
            setKey(aKey);
         } else {
            // The current key was deselected -
            // Leave the next selected one as target
            if ((! doEnabled) && aKey.equals(key)){
               button = null;
               int sz = toggleActive.size();
               Set<String> keySet = toggleActive.keySet();
               String[] allKeys = keySet.toArray(new String[sz]);
               // HashMap order is unspecified, so when several other buttons are selected, which
               // one becomes the target is not fixed. If none is selected, key stays on the
               // deselected one.
               Iterator iter = keySet.iterator();
               String newKey = null;
               while (iter.hasNext()){
                  newKey = (String)iter.next();
                  button = toggleActive.get(newKey);
                  // Skip the key that was just deselected.
                  if (aKey.equals(newKey)){ continue; }
                  if ((null != button) && (button.isSelected())){
                     setKey(newKey);
                     break;
                  }
               }
            }
         }
      } else if (source instanceof ImagePane){
         // Ongoing update from an ImagePane
         super.actionPerformed(actionEvent);
      }
   }

   /**
    * Respond to JSpinner value changes for all of those spinners.
    * Make the changed spinner's key the mapped key.
    */
   public void stateChanged(ChangeEvent event){
      if (null == event){ return; }
      if (debugLevel >= 30){
         System.out.println("UpdatePairedComponent.stateChanged: ");
         System.out.println("   event       " + event);
         System.out.println("   source is a " + ObjectFactory.className(event.getSource()));
      }
      Object source = event.getSource();
      // Change events from sources without a project name are ignored.
      if ((null != source) && (source instanceof WithProjectName)){
         String projectName = ((WithProjectName)source).getProjectName();
         String newKey = ProjectName.relativeName(1, projectName);
         if (debugLevel >= 30){
            System.out.println("   key is:    " + key);
            System.out.println("   newKey is: " + newKey);
         }
         // Only handle non-null changes
         if ((null != newKey) && (! newKey.equals(key))){
            // The spinner changed last becomes the target; a null or unchanged key leaves the
            // target as it is.
            setKey(newKey);
         } else {
            return;
         }
      }
   }
}
