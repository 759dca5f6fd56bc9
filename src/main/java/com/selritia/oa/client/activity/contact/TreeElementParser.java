package com.selritia.oa.client.activity.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns saved strings back into TreeElement objects.
 */
public class TreeElementParser {

    private final static String TAG = "TreeElementParser";
    private final static int TREE_ELEMENT_ATTRIBUTE_NUM = 7;

    /**
     * @param list
     * @return
     * @desc 将字串列表转化为TreeElement列表
     */
    public static List<TreeElement> getTreeElements(List<String> list) {
        // A null list gives null. An empty list gives an empty list.
        if (list == null) {
            return null;
        }
        int elementNum = list.size();
        List<TreeElement> treeElements = new ArrayList<TreeElement>();
        for (int i = 0; i < elementNum; i++) {
            if (treeElements == null) {
                treeElements = new ArrayList<TreeElement>();
            }
            // the characters U+2595 U+2192 are the delimiter
            // between the attributes of a saved TreeElement
            String[] info = list.get(i).split("\u2595\u2192");
            TreeElement element = new TreeElement();
            element.setId(info[0]);
            // A level that is not an integer throws NumberFormatException.
            element.setLevel(Integer.valueOf(info[1]));
            // the data of the tree element uses a comma as the delimiter
            element.setData(getData(info[2]));
            // Boolean.valueOf yields true only for "true", ignoring case. Any other text gives
            // false.
            element.setFold(Boolean.valueOf(info[3]));
            element.setHasChild(Boolean.valueOf(info[4]));
            element.setHasParent(Boolean.valueOf(info[5]));
            element.setParentId(info[6]);
            treeElements.add(element);
        }
        return treeElements;
    }

    private static Data getData(String str) {
        String[] tmp = str.split(",");
        // For example, "3,a,b" gives Data(3, "a", "b"). Commas inside the text fields would shift
        // the values.
        Data d = new Data(Integer.parseInt(tmp[0]), tmp[1], tmp[2]);
        return d;
    }
}
