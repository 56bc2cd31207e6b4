/*
 * Declares one method that sets an orientation, with or without animation.
 */
package com.miterex.com;

public interface Rotatable {
    public void setOrientation(int orientation, boolean animation);
}
