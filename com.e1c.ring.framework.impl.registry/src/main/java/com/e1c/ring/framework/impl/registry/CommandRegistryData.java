package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.gears.env.Architecture;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.registry.CommandRegistryType;
import com.e1c.ring.framework.registry.ModuleArchitectureNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleArchitectureRequiredException;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.ModuleNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleQuery;
import com.e1c.ring.framework.registry.ModuleRegistryRequiredException;
import com.e1c.ring.framework.registry.ModuleVersionNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleVersionRequiredException;
import com.e1c.ring.framework.registry.Version;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.jcip.annotations.NotThreadSafe;

/**
 * In-memory data structure storing data from central and user registry.
 */
@NotThreadSafe
final class CommandRegistryData
{
	/**
	 * All modules registered in both central and user command registries.
	 */
	private Map<ModuleId, URI> modules;
	
	/**
	 * Indicates that the command registry has changes vs. the version on disk.
	 */
	private boolean centralRegistryUpdated;
	private boolean userRegistryUpdated;

	/**
	 * Each map must hold only ids of its own registry type; any mismatch rejects the whole
	 * construction and lists the offending ids.
	 */
	CommandRegistryData(Map<ModuleId, URI> centralModules, Map<ModuleId, URI> userModules)
	{
		if (centralModules == null)
			throw new IllegalArgumentException("centralModules must not be null");
		if (userModules == null)
			throw new IllegalArgumentException("userModules must not be null");
		Object[] arr = centralModules.keySet().stream()
			.filter(id -> id.getRegistryType().equals(CommandRegistryType.USER)).toArray();
		if (arr.length > 0)
			throw new IllegalArgumentException(
				"Central registry modules must not contain user registry modules: "
					+ Arrays.toString(arr));
		arr = userModules.keySet().stream()
			.filter(id -> id.getRegistryType().equals(CommandRegistryType.CENTRAL)).toArray();
		if (arr.length > 0)
			throw new IllegalArgumentException(
				"User registry modules must not contain central registry modules: "
					+ Arrays.toString(arr));

		// Works on a private copy, so later update and remove calls never write into the caller's
		// maps.
		modules = new HashMap<>(centralModules);
		modules.putAll(userModules);
	}

	/**
	 * Returns all modules registered in user and central registry.
	 */
	@Nonnull
	Set<ModuleId> getAllModuleIds()
	{
		// Returns an immutable snapshot that later update or remove calls do not change.
		return Set.copyOf(modules.keySet());
	}

	/**
	 * Returns all modules registered in specified registry.
	 */
	Map<ModuleId, URI> getModules(CommandRegistryType registryType)
	{
		// Builds a new map on every call, so changes to the result are not seen by this registry.
		return modules.entrySet().stream()
			.filter(entry -> entry.getKey().getRegistryType().equals(registryType))
			.collect(Collectors.toMap(
				Map.Entry::getKey,
				Map.Entry::getValue));
	}
	
	/**
	 * Finds module in user and/or central registry using the specified search query.
	 * @param query search parameters.
	 * @throws {@link ModuleNotRegisteredException} if module not registered.
	 * @throws {@link ModuleVersionRequiredException} if query does not specify version
	 * but different versions of the module are registered.
	 * @throws {@link ModuleVersionNotRegisteredException} if query specifies module version that
	 * is not registered.
	 * @throws {@link ModuleArchitectureRequiredException} if query does not specify architecture
	 * but different versions of the module in different architectures are registered.
	 * @throws {@link ModuleArchitectureNotRegisteredException} if module found but requested
	 * architecture is not available.
	 * @throws {@link ModuleRegistryRequiredException} if the same module and architecture
	 * are available in both user registry and in central registry.
	 * @return identifier of the module found.
	 */
	@Nonnull
	ModuleId findModule(ModuleQuery query)
	{
		// Narrows the candidates in a fixed order: name (case-insensitive) plus optional registry
		// type, then version, then architecture. A criterion missing from the query is filled in
		// only when exactly one value remains at that stage.
		Collection<ModuleId> all = modules.keySet();
		var name = query.getName();

		// Filter by module name
		var byName = all.stream()
			.filter(id -> id.getName().equalsIgnoreCase(name))
			.filter(id -> query.getRegistryType() == null
				|| id.getRegistryType().equals(query.getRegistryType()))
			.collect(Collectors.toList());

		if (byName.isEmpty())
			throw new ModuleNotRegisteredException(IMessagesList.Messages.moduleNotRegistered(name));
	
		Version version;
		if (query.getVersion() == null)
		{
			Set<Version> distinctVersions = byName.stream()
				.map(ModuleId::getVersion)
				.collect(Collectors.toSet());

			// Zero is impossible here because byName is not empty, so this only rejects several
			// versions. With 2.0 and 1.0 registered, the message lists "1.0, 2.0", sorted.
			if (distinctVersions.size() != 1)
			{
				String versionsString = distinctVersions.stream()
					.sorted()
					.map(Objects::toString)
					.collect(Collectors.joining(", "));
				
				throw new ModuleVersionRequiredException(
					IMessagesList.Messages.moduleVersionRequired(name, versionsString));
			}
			
			version = distinctVersions.iterator().next();
		}
		else
			version = query.getVersion();
		
		// Filter by version
		List<ModuleId> byNameVersion = byName.stream()
			.filter(id -> version.equals(id.getVersion()))
			.collect(Collectors.toList());

		// Can only happen for a version given in the query, because an inferred version always
		// matches at least one id.
		if (byNameVersion.isEmpty())
		{
			throw new ModuleVersionNotRegisteredException(
				IMessagesList.Messages.moduleVersionNotRegistered(name, version));
		}
		
		Architecture arch;
		if (query.getArchitecture() == null)
		{
			Set<Architecture> distinctArchs = byNameVersion.stream()
				.map(ModuleId::getArchitecture)
				.collect(Collectors.toSet());

			// As with versions, this only fires when two or more architectures exist for the
			// chosen version.
			if (distinctArchs.size() != 1)
			{
				throw new ModuleArchitectureRequiredException(
					IMessagesList.Messages.moduleArchRequired(name, version));
			}
			arch = distinctArchs.iterator().next();
		}
		else
			arch = query.getArchitecture();
		
		// Filter by architecture
		var byNameVersionArch = byNameVersion.stream()
			.filter(id -> arch.equals(id.getArchitecture()))
			.collect(Collectors.toList());

		int modulesFound = byNameVersionArch.size();
		if (modulesFound == 0)
		{
			throw new ModuleArchitectureNotRegisteredException(
				IMessagesList.Messages.moduleArchNotRegistered(name, version, arch));
		}

		// More than one match means the same name, version and architecture are registered in both
		// registries. A query that names the registry type narrows this to one.
		if (modulesFound == 1)
			return byNameVersionArch.get(0); // Module found

		// Module found in both user and central registry
		throw new ModuleRegistryRequiredException(
			IMessagesList.Messages.moduleInBothRegistries(name, version, arch));
	}

