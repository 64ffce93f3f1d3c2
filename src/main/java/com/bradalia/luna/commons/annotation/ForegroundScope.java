package com.bradalia.luna.commons.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Custom injection scope.
 */
@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ForegroundScope {
}
