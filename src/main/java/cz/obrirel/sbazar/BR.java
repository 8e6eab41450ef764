/*
 * Assigns integer ids to data-binding property names; DataBinderMapperImpl maps these same numbers
 * back to the names.
 */
package cz.obrirel.sbazar;

public class BR {
  public static final int _all = 0;

  public static final int avatarImageUrl = 1;

  public static final int hasWarning = 2;

  public static final int isAuthorized = 3;

  public static final int isPremium = 4;

  public static final int userInfoViewModel = 5;

  public static final int viewModel = 6;

  public static final int withDivider = 7;

  public static final int withOpenProfileIcon = 8;
}
