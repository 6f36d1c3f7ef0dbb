/*
 * Replacement for the afinal library's @Property annotation, written for this project: names the
 * column FinalDb keeps a field in. defaultValue is declared because the beans give it; FinalDb
 * does not use it (every bean gives "").
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String column();

	String defaultValue();
}
