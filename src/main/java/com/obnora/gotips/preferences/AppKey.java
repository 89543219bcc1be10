package com.obnora.gotips.preferences;

/**
 * Keys under which SessionPreferences keeps the session. userOpenedId is a prefix: the opened
 * flag of a paid match is stored under userOpenedId + the match id.
 */
public class AppKey {
    public static final String isSigned = "isSigned";
    public static final String userLoggedId = "userLoggedId";
    public static final String userLoggedEmail = "userLoggedEmail";
    public static final String userLoggedAuth = "userLoggedAuth";
    public static final String userCredit = "userCredit";
    public static final String userPremium = "userPremium";
    public static final String userOpenedId = "userOpenedId";
}
