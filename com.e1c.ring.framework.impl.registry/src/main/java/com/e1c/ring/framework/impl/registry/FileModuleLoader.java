/*
 * Turns a file URI that points at a jar into a loaded module instance. loadModule checks the URI
 * scheme and times the work. loadModuleImpl then checks the file, reads and validates the jar
 * manifest into a RingModuleManifest, and resolves the module names listed there against the jar's
 * directory and the system modules. Each successful load defines a new module layer on top of the
 * shared parent layer, with all of its modules in one class loader whose parent is the loader
 * chosen at construction. The manifest's module class is loaded through the jar's own module
 * loader and passed, with a ModuleContext, to FileModuleInstance, and every failure in that
 * sequence reaches the caller as ModuleLoadException carrying the module name.
 */
package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.time.StopWatch;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.context.ModuleContext;
import com.e1c.ring.framework.definition.IModule;
import com.e1c.ring.framework.registry.ModuleId;

import java.io.File;
import java.io.IOException;
import java.lang.module.Configuration;
import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReference;
import java.net.URI;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;

/**
 * Загрузчик модулей, загружающий модули из jar-файлов.
 * <p>
 * Для каждого загружаемого модуля создается новый слой модулей поверх родительского слоя.
 */
public class FileModuleLoader implements IModuleLoader {

    /**
     * Main manifest attribute holding the fully qualified name of the module class; readManifest
     * rejects the jar when it is absent or empty.
     */
    public static final String MODULE_ATTR = "E1C-Ring-Module";

    /**
     * Manifest attribute listing root module names separated by whitespace; they become the roots
     * of the resolution in loadModuleImpl.
     */
    public static final String RING_MODULE_PATH_ATTR = "E1C-Ring-Module-Path";

    /**
     * Parsed with Boolean.parseBoolean, so only a case-insensitive "true" turns it on; an absent
     * value or any other text gives false.
     */
    public static final String USE_NATIVE_ATTR = "E1C-Ring-Use-Native";

    private static final String RING_MODULE_SPEC_VERSION_ATTR = "E1C-Ring-Module-Spec-Version";

    /**
     * Lowest spec version accepted: for example, 2 and 3 pass, while 1 fails.
     */
    private static final int MIN_SUPPORTED_SPEC_VERSION = 2;

    /**
     * Used when the spec version attribute is absent; because it is below
     * MIN_SUPPORTED_SPEC_VERSION, a jar without the attribute fails the check.
     */
    private static final int UNDEFINED_VERSION = 1;

    private final Logger logger;

    /**
     * Every load resolves against this layer's configuration and defines its new layer as a child
     * of this layer.
     */
    private final ModuleLayer parentModuleLayer;

    /**
     * Parent of the single class loader created for each new layer.
     */
    private final ClassLoader parentClassLoader;

    /**
     * Конструктор.
     * <p>
     * Родительский загрузчик классов берется у модуля {@code com.e1c.ring.framework} родительского слоя.
     *
     * @param logger            логгер, не {@code null}
     * @param parentModuleLayer слой для родительского загрузчика, не {@code null}
     */
    public FileModuleLoader(Logger logger, ModuleLayer parentModuleLayer) {
        if (logger == null) {
            throw new IllegalArgumentException("logger must not be null");
        }
        if (parentModuleLayer == null) {
            throw new IllegalArgumentException("parentModuleLayer must not be null");
        }
        this.logger = logger;
        this.parentModuleLayer = parentModuleLayer;
        // ModuleLayer.findLoader throws IllegalArgumentException when the layer has no module of
        // that name, so this constructor fails unless the parent layer contains the framework
        // module.
        this.parentClassLoader = parentModuleLayer.findLoader("com.e1c.ring.framework");
    }


    /**
     * Конструктор с явно заданным родительским загрузчиком классов.
     *
     * @param logger            логгер, не {@code null}
     * @param parentModuleLayer слой для родительского загрузчика, не {@code null}
     * @param parentClassLoader загрузчик классов для родительского модуля, не {@code null}
     */
    public FileModuleLoader(Logger logger, ModuleLayer parentModuleLayer, ClassLoader parentClassLoader) {
        if (logger == null) {
            throw new IllegalArgumentException("logger must not be null");
        }
        if (parentModuleLayer == null) {
            throw new IllegalArgumentException("parentModuleLayer must not be null");
        }
        if (parentClassLoader == null) {
            throw new IllegalArgumentException("parentClassLoader must not be null");
        }
        this.logger = logger;
        this.parentModuleLayer = parentModuleLayer;
        this.parentClassLoader = parentClassLoader;
    }

