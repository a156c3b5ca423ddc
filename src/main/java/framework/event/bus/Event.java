/*
 * One dispatch of a named event with changeable data. consumed is package-private, so outside this
 * package it can be set only through consume().
 */
package framework.event.bus;

/**
 * 一次事件派发；处理者调用 consume 后，后面的处理者不再收到
 */
public class Event {
    public final String name;
    public Object data;
    boolean consumed;

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public void consume() {
        consumed = true;
    }

    public interface EventHandler {
        void onEvent(Event event);
    }
}
