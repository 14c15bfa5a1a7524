package com.g1.component.matcher.matchrule;

import java.util.Map;

/**
 * Stand-in for the host's algorithm entry of a child match rule.
 */
public class Algorithm {
	private String name;
	private double weight;
	private Map<String, String> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}
