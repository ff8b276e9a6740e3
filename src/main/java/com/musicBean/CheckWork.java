/*
 * Declares an empty public class with no fields or methods.
 */
package com.musicBean;

public class CheckWork {
}
