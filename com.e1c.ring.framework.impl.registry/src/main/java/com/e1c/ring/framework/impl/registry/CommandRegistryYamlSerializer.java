package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.WillNotClose;
import com.e1c.chassis.gears.env.Architecture;
import com.e1c.chassis.gears.env.UnsupportedOsException;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.registry.CommandRegistryException;
import com.e1c.ring.framework.registry.CommandRegistryFormatException;
import com.e1c.ring.framework.registry.CommandRegistryStoreException;
import com.e1c.ring.framework.registry.CommandRegistryType;
import com.e1c.ring.framework.registry.DuplicatedModuleException;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.Version;
import com.e1c.ring.framework.registry.VersionFormatException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML serializer for the command registry.
 */
@NotThreadSafe
public class CommandRegistryYamlSerializer
{
	private static final String ARCH = "arch";
	private static final String FILE = "file";
	private static final String VERSION = "version";
	
	/**
	 * Applied after trimming and lower-casing, so "Foo " in the file is accepted and stored as
	 * "foo".
	 */
	private static final Pattern MODULE_NAME_PATTERN =
		Pattern.compile("[a-z][a-z0-9-_]*");

	private final Logger logger;

	public CommandRegistryYamlSerializer()
	{
		this.logger = LoggerFactory.getLogger(getClass());
	}

	public CommandRegistryYamlSerializer(Logger logger)
	{
		this.logger = logger;
	}
	
	/**
	 * @throws {@link CommandRegistryException} if input stream contains invalid data.
	 * @return modules parsed from yaml file.
	 */
	public Map<ModuleId, URI> read(
		final CommandRegistryType registryType,
		@WillNotClose final InputStream input)
		throws CommandRegistryException
	{
		if (input == null)
			throw new IllegalArgumentException("input must not be null");

		// Initialize yaml processor
		try {

			// SafeConstructor limits the result to standard YAML types such as maps, lists,
			// strings and numbers, so the document cannot construct arbitrary Java classes.
			Yaml yaml = new Yaml(new SafeConstructor());
			// Load command registry data from the stream
			Object rawData = yaml.load(input);
			
			if (rawData != null)
			{
				// The cast is unchecked. Wrong nested types fail later, inside this try, with
				// ClassCastException and become a format error. For example, an unquoted "version:
				// 1.0" loads as a number and fails when read as a String.
				@SuppressWarnings("unchecked")
				Map<String, List<Map<String, String>>> data =
					(Map<String, List<Map<String, String>>>) rawData;

				// Parse registry structure
				return parseConfiguration(data, registryType);
			}

			// An empty stream or empty document yields an empty map, not an error.
			return Collections.emptyMap();
		}
		catch (ClassCastException | YAMLException ex)
		{
			logger.debug(ex.getMessage(), ex);
			throw new CommandRegistryFormatException(
				IMessagesList.Messages.invalidRegistryFormat());
		}
	}

	/**
	 * Parses command registry data and performs basic checks:
	 * <ul>
	 * <li>module name must match {@link #MODULE_NAME_PATTERN}</li>
	 * <li>each module should be stored exactly once in the same architecture</li>
	 * <li>{@link #VERSION}, {@link #ARCH} and {@link #FILE} attributes must have valid values</li>
	 * </ul>
	 * @return parsed modules.
	 */
	private Map<ModuleId, URI> parseConfiguration(
		Map<String, List<Map<String, String>>> data,
		CommandRegistryType registryType)
	{
		Map<ModuleId, URI> modules = new HashMap<>();
		
		// Invalid names, null definitions and entries with any invalid attribute are logged and
		// skipped. Only a duplicate id aborts the whole read.
		for (Map.Entry<String, List<Map<String, String>>> entry : data.entrySet())
		{
			String moduleName = parseModuleName(entry.getKey());
			if (moduleName == null)
				continue;

			List<Map<String, String>> moduleDefs = entry.getValue();
			if (moduleDefs == null)
			{
				logger.warn(IMessagesList.Messages.invalidModuleDef(moduleName));
				continue;
			}

			// For each module parse its version, architecture and source uri
			for (Map<String, String> attrs : moduleDefs)
			{
				if (attrs == null)
				{
					logger.warn(IMessagesList.Messages.invalidModuleDef(moduleName));
					continue;
				}
				
				// All three attributes are parsed before the check below, so one entry can log
				// several warnings.
				Version version = parseVersion(moduleName, attrs);
				Architecture architecture = parseArchitecture(moduleName, attrs);
				URI file = parseFile(moduleName, attrs);
				
				if (version != null && architecture != null && file != null)
				{
					ModuleId moduleId = new ModuleId(moduleName, version, architecture, registryType);
					
					// Keys "Foo" and "foo" both normalize to "foo", so their entries can collide
					// here as duplicates.
					if (modules.put(moduleId, file) != null)
					{
						throw new DuplicatedModuleException(
							IMessagesList.Messages.duplicateModule(moduleId), moduleId);
					}
				}
			}
		}
		return modules;
	}

	/**
	 * Trims and makes lowercase the name of the module and performs validation.
	 * @param rawName raw parsed name.
	 * @return normalized name if name is valid or <code>null</code> otherwise.
	 */
	private String parseModuleName(String rawName)
	{
		String name = rawName.trim().toLowerCase();
		// A blank name is skipped silently. Only names that fail the pattern are logged.
		if (name.isEmpty())
			return null;
		if (!MODULE_NAME_PATTERN.matcher(name).matches())
		{
			logger.warn(IMessagesList.Messages.invalidModuleName(name));
			return null;
		}
		
		return name;
	}
	
