/*
 * Converts units with stateless static methods that multiply by a fixed factor. The split methods
 * turn centimetres into whole feet and leftover inches. Each of them rounds to the nearest whole
 * inch before dividing, so the two parts always agree with each other.
 */
package com.ralvinor.scale.util;

public class ConvertUnit {
    public static double convertKGtoLBS(double kgs){
        return kgs*2.20462262;
    }

    public static double convertLBStoKG(double lbs){
        return lbs*0.453592;
    }

    public static double convertMiletoKM(double miles){
        return miles*1.609344;
    }

    public static double convertMetertoMile(double meters){
        return meters*0.000621371192;
    }

    public static double convertMetertoFt(double meters){
        // Multiplying by 100 before the centimetre-to-foot factor turns metres into centimetres
        // first.
        return meters*100*0.032808399;
    }

    public static double convertInchtoCM(double inches){
        return inches*2.54;
    }

    public static double convertCMtoInch(double cm){
        return cm*0.393700787;
    }

    public static double convertCMtoFeet(double cm){
        return cm*0.032808399;
    }

    /**
     * Uses the Settings coefficients rather than literals; for example, 5 ft 11 in gives 152.4 +
     * 27.94 = 180.34 cm.
     */
    public static double convertFtIntoCM (double feet, double inches){
        return feet * Settings.FT_TO_CM + Settings.INCHES_TO_CM * inches;
    }

    /**
     * For 180 cm, 70.87 inches rounds to 71, giving 5 feet; convertCMSplitInch gives 71 % 12 = 11.
     */
    public static int convertCMSplitFeet (double totalCM) {
        int inches = (int) Math.round(convertCMtoInch(totalCM));
        return inches / 12;
    }

    public static int convertCMSplitInch (double totalCM) {
        int inches = (int) Math.round(convertCMtoInch(totalCM));
        return inches % 12;
    }
}
