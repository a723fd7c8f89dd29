// Stand-in for Bukkit's PluginManager (a class here): @EventHandler dispatch by priority; handler errors are logged and kept (test/host double).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.Server;
import org.bukkit.event.*;

public class PluginManager {
    private record Handler(Listener listener, Plugin plugin, Method method, EventHandler info) {}
    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /**
     * Registers even when the plugin is disabled, where Bukkit throws
     * IllegalPluginAccessException.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // Bad handler signatures are skipped silently here; Bukkit logs an error for each.
            if (info == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, plugin, m, info));
        }
    }

    public void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }

    public void callEvent(Event event) {
        List<Handler> hs = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) hs.add(h);
        hs.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : hs) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { h.method.invoke(h.listener, event); }
            catch (InvocationTargetException e) { server.reportError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause()); }
            catch (IllegalAccessException e) { server.reportError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e); }
        }
    }
}
