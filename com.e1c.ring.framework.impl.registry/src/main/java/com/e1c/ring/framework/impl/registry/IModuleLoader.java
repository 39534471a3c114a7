package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.ring.framework.registry.ModuleId;

import java.net.URI;

/**
 * Загрузчик модулей.
 */
public interface IModuleLoader {

    /**
     * Загрузить модуль на основе его уникального идентификатора.
     *
     * @param moduleId уникальный идентификатор модуля
     * @param source   путь к модулю
     * @return ссылка на модуль
     * @throws com.e1c.ring.framework.impl.registry.ModuleLoadException
     *          если не удалось загрузить модуль по каким-либо причинам
     */
    @Nonnull
    IModuleInstance loadModule(ModuleId moduleId, URI source) throws ModuleLoadException;

}
