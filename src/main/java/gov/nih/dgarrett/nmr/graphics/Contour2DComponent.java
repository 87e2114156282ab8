/*
 * Paints a 2D contour plot on each repaint: a header string, then the contour lines that a
 * ContourServer returns for the plane chosen by a ContourPlaneSelect, with data coordinates mapped
 * to pixels through imageView. paintMyComponent fixes the order: header first, then a clip to the
 * drawn data area, then the contours, so the header can sit in the margin outside the clip.
 * Contours are stroked in posColor or negColor by sign, and any selected contours that pass the
 * plane check are then drawn over them in selectedColor. Nothing is painted until a plane
 * selection is set, and without a contour server only the header is drawn.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.ContourServer;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Iterator;

/**
 * Contour2DComponent draws the 2D contours delivered by a
 * ContourServer for the plane chosen by a ContourPlaneSelect.
 */
public class Contour2DComponent
    extends ImageComponent
    implements AxisConstants

	{
	/**
	 * Creates a component without contour server or plane selection.
	 */
	public Contour2DComponent()

		{
		// Both collaborators start null, so paintMyComponent returns at once until
		// setContourSelect receives a non-null selection.
		this(null, null);
		}

	/**
	 * Creates a component for the given contour server.
	 *
	 * @param  conServer  the contour server.
	 */
	public Contour2DComponent(ContourServer conServer)

		{
		this(conServer, null);
		}


	/**
	 * Creates a component for the given contour server and plane selection.
	 *
	 * @param  conServer  the contour server.
	 * @param  conSelect  the plane selection.
	 */
	public Contour2DComponent(ContourServer conServer, ContourPlaneSelect conSelect)

		{
		//Set up data relationships
		contourServer = conServer;
		setContourSelect (conSelect);
		}

	/**
	 * The rectangle starts at the left and top margins and spans the drawn width and height, so
	 * the right and bottom margins lie outside it; clipRect intersects with any clip already on g
	 * rather than replacing it.
	 */
	protected void setClip (Graphics g)

		{
		Insets margin = imageView.getMargin();
		int width = imageView.getWidthDrawn();
		int height = imageView.getHeightDrawn();
		g.clipRect (margin.left, margin.top, width, height);

		if (debugLevel >= 40)

			{
			System.out.println ("Contour2DComponent.setClip: ");
			System.out.println ("   heightDrawn= " +
			height);
			System.out.println ("   widthDrawn= " +
			width);
			System.out.println ("   margin.top= " +
			margin.top);
			System.out.println ("   margin.bottom= " +
			margin.bottom);
			System.out.println ("   margin.left= " +
			margin.left);
			System.out.println ("   margin.right= " +
			margin.right);
			}
		}
		
	/**
	 * The header falls back to posColor when no headerColor is set, and headerY is the text
	 * baseline that drawString uses, not the top of the text.
	 */
	protected void paintHeader (Graphics g)

		{
		if (debugLevel >= 40)
			System.out.println ("Contour2DComponent.paintHeader: " + headerText);

		if (null != headerText)
			{
			if (null != headerColor)
				g.setColor (headerColor);
			else
				g.setColor (posColor);

			g.drawString (headerText, headerX, headerY);
			}
		}

	protected void paintContours (Graphics g)

		{
		if (debugLevel >= 40)
			{
			System.out.println ("Contour2DComponent.paintContours");

			DisplayReference[] displayRef = imageView.getDisplayReference();

			for (int axis = 0;
			axis < 2; axis++)
				System.out.println ("   displayRef[" + axis + "]= " +
				displayRef[axis]);
			}

		// Contours are fetched again on every paint. Without a contour server nothing is drawn.
		if (contourServer == null)
			return;
		// The server is asked again on every paint, so contourList only holds the result of the
		// latest paint.
		contourList = contourServer.getData (contourSelect);

		if (contourList == null)
			return;

		Iterator iterator = contourList.iteratorV4();
		int[] map = imageView.getMapAxis();
		int mapX = map[0];
		int mapY = map[1];
		int longestLength = contourList.getLongestLength();

		if (null != selectedContours)
			{
			int longestSelected = selectedContours.getLongestLength();

			if (longestSelected > longestLength)
				longestLength = longestSelected;
			}

		// One pair of buffers serves both drawing loops, so it is sized to the longest contour in
		// either collection; for example, longest lengths of 40 and 55 give 56 entries.
		int[] xBuff = new int[longestLength + 1];
		int[] yBuff = new int[longestLength + 1];

		if (debugLevel >= 40)
			System.out.println ("   longestLength:   " + longestLength);

		g.setColor (posColor);
		//paint all contours, positive and negative.
		boolean colorIsPos = true;
		int cntrLength = 0;
		int i = 0;
		int longestSelected = 0;
		double tempX = 0.0;
		double tempY = 0.0;
		Contour1D aContour = null;

		while (iterator.hasNext())
			{
			aContour = (Contour1D) iterator.next();
			cntrLength = aContour.getContour1DLength();

			// switch the colour whenever the sign of the contours changes.
			if (aContour.getIsPositive() != colorIsPos)
				{
				colorIsPos = !colorIsPos;

				if (colorIsPos)
					g.setColor (posColor);
				else
					g.setColor (negColor);
				}

			if (debugLevel >= 40)
				{
				System.out.println ("   cntrLength:  " + cntrLength);
				System.out.print ("  ContourPoints: ");
				}

			for (i = 0; i < cntrLength; i++)
				{
				// The second argument selects the screen axis (0 for x, 1 for y), while mapX and
				// mapY choose which data dimension of the point feeds that axis.
				tempX = imageView.valueData2Pixel (aContour.floatValue (i, mapX),
				0);
				// Adding 0.5 before truncating rounds to the nearest pixel; 12.6 becomes 13.1 and
				// then 13, while 12.4 becomes 12.
				xBuff[i] = (int) (tempX + 0.5);
				tempY = imageView.valueData2Pixel (aContour.floatValue (i, mapY),
				1);
				yBuff[i] = (int) (tempY + 0.5);

				if (debugLevel >= 40)
					System.out.print (".");
				}

			if (debugLevel >= 40)
				System.out.println();

			// A closed contour is drawn as a polygon, which joins its last point back to the
			// first. Only the first cntrLength entries are read, so values left from a longer
			// earlier contour do no harm.
			if (aContour.getIsClosed())
				g.drawPolygon (xBuff, yBuff,
					cntrLength);
			else
				g.drawPolyline (xBuff, yBuff, cntrLength);
			}

		//now, detour to paint "selected" contours, if any have been set.
		if (null == selectedContours)
			return;

		// Selected contours are all drawn in one colour, whatever their sign, over the contours
		// already painted.
		g.setColor (selectedColor);
		iterator = selectedContours.iterator();

		while (iterator.hasNext())
			{
			aContour = (Contour1D) iterator.next();

			// Only selected contours that belong to the current plane, as judged by contourSelect,
			// are drawn.
			if (contourSelect.checkData (aContour))
				{
				cntrLength = aContour.getContour1DLength();

				if (debugLevel >= 40)
					{
					System.out.println ("   cntrLength:  " + cntrLength);
					System.out.print ("  ContourPoints: ");
					}

				for (i = 0; i < cntrLength; i++)
					{
					tempX = imageView.valueData2Pixel (aContour.floatValue (i, mapX),
					0);
					xBuff[i] = (int) (tempX + 0.5);
					tempY = imageView.valueData2Pixel (aContour.floatValue (i, mapY),
					1);
					yBuff[i] = (int) (tempY + 0.5);
					}

				if (aContour.getIsClosed())
					g.drawPolygon (xBuff, yBuff,
						cntrLength);
				else
					g.drawPolyline (xBuff, yBuff, cntrLength);

				if (debugLevel >= 40)
					System.out.print (".");
				}

			if (debugLevel >= 40)
				System.out.println();
			}
		}

	/**
	 * Paints the header and the contours.
	 *
	 * @param  g  the graphics context.
	 */
	public void paintMyComponent (Graphics g)

		{
		if (debugLevel >= 20)
			{
			System.out.println ("Contour2DComponent:paintMyComponent() at Top");
			System.out.println ("   g is a " + ObjectFactory.className (g));
			System.out.println ("   contourSelect is a " +
			ObjectFactory.className (contourSelect));
			}

		// Both the graphics context and a plane selection are required, because paintContours
		// passes contourSelect to the server and to checkData.
		if (! (g != null && contourSelect != null) )
			return;

		imageView.getMapAxis();

		// The header is painted before setClip narrows the clip, so it can appear in the margin.
		// posColor is then set again because paintHeader may have left headerColor active.
		paintHeader (g);
		g.setColor (posColor);
		//make sure that paintContours only goes over the data space.
		setClip (g);
		paintContours (g);
		}
		
	/****  Properties **************/
	public void setHeaderText (String value)

		{
		headerText = value;
		}

	public String getHeaderText()

		{
		return headerText;
		}

	public void setHeaderColor (Color value)

		{
		headerColor = value;
		}

	public Color getHeaderColor()

		{
		return headerColor;
		}

	public void setHeaderX (int value)

		{
		headerX = value;
		}

	public int getHeaderX()

		{
		return headerX;
		}

	public void setHeaderY (int value)

		{
		headerY = value;
		}

	public int getHeaderY()

		{
		return headerY;
		}

	public void setPosColor (Color value)

		{
		posColor = value;
		}

	public Color getPosColor()

		{
		return posColor;
		}

	public void setNegColor (Color value)

		{
		negColor = value;
		}

	public Color getNegColor()

		{
		return negColor;
		}

	public void setContourServer (ContourServer value)

		{
		contourServer = value;
		}

	public ContourServer getContourServer()

		{
		return contourServer;
		}

	public void setContourSelect (ContourPlaneSelect value)

		{
		contourSelect = value;
		}

	public ContourPlaneSelect getContourSelect()

		{
		return contourSelect;
		}

	public void setSelectedColor (Color value)

		{
		selectedColor = value;
		}

	public Color getSelectedColor()

		{
		return selectedColor;
		}

	public void setSelectedContours (IContourCollection value)

		{
		selectedContours = value;
		}

	public IContourCollection getSelectedContours()

		{
		return selectedContours;
		}
		
	/**
	 * Default colour for positive contours, also used for the header when headerColor is null.
	 */
	private Color posColor = new Color (245, 222, 179);
	private Color negColor = new Color (255, 0, 255);
	private ContourServer contourServer = null;
	private ContourPlaneSelect contourSelect = null;

	//used internally to hold the contours last obtained from the server.
	private IContourCollection contourList = null;

	// contours painted additionally in selectedColor.
	protected IContourCollection selectedContours = null;
	protected Color selectedColor = new Color (238, 0, 0);
	protected String headerText = null;
	protected Color headerColor = null;
	/**
	 * Default header position in pixels, where headerY is the baseline.
	 */
	protected int headerX = 5;
	protected int headerY = 11;
	}
