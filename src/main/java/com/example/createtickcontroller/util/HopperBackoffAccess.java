package com.example.createtickcontroller.util;

/**
 * Implemented on hoppers by a mixin; the prefixed names avoid clashing with methods of the target
 * class.
 */
public interface HopperBackoffAccess {
    boolean createTickController$isBackoffCooldown();
    void createTickController$afterTryMove(boolean success, boolean container);
    void createTickController$wake();
    void createTickController$wakeNow();
}
