package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Generic framework that uses Android's resources to create per-locale objects.
 *
 * Extending classes are responsible for describing which resources should be read and how, but the
 * task of reloading the resources in a severely synchronized environment, only to change the
 * configuration that the reader then tests and immediately sets back is encapsulated within this
 * class. This class is simple to use: extend it, implement {@link #loadFromResources(Resources)}
 * and call {@link #getForLocale(Resources, Locale)} whenever a read is about to happen.
 */
public abstract class LocaleResourceLoader<T> {

    /**
     * One static lock serializes all loaders, because the locale switch changes the shared
     * configuration in place and a concurrent reader could see the temporary locale.
     */
    private static final Object LOCK = new Object();

    /**
     * Loads an object for a locale by temporarily switching the configuration of the given
     * resources to that locale.
     *
     * <p>{@code r} is always returned to the locale in which it has been supplied.</p>
     *
     * @param r a Resources object.
     * @param l a Locale. If null, r's current locale will be used.
     * @return the object created by {@link #loadFromResources(Resources)}.
     */
    public T getForLocale(final Resources r, final Locale l) {
        synchronized (LOCK) {
            final Configuration conf = r.getConfiguration();
            final T result;
            // A null or already-current locale skips the switch and both updateConfiguration
            // calls.
            if (null != l && !l.equals(conf.locale)) {
                final Locale savedLocale = conf.locale;
                try {
                    conf.locale = l;
                    r.updateConfiguration(conf, null);
                    result = loadFromResources(r);
                } finally {
                    conf.locale = savedLocale;
                    r.updateConfiguration(conf, null);
                }
            } else {
                result = loadFromResources(r);
            }
            return result;
        }
    }

    /**
     * Fetches objects from specialized resources described in implementing classes.
     *
     * @param r a Resources object, in the locale configuration to read from.
     * @return an appropriately loaded resource object.
     */
    protected abstract T loadFromResources(final Resources r);
}
