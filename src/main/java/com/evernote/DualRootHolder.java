/*
 * Holds two values: in mode 1 both are ComplexNumber objects into which updateRoots writes the two
 * eigenvalues of a symmetric 2x2 matrix, and any other mode stores null and a HashMap instead.
 */
package com.evernote;

import java.util.HashMap;

import numeric.ComplexNumber;

public class DualRootHolder {
    public Object first;
    public Object second;

    public DualRootHolder(int mode) {
        if (mode != 1) {
            this.first = null;
            this.second = new HashMap();
        } else {
            this.first = new ComplexNumber();
            this.second = new ComplexNumber();
        }

    }

    // Eigenvalues of the symmetric 2x2 matrix [[xx, xy], [xy, yy]]
    public void updateRoots(float xx, float xy, float yy) {
        // Needs mode 1, because both fields are cast to ComplexNumber. For example, xx=3, xy=0,
        // yy=1 gives halfDiff 1, mean 2 and radius 1, so the roots are 3 and 1, with the larger
        // one always in first.
        float halfDiff = (xx - yy) * 0.5F;
        float mean = (xx + yy) * 0.5F;
        float radius = (float)Math.sqrt((double)(halfDiff * halfDiff + xy * xy));
        ((ComplexNumber)this.first).real = mean + radius;
        ((ComplexNumber)this.second).real = mean - radius;
    }
}
