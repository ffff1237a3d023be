/*
 * Carries one boolean visibility flag, set in the constructor and read back through getVisibility.
 */
package com.fenneno.app.events;

public class TabEvent {
    boolean visibility;

    public TabEvent(boolean visibility){
        this.visibility=visibility;
    }

    public boolean getVisibility(){
        return visibility;
    }
}
