/*
 * Static fields shared app-wide without synchronization; CarConnection reads deviceAddress and
 * sets connected from its connect thread, and PrefManager persists deviceAddress.
 */
package com.evdalio.sibghat.smartcar;

public class AppState {

    public static boolean  isActive=false;
    public static boolean  isBusy = false;
    public static boolean  isEnabled=true;

    public static int counter=0;

    public static String deviceAddress="";

    public static boolean connected=false;

    /**
     * Fallback that PrefManager.getPairCode returns when no code is stored.
     */
    public static String defaultPairCode="NNNNNN";


    public static boolean isSetupDone =false;

    public static boolean  showHelp=true;
    public static boolean  isUrdu=false;
    public static boolean  firstTimeLaunch=false;
    public static boolean  patternFlag=false;
    public static boolean  verifyFlagB=false;
    public static boolean  verifyFlagC=false;
}
