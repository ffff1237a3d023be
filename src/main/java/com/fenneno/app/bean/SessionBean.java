package com.fenneno.app.bean;

/**
 * Data of the session reply: the session id and the salt that signs the requests made in it.
 */
public class SessionBean {

    String session;
    String salt;

    public String getSession() {
        return session;
    }

    public String getSalt() {
        return salt;
    }
}
