/*
 * String constants shared by the rule extraction code: DOT attribute names such as label,
 * headlabel and labelangle, comparison operators, the HTML entity &le; and line-break markers. CR
 * holds a backslash followed by n, not a newline character. ANGLE is the labelangle value that
 * makes RuleTree place a child on the left branch.
 */
package com.pb.spectrum.smartdq.common.ruleExtraction;

/**
 * Constants used in the JSON generation from the DOT format
 */
public class RuleConstants {
    public static final String PARENT = "Condition";
    public static final String GREATERTHAN = ">";
    public static final String LESSTHANEQUAL = "<=";
    public static final String RULE = "Rule";
    public static final String LEFT = "Left";
    public static final String LABEL = "label";
    public static final String RIGHT = "Right";
    public static final String LEAF_MATCH = "<class = 1>";
    public static final String CLASS1_LEAF_MATCH = "class = 1";
    public static final String HYPHEN = "-";
    public static final String HEADLABEL = "headlabel";
    public static final String LABELANGLE = "labelangle";
    public static final String LE = "&le;";
    public static final String LESSTHAN = "<";
    public static final String BR = "<br/>";
    public static final String CR = "\\n";
    public static final String UNDERSCORE = "_";
    public static final String ANGLE = "45";
}
