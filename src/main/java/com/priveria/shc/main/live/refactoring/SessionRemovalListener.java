/*
 * Lets a session ask its owner to drop it by id.
 */
package com.priveria.shc.main.live.refactoring;

public interface SessionRemovalListener {

    void removeSession(String sessionId);
}
