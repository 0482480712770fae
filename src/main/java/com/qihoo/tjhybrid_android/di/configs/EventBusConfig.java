/*
 * Abstract value type for four boolean event-bus options, paired with a chained Builder. builder()
 * returns the concrete implementation's builder, and every option must be set before build.
 */
package com.qihoo.tjhybrid_android.di.configs;

public abstract class EventBusConfig {
  public abstract boolean logNoSubscriberMessages();

  public abstract boolean sendNoSubscriberEvent();

  public abstract boolean eventInheritance();

  public abstract boolean throwSubscriberException();

  public static abstract class Builder {
    public abstract Builder logNoSubscriberMessages(boolean logNoSubscriberMessages);

    public abstract Builder sendNoSubscriberEvent(boolean sendNoSubscriberEvent);

    public abstract Builder eventInheritance(boolean eventInheritance);

    public abstract Builder throwSubscriberException(boolean throwSubscriberException);

    public abstract EventBusConfig build();
  }

  /**
   * Each call returns a fresh, empty builder. Builders are not shared between calls.
   */
  public static Builder builder() {
    return new AutoValue_EventBusConfig.Builder();
  }
}
