/*
 * Base class for processes owned by a user. It adds user info, an optional client notifier and a
 * settable priority to AbstractProcess. Each state change through setState, each setProgress call
 * and each setPriority call runs pushStateChanged. That sends a notification addressed to the
 * session user name when a notifier is present. resetProgress does not notify, and with the
 * no-argument constructor there is no notifier, so all these changes stay silent.
 */
package com.dratetro.central.services.process;

import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.process.push.ClientNotifier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class UserProcess extends AbstractProcess
{
   private UserInfo userInfo;
   private volatile ClientNotifier notifier;
   private volatile String priority;

   public UserProcess(@Nullable ServerPush push)
   {
      notifier = new ClientNotifier(push);
   }

   public UserProcess()
   {

   }

   @CheckForNull
   public ClientNotifier getNotifier()
   {
      return notifier;
   }

   public void setNotifier(@Nullable ClientNotifier notifier)
   {
      this.notifier = notifier;
   }

   @CheckForNull
   public UserInfo getUserInfo()
   {
      return this.userInfo;
   }

   public void setUserInfo(@Nullable UserInfo userInfo)
   {
      this.userInfo = userInfo;
   }

   @Override
   public void stateChanged(@Nonnull ProcessState from, @Nonnull ProcessState stateTo)
   {
      pushStateChanged();
   }

   @Override
   public void setProgress(int progress)
   {
      super.setProgress(progress);
      pushStateChanged();
   }

   /**
    * @see com.dratetro.central.services.process.AbstractProcess#getPriority()
    */
   @Override
   @CheckForNull
   public String getPriority()
   {
      return this.priority;
   }

   public void setPriority(@Nullable String priority)
   {
      this.priority = priority;
      pushStateChanged();
   }

   private void pushStateChanged()
   {
      // Reads the field into a local once, so a concurrent setNotifier(null) between the check and
      // the send cannot change which notifier is used.
      ClientNotifier notifier = this.notifier;
      if (notifier != null)
      {
         // Needs user info with a session whenever a notifier is set.
         String userName = getUserInfo().getUserSession().getUserName();
         notifier.sendNotification(userName);
      }
   }

   @Override
   public String toString()
   {
      return new ToStringBuilder(this).append("id", getId()).append("parentId", getParentId())
            .append("priority", getPriority()).append("message", getMessage()).append("ranking", getRanking())
            .append("state", getState().name()).append("progress", getProgress()).append("context", getContext())
            .append("userInfo", this.userInfo == null ? null : this.userInfo.toString()).toString();
   }
}
