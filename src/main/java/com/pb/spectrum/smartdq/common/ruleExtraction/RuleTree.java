package com.pb.spectrum.smartdq.common.ruleExtraction;

import com.paypal.digraph.parser.GraphEdge;
import com.paypal.digraph.parser.GraphNode;

import java.util.List;
import java.util.Map;

/**
 * Rule trees classes that can be used to generate the Rule JSON
 */
public class RuleTree {
    public GraphNode node;
    public RuleTree left;
    public Boolean isLeft = false;
    public RuleTree right;

    /**
     * Per-thread search flag. populateTree resets it to 0 before each lookup, and getNode sets it
     * to 1 on a match so no further branches are searched.
     */
    private static ThreadLocal<Integer> status = new ThreadLocal<>();

    /**
     * Attaches each edge's child under its parent, in list order. Each parent id must already be
     * reachable from root, or the lookup returns null. Edges without a head label fill left first,
     * then right.
     */
    public static RuleTree populateTree(Map<String, GraphNode> nodes, Map<String, GraphEdge> edges,
            List<String> list, RuleTree root) {
        // Indexed by the numeric parent id, so ids must lie in 0 to nodes.size()-1. A 1 means the
        // parent already received a left child from an unlabeled edge.
        int leftCovered[] = new int[nodes.values().size()];
        for (String edgeVal : list) {
            GraphEdge edge = edges.get(edgeVal);
            status.set(0);
            String parent = edge.getNode1().getId();
            String child = edge.getNode2().getId();
            RuleTree node = getNode(root, parent);
            // Edges with a head label are placed by their label angle:
            // the angled one becomes the left child, the other the right child.
            if (edge.getAttribute(RuleConstants.HEADLABEL) != null) {
                if (edge.getAttribute(RuleConstants.LABELANGLE).equals(RuleConstants.ANGLE)) {
                    GraphNode temp = nodes.get(child);
                    node.left = new RuleTree();
                    node.left.node = temp;
                    node.left.isLeft = true;
                } else {
                    GraphNode temp = nodes.get(child);
                    node.right = new RuleTree();
                    node.right.node = temp;
                }
            } else {
                // This can be a leaf also keep first as Left and all others as
                // right (in case multi level)
                if (leftCovered[Integer.parseInt(parent)] == 0) {
                    GraphNode temp = nodes.get(child);
                    node.left = new RuleTree();
                    node.left.node = temp;
                    node.left.isLeft = true;
                    leftCovered[Integer.parseInt(parent)] = 1;
                } else {
                    GraphNode temp = nodes.get(child);
                    node.right = new RuleTree();
                    node.right.node = temp;
                }
            }
        }
        return root;
    }

    /**
     * Pre-order depth-first search, left before right. Returns the first node whose id matches, or
     * null when none does.
     */
    private static RuleTree getNode(RuleTree root, String parent) {
        RuleTree result = null;
        if (root != null) {
            if (root.node.getId().equals(parent)) {
                status.set(1);
                return root;
            } else {
                if (status.get() == 0) {
                    result = getNode(root.left, parent);
                }
                if (status.get() == 0) {
                    result = getNode(root.right, parent);
                }
            }
        }
        return result;
    }
}
