/*
 * Orders edge keys of the form parent-child numerically, first by parent id and then by child id,
 * so "2-9" sorts before "2-10" although plain string order would reverse them. Both parts must
 * parse as integers, and edges that share a parent compare by child alone.
 */
package com.pb.spectrum.smartdq.common.ruleExtraction;

import java.util.Comparator;

/**
 * Comparator class to sort the edges of the form parent-child
 */
public class RuleComparator {
    public static Comparator<String> edgesComparator = new Comparator<String>() {
        @Override
        public int compare(String e1, String e2) {
            String[] comp1 = e1.split(RuleConstants.HYPHEN);
            String[] comp2 = e2.split(RuleConstants.HYPHEN);
            if (comp1[0].equals(comp2[0])) {
                if (Integer.parseInt(comp1[1]) > Integer.parseInt(comp2[1])) {
                    return 1;
                } else if (Integer.parseInt(comp1[1]) < Integer.parseInt(comp2[1])) {
                    return -1;
                }
                return 0;
            } else if (Integer.parseInt(comp1[0]) > Integer.parseInt(comp2[0])) {
                return 1;
            } else if (Integer.parseInt(comp1[0]) < Integer.parseInt(comp2[0])) {
                return -1;
            }
            return 0;
        }
    };
}
