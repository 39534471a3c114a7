package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.env.IEnvironment;
import com.e1c.chassis.gears.env.OsType;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;

/**
 * Вспомогательный класс для решения стандартных путей 1CE.
 */
class LocationResolver {

    private IEnvironment env;
    private Logger logger;

    /**
     * Конструктор класса.
     *
     * @param env    объект окружения, не {@code null}
     * @param logger логгер, не {@code null}
     */
    LocationResolver(IEnvironment env, Logger logger) {
        // Both dependencies are checked once here, so the resolve methods use env and logger
        // without further null checks.
        if (env == null) {
            throw new IllegalArgumentException("env must not be null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger must not be null");
        }
        this.env = env;
        this.logger = logger;
    }

    /**
     * Получение пути размещения системного файла окружения 1CE.
     *
     * @param param           параметр, если {@code null} то идет по семантике проверки переданной переменной окружения и стандартному размещению
     * @param envVar          имя переменной окружения
     * @param defaultFilename имя файла
     * @return путь к файлу
     * @throws com.e1c.ring.framework.impl.registry.LocationResolver.ResolverException
     *          если прочитать путь к файлу не удалось
     * @throws java.lang.IllegalArgumentException
     *          если параметр {@code defaultFilename} равен {@code null} или пустой строке
     */
    @Nonnull
    Path resolveSystem(@Nullable Path param, @Nullable String envVar, String defaultFilename) {
        // Checked before param or the environment variable can short-circuit, so an empty
        // defaultFilename always fails, even when it would not be used.
        if (defaultFilename == null || defaultFilename.isEmpty()) {
            throw new IllegalArgumentException("defaultFilename must not be null or empty");
        }
        try {
            // Precedence is an explicit param first, then a non-empty value of envVar, then the
            // per-OS default. A variable set to an empty string counts as unset.
            if (param != null) {
                return param;
            }
            if (!isNullOrEmpty(envVar)) {
                final String envVarValue = getEnv(envVar);
                if (!isNullOrEmpty(envVarValue)) {
                    // A value that is not a valid path raises InvalidPathException, which the
                    // catch below turns into ResolverException.
                    return Paths.get(envVarValue);
                }
            }

            Path fname;
            final OsType os = env.getOsType();
            if (os.equals(OsType.WINDOWS)) {
                // ProgramData is preferred. Only when it is missing or empty is ALLUSERSPROFILE
                // used, and then "Application Data" is added. With ALLUSERSPROFILE set to D and
                // file f.cfg the result is D\Application Data\1C\1CE\f.cfg.
                boolean newerVariable = false;
                String etc = getEnv("ProgramData");
                if (isNullOrEmpty(etc)) {
                    etc = getEnv("ALLUSERSPROFILE");
                } else {
                    newerVariable = true;
                }
                if (isNullOrEmpty(etc)) {
                    throw new ResolverException(IMessagesList.Messages.cantGetEtcForWindows());
                }
                fname = Paths.get(etc);
                if (!newerVariable) {
                    fname = fname.resolve("Application Data");
                }
                // "1C\\1CE" is resolved as one string. On Windows the backslash is a separator, so
                // it gives two directory levels.
                fname = fname.resolve("1C\\1CE").resolve(defaultFilename);
            } else if (os.equals(OsType.LINUX)) {
                fname = Paths.get("/etc/1C/1CE", defaultFilename);
            } else if (os.equals(OsType.MAC_OS)) {
                fname = Paths.get("/Library/Application Support/1C/1CE", defaultFilename);
            } else {
                // This is not caught below, so an unknown OS surfaces as IllegalStateException,
                // not ResolverException.
                throw new IllegalStateException("Unsupported OsType: " + os);
            }
            return fname;
        } catch (InvalidPathException ex) {
            // The stack trace goes only to debug. The thrown message keeps just the offending
            // input string.
            logger.debug(ex.getMessage(), ex);
            throw new ResolverException(IMessagesList.Messages.cantReadFile(ex.getInput()));
        }
    }


    /**
     * Получение пути размещения пользовательского файла окружения 1CE.
     *
     * @param param           параметр, если {@code null} то идет по семантике проверки переданной переменной окружения и стандартному размещению
     * @param envVar          имя переменной окружения
     * @param defaultFilename имя файла
     * @return путь к файлу
     * @throws com.e1c.ring.framework.impl.registry.LocationResolver.ResolverException
     *          если прочитать путь к файлу не удалось
     * @throws java.lang.IllegalArgumentException
     *          если параметр {@code defaultFilename} равен {@code null} или пустой строке
     */
    @Nonnull
    Path resolveUser(@Nullable Path param, @Nullable String envVar, String defaultFilename) {
        if (defaultFilename == null || defaultFilename.isEmpty()) {
            throw new IllegalArgumentException("defaultFilename must not be null or empty");
        }
        try {
            if (param != null) {
                return param;
            }
            // Same precedence as resolveSystem. Only the per-OS defaults differ.
            if (!isNullOrEmpty(envVar)) {
                final String envVarValue = getEnv(envVar);
                if (!isNullOrEmpty(envVarValue)) {
                    return Paths.get(envVarValue);
                }
            }

            Path fname;
            final OsType os = env.getOsType();
            if (os.equals(OsType.WINDOWS)) {
                // Unlike the system path, there is no fallback variable, so an unset or empty
                // LocalAppData fails at once.
                final String etc = getEnv("LocalAppData");
                if (isNullOrEmpty(etc)) {
                    throw new ResolverException(IMessagesList.Messages.cantReadEnv("LocalAppData"));
                }
                fname = Paths.get(etc).resolve("1C\\1CE").resolve(defaultFilename);
            } else if (os.equals(OsType.LINUX)) {
                // The Linux and macOS defaults are relative to the user.home system property, not
                // to an environment variable.
                fname = Paths.get(getUserHome()).resolve(".1C/1CE").resolve(defaultFilename);
            } else if (os.equals(OsType.MAC_OS)) {
                fname = Paths.get(getUserHome()).resolve("Library/Application Support/1C/1CE").resolve(defaultFilename);
            } else {
                throw new IllegalStateException("Unsupported OsType: " + os);
            }
            return fname;
        } catch (InvalidPathException ex) {
            logger.debug(ex.getMessage(), ex);
            throw new ResolverException(IMessagesList.Messages.cantReadFile(ex.getInput()));
        }
    }

    private String getEnv(String name) {
        // doPrivileged runs the read with this class's own permissions, so callers higher on the
        // stack need no environment permission under a security manager.
        return AccessController.doPrivileged((PrivilegedAction<String>) () -> env.getEnv(name));
    }

    private String getUserHome() {
        final String home = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty("user.home"));
        logger.trace("User home = {}", home);
        return home;
    }

    private static boolean isNullOrEmpty(@Nullable String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Исключение при возникновении проблем при определении стандартных путей.
     */
    static final class ResolverException extends RuntimeException {

        /**
         * Создать исключение с сообщением.
         *
         * @param message описание ошибки
         */
        ResolverException(String message) {
            super(message);
        }

    }

    @Localizable
    interface IMessagesList {

        /**
         * Created once when the interface is initialized. {0} in the default strings is replaced
         * by the method argument.
         */
        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Cannot read environment variable {0}.")
        String cantReadEnv(String name);

        @DefaultString("Cannot read file {0}.")
        String cantReadFile(String path);

        @DefaultString("Cannot read environment variables %ProgramData% and %ALLUSERSPROFILE%.")
        String cantGetEtcForWindows();

    }

}
