package com.pb.spectrum.api.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the host's marker of runnables that keep the caller's security context.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SecuredRunnable {
}
