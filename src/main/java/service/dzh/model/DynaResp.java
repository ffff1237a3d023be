/*
 * Response model whose Data carries an Id and a list of RepDataQuoteDynaSingle entries, each
 * pairing an Obj string with a ChildData of Id and JunJia. JunJia is the only value with a setter,
 * so callers can overwrite it after parsing.
 */
package service.dzh.model;

import java.util.List;

public class DynaResp extends BaseResp {
    /**
     * The field and its type share the name Data, so the getter spells the type as DynaResp.Data.
     */
    Data Data;

    public DynaResp.Data getData() {
        return Data;
    }

    public static final class Data {
        List<RepDataQuoteDynaSingle> RepDataQuoteDynaSingle;
        int Id;

        public int getId() {
            return Id;
        }

        public List<RepDataQuoteDynaSingle> getRepDataQuoteDynaSingle() {
            return RepDataQuoteDynaSingle;
        }


        public static final class RepDataQuoteDynaSingle {
            public String getObj() {
                return Obj;
            }

            String Obj;
            ChildData Data;

            public ChildData getData(){
                return Data;
            }

            public static final class ChildData {

                long Id;
                float JunJia;

                public long getId() {
                    return Id;
                }

                public float getJunJia() {
                    return JunJia;
                }

                public void setJunJia(float junJia) {
                    JunJia = junJia;
                }
            }

        }
    }
}
