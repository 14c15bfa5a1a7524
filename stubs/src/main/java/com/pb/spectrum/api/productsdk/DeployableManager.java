package com.pb.spectrum.api.productsdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the host's deployable manager marker.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DeployableManager {
}
