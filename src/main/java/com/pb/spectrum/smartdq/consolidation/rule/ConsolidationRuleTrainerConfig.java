/*
 * Holds no fields or methods; the generator takes an instance but reads nothing from it.
 */
package com.pb.spectrum.smartdq.consolidation.rule;

public class ConsolidationRuleTrainerConfig {

}
