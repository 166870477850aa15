/*
 * Declares an empty class with no fields or methods.
 */
package com.landerex.util.compresspic;

public class CompressPicRotate{
}
