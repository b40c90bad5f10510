/*
 * Has no members and can't be created, as its only constructor is private.
 */
package com.weldaTo.client;

public final class ClientPossessionHandler {
    private ClientPossessionHandler() {
    }
}
