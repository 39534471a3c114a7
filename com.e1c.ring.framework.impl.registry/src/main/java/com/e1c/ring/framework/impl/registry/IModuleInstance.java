package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.ring.framework.context.ModuleContext;
import com.e1c.ring.framework.definition.IModule;
import com.e1c.ring.framework.registry.ModuleInstantiationException;

import java.io.IOException;

/**
 * Приватный интерфейс загруженного модуля, используемый загрузчиком модулей.
 */
public interface IModuleInstance extends AutoCloseable {

    /**
     * Получить модуль.
     *
     * @return ссылка на модуль
     * @throws com.e1c.ring.framework.registry.ModuleInstantiationException в случае, когда создание модуля не удалось
     */
    IModule getModule() throws ModuleInstantiationException;

    /**
     * Получить внутренний объект контекста модуля {@link ModuleContext}.
     *
     * @return ссылка на контекст модуля
     */
    @Nonnull
    ModuleContext getModuleContext();

    /**
     * Закрыть ресурс с модулем.
     *
     * @throws IOException если не удалось закрыть ресурс
     */
    @Override
    void close() throws IOException;

}
