/*
 * Holds one plot curve: its x and y arrays, its display attributes, and the smallest and largest x
 * and y values. The bounds are computed from the arrays each time data is set, so they match the
 * data last passed in. Changes made later to the arrays in place are not picked up. The
 * constructor copies the caller's arrays, while setData keeps the arrays it is given, and getX and
 * getY return the stored arrays themselves. Each new instance takes the next number from a shared
 * counter as its id.
 */
package melvotra.gui;

import java.awt.Color;

/**
 * One series of data for a plot. This class contains
 * all the data related to a single curve. The data arrays passed to the
 * constructor are copied; those passed to setData are not.
 */
public class Series
{
 private double[] d_x;
 private double[] d_y;
 private String d_name;
 private Color d_color;
 private int d_markType;
 private int d_lineType;
 private int d_weight;
 /**
  * Taken from s_maxId when the object is built, so the first series gets 0 and the next gets 1.
  */
 private int d_id;

 /**
  * These four are cached by updateBounds and read by the getters without scanning the arrays
  * again.
  */
 private double d_minX;
 private double d_maxX;
 private double d_minY;
 private double d_maxY;
 
 /**
  * Shared by every Series. It is incremented once per constructor call.
  */
 private static int s_maxId = 0;

 public Series(double[] x, double[] y, String name, Color color,
  int markType, int lineType, int weight)
 {
  super();
  d_x = new double[x.length];
  d_y = new double[y.length];
  System.arraycopy(x, 0, d_x, 0, x.length);
  System.arraycopy(y, 0, d_y, 0, y.length);
  // Runs after the copies are made, so the bounds describe the stored arrays.
  updateBounds();
  d_name = name;
  d_color = color;
  d_markType = markType;
  d_lineType = lineType;
  d_weight = weight;
  d_id = s_maxId++;
 }

 public void setData(double[] x, double[] y)
 {
  d_x = x;
  d_y = y;
  updateBounds();
 }
 
 private void updateBounds()
 { 
  d_minX = Series.min(d_x);
  d_maxX = Series.max(d_x);
  d_minY = Series.min(d_y);
  d_maxY = Series.max(d_y);
 }
 
 public double getMinX() { return d_minX; }
 public double getMaxX() { return d_maxX; }
 public double getMinY() { return d_minY; }
 public double getMaxY() { return d_maxY; }
 public double[] getX() { return d_x; }
 public double[] getY() { return d_y; }
 public String getName() { return d_name; }
 public Color getColor() { return d_color; }
 public void setColor(Color color) { d_color = color; }
 public int getMarkType() { return d_markType; }
 public int getLineType() { return d_lineType; }
 public void setLineType(int type) { d_lineType = type; }
 public int getWeight() { return d_weight; }
 public int getId() { return d_id; }
 
 /**
  * A linear scan starting from Double.MAX_VALUE, so an empty array yields Double.MAX_VALUE. A NaN
  * entry never passes the comparison and is skipped.
  */
 private static double min(double[] x)
 {
  double min = Double.MAX_VALUE;

  for(int i = 0; i < x.length; ++i)
  {
   if(x[i] < min)
    min = x[i];
  }
  return min;
 }

 private static double max(double[] x)
 {
  // The starting value is the most negative finite double. An empty array yields
  // -Double.MAX_VALUE, so its min is greater than its max.
  double max = -Double.MAX_VALUE;

  for(int i = 0; i < x.length; ++i)
  {
   if(x[i] > max)
    max = x[i];
  }
  return max;
 }  
}
