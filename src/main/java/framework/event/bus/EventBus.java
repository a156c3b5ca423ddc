/*
 * Keeps a priority-sorted list of handlers for each event name and calls them on the dispatching
 * thread. addListener builds a new list and swaps it into the map rather than editing the old one.
 * A dispatch already looping over the old list is therefore never disturbed by a listener added
 * meanwhile.
 */
package framework.event.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内事件总线：按事件名注册，优先级高的先收到，在派发的线程上同步执行
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    public final Map<String, List<Listener>> handlers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void addListener(String name, int priority, Event.EventHandler handler) {
        // Copies the current list instead of changing it in place, so dispatch never iterates a
        // list that is being modified.
        List<Listener> list = new ArrayList<>(handlers.containsKey(name) ? handlers.get(name) : new ArrayList<Listener>());
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) i++;
        list.add(i, new Listener(priority, handler));
        handlers.put(name, list);
    }

    /**
     * @return 是否有处理者消费了该事件
     */
    public boolean dispatch(String name, Object data) {
        List<Listener> list = handlers.get(name);
        Event event = new Event(name, data);
        if (list == null) return false;
        for (Listener listener : list) {
            listener.handler.onEvent(event);
            // A handler that consumes the event stops delivery to all lower-priority handlers.
            if (event.consumed) break;
        }
        return event.consumed;
    }

    public static class Listener {
        final int priority;
        final Event.EventHandler handler;

        Listener(int priority, Event.EventHandler handler) {
            this.priority = priority;
            this.handler = handler;
        }
    }
}
