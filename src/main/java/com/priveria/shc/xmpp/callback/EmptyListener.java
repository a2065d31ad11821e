/*
 * Declares no members, so an instance holds no state and offers only the methods inherited from
 * Object.
 */
package com.priveria.shc.xmpp.callback;

public class EmptyListener { }
