/*
 * Holds one forum module's state: the forum config and the signed-in user, as Gson reads them from
 * the forum's JSON. The predicates read string flags and treat a missing config or user as off.
 */
package com.wellaren.data.forum;

/**
 * A forum module's account: the forum's config and the signed-in user, each null until loaded.
 * Flags are "1" when on.
 */
public class ForumAccount {

  public long moduleId;
  public ForumConfig forumConfig;
  public User user;

  /**
   * Signed in means only that a user was loaded; nothing else is checked.
   */
  public boolean isSignedIn() {
    return user != null;
  }

  public boolean isGuestSearchEnabled() {
    // The flag must be exactly "1". "true", "01" or a null config give false.
    return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
  }

  public boolean isMessageEnabled() {
    return forumConfig != null && "1".equals(forumConfig.messageEnabled);
  }

  public boolean isConversationEnabled() {
    return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
  }

  public boolean isRestricted() {
    return user != null && "1".equals(user.restricted);
  }

  public static class ForumConfig {
    public String guestSearchEnabled;
    public String guestPeopleEnabled;
    public String signUpEnabled;
    public String messageEnabled;
    public String conversationEnabled;
  }

  public static class User {
    public long userId;
    public String userName;
    public String avatarUrl;
    public String restricted;
  }
}
