package com.g1.component.datasight.BestOfBreed.rulesRepository;

import com.g1.component.consolidation.ConsolidationRules;

/**
 * Stand-in for the host's stored best-of-breed rule.
 */
public class BestOfBreedEntity {
	private String name;
	private ConsolidationRules templateRules;
	private ConsolidationRules bestOfBreedRules;
	private String templateRulesAsJson;
	private String bestOfBreedRulesAsJson;
	private String createdBy;
	private long createdOn;
	private long lastEdited;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ConsolidationRules getTemplateRules() {
		return templateRules;
	}

	public void setTemplateRules(ConsolidationRules templateRules) {
		this.templateRules = templateRules;
	}

	public ConsolidationRules getBestOfBreedRules() {
		return bestOfBreedRules;
	}

	public void setBestOfBreedRules(ConsolidationRules bestOfBreedRules) {
		this.bestOfBreedRules = bestOfBreedRules;
	}

	public String getTemplateRulesAsJson() {
		return templateRulesAsJson;
	}

	public void setTemplateRulesAsJson(String templateRulesAsJson) {
		this.templateRulesAsJson = templateRulesAsJson;
	}

	public String getBestOfBreedRulesAsJson() {
		return bestOfBreedRulesAsJson;
	}

	public void setBestOfBreedRulesAsJson(String bestOfBreedRulesAsJson) {
		this.bestOfBreedRulesAsJson = bestOfBreedRulesAsJson;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getLastEdited() {
		return lastEdited;
	}

	public void setLastEdited(long lastEdited) {
		this.lastEdited = lastEdited;
	}
}