	/**
	 * Resolves the source of an exact id. The name is compared case-insensitively and the registry
	 * type must match exactly. The source is looked up under the stored key, which may differ from
	 * moduleId in name case.
	 */
	@Nonnull
	URI getModuleSource(ModuleId moduleId)
	{
		Collection<ModuleId> all = modules.keySet();
		var name = moduleId.getName();

		// Filter by module name
		var byName = all.stream()
			.filter(id -> id.getName().equalsIgnoreCase(name))
			.filter(id -> id.getRegistryType().equals(moduleId.getRegistryType()))
			.collect(Collectors.toList());

		if (byName.isEmpty())
			throw new ModuleNotRegisteredException(IMessagesList.Messages.moduleNotRegistered(name));
	
		Version version = moduleId.getVersion(); // version is known
		
		// Filter by version
		var byNameVersion = byName.stream()
			.filter(id -> version.equals(id.getVersion()))
			.collect(Collectors.toList());

		if (byNameVersion.isEmpty())
		{
			throw new ModuleVersionNotRegisteredException(
				IMessagesList.Messages.moduleVersionNotRegistered(name, version));
		}
		
		Architecture arch = moduleId.getArchitecture(); // architecture is known
		
		// Filter by architecture
		var byNameVersionArch = byNameVersion.stream()
			.filter(id -> arch.equals(id.getArchitecture()))
			.collect(Collectors.toList());

		// No match and several matches are both reported as an unregistered architecture.
		if (byNameVersionArch.size() != 1)
		{
			throw new ModuleArchitectureNotRegisteredException(
				IMessagesList.Messages.moduleArchNotRegistered(name, version, arch));
		}
		ModuleId id = byNameVersionArch.iterator().next();
		return modules.get(id);
	}

	/**
	 * Adds or replaces an entry. The owning registry is marked changed only when the source
	 * actually differs, so registering the same URI again leaves the flag alone.
	 */
	void update(ModuleId moduleId, URI moduleSource)
	{
		final URI previousModuleSource = modules.get(moduleId);
		modules.put(moduleId, moduleSource);
		
		// Check registry changes
		if (previousModuleSource == null || !previousModuleSource.equals(moduleSource))
			markUpdated(moduleId); // The command registry contains changes
	}
	
	/**
	 * Removing an id that is not present does nothing and leaves the flags unchanged.
	 */
	void remove(ModuleId moduleId)
	{
		URI old = modules.remove(moduleId);
		if (old != null)
			markUpdated(moduleId); // The command registry contains changes
	}

	/**
	 * Any registry type other than CENTRAL is counted as the user registry.
	 */
	private void markUpdated(ModuleId moduleId)
	{
		if (moduleId.getRegistryType().equals(CommandRegistryType.CENTRAL))
			centralRegistryUpdated = true;
		else
			userRegistryUpdated = true;
	}

	/**
	 * Clears only the flag of the given registry. A non-CENTRAL type clears the user flag.
	 */
	void resetUpdated(CommandRegistryType registryType)
	{
		if (registryType.equals(CommandRegistryType.CENTRAL))
			centralRegistryUpdated = false;
		else
			userRegistryUpdated = false;
	}

	boolean isUpdated(CommandRegistryType registryType)
	{
		return registryType.equals(CommandRegistryType.CENTRAL)
			? centralRegistryUpdated : userRegistryUpdated;
	}

	@Localizable
	interface IMessagesList
	{
		static final IMessagesList Messages =
			LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Module \"{0}\" is not registered in the command registry.")
		String moduleNotRegistered(String moduleName);

		@DefaultString("Version {1} is not registered for module \"{0}\".")
		String moduleVersionNotRegistered(String moduleName, Version version);

		@DefaultString("Architecture \"{2}\" is not registered for module \"{0}\" with version {1}.")
		String moduleArchNotRegistered(String moduleName, Version version, Architecture arch);
		
		@DefaultString("Specify version for module \"{0}\". Available versions: {1}.")
		String moduleVersionRequired(String moduleName, String versions);
		
		@DefaultString("Architecture required for module \"{0}\" with version {1}.")
		String moduleArchRequired(String moduleName, Version version);
		
		@DefaultString("Module {0}@{1}:{2} registered in both user and central command registry.")
		String moduleInBothRegistries(String moduleName, Version version, Architecture arch);
	}
}
