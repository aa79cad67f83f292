/*
 * Looks up generated R resource IDs by name through reflection, and computes the great-circle
 * distance between two coordinates.
 */
package com.obraro.networks.goldenbluevips188.utill;

import java.lang.reflect.Field;

public class AndroidUtil {
	public static int getResourceId(String packageName, String resName, String _name)
	{
		int retVal = 0;
		try
		{
			String className = packageName + ".R$" + resName;
			
			Class< ? > c = Class.forName(className);
			// Reads a static field of packageName.R$resName: drawable with icon.png reads field
			// icon of R$drawable. The getInt argument is ignored for a static field, and any
			// failure returns 0.
			retVal = c.getDeclaredField(removeExe(_name)).getInt("");
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
		}
		catch(Throwable t) { }
		return retVal;
	}
	
	public static int[] getResourceIdForArray(String packageName, String resName, String _name)
	{
		// An empty array is returned when the class or field is missing or is not an int[].
		int[] retVal = new int[]{};
		try
		{
			String className = packageName + ".R$" + resName;
			
			Class< ? > c = Class.forName(className);
			Field f = c.getDeclaredField(removeExe(_name));
			retVal = (int[]) f.get(removeExe(_name));
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
		}
		catch(Throwable t) { }
		return retVal;
	}
	
	public static String removeExe(String _fileName) { 
		String retVal = _fileName;
		if(_fileName.indexOf(".") >= 0)
		{
			// Cuts at the first dot, so a.b.png becomes a.
			retVal = _fileName.substring(0, _fileName.indexOf(".")); 
		}
		return retVal;
	} 
	
   public static double distance( double lat1, double lon1, double lat2, double lon2, char unit) {
    double theta = lon1 - lon2;
    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
    dist = Math.acos(dist);
    dist = rad2deg(dist);
    // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles: 1 degree
    // is about 69.09 miles, or 111.19 km with K. Any unit other than K or N returns miles.
    dist = dist * 60 * 1.1515;
    if (unit == 'K'){
      dist = dist * 1.609344;
    } else if (unit == 'N') {
      dist = dist * 0.8684;
    }
    return (dist);
  }

  private static double deg2rad(double deg) {
    return (deg * Math.PI / 180.0);
  }

  private static double rad2deg(double rad) {
    return (rad * 180 / Math.PI);
  }

}
