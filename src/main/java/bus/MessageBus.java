package bus;

import org.greenrobot.eventbus.EventBus;

/** Posts the app's EventMessages on the default EventBus, where subscribers registered with EventBusUtils hear them. */
public final class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object message) {
        EventBus.getDefault().post(message);
    }
}
