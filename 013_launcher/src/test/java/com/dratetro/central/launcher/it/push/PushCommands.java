package com.dratetro.central.launcher.it.push;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.usernotification.MessageType;
import com.dratetro.central.usernotification.UserNotificationService;

import java.util.Collections;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Test bundle content for PushIT: console commands it:pushuser and it:notifyuser that send through the services. */
public class PushCommands implements BundleActivator {

    private BundleContext context;

    public boolean pushuser(String user, String recipient) {
        NotificationDTO dto = new NotificationDTO();
        dto.setRecipient(recipient);
        ServerPush push = (ServerPush) context.getService(context.getServiceReference(ServerPush.class.getName()));
        push.push(user, dto);
        return true;
    }

    public boolean notifyuser(String user, String title) {
        UserNotificationService service = (UserNotificationService) context.getService(
                context.getServiceReference(UserNotificationService.class.getName()));
        return service.sendMessage(new UserSession("it", "it", user, Collections.singleton("User"), 0), MessageType.ERROR, title, "text");
    }

    @Override
    public void start(BundleContext context) {
        this.context = context;
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put("osgi.command.scope", "it");
        props.put("osgi.command.function", new String[] {"pushuser", "notifyuser"});
        context.registerService(Object.class.getName(), this, props);
    }

    @Override
    public void stop(BundleContext context) {
    }
}
