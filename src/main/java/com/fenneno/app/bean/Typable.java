/*
 * Items report an int view type and a class; typeMap is a single static map shared by every
 * implementer.
 */
package com.fenneno.app.bean;

import java.util.HashMap;
import java.util.Map;

public interface Typable {

    public Map<Integer,Class> typeMap =  new HashMap<Integer,Class>();

    public int getTypeInt();

    public Class<?> getTypeCLass();
}
