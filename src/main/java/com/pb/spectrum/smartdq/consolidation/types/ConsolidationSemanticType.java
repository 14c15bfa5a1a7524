/*
 * A generic holder for one value of type T, which is read and replaced through a getter and a
 * setter.
 */
package com.pb.spectrum.smartdq.consolidation.types;

public interface ConsolidationSemanticType<T> {
	public T getValue();
	public void setValue(T value);
}
