/*
 * Immutable value class behind EventBusConfig that holds four boolean flags.
 * EventBusConfig.builder() returns the nested Builder, and this is the only way callers get an
 * instance. Each setter stores a boxed value and returns the same builder, so calls can be chained
 * in any order. build fails unless all four flags were set, and only then runs the private
 * constructor. equals, hashCode and toString all go over the four flags in the same fixed order.
 */
package com.qihoo.tjhybrid_android.di.configs;

final class AutoValue_EventBusConfig extends EventBusConfig {

  private final boolean logNoSubscriberMessages;

  private final boolean sendNoSubscriberEvent;

  private final boolean eventInheritance;

  private final boolean throwSubscriberException;

  private AutoValue_EventBusConfig(
      boolean logNoSubscriberMessages,
      boolean sendNoSubscriberEvent,
      boolean eventInheritance,
      boolean throwSubscriberException) {
    this.logNoSubscriberMessages = logNoSubscriberMessages;
    this.sendNoSubscriberEvent = sendNoSubscriberEvent;
    this.eventInheritance = eventInheritance;
    this.throwSubscriberException = throwSubscriberException;
  }

  @Override
  public boolean logNoSubscriberMessages() {
    return logNoSubscriberMessages;
  }

  @Override
  public boolean sendNoSubscriberEvent() {
    return sendNoSubscriberEvent;
  }

  @Override
  public boolean eventInheritance() {
    return eventInheritance;
  }

  @Override
  public boolean throwSubscriberException() {
    return throwSubscriberException;
  }

  @Override
  public String toString() {
    return "EventBusConfig{"
        + "logNoSubscriberMessages=" + logNoSubscriberMessages + ", "
        + "sendNoSubscriberEvent=" + sendNoSubscriberEvent + ", "
        + "eventInheritance=" + eventInheritance + ", "
        + "throwSubscriberException=" + throwSubscriberException
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventBusConfig) {
      EventBusConfig that = (EventBusConfig) o;
      // Any EventBusConfig with the same four flag values counts as equal, whatever its concrete
      // class.
      return (this.logNoSubscriberMessages == that.logNoSubscriberMessages())
           && (this.sendNoSubscriberEvent == that.sendNoSubscriberEvent())
           && (this.eventInheritance == that.eventInheritance())
           && (this.throwSubscriberException == that.throwSubscriberException());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Order matters: each flag is multiplied in before the next is XOR-ed. Starting at 1 with
    // logNoSubscriberMessages true, the first step gives 1000003 ^ 1231 = 1001100. With it false
    // the result is 1000003 ^ 1237 = 1001110. Reordering these steps would change every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= logNoSubscriberMessages ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= sendNoSubscriberEvent ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= eventInheritance ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= throwSubscriberException ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends EventBusConfig.Builder {
    /**
     * All four flags are boxed so that null marks a flag nobody set. A primitive field would
     * silently default to false.
     */
    private Boolean logNoSubscriberMessages;
    private Boolean sendNoSubscriberEvent;
    private Boolean eventInheritance;
    private Boolean throwSubscriberException;
    Builder() {
    }
    /**
     * Copies every value from an existing config, so a modified copy only needs the changed
     * setters called before build.
     */
    Builder(EventBusConfig source) {
      this.logNoSubscriberMessages = source.logNoSubscriberMessages();
      this.sendNoSubscriberEvent = source.sendNoSubscriberEvent();
      this.eventInheritance = source.eventInheritance();
      this.throwSubscriberException = source.throwSubscriberException();
    }
    @Override
    public EventBusConfig.Builder logNoSubscriberMessages(boolean logNoSubscriberMessages) {
      this.logNoSubscriberMessages = logNoSubscriberMessages;
      return this;
    }
    @Override
    public EventBusConfig.Builder sendNoSubscriberEvent(boolean sendNoSubscriberEvent) {
      this.sendNoSubscriberEvent = sendNoSubscriberEvent;
      return this;
    }
    @Override
    public EventBusConfig.Builder eventInheritance(boolean eventInheritance) {
      this.eventInheritance = eventInheritance;
      return this;
    }
    @Override
    public EventBusConfig.Builder throwSubscriberException(boolean throwSubscriberException) {
      this.throwSubscriberException = throwSubscriberException;
      return this;
    }
    @Override
    public EventBusConfig build() {
      // Every unset flag is listed. If only eventInheritance and throwSubscriberException are
      // missing, the message reads "Missing required properties: eventInheritance
      // throwSubscriberException".
      String missing = "";
      if (this.logNoSubscriberMessages == null) {
        missing += " logNoSubscriberMessages";
      }
      if (this.sendNoSubscriberEvent == null) {
        missing += " sendNoSubscriberEvent";
      }
      if (this.eventInheritance == null) {
        missing += " eventInheritance";
      }
      if (this.throwSubscriberException == null) {
        missing += " throwSubscriberException";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing into the primitive constructor parameters is reached only after the null checks
      // above have passed.
      return new AutoValue_EventBusConfig(
          this.logNoSubscriberMessages,
          this.sendNoSubscriberEvent,
          this.eventInheritance,
          this.throwSubscriberException);
    }
  }

}
