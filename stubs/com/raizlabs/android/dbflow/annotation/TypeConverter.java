package com.raizlabs.android.dbflow.annotation;

// Stand-in for DBFlow 4, written for this project: marks a converter that the database holder
// registers for its model type (GeneratedDatabaseHolder does the registering by hand).

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface TypeConverter {
}
