/*
 * Decides which Locale the app treats as current and answers language questions against it. Dev
 * and automation builds can force one of six locales through a stored index; otherwise
 * getCurrentLocale falls back to the device default. Every is* check reads through
 * getCurrentLocale, so an override changes their answers too.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import logging.TaggedLogger;

import java.util.Locale;

public class LocaleUtils {
    static {
        TaggedLogger.forClass(LocaleUtils.class);
    }

    public static Locale getCurrentLocale() {
        Locale overrideLocale = getOverrideLocale();
        return overrideLocale != null ? overrideLocale : Locale.getDefault();
    }

    @Nullable
    public static Locale getOverrideLocale() {
        if (ServiceLocator.features().isDevBuild() || ServiceLocator.features().isAutomationBuild()) {
            // The preference holds the index as a string, and a value that is not an integer makes
            // parseInt throw NumberFormatException. For example, "2" gives Locale.KOREA, while "9"
            // matches no case and yields null.
            int localeIndex = Integer.parseInt(Pref.ABTestSettings.LocaleSettings.value());
            switch (localeIndex) {
                case 0:
                    return Locale.US;
                case 1:
                    return Locale.JAPAN;
                case 2:
                    return Locale.KOREA;
                case 3:
                    return Locale.TAIWAN;
                case 4:
                    return Locale.SIMPLIFIED_CHINESE;
                case 5:
                    return new Locale("en", "IN");
                default:
                    break;
            }
        }

        return null;
    }

    public static boolean isEnglish() {
        // Only the language is compared, so en_US, en_GB and en_IN all count as English.
        return getCurrentLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isChinese() {
        Locale locale = getCurrentLocale();
        // The last test, on the language alone, catches any zh locale, such as zh_HK.
        return locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.TRADITIONAL_CHINESE) || locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static boolean isJapanese() {
        Locale locale = getCurrentLocale();
        // Only ja_JP or a bare ja locale match; ja with another country, such as ja_US, gives
        // false.
        return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
    }

    public static boolean isChineseCountry() {
        Locale locale = getCurrentLocale();
        String country = locale.getCountry();
        // Both the CN country and a Chinese language are needed, so zh_TW fails on the country and
        // en_CN fails on the language.
        return country.toLowerCase().equals("cn") && (locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }
}
