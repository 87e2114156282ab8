package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;

/**
 * This is for objects that need to handle a Reference to a location in data space.
 */
public class PlotXYReference extends DisplayReference implements AxisConstants, Cloneable {

   /**
    * Make it, but don't fill it.
    */
   public PlotXYReference() {
      this((IUnitsConvert) null);
   }

   /**
    * 
    * @param refd possibly referenced data object
    */
   public PlotXYReference(IUnitsConvert refd) {
      super(refd);
   }

   /**
    * Do Object.clone() and what is needed for the references.
    */
   @Override
   public Object clone() {
      return (PlotXYReference) super.clone();
   }

   /**
    * Make the data2Pixel routine and set it. Assumes data2Pixel is instantiated.
    */
   @Override
   protected void setData2Pixel() {
      // This is the linear map pixel = u2p * data + o2p. Data 0..100 shown on display 10..510
      // gives slope 5 and offset 10. dataEnd must differ from dataOrigin, or the slope is not
      // finite.
      double u2p = (displayEnd - displayOrigin) / (dataEnd - dataOrigin);
      double o2p = displayOrigin - u2p * dataOrigin;
      data2Pixel.setSlope(u2p);
      data2Pixel.setOffset(o2p);
   }

   /**
    * Make the user2Pixel routine and set it. Assumes user2Pixel is instantiated. Does nothing unless data2User is set.
    */
   @Override
   protected void setUser2Pixel() {
      // Without data2User there is no user scale, so user2Pixel keeps its previous slope and
      // offset.
      if (null == data2User) return;
      // Same map as setData2Pixel, but both data ends are first converted to user units.
      double u2p = (displayEnd - displayOrigin)
            / (valueData2User(dataEnd) - valueData2User(dataOrigin));
      double o2p = displayOrigin - u2p * valueData2User(dataOrigin);
      user2Pixel.setSlope(u2p);
      user2Pixel.setOffset(o2p);
   }

   /**
    * Make the pixel2Data routine and set it. Assumes pixel2Data is instantiated.
    */
   @Override
   protected void setPixel2Data() {
      // This is the inverse of setData2Pixel. Display 10..510 over data 0..100 gives slope 0.2 and
      // offset -2.
      double p2u = (dataEnd - dataOrigin) / (displayEnd - displayOrigin);
      double p2o = dataOrigin - p2u * displayOrigin;
      pixel2Data.setSlope(p2u);
      pixel2Data.setOffset(p2o);
   }

}
