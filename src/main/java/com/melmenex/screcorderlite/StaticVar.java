/*
 * Holds one process-wide mutable static string, starting as "start".
 */
package com.melmenex.screcorderlite;

public class StaticVar {
    public static String text = "start";
}
