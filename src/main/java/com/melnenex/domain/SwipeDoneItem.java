/*
 * Empty type with no fields or methods.
 */
package com.melnenex.domain;

public class SwipeDoneItem {
}
