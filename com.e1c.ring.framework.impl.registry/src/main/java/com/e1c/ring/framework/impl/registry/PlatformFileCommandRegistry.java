package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.env.IEnvironment;
import com.e1c.chassis.gears.time.StopWatch;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.registry.CommandRegistryConfigNotFoundException;
import com.e1c.ring.framework.registry.CommandRegistryException;
import com.e1c.ring.framework.registry.CommandRegistryReadException;
import com.e1c.ring.framework.registry.CommandRegistryStoreException;
import com.e1c.ring.framework.registry.CommandRegistryType;
import com.e1c.ring.framework.registry.ICommandRegistry;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.ModuleQuery;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;

/**
 * Реализация {@link ICommandRegistry}, которая хранит данные на местной файловой системе, в YAML файле.
 *
 * @see LocationResolver
 */
@NotThreadSafe
public final class PlatformFileCommandRegistry implements ICommandRegistry
{
  /** Переменная окружения, содержащая путь до файла с центральным реестром команд */
  public static final String CENTRAL_ENV = "E1C_RING_COMMANDS";

  /** Переменная окружения, содержащая путь до файла с реестром команд пользователя */
  public static final String USER_ENV = "E1C_RING_COMMANDS_USER";

  /** Имя файла центральный/пользовательский реестр команд */
  public static final String DEFAULT_FILE = "ring-commands.cfg";

  private final Path centralConfig;
  private final Path userConfig;
  private final CommandRegistryData data;
  private final Logger logger;

  /**
   * Читает центральный и пользовательский файлы реестра команд.
   * <ul>
   *   <li>Если файл не существует, соответствующий уровень реестра считается пустым.</li>
   *   <li>Если файл существует, но не читаемый, пробрасывается исключение.</li>
   * </ul>
   *
   * @param env окружение команды с поддержкой переменных окружения
   * @param logger логгер, его использует только команда
   * @return построенный реестр команд (не {@code null})
   * @throws CommandRegistryConfigNotFoundException если не найден файл реестра команд
   * @throws CommandRegistryReadException если произошли ошибки при чтении файла реестра команд
   */
  @Nonnull
  public static ICommandRegistry create(IEnvironment env, Logger logger) throws CommandRegistryException
  {
    return create(env, logger, null /* explicitCentralConfig */, null /* explicitUserConfig */);
  }

  /**
   * Читает центральный и пользовательский файлы реестра команд.
   * <ul>
   *   <li>Если файл не существует, соответствующий уровень реестра считается пустым.</li>
   *   <li>Если файл существует, но не читаемый, пробрасывается исключение.</li>
   * </ul>
   *
   * @param env окружение команды с поддержкой переменных окружения
   * @param logger логгер, его использует только команда
   * @param explicitCentralConfig путь к центральному файлу комманд. Не обязательный.
   * @param explicitUserConfig путь к пользовательскому файлу команд. Не обязательный.
   * @return построенный реестр команд (не {@code null})
   * @throws CommandRegistryConfigNotFoundException если не найден файл реестра команд
   * @throws CommandRegistryReadException если произошли ошибки при чтении файла реестра команд
   */
  @Nonnull
  public static ICommandRegistry create(IEnvironment env, Logger logger, @Nullable Path explicitCentralConfig,
      @Nullable Path explicitUserConfig) throws CommandRegistryException
  {
    Path centralConfig;
    Path userConfig;
    PlatformFileCommandRegistry registry;

    StopWatch sw = StopWatch.newStartedInstance(ChronoUnit.MILLIS);

    try
    {
      LocationResolver resolver = new LocationResolver(env, logger);
      // Resolved once and made absolute and normalized, so log messages and the later write() both
      // use these exact paths.
      centralConfig = resolver.resolveSystem(explicitCentralConfig, CENTRAL_ENV, DEFAULT_FILE).toAbsolutePath()
          .normalize();
      logger.debug("Central command registry configuration file: {}", centralConfig); //$NON-NLS-1$

      userConfig = resolver.resolveUser(explicitUserConfig, USER_ENV, DEFAULT_FILE).toAbsolutePath().normalize();
      logger.debug("User command registry configuration file: {}", userConfig); //$NON-NLS-1$

      CommandRegistryYamlSerializer store = new CommandRegistryYamlSerializer(logger);

      // Both streams are opened before either is read. If opening the user file throws, the
      // central stream already opened is still closed. An IOException from closing also reaches
      // the catch below.
      try (
          InputStream centralInput = openConfig(logger, centralConfig);
          InputStream userInput = openConfig(logger, userConfig);)
      {
        // A missing file arrives here as an empty stream, so that level reads as having no modules
        // rather than failing.
        Map<ModuleId, URI> centralModules = store.read(CommandRegistryType.CENTRAL, centralInput);
        Map<ModuleId, URI> userModules = store.read(CommandRegistryType.USER, userInput);
        // Central and user maps stay separate so that write() can save each level back to its own
        // file.
        CommandRegistryData data = new CommandRegistryData(centralModules, userModules);
        registry = new PlatformFileCommandRegistry(centralConfig, userConfig, data, logger);
      }
    }
    catch (LocationResolver.ResolverException ex)
    {
      // A path that cannot be resolved is reported as a missing configuration, keeping only the
      // resolver's message.
      throw new CommandRegistryConfigNotFoundException(ex.getMessage());
    }
    catch (IOException ex)
    {
      // The full stack trace goes only to the debug log. The thrown exception carries just the
      // message text.
      logger.debug(ex.getMessage(), ex);
      throw new CommandRegistryReadException(IMessagesList.Messages.cantReadCommandRegistry(ex.getMessage()));
    }
    finally
    {
      // Runs on every exit path, so the elapsed time is logged even when creation fails.
      sw.stop();
      logger.trace("time(PlatformFileCommandRegistry#create() = {} ms.", sw.getElapsed());
    }

    // Reached only when the inner block completed. Every other path throws, so registry is always
    // assigned here.
    return registry;
  }

