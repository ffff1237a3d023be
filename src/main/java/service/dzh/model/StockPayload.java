package service.dzh.model;

import java.io.Serializable;

/**
 * Live quote values of a Stock, copied in from the quote replies. They have no DatabaseField, so
 * they are not stored in the table.
 */
public class StockPayload implements Serializable {
    float ZuiXinJia;
    float ZhangFu;
    int ShiFouTingPai;

    public float getZuiXinJia() {
        return ZuiXinJia;
    }

    public void setZuiXinJia(float zuiXinJia) {
        ZuiXinJia = zuiXinJia;
    }

    public float getZhangFu() {
        return ZhangFu;
    }

    public void setZhangFu(float zhangFu) {
        ZhangFu = zhangFu;
    }

    public int getShiFouTingPai() {
        return ShiFouTingPai;
    }

    public void setShiFouTingPai(int shiFouTingPai) {
        ShiFouTingPai = shiFouTingPai;
    }
}
