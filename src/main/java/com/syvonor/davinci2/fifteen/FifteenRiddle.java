/*
 * Holds nothing but a tag string built from its own class name.
 */
package com.syvonor.davinci2.fifteen;

public class FifteenRiddle  {

    private static final String TAG = FifteenRiddle.class.getName();

}
