// Stand-in for Bukkit's Event (dispatch is by reflection, so no HandlerList) (test/host double, not the real API).
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
