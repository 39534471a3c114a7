package com.e1c.ring.framework.impl.registry;

/**
 * Ошибка при загрузке модуля.
 */
public final class ModuleLoadException extends RuntimeException {

    /**
     * Never null or empty after construction. The same value is returned by getName.
     */
    public final String name;

    /**
     * Конструктор класса.
     *
     * @param message сообщение
     * @param name    имя модуля, не {@code null} или пустая строка
     */
    public ModuleLoadException(String message, String name) {
        // super must come first, so the message is stored before name is checked. An invalid name
        // makes the constructor throw IllegalArgumentException instead.
        super(message);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        this.name = name;
    }

    /**
     * Конструктор класса.
     *
     * @param message сообщение
     * @param cause   причина
     * @param name    имя модуля, не {@code null} или пустая строка
     */
    public ModuleLoadException(String message, Throwable cause, String name) {
        super(message, cause);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        this.name = name;
    }

    /**
     * Получить имя модуля, загрузку которого не удалось осуществить.
     *
     * @return имя модуля
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ModuleLoadException{" +
            "message='" + getMessage() + '\'' +
            ", name='" + name + '\'' +
            '}';
    }

}
