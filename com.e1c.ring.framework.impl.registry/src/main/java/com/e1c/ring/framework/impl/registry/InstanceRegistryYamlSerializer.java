/*
 * Converts between a collection of Instance objects and a YAML mapping from each instance name to
 * a nested map with type and path keys. write emits a commented header with the current time
 * followed by the mapping, and flushes without closing the caller's stream. read parses with
 * SnakeYAML's SafeConstructor, and parseConfiguration then filters the entries. Bad names and
 * rejected roots are logged and skipped, while a missing type or a root already used by an
 * accepted instance throws. Apart from the logger the class keeps no state, and it is annotated as
 * not thread-safe.
 */
package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.WillNotClose;
import com.e1c.chassis.gears.env.UnsupportedOsException;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.registry.DuplicatedInstanceRootException;
import com.e1c.ring.framework.registry.Instance;
import com.e1c.ring.framework.registry.InstanceChecks;
import com.e1c.ring.framework.registry.InstanceRegistryException;
import com.e1c.ring.framework.registry.InstanceRegistryFormatException;
import com.e1c.ring.framework.registry.InstanceRegistryStoreException;
import com.e1c.ring.framework.registry.InstanceWithoutTypeException;
import com.e1c.ring.framework.registry.InvalidInstanceNameException;
import com.e1c.ring.framework.registry.InvalidInstanceRootException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Сериализация данных о зарегистрированных компонентных экземплярах в формат YAML.
 *
 * <p>Класс основан на SnakeYAML для обработки yaml.</p>
 */
@NotThreadSafe
public final class InstanceRegistryYamlSerializer {

    /**
     * Keys of each instance's nested map, shared by generateData and parseConfiguration so that
     * written files read back.
     */
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private Logger logger;

