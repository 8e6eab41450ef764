/*
 * Holds a login, a domain and a password for a login loader.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class LoginParams implements ILoaderParams {

    private String mLogin;

    private String mPassword;

    private String mDomain;

    /**
     * The arguments come in the order login, domain, password, unlike the field order, and swapped
     * strings would still compile.
     */
    public LoginParams(String login, String domain, String password) {
        mLogin = login;
        mPassword = password;
        mDomain = domain;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getDomain() {
        return mDomain;
    }

}
