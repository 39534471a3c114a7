package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.env.IEnvironment;
import com.e1c.chassis.gears.time.StopWatch;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.registry.CantWriteInstanceRegistryFileException;
import com.e1c.ring.framework.registry.IInstanceRegistry;
import com.e1c.ring.framework.registry.Instance;
import com.e1c.ring.framework.registry.InstanceRegistryConfigNotFoundException;
import com.e1c.ring.framework.registry.InstanceRegistryException;
import com.e1c.ring.framework.registry.InstanceRegistryReadException;
import com.e1c.ring.framework.registry.InstanceRegistryStoreException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.temporal.ChronoUnit;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;

/**
 * Реализация {@link IInstanceRegistry}, которая загружает и сохраняет данные
 * в файле {@code server-instances.cfg} на местной файловой системе, в YAML формате.
 *
 * @see LocationResolver
 */
@NotThreadSafe
public final class PlatformFileInstanceRegistry extends SimpleInstanceRegistry
{
  /** Переменная окружения, содержащая путь до файла с реестром */
  public static final String ENV = "E1C_SERVER_INSTANCES";

  /** Имя файла по умолчанию */
  public static final String DEFAULT_FILE = "server-instances.cfg";

  private final Path configFile;

  /**
   * Создает {@link IInstanceRegistry}.
   *
   * @param env окружение команды с поддержкой переменных окружения
   * @param logger логгер, его использует только команда
   * @return построенный реестр инстансов (не {@code null})
   *
   * @throws InstanceRegistryConfigNotFoundException если не найден файл реестра инстансов
   * @throws InstanceRegistryReadException если произошли ошибки при чтении файла реестра инстансов
   */
  @Nonnull
  public static IInstanceRegistry create(IEnvironment env, Logger logger)
      throws InstanceRegistryException
  {
    return create(env, logger, null);
  }

  /**
   * Создает {@link IInstanceRegistry}.
   *
   * @param env окружение команды с поддержкой переменных окружения
   * @param logger логгер, его использует только команда
   * @param explicitConfig путь к файлу, настройки которого будут считаны.
   * @return построенный реестр инстансов (не {@code null})
   *
   * @throws InstanceRegistryConfigNotFoundException если не найден файл реестра инстансов
   * @throws InstanceRegistryReadException если произошли ошибки при чтении файла реестра инстансов
   */
  @Nonnull
  public static IInstanceRegistry create(IEnvironment env, Logger logger, @Nullable Path explicitConfig)
      throws InstanceRegistryException
  {
    StopWatch sw = StopWatch.newStartedInstance(ChronoUnit.MILLIS);

    try
    {
      LocationResolver resolver = new LocationResolver(env, logger);
      // Unlike the command registry there is no user level, and the path is used as resolved,
      // without being made absolute or normalized.
      Path config = resolver.resolveSystem(explicitConfig, ENV, DEFAULT_FILE);
      logger.debug("Instances registry configuration file: {}", config); //$NON-NLS-1$

      InstanceRegistryYamlSerializer store = new InstanceRegistryYamlSerializer(logger);
      // The return inside this block still passes through finally, so the timing is logged on
      // success too.
      try (InputStream in = openConfig(logger, config);)
      {
        Set<Instance> instances = store.read(in);
        // The configFile kept here is the same path that write() later overwrites.
        return new PlatformFileInstanceRegistry(logger, config, instances);
      }
    }
    catch (LocationResolver.ResolverException ex)
    {
      // A resolution failure becomes a not-found error with the resolver's message.
      throw new InstanceRegistryConfigNotFoundException(ex.getMessage());
    }
    catch (IOException ex)
    {
      // The stack trace is logged at debug only. The thrown exception keeps just the message.
      logger.debug(ex.getMessage(), ex);
      throw new InstanceRegistryReadException(IMessagesList.Messages.cantReadInstanceRegistry(ex.getMessage()));
    }
    finally
    {
      sw.stop();
      logger.trace("time(PlatformFileInstanceRegistry#create() = {} ms.", sw.getElapsed());
    }
  }

  /**
   * Конструктор.
   */
  private PlatformFileInstanceRegistry(Logger logger, Path configFile, Set<Instance> instances)
  {
    // The read instances are handed to the superclass, and write() saves that superclass's
    // instances map.
    super(instances, logger);
    this.configFile = configFile;
  }

  /**
   * Записывает данные реестра компонентов в файл.
   *
   * @throws InstanceRegistryStoreException если не удалось записать файл реестра
   */
  @Override
  public void write() throws InstanceRegistryStoreException
  {
    // There is no change tracking here: every call rewrites the whole file, creating or truncating
    // it.
    try
    {
      Path dir = configFile.getParent();

      if (dir != null)
        Files.createDirectories(dir);

      try (OutputStream out = Files.newOutputStream(configFile))
      {
        InstanceRegistryYamlSerializer store = new InstanceRegistryYamlSerializer(logger);
        store.write(instances.values(), out);
      }
    }
    catch (IOException ex)
    {
      logger.debug(ex.getMessage(), ex);
      String message = IMessagesList.Messages.cantWriteRegistry(configFile);
      // The path travels with the exception so callers can report which file failed.
      throw new CantWriteInstanceRegistryFileException(message, configFile);
    }
  }

  /**
   * Открывает файл реестра инстансов на чтение
   *
   * @param logger логгер
   * @param file файл реестра инстансов
   * @return пустой {@link ByteArrayInputStream}, если файла нет,
   *         {@link FileInputStream}, если файл есть (не {@code null})
   * @throws InstanceRegistryConfigNotFoundException если ошибка при открытии файла
   */
  private static InputStream openConfig(Logger logger, Path file)
  {
    try
    {
      // Проверяется наличие файла.
      if (Files.isRegularFile(file) && Files.exists(file))
        return new FileInputStream(file.toFile());

      logger.debug("Instance registry file {} does not exist.", file); //$NON-NLS-1$
      return new ByteArrayInputStream(new byte[0]);
    }
    catch (FileNotFoundException ex)
    {
      logger.debug(ex.getMessage(), ex);
      throw new InstanceRegistryConfigNotFoundException(IMessagesList.Messages.instanceRegistryNotFound(file.toString()));
    }
  }

  /**
   * Ресурсы локализации класса.
   */
  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Instance registry file {0} is not found.")
    String instanceRegistryNotFound(String file);

    @DefaultString("Cannot write instance registry to file {0}.")
    String cantWriteRegistry(Path file);

    @DefaultString("Cannot read component instance registry: {0}.")
    String cantReadInstanceRegistry(String reason);
  }
}