	/**
	 * Validates module version.
	 * @param moduleName name of the module to which the version belongs. Required for errors
	 * messages.
	 * @param attrs module version, architecture and URI to module source.
	 * @return {@link Version} parsed if the version is valid or <code>null</code> otherwise.
	 */
	private Version parseVersion(String moduleName, Map<String, String> attrs)
	{
		String versionString = attrs.get(VERSION);
		Version version;
		try
		{
			version = Version.valueOf(versionString);
		}
		catch (VersionFormatException ex)
		{
			logger.debug(ex.getMessage());
			logger.warn(IMessagesList.Messages.invalidVersion(moduleName, versionString));
			return null;
		}
		
		return version;
	}

	/**
	 * Validates module architecture.
	 * @param moduleName name of the module to which architecture belongs. Required for errors
	 * messages.
	 * @param attrs module version, architecture and URI to module source.
	 * @return {@link Architecture} parsed if architecture is valid or <code>null</code> otherwise.
	 */
	private Architecture parseArchitecture(String moduleName, Map<String, String> attrs)
	{
		// Parse architecture
		String archString = attrs.get(ARCH);
		// Missing, empty and unknown architecture names all produce the same warning.
		if (!isNullOrEmpty(archString))
		{
			Architecture architecture = Architecture.findByName(archString);
			if (architecture != null)
				return architecture;
		}

		logger.warn(IMessagesList.Messages.invalidArch(moduleName, archString));
		return null;
	}

	/**
	 * Validates module source URI.
	 * @param moduleName name of the module to which source URI belongs. Required for error
	 * messages.
	 * @param attrs module version, architecture and URI to module source.
	 * @return {@link URI} if the value is valid or <code>null</code> otherwise.
	 */
	private URI parseFile(String moduleName, Map<String, String> attrs)
	{
		// Parse file uri
		String file = attrs.get(FILE);
		if (isNullOrEmpty(file))
		{
			logger.warn(IMessagesList.Messages.invalidLocation(moduleName, file));
			return null;
		}
		
		try
		{
			// A relative path is resolved against the current working directory, because
			// Path.toUri always returns an absolute URI.
			return Paths.get(file).toUri();
		}
		catch (InvalidPathException ex)
		{
			logger.warn(IMessagesList.Messages.invalidLocation(moduleName, file));
			return null;
		}
	}

	public void write(final Map<ModuleId, URI> modules, @WillNotClose final OutputStream out)
	{
		if (out == null)
			throw new IllegalArgumentException("output stream must not be null");

		// The writer is never closed, so the caller's stream stays open. That makes the flush
		// below the only thing that pushes buffered bytes to out.
		Writer pw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try
		{
			writeHeader(pw);

			if (!modules.isEmpty())
			{
				// Serializing data
				YamlDumper.writeYaml(generateData(modules), pw);
			}

			pw.flush();

		} catch (IOException | YAMLException | UnsupportedOsException ex)
		{
			logger.debug(ex.getMessage(), ex);
			throw new CommandRegistryStoreException(
				IMessagesList.Messages.unexpectedException(ex.getMessage()));
		}
	}
	
	private void writeHeader(Writer pw) throws IOException
	{
		// The header is a YAML comment, so read ignores it. The timestamp makes every write differ
		// even when modules are unchanged.
		pw.write("# ring-commands.cfg generated at: " + new Date());
		pw.write(System.lineSeparator());
		pw.write(System.lineSeparator());
	}
	
	private Object generateData(Map<ModuleId, URI> modules)
	{
		Map<String, List<Map<String, String>>> data = new HashMap<>();
		
		for (Map.Entry<ModuleId, URI> reg : modules.entrySet())
		{
			ModuleId moduleId = reg.getKey();
			URI source = reg.getValue();
			
			// Save module/version/architecture
			List<Map<String, String>> regsForModule = data.computeIfAbsent(
				moduleId.getName(), x -> new ArrayList<>(2));

			// new File(URI) accepts only file URIs and throws IllegalArgumentException for others.
			// Map.of rejects null values.
			regsForModule.add(Map.of(
				FILE, new File(source).getAbsolutePath(),
				ARCH, moduleId.getArchitecture().getName(),
				VERSION, moduleId.getVersion().toString()));
		}
		
		return data;
	}
	
	private static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	@Localizable
	interface IMessagesList
	{
		static final IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Invalid command registry file format.")
		String invalidRegistryFormat();

		@DefaultString("Invalid module name: \"{0}\".")
		String invalidModuleName(String name);

		@DefaultString("Invalid or empty version for module \"{0}\": {1}.")
		String invalidVersion(String moduleName, String version);
		
		@DefaultString("Invalid or empty architecture for module \"{0}\": \"{1}\".")
		String invalidArch(String moduleName, String arch);
		
		@DefaultString("Invalid or empty file location for module \"{0}\": {1}.")
		String invalidLocation(String moduleName, String file);
		
		@DefaultString("The command registry contains multiple entries for module \"{0}\".")
		String duplicateModule(ModuleId moduleId);
				
		@DefaultString("Invalid command registry entry for module \"{0}\".")
		String invalidModuleDef(String moduleName);
		
		@DefaultString("Unexpected exception: {0}")
		String unexpectedException(String message);
	}
}
