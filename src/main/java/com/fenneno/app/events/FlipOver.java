/*
 * Empty class with no fields or methods; an instance carries meaning only through its type.
 */
package com.fenneno.app.events;

public class FlipOver {
}
