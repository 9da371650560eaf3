/*
 * Turns the vector (x, y) into its angle in degrees, 0 to 360, from the positive x axis; acos
 * gives 0 to pi, and negative y mirrors it.
 */
package com.alibaba.security.biometrics.face.auth.util;

public class AngleCalculator {

    public static double computeAngle(float x, float y) {
        double flatSide = 2.0 * Math.PI;
        float len2 = x * x + y * y;
        double len = Math.sqrt(len2);
        double angle = Math.acos(x / len);
        // 0 ~ pi
        if (y < 0) {
            // pi ~ 2pi
            angle = flatSide - angle;
        }
        angle = 360.0 * angle;

        // 0 ~ 360
        return (angle / flatSide);
    }

}
