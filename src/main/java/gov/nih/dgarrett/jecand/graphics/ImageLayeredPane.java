/*
 * Hosts image components in a Swing layered pane over one or more image views, and turns mouse
 * pixel positions into data or user coordinates. Views are kept in a map by key, and the first
 * view registered becomes the default. Any ImageComponent without a view gets the default, both
 * when it is added through addImpl and when the default is set later. After each addComponent,
 * exactly one buffered component is chosen to copy the buffer. The coordinate methods first set
 * ObjectCache global variables and only then look up project objects, so that order of calls
 * matters.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.event.EventMap;
import gov.nih.dgarrett.jecand.graphics.event.FocusMouseListener;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.MissingObjectException;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class ImageLayeredPane extends JLayeredPane implements ImagePane, AxisConstants, WithDebugLevel  {

   /**
    * Raw map from key to ImageView; setDefaultImageView keys its view by project name, while
    * putImageView uses the caller's key.
    */
   protected HashMap imageView = new HashMap(5);
   /**
    * Used for components added without a view and by the single-argument position methods; stays
    * null until a view is set.
    */
   protected ImageView defaultImageView = null;

   /**
    * When true and sharedImage is non-null, views receive sharedImage through setImageBuffer in
    * putImageView and setSharedImage.
    */
   protected boolean useSharedImage = false;
   protected Image sharedImage = null;

   /**
    * Only stored and returned here; nothing in this class reads it while painting.
    */
   protected boolean drawOverlay = true;
   /**
    * Each entry is a List of the ImageComponents that were drawing when pushActiveComponents ran;
    * popActiveComponents consumes the top one.
    */
   protected java.util.Stack activeComponents = new java.util.Stack();

   protected EventMap eventMap = null;
   /**
    * Registered as both mouse listener and motion listener, and kept so it can be detached from
    * both when replaced.
    */
   protected FocusMouseListener focusMouseListener = null;

   protected String name = null;
   /**
    * Trace output is printed at thresholds of 20 and 30.
    */
   protected int debugLevel = 0;

   public ImageLayeredPane() {
      this((ImageView)null);
   }
   
   /**
    * The pane is non-opaque, so it paints no background of its own; a non-null view becomes the
    * default view and gets this pane as its parent.
    */
   public ImageLayeredPane(ImageView value) {
      super();

      this.setOpaque(false);
      this.setVisible(true);

      if (value != null) {
            this.setDefaultImageView(value);
            value.setParentPane(this);
      }
   }

   /**
    * Only ImageComponent children are told to drop their buffers; other children are skipped.
    */
   public void invalidateBuffer() {
      Component[] components = this.getComponents();
      for (int i = 0; i < components.length; i++) {
         if (components[i] instanceof ImageComponent) {
            ImageComponent imageComponent = (ImageComponent)components[i];
            imageComponent.invalidateBuffer();
         }
      }
   }


   /**
    * The old listener is removed from both listener lists before the swap, so a replaced listener
    * keeps no events; passing null only detaches.
    */
   public void setFocusMouseListener(FocusMouseListener listener) {

      if (focusMouseListener != null) {
         this.removeMouseListener(focusMouseListener);
         this.removeMouseMotionListener(focusMouseListener);
      }

      focusMouseListener = listener;

      if (focusMouseListener != null) {
         this.addMouseListener(focusMouseListener);
         this.addMouseMotionListener(focusMouseListener);
      }
   }

   public void clearFocusMouseListener() {
      this.setFocusMouseListener(null);
   }

   public FocusMouseListener getFocusMouseListener() {
      return focusMouseListener;
   }

   /**
    * A null map is ignored, so the current map and input map stay in place; bindings are installed
    * for WHEN_FOCUSED, so they fire only while the pane has focus.
    */
   public void setEventMap(EventMap value) {

      if (value == null) {
         return;
      }

      eventMap = value;
      this.setInputMap(JComponent.WHEN_FOCUSED, eventMap.getInputMap());
   }

   public EventMap getEventMap() {
      return eventMap;
   }

   /**
    * Clears copyBuffer on every ImageComponent, then sets it on the buffered one with the lowest
    * child index, which JLayeredPane paints frontmost. Example: children at indices 0 to 2, where
    * 1 and 2 use a buffer; the downward loop sets last to 2 and then to 1, so only index 1 copies.
    */
   public void updateImageComponentCopyBuffer() {
      ImageComponent imageComponent = null;
      ImageComponent lastComponent = null;
      Component comp = null;

      for (int i = this.getComponentCount() - 1; i >=0; i--) {
         comp = this.getComponent(i);
         if (null != comp && comp instanceof ImageComponent) {
            imageComponent = (ImageComponent)comp;
            imageComponent.setCopyBuffer(false);
            if (imageComponent.isUseBuffer()) {
               lastComponent = imageComponent;
            }
         }
      }

      if (null != lastComponent) {
         lastComponent.setCopyBuffer(true);
      }
   }

   /**
    * A non-null view overrides the component's own; with null, addImpl may fill in the default.
    * The layer is boxed as an Integer so JLayeredPane reads it as a layer, and the copy-buffer
    * choice is recomputed after each add.
    */
   public void addComponent(ImageComponent panel, ImageView imageView, int layer) {

      if (imageView != null) {
        panel.setImageView(imageView);
      }

      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.addComponent: name: " + name);
         System.out.println(" component is a: " + ObjectFactory.className(panel));
      }

      add(panel, new Integer(layer));
      this.updateImageComponentCopyBuffer();
   }


   /**
    * Non-image components pass straight through. For an ImageComponent, a non-Integer constraint,
    * such as null from a plain add(comp), puts it on OVERLAY_LAYER. An Integer layer at or below
    * BUFFER_LAYER turns useBuffer on; useBuffer is never switched off here.
    */
   protected void addImpl(java.awt.Component comp, Object constraints, int index) {

      if (! (comp instanceof ImageComponent) ) {
         super.addImpl(comp, constraints, index);
         return;
      }

      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.addImpl");
         System.out.println("   comp is a:    " + ObjectFactory.className(comp));
         System.out.println("   constraints is a:    " + ObjectFactory.className(constraints));
      }

      Integer layerObj = OVERLAY_LAYER;
      ImageComponent imageComponent = (ImageComponent)comp;

      // Placed before the super call so the component already has a view when the pane registers
      // it.
      if (imageComponent.getImageView() == null && null != defaultImageView) {
         imageComponent.setImageView(defaultImageView);
      }

      if (constraints instanceof Integer) {
         layerObj = (Integer)constraints;
         int layer = layerObj.intValue();

         if (layer <= BUFFER_LAYER.intValue() ) {
            imageComponent.setUseBuffer(true);
         }
      }

      super.addImpl(comp, layerObj, index);
   }

   public void putImageView(String key, ImageView value) {

      // A null key or value is ignored without any effect.
      if (null == value || null ==key) {
         return;
      }

      // If the key differs from the view's project name, setDefaultImageView also stores the first
      // view under its project name, so it sits under two keys and the iterator returns it twice.
      if (null == defaultImageView) {
         this.setDefaultImageView(value);
      }

      imageView.put(key,value);
      if (debugLevel >= 20) {
         System.out.println("ImageLayeredPane@putImageView: w/ projectName= " +  value.getProjectName()) ;
      }
      value.setParentPane(this);

      // Only an image already set is pushed; a later setSharedImage reaches views only through
      // their components.
      if (useSharedImage && sharedImage != null) {
         value.setImageBuffer(sharedImage);
      }
   }

   public ImageView getImageView(String key) {

      // Returns null both for a null key and for a key that is not in the map.
      if (null == key || ! imageView.containsKey(key)) {
         return null;
      }

      return (ImageView)imageView.get(key);
   }

   public Iterator imageViewIterator() {
      return imageView.values().iterator();
   }


   /** Returns the Components whose type is one of the "testClasses" */
   public java.awt.Component[] getComponentsWithClass(Class[] testClasses) {
      // Merges the per-class results in the order of the classes, dropping repeats by equals; it
      // returns null rather than an empty array for a null array or when nothing matches.
      if (null == testClasses) {
         return null;
      }

      ArrayList buff = new ArrayList(12);
      java.awt.Component[] results = null;

      for (int i = 0; i < testClasses.length; i++) {
         Class testClass = testClasses[i];
         results = this.getComponentsWithClass(testClass);
         if (null != results) {
            for (int j = 0; j < results.length; j++) {
               Object value = results[j];
               if (! buff.contains(value)) {
                  buff.add(value);
               }
            }
         }
      }

      if (0 == buff.size()) {
         return null;
      }
      else {
         return (java.awt.Component[])buff.toArray(new java.awt.Component[buff.size()]);
      }
   }


   /** Returns the Components whose type is "testClass" */
   public java.awt.Component[] getComponentsWithClass(Class testClass) {

      // Only exact class equality counts, so subclasses are not matched and a null class matches
      // nothing. Children are counted in a first pass so the result array is sized exactly, and
      // null is returned when the count is zero.
      java.awt.Component[] classList = null;
      java.awt.Component[] components = this.getComponents();
      int count = 0;

      if (null != components) {
         for (int i = 0; i < components.length; i++) {
            if (components[i].getClass() == testClass) {
               count++;
            }
         }
      }

      if (count == 0) {
         return classList;
      }
      classList = new java.awt.Component[count];

      count = 0;
      for (int i = 0; i < components.length; i++) {
         if (components[i].getClass() == testClass) {
            classList[count] = components[i];
            count++;
         }
      }

      return classList;
   }


   /**
    * Setting the flag alone pushes nothing; setSharedImage must run afterwards for the image to
    * reach the views.
    */
   public void setUseSharedImage(boolean value) {
      useSharedImage = value;
   }

   public boolean isUseSharedImage() {
      return useSharedImage;
   }

   /**
    * The image is stored even when sharing is off or the value is null. It is then pushed only to
    * views attached to ImageComponent children, and each of those components is invalidated so it
    * redraws. The method returns early when no view is registered.
    */
   public void setSharedImage(Image value) {

      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.setSharedImage: at Top");
         System.out.println("     useSharedImage= " + useSharedImage);
         System.out.println("     value= " + value);
         System.out.println("     imageView= " + imageView);
         System.out.println("     imageView.size()= " + imageView.size());
      }
   
      sharedImage = value;
      if (! useSharedImage || value == null || imageView.size() == 0) {
         return;
      }

      java.awt.Component[] components = this.getComponents();
      if (debugLevel >= 30) {
         System.out.println("   Num of Components= " + components.length);
      }
      for (int i = 0; i < components.length; i++) {
         if (components[i] instanceof ImageComponent) {
            ImageComponent imageComponent = (ImageComponent)components[i];
            // This local shadows the map field of the same name.
            ImageView imageView = imageComponent.getImageView();
            if (imageView != null) {
               imageView.setImageBuffer(sharedImage);
            }
            imageComponent.invalidateBuffer();
         }
      }
   }

   public Image getSharedImage() {
      return sharedImage;
   }

   /**
    * Turns off drawing only for components marked as overlay; nothing here turns them back on.
    */
   public void clearOverlay() {
      java.awt.Component[] components = this.getComponents();
      for (int i = 0; i < components.length; i++) {
         if (components[i] instanceof ImageComponent) {
            ImageComponent imageComponent = (ImageComponent)components[i];
            if (imageComponent.isInOverlay()) {
               imageComponent.setDrawComponent(false);
            }
         }
      }
   }

   public void setDrawOverlay(boolean value) {
      // An unchanged value returns early, so no trace output is printed.
      if (value == drawOverlay) {
         return;
      }
      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.setDrawOverlay: name= " + name);
         System.out.println("   value= " + value);
      }
      drawOverlay = value;
   }

   public boolean isDrawOverlay() {
      if (debugLevel > 30) {
         System.out.println("ImageLayeredPane.isDrawOverlay: name= " + name);
         System.out.println("   drawOverlay= " + drawOverlay);
      }
      return drawOverlay;
   }

   /**
    * Takes a snapshot of the components drawing now; each call should be matched by one
    * popActiveComponents.
    */
   public void pushActiveComponents() {
      java.util.List panels = new java.util.LinkedList();

      java.awt.Component[] components = this.getComponents();
      for (int i = 0; i < components.length; i++) {
         if (components[i] instanceof ImageComponent) {
            if (((ImageComponent)components[i]).isDrawComponent()) {
               panels.add(components[i]);
            }
         }
      }
      activeComponents.push(panels);
   }

   public void popActiveComponents() {
      // Every ImageComponent is hidden first and only the saved ones are turned back on, so a
      // component switched on after the push ends up hidden. Popping an empty java.util.Stack
      // throws EmptyStackException.
      java.awt.Component[] components = this.getComponents();
      for (int i = 0; i < components.length; i++) {
         if (components[i] instanceof ImageComponent) {
            ((ImageComponent)components[i]).setDrawComponent(false);
         }
      }

      java.util.List panels = (java.util.List)(activeComponents.pop());
      java.util.Iterator iter = panels.iterator();
      while (iter.hasNext()) {
         ((ImageComponent)iter.next()).setDrawComponent(true);
      }
   }

   /**
    * Returns null when no focus listener is set.
    */
   public int[] getMousePos() {

      if (focusMouseListener != null) {
         return focusMouseListener.getMousePos();
      }
      else {
         return null;
      }
   }

   public double[] getDisplayPositionInUserUnits(int[] mousePos) {
      return getDisplayPositionInUserUnits(mousePos, defaultImageView);
   }

   /**
    * Converts each of display axes 0 and 1 from pixel to data and then from data to user units, so
    * the result always has two entries and mousePos needs at least two.
    */
   public double[] getDisplayPositionInUserUnits(int[] mousePos, ImageView imageView) {
      if (null == mousePos || null == imageView) {
         return null;
      }
      
      double[] userPosition = new double[2];
      double dataPos = 0;
      for (int axis = 0; axis < 2; axis++) {
         dataPos =  imageView.valuePixel2Data(mousePos[axis], axis);
         userPosition[axis] = imageView.valueData2User(dataPos, axis);
      }
      return userPosition;
   }
   
   public double[] getMatrixPositionInDataUnits(int[] mousePos) {
      return getMatrixPositionInDataUnits(mousePos, defaultImageView);
   }

   public double[] getMatrixPositionInDataUnits(int[] mousePos, ImageView imageView) {
      if (null == mousePos || null == imageView) {
         return null;
      }

      String projectName = imageView.getProjectName();
      // Both globals must be set before ObjectCache.get, so the lookup resolves for this view's
      // project and this pane's name; a missing selector throws MissingObjectException.
      ObjectCache.setGlobalVariable("Property", "projectName", projectName);
      ObjectCache.setGlobalVariable("Gui",      "canvasName",      name);
     
      ContourPlaneSelect contourSelect = (ContourPlaneSelect)ObjectCache.get("ContourSelect",  null);
      if (contourSelect == null) {
         throw new MissingObjectException("ContourPlaneSelect in pane " + name + " for project " + projectName);
      }

      int[] cntrStart = contourSelect.getStart();
      // The matrix rank comes from the length of the contour start array.
      int dimCount = cntrStart.length;
      int axis = 0;
      double[] dataPos = new double[dimCount];
      
      // Display axes are mapped to matrix axes. Example in 3-D: if display 0 maps to matrix 2 and
      // display 1 to matrix 0, then dataPos[2] comes from x, dataPos[0] comes from y, and
      // dataPos[1] comes from cntrStart[1].
      for (int dispAxis = 0; dispAxis < 2; dispAxis++) {
         axis = imageView.getMatrixAxis(dispAxis); 
         dataPos[axis] =  imageView.valuePixel2Data(mousePos[dispAxis], dispAxis);
      }

      // axes not on display take the contour plane's start position
      for (axis = 0; axis < dimCount; axis++) {
         if (! imageView.isOnDisplay(axis)) {
            dataPos[axis] = cntrStart[axis];
         }
      }
      return dataPos;
   }
   

   public double[] getMatrixPositionInUserUnits(int[] mousePos) {
      return getMatrixPositionInUserUnits(mousePos, defaultImageView);
   }

   public double[] getMatrixPositionInUserUnits(int[] mousePos, ImageView imageView) {
      if (null == mousePos || null == imageView) {
         return null;
      }

      String projectName = imageView.getProjectName();
      ObjectCache.setGlobalVariable("Property", "projectName", projectName);

      // projectName is set first so this fetch resolves for this project; a missing object throws
      // MissingObjectException.
      RefParams refParams = (RefParams)ObjectCache.get("RefParams",  null);
      if (refParams == null) {
         throw new MissingObjectException("RefParams in " + projectName);
      }
      int dimCount = refParams.getDimCount();

      AbstractConvert data2User = null;
      double[] matrixPos = new double[dimCount];
      // This call also sets canvasName and may throw; its array is sized from the contour start,
      // so RefParams' dimension count must not exceed that length.
      double[] dataPos = this.getMatrixPositionInDataUnits(mousePos, imageView);

      for (int axis = 0; axis < dimCount; axis++) {
         data2User = refParams.getData2User(axis);
         matrixPos[axis] = data2User.convertValue(dataPos[axis]);
      }
      
      return matrixPos;
   }
   


   /**
    * Adds only trace output around the inherited painting.
    */
   protected void paintComponent(java.awt.Graphics g) {

      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.paintComponent:  At Top ");
      }

    super.paintComponent(g);	

        if (debugLevel >= 30) {
           System.out.println("ImageLayeredPane.paintComponent:  At Bottom ");
        }
   }


   /**
    * Only the no-argument repaint is redirected; the parent is repainted so the whole container
    * redraws, and the pane repaints itself when it has no parent.
    */
   public void repaint() {
      if (debugLevel >= 30) {
         System.out.println("ImageLayeredPane.repaint:  At Top ");
         System.out.println("   parent is a:   " + ObjectFactory.className(this.getParent()));
         System.out.println("   width:         " + this.getWidth());
         System.out.println("   height:        " + this.getHeight());
      }

      java.awt.Container parent = this.getParent();
      if (parent != null) {
         parent.repaint();
      }
      else {
         super.repaint();
      }
   }


   /**
    * Replaces Component's name property with the name field; that field appears in traces and is
    * published as the canvasName global.
    */
   public String getName() {
      return name;
   }

   public void setName(String value) {
      name = value;
   }

   public ImageView getDefaultImageView() {
      return defaultImageView;
   }

   /**
    * A null value clears the default without removing the old map entry. A non-null view is stored
    * under its project name and given only to child components that have no view.
    */
   public void setDefaultImageView(ImageView value) {

      defaultImageView = value;
      if (null != defaultImageView) {
         
         imageView.put(defaultImageView.getProjectName(),defaultImageView);

         ImageComponent imageComponent = null;
         java.awt.Component[] components = this.getComponents();
         for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof ImageComponent) {
               imageComponent = (ImageComponent)components[i];
               if (null == imageComponent.getImageView()) {
                  imageComponent.setImageView(defaultImageView);
               }
            }
         }
      }
   }

   public int getDebugLevel() {
      return debugLevel;
   }

   /**
    * Values of 20 and above, and 30 and above, enable increasing amounts of console tracing.
    */
   public void setDebugLevel(int value) {
      debugLevel = value;
   }

}