  /**
   * Конструктор.
   */
  private PlatformFileCommandRegistry(Path centralConfig, Path userConfig, CommandRegistryData data, Logger logger)
  {
    this.centralConfig = centralConfig;
    this.userConfig = userConfig;
    this.data = data;
    this.logger = logger;
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public Set<ModuleId> getModules()
  {
    return data.getAllModuleIds();
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public ModuleId findModule(ModuleQuery query)
  {
    if (query == null)
      throw new IllegalArgumentException("query must not be null");

    return data.findModule(query);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public URI getModuleSource(ModuleId moduleId)
  {
    if (moduleId == null)
      throw new IllegalArgumentException("moduleId must not be null");

    return data.getModuleSource(moduleId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void update(ModuleId moduleId, URI moduleSource)
  {
    if (moduleId == null)
      throw new IllegalArgumentException("moduleId must not be null");
    if (moduleSource == null)
      throw new IllegalArgumentException("moduleSource must not be null");

    data.update(moduleId, moduleSource);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void remove(ModuleId moduleId)
  {
    if (moduleId == null)
      throw new IllegalArgumentException("moduleId must not be null");

    data.remove(moduleId);
  }

  /**
   * Если были изменения, сохраняет их в файлы центрального и пользовательского реестров команд.
   * Центральный реестр сохраняется в центральный файл, а пользовательский в пользовательский.
   *
   * @throws CommandRegistryStoreException при неудачной попытке сохранить обновленные данные реестра команд
   */
  @Override
  public void write()
  {
    // Both levels are attempted even if the central write fails. When both fail, the user failure
    // is thrown with the central one attached as suppressed.
    CommandRegistryStoreException failure = null;

    try
    {
      writeModules(CommandRegistryType.CENTRAL, centralConfig);
    }
    catch (CommandRegistryStoreException ex)
    {
      failure = ex;
    }

    try
    {
      writeModules(CommandRegistryType.USER, userConfig);
    }
    catch (CommandRegistryStoreException ex)
    {
      if (failure != null)
        ex.addSuppressed(failure);
      failure = ex;
    }

    if (failure != null)
      throw failure;
  }

  private void writeModules(CommandRegistryType registryType, Path configFile)
  {
    // An unchanged level is not rewritten, so its file keeps its timestamp and is never created
    // needlessly.
    if (!data.isUpdated(registryType))
      return;

    try
    {
      // The path is absolute, so the parent is null only for a filesystem root.
      Path dir = configFile.getParent();
      if (dir != null)
        Files.createDirectories(dir);

      // With default options the file is created if absent and truncated if present.
      try (OutputStream out = Files.newOutputStream(configFile))
      {
        CommandRegistryYamlSerializer store = new CommandRegistryYamlSerializer(logger);
        store.write(data.getModules(registryType), out);
        // Cleared only after serialization succeeds. A failed write leaves the flag set, so the
        // next write() tries again.
        data.resetUpdated(registryType);
      } // Files.newOutputStream
    } // try
    catch (IOException ex)
    {
      logger.debug(ex.getMessage(), ex);
      // The message names only the file. The cause is visible only in the debug log.
      throw new CommandRegistryStoreException(IMessagesList.Messages.cantWriteRegistry(configFile));
    }
  }

  /**
   * Открывает файл реестра команд на чтение
   *
   * @param logger логгер
   * @param file файл реестра команд
   * @return пустой {@link ByteArrayInputStream}, если файла нет,
   *         {@link FileInputStream}, если файл есть (не {@code null})
   * @throws CommandRegistryConfigNotFoundException если ошибка при открытии файла
   */
  private static InputStream openConfig(Logger logger, Path file)
  {
    try
    {
      // Проверяется наличие файла.
      if (Files.isRegularFile(file) && Files.exists(file))
        return new FileInputStream(file.toFile());

      logger.debug("Command registry file {} does not exist.", file); //$NON-NLS-1$
      // An empty stream, rather than null, lets the caller read a missing file the same way as an
      // empty one.
      return new ByteArrayInputStream(new byte[0]);
    }
    catch (FileNotFoundException ex)
    {
      logger.debug(ex.getMessage(), ex);
      throw new CommandRegistryConfigNotFoundException(IMessagesList.Messages.commandRegistryNotFound(file.toString()));
    }
  }

  /**
   * Ресурсы локализации класса.
   */
  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Command registry file {0} is not found.")
    String commandRegistryNotFound(String file);

    @DefaultString("Cannot write command registry to file {0}.")
    String cantWriteRegistry(Path file);

    @DefaultString("Cannot read command registry: {0}")
    String cantReadCommandRegistry(String reason);
  }
}
