/*
 * Adds a mutable selected flag, false by default, for subclasses such as the ShuJu items in
 * KbSpirit.
 */
package service.dzh.model;

import java.io.Serializable;

public class ItemPlus implements Serializable {

    boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
