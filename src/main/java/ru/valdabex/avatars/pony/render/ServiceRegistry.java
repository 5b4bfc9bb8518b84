/*
 * Keeps one shared instance per class in a static map; put replaces any earlier instance, and get
 * returns null for an unregistered class.
 */
package ru.valdabex.avatars.pony.render;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static Map registry = new HashMap<Class, Object>();


    public static Object get(Class clazz) {
        return registry.get(clazz);
    }

    public static void put(Object instance, Class clazz) {
        registry.put(clazz, instance);
    }
}