    /**
     * Загружает модуль из jar-файла.
     *
     * @param moduleId уникальный идентификатор модуля
     * @param source   путь к jar-файлу модуля
     * @throws com.e1c.ring.framework.impl.registry.ModuleLoadException
     *          в случае, когда не удалось загрузить модуль по каким-либо причинам,
     *          например, если jar-файл не найден, не является файлом или отсутствует манифест с необходимым атрибутом.
     * @throws IllegalArgumentException если moduleId или source равны {@code null}
     */
    @Nonnull
    @Override
    public IModuleInstance loadModule(ModuleId moduleId, URI source) throws ModuleLoadException {
        if (moduleId == null) {
            throw new IllegalArgumentException("moduleId must not be null");
        }
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }
        // The comparison ignores case, so FILE: URIs pass; a URI without a scheme yields null here
        // and is rejected.
        if (!"file".equalsIgnoreCase(source.getScheme())) {
            throw new ModuleLoadException(IMessagesList.Messages.unsupportedModuleLocation(moduleId), moduleId.getName());
        }
        // The elapsed time is logged in the finally block, so it is recorded for failed loads as
        // well as successful ones.
        final StopWatch sw = StopWatch.newStartedInstance(ChronoUnit.MILLIS);
        try {
            // new File(URI) throws IllegalArgumentException for a URI that is not absolute and
            // hierarchical or that has an authority, query or fragment; this happens outside
            // loadModuleImpl's catch, so it is not turned into ModuleLoadException.
            return loadModuleImpl(moduleId, new File(source));
        } finally {
            sw.stop();
            logger.trace("time(ModuleLoader#loadModule({}, ...)) = {} ms.", moduleId, sw.getElapsed());
        }
    }

    private IModuleInstance loadModuleImpl(ModuleId moduleId, File file) throws ModuleLoadException {
        final String name = moduleId.getName();
        // Existence and readability are checked first, so these common failures get specific
        // messages instead of the generic unexpected-error text.
        if (!isFile(file)) {
            throw new ModuleLoadException(IMessagesList.Messages.fileDoesNotExists(file), name);
        }
        if (!canRead(file)) {
            throw new ModuleLoadException(IMessagesList.Messages.cantReadFile(file), name);
        }
        try {
            // The manifest is read before anything else, so an invalid jar fails before any layer
            // or class loader is created.
            final RingModuleManifest manifest = readManifest(moduleId, file);
            // The finder covers every module in the directory that contains this jar, so the jar's
            // dependencies are looked for next to it.
            final var moduleFinder = ModuleFinder.of(file.getParentFile().toPath());
            // The roots are the names from the module path attribute. A module is looked for first
            // in the directory finder, then in the parent configuration, and then among the system
            // modules; binding also adds service providers. A missing module makes resolution
            // throw, and the catch below wraps that.
            final var configuration = parentModuleLayer.configuration().resolveAndBind(moduleFinder,
                ModuleFinder.ofSystem(), manifest.getModuleNames());
            // All modules of the new layer share one class loader; a failure here, for example two
            // modules holding the same package, is wrapped by the catch below.
            final var moduleLayer = parentModuleLayer.defineModulesWithOneLoader(configuration, parentClassLoader);
            // The class comes from the loader of the jar's own module, which is the shared loader
            // of the new layer; the cast to Class<IModule> is not checked at run time.
            final var moduleClass = (Class<IModule>) moduleLayer.findLoader(getMainModuleName(file))
                .loadClass(manifest.getModuleClassName());
            final ModuleContext moduleContext = new ModuleContext(moduleId, manifest.isUseNative());
            return new FileModuleInstance(moduleContext, file, moduleLayer, moduleClass);
        } catch (Throwable th) {
            // ModuleLoadException from the manifest checks is rethrown unchanged, so its specific
            // message survives. Every other throwable, including errors and the IOException from
            // opening the jar, is wrapped with the unexpected-error message and kept as the cause.
            if (th instanceof ModuleLoadException) {
                throw (ModuleLoadException)th;
            }
            String msg = IMessagesList.Messages.unexpectedException(file, th.getMessage());
            throw new ModuleLoadException(msg, th, name);
        }
    }

    private String getMainModuleName(File file) {
        // Opens a finder on the jar alone and takes the first module it reports, which gives the
        // jar's module name whether it is explicit or automatic. If no module is found, next()
        // throws NoSuchElementException, and loadModuleImpl wraps it.
        return ModuleFinder.of(file.toPath()).findAll().iterator().next().descriptor().name();
    }

    private boolean isFile(File f) {
        return f.isFile();
    }

    private boolean canRead(File f) {
        return f.canRead();
    }

    /**
     * Opens the jar only to read the manifest and closes it before returning. The checks run in
     * the order class name, spec version, module path, so the first bad attribute decides the
     * message. JarFile throws IOException for a file that is not a zip archive.
     */
    private RingModuleManifest readManifest(ModuleId moduleId, File file) throws IOException {
        try (var jar = new JarFile(file)) {
            final Manifest manifest = jar.getManifest();
            // getManifest returns null when the jar has no manifest entry.
            if (manifest == null) {
                throw new ModuleLoadException(IMessagesList.Messages.manifestNotFound(file), moduleId.getName());
            }
            final String moduleClassName = manifest.getMainAttributes().getValue(MODULE_ATTR);
            checkModuleClassName(moduleClassName, moduleId, file);
            final boolean useNative = Boolean.parseBoolean(manifest.getMainAttributes().getValue(USE_NATIVE_ATTR));
            final String rawSpecVersion = manifest.getMainAttributes().getValue(RING_MODULE_SPEC_VERSION_ATTR);
            final int specVersion = checkModuleSpecificationVersion(rawSpecVersion, moduleId);
            final String rawModulePath = manifest.getMainAttributes().getValue(RING_MODULE_PATH_ATTR);
            final Set<String> modulePath = checkModulePath(rawModulePath, moduleId, file);
            logger.trace("Parsed module path of ring module {}: {}", moduleId, modulePath);
            return new RingModuleManifest(moduleClassName, useNative, specVersion, modulePath);
        }
    }

    private void checkModuleClassName(String moduleClassName, ModuleId moduleId, File file) {
        if (isNullOrEmpty(moduleClassName)) {
            final String msg = IMessagesList.Messages.missingAttribute(file, MODULE_ATTR);
            throw new ModuleLoadException(msg, moduleId.getName());
        }
    }

    private int checkModuleSpecificationVersion(@Nullable String rawSpecVersion, ModuleId moduleId) {
        try {
            // For example, an absent attribute becomes 1 and fails the range check, while a
            // non-numeric value such as "2.0" throws NumberFormatException and gets the same
            // message, which shows the raw text.
            int specVersion = rawSpecVersion != null ? Integer.parseInt(rawSpecVersion) : UNDEFINED_VERSION;
            if (specVersion < MIN_SUPPORTED_SPEC_VERSION) {
                // ModuleLoadException is not a NumberFormatException, so it passes the catch below
                // unchanged.
                throw new ModuleLoadException(IMessagesList.Messages.invalidModuleSpec(moduleId.getName(), rawSpecVersion),
                    moduleId.getName());
            }
            return specVersion;
        } catch (NumberFormatException ex) {
            throw new ModuleLoadException(IMessagesList.Messages.invalidModuleSpec(moduleId.getName(), rawSpecVersion),
                moduleId.getName());
        }
    }

    private Set<String> checkModulePath(String rawModulePath, ModuleId moduleId, File file) {
        if (isNullOrEmpty(rawModulePath)) {
            final String msg = IMessagesList.Messages.missingAttribute(file, RING_MODULE_PATH_ATTR);
            throw new ModuleLoadException(msg, moduleId.getName());
        }
        // Splitting on runs of whitespace turns "a.core  a.api" into {a.core, a.api}. Set.of
        // throws IllegalArgumentException on a repeated name such as "a a", and loadModuleImpl
        // reports that as an unexpected error.
        return Set.of(rawModulePath.split("\\s+"));
    }

    /**
     * A string of only whitespace counts as present.
     */
    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // private class for storing basic data from ring module manifest of a jar-file
    private final static class RingModuleManifest {

        /**
         * Holds the attribute values that readManifest has already validated; readManifest is its
         * only creator.
         */
        private String moduleClassName;

        private boolean useNative;

        private int specVersion;

        private Set<String> moduleNames;

        RingModuleManifest(String moduleClassName, boolean useNative, int specVersion, Set<String> moduleNames) {
            this.moduleClassName = moduleClassName;
            this.useNative = useNative;
            this.specVersion = specVersion;
            this.moduleNames = moduleNames;
        }

        @Nonnull
        String getModuleClassName() {
            return moduleClassName;
        }

        boolean isUseNative() {
            return useNative;
        }

        int getSpecVersion() {
            return specVersion;
        }

        @Nonnull
        Set<String> getModuleNames() {
            return moduleNames;
        }
    }

    /**
     * Message texts for load failures, obtained through Messages, which LocalizableFactory creates
     * from this interface; each DefaultString gives the text, with numbered placeholders for the
     * arguments.
     */
    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Manifest not found in {0}.")
        String manifestNotFound(File file);

        @DefaultString("Manifest {0} does not contains attribute {1}.")
        String missingAttribute(File file, String attributeName);

        @DefaultString("Unexpected error when loading {0}: {1}")
        String unexpectedException(File file, String message);

        @DefaultString("File {0} does not exist or is not a file.")
        String fileDoesNotExists(File file);

        @DefaultString("Cannot read file {0}.")
        String cantReadFile(File file);

        @DefaultString("Unsupported module location, module: {0}.")
        String unsupportedModuleLocation(ModuleId moduleId);

        @DefaultString("Module \"{0}\" uses unsupported specification version \"{1}\".")
        String invalidModuleSpec(String moduleName, String specVersion);

    }

}
