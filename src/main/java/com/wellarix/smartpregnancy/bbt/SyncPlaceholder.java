/*
 * Declares an empty class with no fields or methods.
 */
package com.wellarix.smartpregnancy.bbt;

public class SyncPlaceholder {
}
