/*
 * Response model whose Data holds an Id and a list of RepDataBlockObjOutput entries, each exposing
 * a list of strings through getObj, backed by the lowercase field obj.
 */
package service.dzh.model;

import java.util.List;

/**
 * 基本信息: 板块信息
 */

public class DzhBlock extends BaseResp{

    Data Data;

    public DzhBlock.Data getData(){
        return Data;
    }

    public static final class Data {
        int Id;
        List<RepDataBlockObjOutput> RepDataBlockObjOutput;

        public List<RepDataBlockObjOutput> getRepDataBlockObjOutput() {
            return RepDataBlockObjOutput;
        }

        public static final class RepDataBlockObjOutput {
            public List<String> getObj() {
                return obj;
            }

            List<String> obj;

        }
    }
}
