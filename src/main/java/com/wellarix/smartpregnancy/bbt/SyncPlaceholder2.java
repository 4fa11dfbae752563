/*
 * Declares an empty public class that has no fields or methods.
 */
package com.wellarix.smartpregnancy.bbt;

public class SyncPlaceholder2 {}
