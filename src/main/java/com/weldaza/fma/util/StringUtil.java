package com.weldaza.fma.util;

public class StringUtil {

	public static boolean isEmpty(String value) {
		// True for null or zero length; whitespace-only strings count as non-empty.
		return (value == null || value.length() <= 0);
	}
	
    /**
     * Joins elements with the glue between them only: {"a","b","c"} with "," gives "a,b,c". Null
     * array gives "".
     */
    public static String join(String[] array, String glueString)
    {
        String result ="";
        
        if(array == null)
        {
           return result;
        }

        StringBuilder sbr = new StringBuilder();
        for (int i=0; i<array.length;i++) 
        {
            sbr.append(array[i]);
            if(i < array.length - 1)
            {
                sbr.append(glueString);
            }
        }
        result = sbr.toString();

        return result;
    }
    
	public static String capitalize(String value) {
		// Upper-cases the first character and lower-cases the rest: "hELLO" gives "Hello". Null or
		// empty gives "".
		return (!isEmpty(value)) ? value.toUpperCase().charAt(0) + value.toLowerCase().substring(1) : "";
	}

	/**
	 * A function to split a string using the splitter and ellipse in the middle returning string to be displayed.
	 * 
	 * @param str String to ellipse
	 * @param splitter Splitting string 
	 * @return String ellipsed in the middle
	 */
	public static String ellipseWithSplit(String str, String splitter) {
		String resultStr = "";
		if (str == null) return resultStr;
		// The splitter is a regular expression for split but is appended back literally, so regex
		// metacharacters change the result.
		String[] splittedStr = str.split(splitter);
		StringBuffer bufferString = new StringBuffer();
		for (int i = 0; i < splittedStr.length; i++) {
			bufferString.append(ellipseMiddle(splittedStr[i]));
			if (i < splittedStr.length - 1) {
				bufferString.append(splitter);
			}
		}
		resultStr = bufferString.toString();
		return resultStr;
	}
	
	/**
	 * A function to take a string and ellipse in the middle returning string
	 * 
	 * @param str String to ellipse
	 * @return String ellipsed in the middle
	 */
	public static String ellipseMiddle(String str) {
		String resultStr = "";
		if (str == null) return resultStr;

		int strLen = str.length();

		// Keeps the first and last quarter around "...": a 10-character string keeps 2 + "..." + 2
		// = 7 characters; under 4 characters gives just "...".
		int firstQuarter = strLen / 4;
		int lastQuarter = strLen - firstQuarter;
		String firstQuarterString = str.substring(0, firstQuarter );
		String lastQuarterString = str.substring(lastQuarter);

		resultStr = firstQuarterString + "..." + lastQuarterString;

		return resultStr;
	}


}
