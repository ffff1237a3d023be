/*
 * Header fields inherited by several response models here, such as DynaResp, DzhBlock and the F10
 * classes.
 */
package service.dzh.model;

/**
 * 基础返回对象
 */
public class BaseResp {
    public String Qid;
    public int Counter;
    public int Err;
}
