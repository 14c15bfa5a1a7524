package com.pb.spectrum.smartdq.matching;

import com.pb.spectrum.smartdq.matching.runtime.api.OfflineProcessProvider;

/**
 * This interface defines all training apis to work with the store and to trigger tasks 
 *
 */
public interface OfflineProcessManager extends OfflineProcessProvider {

}
