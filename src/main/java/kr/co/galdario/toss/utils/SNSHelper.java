/*
 * Declares an empty helper class with no fields or methods.
 */
package kr.co.galdario.toss.utils;

public class SNSHelper {
}
