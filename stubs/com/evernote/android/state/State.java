// Stand-in for android-state's @State: marks a field that StateSaver saves into and restores from a Bundle.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
    /** A Bundler that stores the field's value; the default stores it by its type. */
    Class<? extends Bundler> value() default Bundler.class;
}
