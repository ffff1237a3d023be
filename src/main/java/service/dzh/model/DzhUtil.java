/*
 * Builds comma-separated code strings. One overload joins any string list; the other picks Obj
 * codes by prefix from both ends of a sorted result.
 */
package service.dzh.model;

import java.util.List;

/**
 * 工具类
 */
public class DzhUtil {

    /**
     * 按前缀从排序结果的首尾挑选代码，拼成逗号分隔的串
     */
    public static String formatCode(List<Sort.Data.RepDataPaiXu> repDataPaiXus, int maxs, String... format) {
        // Each Obj must be at least five characters long, because its first five are compared with
        // each format prefix and a shorter one makes substring throw. A null list gives null.
        if (repDataPaiXus == null) return null;
        String objs = "";
        int count = 0;
        // A maxs of zero or less means the list size. Half the limit, rounded down, is filled from
        // the front and the rest from the back, so maxs 5 gives 2 and 3.
        if (maxs <= 0) maxs = repDataPaiXus.size();
        int half = maxs / 2;
        int front = 0;
        // The front pass takes matching codes in order until half is reached. front records the
        // index just after the last one taken, so the back pass never revisits it. Four fixed
        // codes are excluded in both passes.
        for (int i = 0; i < repDataPaiXus.size(); i++) {
            String mark = repDataPaiXus.get(i).getObj().substring(0, 5);
            for (String m : format) {
                if (mark.equals(m) && (count < half) &&
                        !repDataPaiXus.get(i).getObj().equals("B$993806") && !repDataPaiXus.get(i).getObj().equals("B$993505") &&
                        !repDataPaiXus.get(i).getObj().equals("B$993084") && !repDataPaiXus.get(i).getObj().equals("B$993245")) {
                    objs += repDataPaiXus.get(i).getObj() + ",";
                    count++;
                    front = i + 1;
                }
            }
        }
        // Example: ten codes that all match with maxs 4 give items 0, 1, 9 and 8, in that order.
        for (int i = repDataPaiXus.size() - 1; i >= front; i--) {
            String mark = repDataPaiXus.get(i).getObj().substring(0, 5);
            for (String m : format) {
                if (mark.equals(m) && (count < maxs) &&
                        !repDataPaiXus.get(i).getObj().equals("B$993806") && !repDataPaiXus.get(i).getObj().equals("B$993505") &&
                        !repDataPaiXus.get(i).getObj().equals("B$993084") && !repDataPaiXus.get(i).getObj().equals("B$993245")) {
                    objs += repDataPaiXus.get(i).getObj() + ",";
                    count++;
                }
            }
        }
        // Drops the trailing comma. When nothing matched, the result is the empty string, not
        // null.
        int end = objs.lastIndexOf(",");
        return end < 0 ? objs : objs.substring(0, end);
    }

    /**
     * 格式化obj
     */
    public static String formatCode(List<String> objs) {
        // A null list gives null and an empty list the empty string; [A, B] becomes A,B.
        if (objs == null) return null;

        String objt = "";
        for (String obj : objs) {
            objt += obj + ",";
        }
        int end = objt.lastIndexOf(",");
        return end < 0 ? objt : objt.substring(0, end);
    }
}
