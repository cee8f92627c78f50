// Stand-in for org.xutils.db.annotation.Column (the xUtils database library's column annotation):
// marks a field stored as a table column; isId marks the key column.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean isId() default false;
}
