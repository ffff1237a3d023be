/*
 * Serializable holder of three public String fields and an int AnnouncemId.
 */
package service.dzh.model;

import java.io.Serializable;

public class StockAnnouncemtBean implements Serializable {
    public String Title;
    public String Context;
    public String Date;
    public int AnnouncemId;

}
