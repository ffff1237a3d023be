/*
 * Plain holder of five public int fields, with no behavior.
 */
package service.dzh.model;

public class RechargeInfo {
    public int id;
    public int days;
    public int price;
    public int bonus;
    public int originalPrice;
}
