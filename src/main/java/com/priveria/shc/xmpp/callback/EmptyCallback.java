/*
 * Class with no fields or methods, so its instances carry no state or behavior of their own.
 */
package com.priveria.shc.xmpp.callback;

public class EmptyCallback { }
