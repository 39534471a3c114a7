/*
 * Holds a module class already loaded into a module layer and creates one instance of it on demand
 * through its public no-argument constructor, caching it for later calls. close drops the layer
 * reference and marks the object closed, after which getModule throws IllegalStateException. The
 * moduleFile argument is checked for null but not stored.
 */
package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.ring.framework.context.ModuleContext;
import com.e1c.ring.framework.definition.IModule;
import com.e1c.ring.framework.registry.ModuleInstantiationException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class FileModuleInstance implements IModuleInstance
{
	private ModuleLayer layer;
	private final Class<? extends IModule> moduleClass;
	private final ModuleContext moduleContext;
	private boolean closed;
	/**
	 * Stays null until getModule first succeeds and is returned directly after that.
	 */
	private IModule instance;
	
	public FileModuleInstance(
		ModuleContext moduleContext,
		File moduleFile,
		ModuleLayer layer,
		Class<? extends IModule> moduleClass)
	{
		if (moduleContext == null)
			throw new IllegalArgumentException("moduleContext must not be null");
		if (moduleFile == null)
			throw new IllegalArgumentException("moduleFile must not be null");
		if (layer == null)
			throw new IllegalArgumentException("layer must not be null");
		if (moduleClass == null)
			throw new IllegalArgumentException("moduleClass must not be null");
		
		this.moduleContext = moduleContext;
		this.layer = layer;
		this.moduleClass = moduleClass;
	}

	@Override
	public IModule getModule() throws ModuleInstantiationException
	{
		if (closed)
			throw new IllegalStateException("getModule() invoked after close()");
		
		if (instance != null)
			return instance;

		try {
			instance = moduleClass.getConstructor().newInstance();
		}
		catch (InvocationTargetException ex)
		{
			// The constructor's own exception is unwrapped from InvocationTargetException so the
			// module error carries the real cause.
			throw new ModuleInstantiationException(
				ex.getCause(), moduleContext.getModuleId().getName(), moduleClass);
		}
		catch (Throwable throwable)
		{
			// Catches any other failure, such as a missing public no-argument constructor or an
			// access error; instance stays null, so a later call tries again.
			throw new ModuleInstantiationException(
				throwable, moduleContext.getModuleId().getName(), moduleClass);
		}
		
		return instance;
	}
	
	@Override
	public @Nonnull ModuleContext getModuleContext()
	{
		return moduleContext;
	}

	@Override
	public void close()
	{
		if (closed)
			return;
		
		// Clearing the layer makes getLayer return null after close; a repeated close returns
		// early.
		layer = null;
		closed = true;
	}
	
	/**
	 * @see #close()
	 */
	public @Nullable ModuleLayer getLayer()
	{
		return layer;
	}
}
