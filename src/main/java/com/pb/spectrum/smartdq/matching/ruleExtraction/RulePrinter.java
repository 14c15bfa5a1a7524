/*
 * Walks a RuleTree depth-first and prints one rule for each leaf whose label is exactly "<class =
 * 1>". For each node visited, printAllRules records the node id, the first part of its label with
 * markup cleaned, and whether it is a left or right child. The path list is shared across the
 * whole recursion, and each call inserts its entry at its own depth. When a leaf matches,
 * printRule reads the first pathLen entries back as the conditions leading from the root to that
 * leaf.
 */
package com.pb.spectrum.smartdq.matching.ruleExtraction;

import com.pb.spectrum.smartdq.common.ruleExtraction.RuleTree;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RulePrinter {

	private static final Log LOG = LogFactory.getLog(RulePrinter.class);

	public void printRules(RuleTree root)
			throws RuleExtractionException {

		List<List<Object>> path = new ArrayList<List<Object>>();
		int pathLen = 0;

		printAllRules(root, path, pathLen);
	}

	private void printAllRules(RuleTree root, List<List<Object>> path,
			int pathLen) throws RuleExtractionException {

		if (root == null) {
			return;
		}

		List<Object> pathdetails = new ArrayList<Object>();
		pathdetails.add(root.node.getId());

		// Only the part of the label before the first "<br/>" becomes the condition.
		String val = (String) root.node.getAttribute("label");

		String[] vals = val.split("<br/>");
		// Strip "<" before turning "&le;" into "<=", or the new "<" would be removed too: "<x &le;
		// 5" becomes "x <= 5".
		vals[0] = vals[0].replace("<", "");
		vals[0] = vals[0].replace("&le;", "<=");
		pathdetails.add(vals[0]);

		try {

			if (root.isLeft) {
				pathdetails.add("Left");
			} else {
				pathdetails.add("Right");
			}
		} catch (NullPointerException e) {
			LOG.error("Error in printing the rules");
			throw new RuleExtractionException(e);

		}

		// Ancestors sit at indices below pathLen, and later inserts only land at pathLen or
		// higher, so entries 0..pathLen-1 always give this node's route.
		path.add(pathLen, pathdetails);
		pathLen++;

		if (root.left == null && root.right == null) {

			// The leaf's raw label is compared here, not the cleaned vals[0].
			if (root.node.getAttribute("label").equals("<class = 1>")) {
				printRule(path, pathLen);
			}
		} else {

			printAllRules(root.left, path, pathLen);
			printAllRules(root.right, path, pathLen);
		}
	}

	private void printRule(List<List<Object>> path, int pathLen) {

		// Each condition comes from node i, but its sign comes from node i+1. If node i+1 is a
		// right child, the condition is negated, so "x <= 5" becomes "x > 5".
		for (int i = 0; i < pathLen - 1; i++) {
			Object splitValue = path.get(i).get(1);
			// a right branch negates the split condition
			if (path.get(i + 1).get(2) == "Right") {
				splitValue = ((String) splitValue).replace("<=", ">");

			}
			if (i == pathLen - 2) {
				System.out.print(" " + splitValue + ")    OR     ");
			} else {
				LOG.debug(" " + splitValue + " AND  ");
			}

		}
		LOG.debug("");

	}

}
