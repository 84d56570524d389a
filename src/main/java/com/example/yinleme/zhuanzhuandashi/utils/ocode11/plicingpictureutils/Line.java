/*
 * Axis-aligned line contract: tests whether a point lies on it and reports its orientation.
 */
package com.example.yinleme.zhuanzhuandashi.utils.ocode11.plicingpictureutils;

public interface Line {
    boolean isWithin(float x, float y);

    Direction getDirection();

    enum Direction {
        HORIZONTAL,
        VERTICAL
    }
}
