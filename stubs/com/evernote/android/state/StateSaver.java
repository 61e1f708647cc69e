// Stand-in for android-state's StateSaver: saves the @State fields of an object into a Bundle and restores them, through its Name$$StateSaver class when one exists, else by reflection.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StateSaver {
    private static final String SUFFIX = "$$StateSaver";
    private static final Object NONE = new Object();
    private static final Map<Class<?>, Object> SAVERS = new HashMap<>();
    private static final Map<Class<?>, Bundler<?>> BUNDLERS = new HashMap<>();
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private StateSaver() {
    }

    public static <T> void saveInstanceState(@NonNull T target, @NonNull Bundle state) {
        Class<?> saverClass = null;
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            Injector.Object<T> saver = saverFor(c);
            if (saver != null) {
                saver.save(target, state);
                saverClass = c;
                break;
            }
        }
        // Reflection covers the classes from the target up to, not including, the one whose
        // generated saver ran, or the whole chain when none ran, and stops at framework classes.
        for (Class<?> c = target.getClass(); c != saverClass && c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                State annotation = field.getAnnotation(State.class);
                if (annotation != null && !Modifier.isStatic(field.getModifiers())) {
                    saveField(target, field, annotation, state);
                }
            }
        }
    }

    public static <T> void restoreInstanceState(@NonNull T target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        state.setClassLoader(target.getClass().getClassLoader());
        Class<?> saverClass = null;
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            Injector.Object<T> saver = saverFor(c);
            if (saver != null) {
                saver.restore(target, state);
                saverClass = c;
                break;
            }
        }
        for (Class<?> c = target.getClass(); c != saverClass && c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                State annotation = field.getAnnotation(State.class);
                if (annotation != null && !Modifier.isStatic(field.getModifiers())) {
                    restoreField(target, field, annotation, state);
                }
            }
        }
    }

    /** Saves and restores the @State fields of every activity and support fragment of the app. */
    public static synchronized void setEnabledForAllActivitiesAndSupportFragments(@NonNull Application application, boolean enabled) {
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        if (enabled) {
            lifecycleCallbacks = new AutoSaver();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.") || name.startsWith("kotlin.");
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> saverFor(Class<?> c) {
        synchronized (SAVERS) {
            Object saver = SAVERS.get(c);
            if (saver == null) {
                try {
                    saver = Class.forName(c.getName() + SUFFIX, true, c.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    // A missing saver class is cached as NONE, so each class is looked up by name
                    // only once.
                    saver = NONE;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Can't create " + c.getName() + SUFFIX, e);
                }
                SAVERS.put(c, saver);
            }
            return saver == NONE ? null : (Injector.Object<T>) saver;
        }
    }

    @SuppressWarnings("unchecked")
    private static Bundler<Object> bundler(Class<? extends Bundler> type) {
        synchronized (BUNDLERS) {
            Bundler<?> bundler = BUNDLERS.get(type);
            if (bundler == null) {
                try {
                    java.lang.reflect.Constructor<? extends Bundler> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    bundler = constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Can't create bundler " + type.getName(), e);
                }
                BUNDLERS.put(type, bundler);
            }
            return (Bundler<Object>) bundler;
        }
    }

    private static String key(Field field) {
        // Key is declaring class name, $$StateSaver, then field name, e.g.
        // com.example.A$$StateSavercount for field count of com.example.A.
        return field.getDeclaringClass().getName() + SUFFIX + field.getName();
    }

    private static void saveField(Object target, Field field, State annotation, Bundle state) {
        String key = key(field);
        Object value;
        try {
            field.setAccessible(true);
            value = field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't read " + field, e);
        }
        if (annotation.value() != Bundler.class) {
            if (value != null) {
                bundler(annotation.value()).put(key, value, state);
            }
            return;
        }
        // A null with no bundler is stored as a null string so restoreField finds the key and
        // writes null back; with a bundler a null is not stored, so restore leaves the field as it
        // is.
        if (value == null) {
            state.putString(key, null);
        } else if (value instanceof Boolean) {
            state.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            state.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            state.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            state.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            state.putDouble(key, (Double) value);
        } else if (value instanceof Short) {
            state.putShort(key, (Short) value);
        } else if (value instanceof Byte) {
            state.putByte(key, (Byte) value);
        } else if (value instanceof Character) {
            state.putChar(key, (Character) value);
        } else if (value instanceof String) {
            state.putString(key, (String) value);
        } else if (value instanceof Bundle) {
            state.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof CharSequence) {
            state.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Parcelable[]) {
            state.putParcelableArray(key, (Parcelable[]) value);
        } else if (value instanceof ArrayList && allParcelable((ArrayList<?>) value)) {
            @SuppressWarnings("unchecked") ArrayList<Parcelable> list = (ArrayList<Parcelable>) value;
            state.putParcelableArrayList(key, list);
        } else if (value instanceof SparseArray) {
            @SuppressWarnings("unchecked") SparseArray<Parcelable> array = (SparseArray<Parcelable>) value;
            state.putSparseParcelableArray(key, array);
        } else if (value instanceof Serializable) {
            state.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Can't save " + field + " of type " + value.getClass().getName());
        }
    }

    private static boolean allParcelable(ArrayList<?> list) {
        // An empty list gives false, so an empty ArrayList goes on to putSerializable.
        if (list.isEmpty()) {
            return false;
        }
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static void restoreField(Object target, Field field, State annotation, Bundle state) {
        String key = key(field);
        Object value;
        if (annotation.value() != Bundler.class && state.containsKey(key)) {
            value = bundler(annotation.value()).get(key, state);
        } else if (state.containsKey(key)) {
            value = state.get(key);
        } else {
            return;
        }
        // A stored null is not written into a primitive field, which would throw; the field keeps
        // its value.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't write " + field, e);
        }
    }

    private static final class AutoSaver implements Application.ActivityLifecycleCallbacks {
        private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                restoreInstanceState(f, savedInstanceState);
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                saveInstanceState(f, outState);
            }
        };

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            restoreInstanceState(activity, savedInstanceState);
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
