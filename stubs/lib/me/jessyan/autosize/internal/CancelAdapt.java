/*
 * Stand-in for AndroidAutoSize's CancelAdapt: a marker for screens that opt out of density
 * adaptation (there is no adaptation here, so it only marks).
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
