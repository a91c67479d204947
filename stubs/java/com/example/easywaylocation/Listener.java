/*
 * Stand-in for the EasyWayLocation library (com.example.easywaylocation), which no registry serves:
 * what a location helper tells its owner.
 */
package com.example.easywaylocation;

public interface Listener {
    void locationOn();

    void onPositionChanged();

    void locationCancelled();
}
