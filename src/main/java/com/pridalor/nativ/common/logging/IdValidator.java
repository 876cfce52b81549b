/*
 * Checks a 9-character digit string with a weighted checksum. Counting positions from 0, isValid
 * requires exactly 9 characters and a checksum that is a multiple of 10. For example, "000000018"
 * gives 1×2 = 2 at position 7 plus 8 at position 8, a total of 10, so it is valid. A null id
 * throws NullPointerException at the length check.
 */
package com.pridalor.nativ.common.logging;

public class IdValidator {
  //------------------------------------------------------------------------------------------//
  //-------------------------------- Public methods ------------------------------------------//
  //------------------------------------------------------------------------------------------//

  public static boolean isValid(String id) {
    if (id.length() == 9) {
      //Run Checksum
      if ((checksum(id) % 10) == 0)
        return true;
    }

    return false;
  }

  //-- Sums the digits, doubling every second one and adding the digits of two-digit products

  public static int checksum(String id) {
    int counter = 0;
    int incNum = 0;
    for (int i=0; i < id.length(); i++) {
      // Even positions (0, 2, 4, ...) add their digit once and odd positions are doubled; for 9
      // characters that means five plain digits and four doubled ones.
      if (i == 0 || i % 2 == 0) {
        incNum = Character.getNumericValue(id.charAt(i));
        counter += incNum;
      }
      else {
        incNum = Character.getNumericValue(id.charAt(i)) * 2;
        // Doubled digits range from 0 to 18, so a two-digit product is reduced by adding its
        // digits, for example 7×2 = 14 adds 1+4 = 5.
        if (incNum >= 10) {
          String strIncNum = Integer.toString(incNum);
          for (int j = 0; j < 2; j++)
            counter += Character.getNumericValue(strIncNum.charAt(j));
        }
        else {
          counter += incNum;
        }
      }
    }

    return counter;
  }
}
