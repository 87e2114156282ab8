package gov.nih.dgarrett.nmr.contour;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JComponent;

//
//--------------------------------------------------------------------------------------------
//


public class nDContour {

  float xCntr[][];           // xChem Shift of contour
  float yCntr[][];           // y Chem Shift of contour

  float xMin[];            // min xChem of each contour
  float xMax[];            // max xChem of each contour
  float yMin[];            // min yChem of each contour
  float yMax[];            // max yChem of each contour

  int lvlCntr[];             // contour level of the contours
  int maxLvl = 0;            // Max level of contour
  int nCntr  = 0;            // Number of contours
  int nPnt[];                // nPnt in the contour

  int fl_size;               // size of the file in bytes
  String directory;          // directiy of the spectrum file
  String filename;           // full name of the contour file


// Display Parameters
//
  double origin_x = -432.431;    // x - origin of chemical shift
  double width_x  = 6024.096;    // x - width  of chemical shift
  double origin_y = -198.161;    // y - origin of chemical shift
  double width_y  = 5555.556;    // y - width  of chemical shift





////////////////////////
//  Method: nDContour  //
////////////////////////

public nDContour () {
  this (null, null);
}

public nDContour (String fileName) {
  this (null, fileName);
}

public nDContour (String fileDirectory, String fileName) {

  // A null or empty name leaves every array null and nCntr at 0, so paint draws nothing.
  if (fileName != null && fileName.length() != 0) loadContour(fileDirectory, fileName);
}




//////////////////////////////
//   Method:  loadContour   //
//////////////////////////////

public void loadContour (String fileDirectory, String fileName) {

  float xBuff[] = new float[4096];
  float yBuff[] = new float[4096];

  int i, cntr_id, pnt_id;
  int cur_lvl = 0;
  FileInputStream fis = null;
  BufferedInputStream bis = null;
  DataInputStream  dis = null;
  int sum_cntr = 0;
  int bytes_read = 0;
  float cntrx, cntry;
  float minX, maxX, minY, maxY;


// Store Input Arguments
//
  filename  = fileName;
  directory = fileDirectory;


  try {

    File f = new File(fileDirectory, fileName);

    if (f == null || !f.exists()) {
      System.err.println("Warning File Not Found: " + fileName);
      return;
    }

    fis = new FileInputStream (f);                  // open the binary file
    bis = new BufferedInputStream(fis);             // connect it to buffered stream
    dis = new DataInputStream (bis);                // connect it to a data stream

    fl_size = (int) f.length();                     // stoe the length of the file

// Determine the Number of Contours
//     Read in the file as a first pass
//
    bis.mark(fl_size + 10);                         // remember first position in the file
    cur_lvl = 0;

    bytes_read = 0;

    // The file is a flat run of big-endian float pairs (x, y), 8 bytes each. This first pass only
    // counts end markers so the arrays below can be sized exactly. The mark limit above covers the
    // whole file, so the reset still works after it. A trailing partial pair throws EOFException,
    // which the outer catch handles.
    while (bytes_read < fl_size) {                  // read the file  one coordinate at a time
      cntrx = dis.readFloat();
      bytes_read += 4;
      cntry = dis.readFloat();
      bytes_read += 4;
      // A pair whose x lies within 0.1 of 333333.3 is an end-of-contour marker, not a point.
      if (Math.abs(cntrx - 333333.3) <= 0.1) {      // detect a contour marker
        sum_cntr ++;
      }
    }

    try {
      bis.reset();                                  // go back to first number in place
    } catch (IOException e) {
      System.out.println("Error unable to reset file " + f + "\n");
    }

    // Points after the last marker are never counted as a contour.
    nCntr = sum_cntr;                               // set number of contours
    nPnt  = new int[nCntr];                         // set array with number pf points
    lvlCntr = new int[nCntr];                         // set array with contour levels
    xCntr   = new float[nCntr][];
    yCntr   = new float[nCntr][];
    xMin    = new float[nCntr];
    xMax    = new float[nCntr];
    yMin    = new float[nCntr];
    yMax    = new float[nCntr];

// The Real Read
//
    minX  =  Float.MAX_VALUE;
    maxX  = -Float.MAX_VALUE;
    minY  =  Float.MAX_VALUE;
    maxY  = -Float.MAX_VALUE;

    pnt_id = 0;
    cntr_id = 0;
    bytes_read = 0;

    // Second pass over the same bytes. Points collect in xBuff/yBuff until a marker, then are
    // copied into exact-length arrays. A contour may hold at most 4096 points.
    while (bytes_read < fl_size) {                       // read the contour file one coordinate   at a time
     cntrx = dis.readFloat();
     bytes_read += 4;
     cntry = dis.readFloat();
     bytes_read += 4;
     if (Math.abs(cntrx - 333333.3) <= 0.1) {            // detect end of a contour


       nPnt[cntr_id] = pnt_id;           // store number of point in the contour

       xCntr[cntr_id] = new float[pnt_id];   // new buffer with the exact length
       yCntr[cntr_id] = new float[pnt_id];

       for (i = 0; i < pnt_id; i++) {
         xCntr[cntr_id][i] = xBuff[i];   // copy the contour coordinates
         yCntr[cntr_id][i] = yBuff[i];   // copy the contour coordinates
       }

       // The marker's y value carries the level: y = 1250 gives 12.5, truncated to 12. maxLvl ends
       // one above the highest level, so levels 0..12 give 13.
       lvlCntr[cntr_id] = Math.abs((int) (cntry/100.0)); // store the contour level
       if (lvlCntr[cntr_id] + 1> maxLvl) maxLvl = lvlCntr[cntr_id] + 1; // detect max level

       xMin[cntr_id] = minX;                         // store the bounds of the contour
       xMax[cntr_id] = maxX;
       yMin[cntr_id] = minY;
       yMax[cntr_id] = maxY;

       cntr_id ++;                                   // increment counter
       minX  =  Float.MAX_VALUE;
       maxX  = -Float.MAX_VALUE;
       minY  =  Float.MAX_VALUE;
       maxY  = -Float.MAX_VALUE;


       // pnt_id restarts at 0 so the next contour reuses the buffer from its start.
       pnt_id = 0;
       continue;
     }  // end of detection of the contour marker


     if (cntr_id >= nCntr) continue;      // points after the last marker are ignored
     xBuff[pnt_id] = cntrx;               // keep the coodinate in  the buffer
     yBuff[pnt_id] = cntry;
     pnt_id ++;

// Determine maxima and minima of chemical shifts
//
     if (cntrx < minX) minX = cntrx;
     if (cntrx > maxX) maxX = cntrx;
     if (cntry < minY) minY = cntry;
     if (cntry > maxY) maxY = cntry;

    }  // end of while loop to read the file


  } catch (IOException e) {
     System.out.println(e.getClass().getName() + ": "+ e.getMessage());
     System.out.println("nDContour: " + fileName + " I/O Exception");


  } finally {
    try {
      if (dis != null) dis.close();
    } catch (IOException e) {}
    try {
      if (bis != null) bis.close();
    } catch (IOException e) {}
    try {
      if (fis != null) fis.close();
    } catch (IOException e) {}
  
  }
  
}




//////////////////////////////
//   Method:  paint         //
//////////////////////////////

public void paint (JComponent jc) {


  System.out.println("nDContour:paint() at Top");

// Set Graphics environment
//
  int g_height = jc.getHeight();
  int g_width  = jc.getWidth();

  double temp;

  int i, cid, pnt;

  int xBuff[] = new int[4096];             // Buffer for contour points
  int yBuff[] = new int[4096];             // Buffer for contour points

  Graphics g = jc.getGraphics();           // get graphics context of the component

  jc.setBackground (Color.red);
  jc.setForeground (Color.white);

  g.clearRect(0, 0, g_width, g_height); 

// Go through all the contours
//
  for(cid = 0; cid < nCntr; cid++) {

// Translate the Chemical Shifts to screen coordinates
//
    for (pnt = 0; pnt < nPnt[cid]; pnt++) {

       // x runs right to left. A shift equal to origin_x lands at g_width and origin_x + width_x
       // lands at 0. With g_width 600, about 1004 units of shift move 100 pixels.
       temp = g_width - g_width/width_x * (xCntr[cid][pnt] - origin_x);
       // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
       xBuff[pnt] = (int) (temp + 0.5);

       // y grows downward, from origin_y at the top edge to origin_y + width_y at the bottom.
       temp = + g_height/width_y * (yCntr[cid][pnt] - origin_y);
       yBuff[pnt] = (int) (temp + 0.5);
    }

    // drawPolyline leaves each contour open; its last point is not joined back to the first.
    g.drawPolyline (xBuff, yBuff, nPnt[cid]);

  }

  g.dispose();                             // release the graphics context

}

} // End of nDContour