    /**
     * Конструктор.
     *
     * <p>При данной инициализации объекта будет использован логгер класса по умолчанию.</p>
     */
    public InstanceRegistryYamlSerializer() {
        this.logger = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * Конструктор сериализатора.
     *
     * @param logger логгер для журналирования событий сериализации
     */
    public InstanceRegistryYamlSerializer(Logger logger) {
        this.logger = logger;
    }

    /**
     * Записать информацию о зарегистрированных экземплярах компонентов в поток вывода.
     *
     * @param instances зарегистрированные экземпляры компонентов
     * @param out       поток для записи не {@code null}
     * @throws com.e1c.ring.framework.registry.InstanceRegistryStoreException     если произошла ошибка записи потока
     */
    public void write(Collection<Instance> instances, @WillNotClose OutputStream out) throws InstanceRegistryStoreException {
        if (out == null) {
            throw new IllegalArgumentException("output stream must not be null");
        }
        // The writer wraps the caller's stream and is flushed but never closed, because closing an
        // OutputStreamWriter also closes out.
        final Writer pw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        try {
            writeHeader(pw);
            // An empty collection writes only the header; read later loads that as null and
            // returns an empty set.
            if (!instances.isEmpty()) {
                YamlDumper.writeYaml(generateData(instances), pw);
            }
            // Flushing pushes the characters buffered in the encoder into out; without it, out
            // could miss data.
            pw.flush();
        } catch (IOException | YAMLException | UnsupportedOsException ex) {
            // The full exception goes only to the debug log; the thrown exception carries just its
            // message text.
            logger.debug(ex.getMessage(), ex);
            throw new InstanceRegistryStoreException(IMessagesList.Messages.unexpectedException(ex.getMessage()));
        }
    }

    private void writeHeader(Writer pw) throws IOException {
        // The line starts with #, so YAML treats it as a comment and read ignores it;
        // Date.toString renders the time in the default time zone.
        pw.write("# server-instances.cfg generated at: " + new Date());
        pw.write(System.lineSeparator());
        pw.write(System.lineSeparator());

    }

    private Map<String, Map<String, String>> generateData(Collection<Instance> instances) {
        // Keyed by instance name, so two instances with the same name leave only the one iterated
        // last.
        final Map<String, Map<String, String>> data = new HashMap<>();
        for (Instance i : instances) {
            final Map<String, String> params = new HashMap<>();
            params.put(TYPE, i.getComponent());
            params.put(PATH, i.getRoot().toString());
            data.put(i.getName(), params);
        }
        return data;
    }

    /**
     * Считывание данных из yaml-файла.
     *
     * @param input поток считывания данных из файла
     * @return множество системных компонентных экземпляров платформы 1CE
     * @throws com.e1c.ring.framework.registry.InstanceRegistryFormatException
     *          если ошибка формата yaml-файла
     */
    @Nonnull
    public Set<Instance> read(@WillNotClose InputStream input) throws InstanceRegistryException {
        if (input == null) {
            throw new IllegalArgumentException("input must not be null");
        }
        try {
            // SafeConstructor builds only standard YAML types such as maps, lists, strings and
            // numbers, never arbitrary classes.
            final Yaml yaml = new Yaml(new SafeConstructor());
            // The assignment casts to Map, so a top-level list or scalar throws ClassCastException
            // here. Nested types are checked only when parseConfiguration reads them, and those
            // casts fail inside this try too.
            final Map<String, Map<String, String>> data = yaml.load(input);
            // An empty stream, or one holding only comments such as a header-only file, loads as
            // null.
            if (data != null) {
                return parseConfiguration(data);
            } else {
                return Collections.emptySet();
            }
        } catch (ClassCastException | YAMLException ex) {
            logger.debug(ex.getMessage(), ex);
            throw new InstanceRegistryFormatException(IMessagesList.Messages.invalidRegistryFormat());
        }
    }

    private Set<Instance> parseConfiguration(Map<String, Map<String, String>> data) {
        final Set<Instance> instances = new HashSet<>();
        for (Map.Entry<String, Map<String, String>> kv : data.entrySet()) {
            // A non-string key such as 123 fails the String cast here and becomes a format error
            // in read.
            final String name = kv.getKey();

            // Пропускаются экземпляры с пустым именем.
            if (name.isBlank()) {
                continue;
            }

            // Выполняется проверка имени компонентного экземпляра, при ошибке она записывается в журнал.
            try {
                InstanceChecks.checkInstanceName(name);
            } catch (InvalidInstanceNameException ex) {
                // An invalid name is only logged, so one bad entry does not block the rest.
                logger.warn(ex.getMessage());
                continue;
            }

            // Выполняется проверка типа экземпляра.
            final String type = kv.getValue() != null ? kv.getValue().get(TYPE) : null;
            // A null nested map, as with a bare "name:" entry, also ends up here, so the PATH
            // lookup below always gets a non-null map. A numeric type such as 5 fails the String
            // cast instead. Unlike the name checks, a missing type throws rather than skipping the
            // entry.
            if (type == null || type.isEmpty()) {
                final String msg = IMessagesList.Messages.instanceWithoutTypeException(name);
                throw new InstanceWithoutTypeException(msg, name);
            }

            // Выполняется проверка параметра path компонентного экземпляра.
            final String path = kv.getValue().get(PATH);

            // Если путь не прошел проверку, экземпляр пропускается, а ошибка записывается в журнал.
            if (!checkRootFile(instances, name, path)) {
                // The root is compared only with instances already accepted, so an entry skipped
                // earlier cannot clash with later ones.
                continue;
            }

            // Экземпляр добавляется в список доступных экземпляров.
            final Instance instance = new Instance(type, name, path);
            instances.add(instance);
        }
        return instances;
    }

    /**
     * Returns false, after logging, for a root that InstanceChecks rejects, and throws when the
     * root matches one already accepted; true means the entry can be added.
     */
    private boolean checkRootFile(Set<Instance> instances, String instanceName, String path) {
        try {
            InstanceChecks.checkInstanceRoot(instanceName, path);
        } catch (InvalidInstanceRootException ex) {
            logger.warn(ex.getMessage());
            return false;
        }
        // Path.equals compares paths as text without touching the file system, so "/a/b" and
        // "/a/./b" count as different roots.
        final Path root = Paths.get(path);
        for (Instance i : instances) {
            if (root.equals(i.getRoot())) {
                final String msg = IMessagesList.Messages.duplicatedInstanceRoot(instanceName, path);
                // A shared root ends the whole parse instead of skipping one entry.
                throw new DuplicatedInstanceRootException(msg, instanceName, path);
            }
        }
        return true;
    }

    /**
     * Message texts for this class, obtained through Messages, which LocalizableFactory creates
     * from this interface.
     */
    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Duplicate component instance name: \"{0}\".")
        String instanceAlreadyExist(String instanceName);

        @DefaultString("Cannot delete component instance \"{0}\" because it does not exist.")
        String instanceMustExist(String instanceName);

        @DefaultString("Component instance \"{0}\" does not have a type.")
        String instanceWithoutTypeException(String instanceName);

        @DefaultString("Component instance directory {1} is not unique. Instance name: \"{0}\".")
        String duplicatedInstanceRoot(String instanceName, String path);

        @DefaultString("Invalid component instance registry file format.")
        String invalidRegistryFormat();

        @DefaultString("Unexpected exception: {0}")
        String unexpectedException(String message);

    }

}
