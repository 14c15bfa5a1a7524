package com.g1.dcg.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the host's marker of managed web resources.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Manager {
}
